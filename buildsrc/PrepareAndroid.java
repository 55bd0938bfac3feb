/*
 * Turns the AAR dependencies into inputs the Android build tools can use: each archive is unpacked
 * once, its jars are extracted into the class output, and its res tree is made readable for aapt
 * v1. The app's resources, every non-empty library res tree and the asset folders then go to one
 * aapt package run. That run writes an R class for each collected package and the resource apk.
 * Marker files keep repeated builds from unpacking or extracting again.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (generate-sources): unpacks the AARs that maven-dependency-plugin copied to target/aars,
 * puts their classes into target/classes, collects their res/ folders (rewriting the few aapt2-only
 * forms that Debian's aapt v1 rejects), then runs aapt once to make R for the app, for
 * jp.belralin.dxviewer and for every library package with resources, and the resource apk for Robolectric.
 * Usage: java PrepareAndroid.java BASEDIR TARGETDIR FRAMEWORK_RES_APK
 */
public class PrepareAndroid {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        String framework = args[2];
        Path aars = target.resolve("aars"), unpacked = target.resolve("aar-unpacked"), classes = target.resolve("classes");
        Files.createDirectories(classes);
        List<Path> resDirs = new ArrayList<>();
        // The TreeSet drops packages that several AARs share and keeps the --extra-packages order
        // stable; the viewer package is always included.
        Set<String> packages = new TreeSet<>();
        packages.add("jp.belralin.dxviewer");
        List<Path> files;
        try (Stream<Path> s = Files.list(aars)) {
            files = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : files) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = unpacked.resolve(name);
            // .done is created only after unzip and rewriteRes finish, so an interrupted unpack is
            // redone on the next run.
            if (!Files.exists(dir.resolve(".done"))) {
                unzip(aar, dir);
                rewriteRes(dir.resolve("res"));
                Files.createFile(dir.resolve(".done"));
            }
            // This stamp lives inside classes, so cleaning the class output extracts the jars
            // again even when the unpacked folder is kept.
            Path stamp = classes.resolve(".aar-" + name);
            if (!Files.exists(stamp)) {
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                        s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                    }
                }
                // With REPLACE_EXISTING, a later jar overwrites a class file of the same path
                // written by an earlier one.
                for (Path jar : jars) unzip(jar, classes);
                Files.createFile(stamp);
            }
            Path res = dir.resolve("res");
            // A res tree that holds only empty folders is skipped. Any AAR that has resource files
            // must have an AndroidManifest.xml, since readString throws otherwise.
            if (Files.isDirectory(res) && hasFiles(res)) {
                resDirs.add(res);
                String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                if (m.find()) packages.add(m.group(1));
            }
        }
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -m with -J writes each R.java under its package folders, -F writes the resource apk and
        // -I resolves the framework's android: references.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", framework,
                "-J", gen.toString(), "-F", target.resolve("app.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        // the app's own assets, then those the build unpacks from packages (target/assets)
        for (Path assets : List.of(base.resolve("src/main/assets"), target.resolve("assets"))) {
            if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        }
        cmd.add("--extra-packages");
        // aapt takes the extra packages as one colon-separated list; for example, two packages
        // become a:b.
        cmd.add(String.join(":", packages));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed: " + rc);
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = to.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves the target folder, and all META-INF
                // entries, are skipped.
                if (!out.startsWith(to) || e.getName().startsWith("META-INF/")) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites the aapt2-only syntax of newer library resources into forms that aapt v1 reads. */
    static void rewriteRes(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) {
            xmls = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path x : xmls) {
            String text = Files.readString(x), orig = text;
            boolean values = x.getParent().getFileName().toString().startsWith("values");
            if (values) {
                // aapt v1 rejects the bare id element, so both its self-closing and empty forms
                // become a generic item of type id.
                text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                text = text.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // A format on an android: attribute is removed whether it comes after or before
                // the name.
                text = text.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                text = text.replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1");
                // For example, <dimen name="w">50%</dimen> becomes <item type="dimen"
                // name="w">50%</item>.
                text = text.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>",
                        "<item type=\"dimen\" name=\"$1\">$2</item>");
            } else {
                // Outside values folders each @id/ reference becomes @+id/, so aapt v1 creates ids
                // that only other files declare.
                text = text.replace("\"@id/", "\"@+id/");
            }
            // Only files that changed are written back.
            if (!text.equals(orig)) Files.writeString(x, text);
        }
    }
}

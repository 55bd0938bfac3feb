/*
 * Checks that every resource the Java sources use really exists after the build. main scans the
 * sources for R field references and for literal ids, and readR and readApk turn the two generated
 * R classes and the aapt dump of the resource apk into lookup sets. main then checks each name and
 * id against every source, prints counts by type and by id slot, lists each gap once and exits
 * with 1 if there is any.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Check (after the build): every R.<type>.<name> that src/main/java uses and every resource id that it writes
 * as a number (2131xxxxxx) must be in the generated R of com.ralrorel.app and of jp.belralin.dxviewer and in
 * the resource apk target/app.ap_ (read with `aapt dump resources`). Prints what is missing and exits 1 if
 * anything is.
 * Usage: java buildsrc/CheckResources.java BASEDIR
 */
public class CheckResources {
    /**
     * The lookbehind skips matches that follow a word character or a dot, such as
     * android.R.id.home, unless the dot belongs to one of the two package prefixes.
     */
    static final Pattern R_REF = Pattern.compile(
            "(?<![\\w.])(?:com\\.ralrorel\\.app\\.|jp\\.belralin\\.dxviewer\\.)?R\\.([a-z]+)\\.([A-Za-z0-9_]+)");
    /**
     * Ten decimal digits starting 2131 cover the app's 0x7f... ids; for example 0x7f080000 is
     * written 2131230720.
     */
    static final Pattern NUMBER = Pattern.compile("\\b2131[0-9]{6}\\b");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args.length > 0 ? args[0] : ".");
        Path src = base.resolve("src/main/java"), target = base.resolve("target");

        TreeMap<String, TreeSet<String>> names = new TreeMap<>();
        TreeSet<Long> numbers = new TreeSet<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(src)) {
            files = s.filter(p -> p.toString().endsWith(".java")).sorted().collect(Collectors.toList());
        }
        for (Path f : files) {
            String text = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
            Matcher m = R_REF.matcher(text);
            while (m.find()) names.computeIfAbsent(m.group(1), k -> new TreeSet<>()).add(m.group(2));
            m = NUMBER.matcher(text);
            while (m.find()) numbers.add(Long.parseLong(m.group()));
        }

        Map<String, Map<String, Set<String>>> rFields = new LinkedHashMap<>();
        Map<String, Set<Long>> rValues = new LinkedHashMap<>();
        for (String pkg : new String[] {"com/ralrorel/app", "jp/belralin/dxviewer"}) {
            Path r = target.resolve("generated-sources/r/" + pkg + "/R.java");
            Map<String, Set<String>> fields = new HashMap<>();
            Set<Long> values = new HashSet<>();
            // A missing R.java leaves empty sets, so every used name and id is reported as missing
            // in that class instead of failing.
            if (Files.exists(r)) readR(r, fields, values);
            rFields.put(pkg.replace('/', '.') + ".R", fields);
            rValues.put(pkg.replace('/', '.') + ".R", values);
        }

        Set<String> apkNames = new HashSet<>();
        Set<Long> apkIds = new HashSet<>();
        Path apk = target.resolve("app.ap_");
        if (Files.exists(apk)) readApk(apk, apkNames, apkIds);

        List<String> missing = new ArrayList<>();
        // Without the apk, apkNames and apkIds stay empty, so besides this line every
        // non-styleable name and every numeric id also lists app.ap_.
        if (!Files.exists(apk)) missing.add("no resource apk " + apk);
        System.out.println("R fields used, by type:");
        for (Map.Entry<String, TreeSet<String>> e : names.entrySet()) {
            String type = e.getKey();
            int bad = 0;
            for (String name : e.getValue()) {
                List<String> where = new ArrayList<>();
                for (Map.Entry<String, Map<String, Set<String>>> r : rFields.entrySet()) {
                    // A type with no inner class in that R (getOrDefault gives an empty set)
                    // counts every one of its names as missing there.
                    if (!r.getValue().getOrDefault(type, Set.of()).contains(name)) where.add(r.getKey());
                }
                // R fields of styleable are not resources of their own, so only the R classes have them
                if (!type.equals("styleable") && !apkNames.contains(type + "/" + name)) where.add("app.ap_");
                if (!where.isEmpty()) {
                    bad++;
                    missing.add("R." + type + "." + name + " missing in " + String.join(", ", where));
                }
            }
            System.out.printf("  %-10s %5d used, %5d missing%n", type, e.getValue().size(), bad);
        }
        System.out.println("Resource ids written as numbers, by type slot:");
        TreeMap<String, int[]> bySlot = new TreeMap<>();
        for (long n : numbers) {
            // The top 16 bits give the package and type slot: 2131230720 >>> 16 is 32520, printed
            // as 0x7f08.
            String slot = String.format("0x%04x", n >>> 16);
            int[] count = bySlot.computeIfAbsent(slot, k -> new int[2]);
            count[0]++;
            List<String> where = new ArrayList<>();
            for (Map.Entry<String, Set<Long>> r : rValues.entrySet()) {
                if (!r.getValue().contains(n)) where.add(r.getKey());
            }
            if (!apkIds.contains(n)) where.add("app.ap_");
            if (!where.isEmpty()) {
                count[1]++;
                missing.add(String.format("%d (0x%08x) missing in %s", n, n, String.join(", ", where)));
            }
        }
        for (Map.Entry<String, int[]> e : bySlot.entrySet()) {
            System.out.printf("  %-10s %5d used, %5d missing%n", e.getKey(), e.getValue()[0], e.getValue()[1]);
        }
        for (String s : missing) System.out.println("MISSING " + s);
        System.out.println(missing.isEmpty() ? "All resources found." : missing.size() + " missing.");
        // A nonzero exit status fails the build step that runs this check.
        System.exit(missing.isEmpty() ? 0 : 1);
    }

    static void readR(Path r, Map<String, Set<String>> fields, Set<Long> values) throws IOException {
        Pattern cls = Pattern.compile("public static final class (\\w+)\\s*\\{");
        // Array fields such as styleable ones match without a hex value, so only their name is
        // recorded; plain fields also add their value, parsed base 16.
        Pattern field = Pattern.compile("public static final int(?:\\[\\])? (\\w+)\\s*=\\s*(?:0x([0-9a-fA-F]+);)?");
        String type = null;
        for (String line : Files.readAllLines(r, StandardCharsets.UTF_8)) {
            Matcher m = cls.matcher(line);
            // Each field belongs to the latest class header seen; fields before any header are
            // dropped because type is still null.
            if (m.find()) { type = m.group(1); continue; }
            m = field.matcher(line);
            if (m.find() && type != null) {
                fields.computeIfAbsent(type, k -> new HashSet<>()).add(m.group(1));
                if (m.group(2) != null) values.add(Long.parseLong(m.group(2), 16));
            }
        }
    }

    static void readApk(Path apk, Set<String> names, Set<Long> ids) throws Exception {
        // stderr is merged into the stream read below, and all output is read before waitFor, so
        // aapt never stalls on a full pipe.
        Process p = new ProcessBuilder("aapt", "dump", "resources", apk.toString()).redirectErrorStream(true).start();
        Pattern spec = Pattern.compile("spec resource 0x([0-9a-f]{8}) [\\w.]+:(\\w+)/([\\w.]+):");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                Matcher m = spec.matcher(line);
                if (m.find()) {
                    ids.add(Long.parseLong(m.group(1), 16));
                    // R field names have '_' where resource names have '.'
                    names.add(m.group(2) + "/" + m.group(3).replace('.', '_'));
                }
            }
        }
        // A failed dump throws rather than letting empty sets report every resource as missing.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt dump resources failed");
    }
}

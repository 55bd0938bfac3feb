/* Stand-in for a path-data node under an obfuscated name: a command char (a) with its numbers (b), as app/auth/ViewUtil makes and reads it; b(nodes, path) adds the nodes to the path through androidx.core's PathParser. */
package v;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

public class d_2 {
    public char a;
    public float[] b;

    public d_2(char a, float[] b) {
        this.a = a;
        this.b = b;
    }

    public d_2(d_2 other) {
        this.a = other.a;
        this.b = other.b.clone();
    }

    public static void b(d_2[] nodes, Path path) {
        StringBuilder data = new StringBuilder();
        for (d_2 node : nodes) {
            data.append(node.a);
            for (int i = 0; i < node.b.length; i++) {
                data.append(i == 0 ? "" : ",").append(node.b[i]);
            }
        }
        path.addPath(PathParser.createPathFromPathData(data.toString()));
    }
}

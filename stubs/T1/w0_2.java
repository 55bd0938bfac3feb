/* Stand-in for a library class under an obfuscated name: a report model type that app/util2 names, holding its list of entries. */
package T1;

import java.util.ArrayList;
import java.util.List;

public class w0_2 {
    public final List<Object> a = new ArrayList<>();
}

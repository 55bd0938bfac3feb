/* Stand-in for a library class under an obfuscated name: a report model type that app/util2 names. */
package T1;

public class O_2 {
}

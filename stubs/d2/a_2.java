/* Stand-in for a library interface under an obfuscated name: a configurator that registers handlers by type (app/util2/PageSpread). */
package d2;

public interface a_2 {
    void configure(b_2 factory);
}

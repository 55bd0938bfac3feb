/* Stand-in for a library interface under an obfuscated name: the registry a configurator hands each type's handler to (app/util2/PageSpread). */
package d2;

public interface b_2 {
    b_2 a(Class<?> type, Object handler);
}

/*
 * Minimal pool contract for reusing objects.
 */
package util;

public interface Pool {

	boolean release(Object instance);

	Object acquire();
}

/*
 * Static null-tolerant wrappers over java.util.Objects, used for equality and hashing of possibly
 * null fields.
 */
package util;

import java.util.Objects;

public abstract class ObjectUtils {

	/**
	 * Determines if two objects are both equal or both null.
	 *
	 * @param left The left object.
	 * @param right The right object.
	 * @return If both objects are equal or both null return true, otherwise false.
	 */
	public static boolean equal(Object left, Object right) {
		return Objects.equals(left, right);
	}

	/**
	 * Hashes one or more objects.
	 *
	 * @param objects A list of objects.
	 * @return The hash.
	 */
	public static int hash(Object... objects) {
		// The varargs array is passed as a single argument, so the result matches Objects.hash for
		// these same objects.
		return Objects.hash(objects);
	}
}

/*
 * Immutable pair of a text and a drawable, with value equality that allows null in either slot.
 */
package util;

import android.graphics.drawable.Drawable;

public final class Pair {

	public final CharSequence first;
	public final Drawable second;

	public Pair(CharSequence l, Drawable r) {
		this.first = l;
		this.second = r;
	}

	@Override public boolean equals(Object that) {
		if (!(that instanceof Pair)) return false;
		Pair pair = (Pair) that;
		// Fields are compared with equals, not identity, and two nulls count as equal.
		return ObjectUtils.equal(pair.first, first) && ObjectUtils.equal(pair.second, second);
	}

	@Override public int hashCode() {
		int first = this.first == null ? 0 : this.first.hashCode();
		int second = this.second == null ? 0 : this.second.hashCode();
		// XOR of the two hashes, with null counted as 0. Example: hashes 5 and 3 give 6.
		return first ^ second;
	}

	@Override public String toString() {
		return "Pair{" + first + " " + second + "}";
	}
}

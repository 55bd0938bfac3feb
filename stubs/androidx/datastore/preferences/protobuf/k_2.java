/* Stand-in for a protobuf-internal size helper under an invented name; only the member that app/util/PathBuilder uses (size in bytes of a varint). */
package androidx.datastore.preferences.protobuf;

public final class k_2 {
    public static int M(int value) {
        int size = 1;
        while ((value & ~0x7F) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }
}

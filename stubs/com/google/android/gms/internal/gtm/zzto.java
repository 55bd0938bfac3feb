/* Stand-in for a Play services internal size helper under an obfuscated name; only the member that app/util/PathBuilder uses (size in bytes of a varint). */
package com.google.android.gms.internal.gtm;

public final class zzto {
    public static int zzD(int value) {
        int size = 1;
        while ((value & ~0x7F) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }
}

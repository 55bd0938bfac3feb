/* Stand-in for a library class under an obfuscated name: the unit conversion app/auth/ViewUtil calls (value from one duration unit to another) and the class literal app/util2/PageSpread registers. */
package T1;

import X3.c_2;

public final class f0_2 {
    public static long i(long value, c_2 sourceUnit, c_2 targetUnit) {
        return targetUnit.a.convert(value, sourceUnit.a);
    }
}

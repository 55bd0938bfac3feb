/*
 * Wraps a single JSON scalar: a number, a string or a boolean, with characters stored as
 * one-character strings. Every constructor goes through setValue, which rejects any other type.
 * Equality is numeric rather than type-based: integral values compare as longs and other numbers
 * compare as doubles, and hashCode follows the same split. A string value can still be viewed as a
 * number through getAsNumber, which wraps it lazily.
 */
package app.json;

import internal.Checks;
import internal.LazyNumber;

import java.io.Serializable;
import java.math.BigInteger;

public final class JsonPrimitive extends JsonElement {
    /**
     * These are the types accepted besides Number and String. setValue scans all 16 entries for
     * one assignable from the value's class.
     */
    public static final Class[] PRIMITIVE_TYPES = {Integer.TYPE, Long.TYPE, Short.TYPE, Float.TYPE, Double.TYPE, Byte.TYPE, Boolean.TYPE, Character.TYPE, Integer.class, Long.class, Short.class, Float.class, Double.class, Byte.class, Boolean.class, Character.class};
    public Serializable value;

    public JsonPrimitive(Boolean bool) {
        setValue(bool);
    }

    /**
     * Only BigInteger and the boxed whole-number types count as integral. A Double holding 3.0 is
     * not integral, and neither is a string value, even one made of digits.
     */
    public static boolean isIntegral(JsonPrimitive moderDossierJsonPrimitive) {
        Object obj = moderDossierJsonPrimitive.value;
        if (!(obj instanceof Number)) {
            return false;
        }
        Number number = (Number) obj;
        if (number instanceof BigInteger) {
            return true;
        }
        if (number instanceof Long) {
            return true;
        }
        if (number instanceof Integer) {
            return true;
        }
        if (number instanceof Short) {
            return true;
        }
        if (number instanceof Byte) {
            return true;
        }
        return false;
    }

    /**
     * A string value is wrapped in a LazyNumber rather than parsed here. A Boolean value fails the
     * cast with ClassCastException.
     */
    public final Number getAsNumber() {
        Object obj = value;
        if (obj instanceof String) {
            return new LazyNumber((String) obj);
        }
        return (Number) obj;
    }

    /**
     * Numbers go through getAsNumber so that their text matches the numeric view; string values
     * come back exactly as stored.
     */
    public final String getAsString() {
        Object obj = value;
        if (obj instanceof Number) {
            return getAsNumber().toString();
        }
        if (obj instanceof Boolean) {
            return ((Boolean) obj).toString();
        }
        return (String) obj;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z;
        if (this == obj) {
            return true;
        }
        if (obj == null || JsonPrimitive.class != obj.getClass()) {
            return false;
        }
        JsonPrimitive moderDossierJsonPrimitive = (JsonPrimitive) obj;
        if (value == null) {
            if (moderDossierJsonPrimitive.value != null) {
                z = false;
            } else {
                z = true;
            }
            return z;
        } else if (isIntegral(this) && isIntegral(moderDossierJsonPrimitive)) {
            if (getAsNumber().longValue() != moderDossierJsonPrimitive.getAsNumber().longValue()) {
                z = false;
            } else {
                z = true;
            }
            return z;
        } else {
            // Otherwise two numbers compare as doubles, so Integer 5 equals Double 5.0. A numeric
            // string is not a Number here, so it falls through to equals and "5" stays unequal to
            // 5.
            boolean z2 = value instanceof Number;
            Object obj2 = value;
            if (z2) {
                Object obj3 = moderDossierJsonPrimitive.value;
                if (obj3 instanceof Number) {
                    double doubleValue = getAsNumber().doubleValue();
                    double doubleValue2 = moderDossierJsonPrimitive.getAsNumber().doubleValue();
                    if (doubleValue == doubleValue2) {
                        return true;
                    }
                    // two NaN values count as equal
                    if (!Double.isNaN(doubleValue) || !Double.isNaN(doubleValue2)) {
                        return false;
                    }
                    return true;
                }
            }
            // Strings and booleans use their own equals, and a Number compared with a non-number
            // ends up unequal this way.
            return obj2.equals(moderDossierJsonPrimitive.value);
        }
    }

    @Override
    public final int hashCode() {
        long j;
        Object obj = value;
        if (obj == null) {
            // A null value hashes to a fixed 31.
            return 31;
        }
        // The hash follows equals: an integral value hashes its long, so Integer 5 and Long 5
        // match. For 5 the result is 5 ^ (5 >>> 32) = 5 ^ 0 = 5.
        if (isIntegral(this)) {
            j = getAsNumber().longValue();
        } else {
            Object obj2 = value;
            if (obj2 instanceof Number) {
                // Other numbers hash their double's bits, folded to 32 bits the same way.
                j = Double.doubleToLongBits(getAsNumber().doubleValue());
            } else {
                return obj2.hashCode();
            }
        }
        return (int) (j ^ (j >>> 32));
    }

    /**
     * z records whether the value is a Number, a String or one of PRIMITIVE_TYPES, and it is
     * passed to Checks.checkArgument before the value is stored. A null argument fails at getClass
     * with a NullPointerException.
     */
    public final void setValue(Serializable obj) {
        if (obj instanceof Character) {
            // A char 'a' becomes the string "a", so it compares equal to a primitive built from
            // "a".
            this.value = String.valueOf(((Character) obj).charValue());
            return;
        }
        boolean z = true;
        if (!(obj instanceof Number) && !(obj instanceof String)) {
            Class<?> cls = obj.getClass();
            Class<?>[] clsArr = PRIMITIVE_TYPES;
            int i = 0;
            while (true) {
                if (i >= 16) {
                    z = false;
                    break;
                } else if (clsArr[i].isAssignableFrom(cls)) {
                    break;
                } else {
                    i++;
                }
            }
        }
        Checks.checkArgument(z);
        this.value = obj;
    }

    public JsonPrimitive(Number number) {
        setValue(number);
    }

    public JsonPrimitive(String str) {
        setValue(str);
    }
}

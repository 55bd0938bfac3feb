/*
 * Copies a map of string keys to values into an owned HashMap. Nulls, boxed scalars, strings and
 * their object arrays are kept as given. Primitive arrays become the matching boxed arrays. putAll
 * handles one entry at a time and throws on the first value of any other type, so entries copied
 * before that value stay in the map.
 */
package app.database;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ValueMap {
    /**
     * Holds every accepted value under its string key; a later putAll overwrites a value stored
     * under the same key.
     */
    public final HashMap values;

    public ValueMap(int capacity) {
        this.values = new HashMap<>();
    }

    public void putAll(HashMap other) {
        // Each key is cast to String, so a non-string key throws ClassCastException before its
        // value is looked at.
        for (Map.Entry entry : (Set<Map.Entry>) other.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            // A null value is stored as a null mapping rather than skipped, so the key still
            // appears in the key set.
            if (value == null) {
                this.values.put(key, null);
            } else {
                Class<?> valueType = value.getClass();
                // Classes are compared with ==, so only these exact types pass unchanged; a Short
                // or Character value, for example, falls through to the error branch.
                if (valueType == Boolean.class || valueType == Byte.class || valueType == Integer.class ||
                    valueType == Long.class || valueType == Float.class || valueType == Double.class ||
                    valueType == String.class || valueType == Boolean[].class || valueType == Byte[].class ||
                    valueType == Integer[].class || valueType == Long[].class || valueType == Float[].class ||
                    valueType == Double[].class || valueType == String[].class) {
                    this.values.put(key, value);
                } else if (valueType == boolean[].class) {
                    boolean[] array = (boolean[]) value;
                    common.ParamMap paramMap = common.ParamMap.INSTANCE;
                    // Each element is autoboxed into a new array of the same length, so {true,
                    // false} is stored as Boolean[]{TRUE, FALSE} and an empty array stays empty.
                    Boolean[] boxedArray = new Boolean[array.length];
                    for (int i = 0; i < array.length; i++) {
                        boxedArray[i] = array[i];
                    }
                    this.values.put(key, boxedArray);
                } else if (valueType == byte[].class) {
                    byte[] array = (byte[]) value;
                    common.ParamMap paramMap = common.ParamMap.INSTANCE;
                    Byte[] boxedArray = new Byte[array.length];
                    for (int i = 0; i < array.length; i++) {
                        boxedArray[i] = array[i];
                    }
                    this.values.put(key, boxedArray);
                } else if (valueType == int[].class) {
                    int[] array = (int[]) value;
                    common.ParamMap paramMap = common.ParamMap.INSTANCE;
                    Integer[] boxedArray = new Integer[array.length];
                    for (int i = 0; i < array.length; i++) {
                        boxedArray[i] = array[i];
                    }
                    this.values.put(key, boxedArray);
                } else if (valueType == long[].class) {
                    long[] array = (long[]) value;
                    common.ParamMap paramMap = common.ParamMap.INSTANCE;
                    Long[] boxedArray = new Long[array.length];
                    for (int i = 0; i < array.length; i++) {
                        boxedArray[i] = array[i];
                    }
                    this.values.put(key, boxedArray);
                } else if (valueType == float[].class) {
                    float[] array = (float[]) value;
                    common.ParamMap paramMap = common.ParamMap.INSTANCE;
                    Float[] boxedArray = new Float[array.length];
                    for (int i = 0; i < array.length; i++) {
                        boxedArray[i] = array[i];
                    }
                    this.values.put(key, boxedArray);
                } else if (valueType == double[].class) {
                    double[] array = (double[]) value;
                    common.ParamMap paramMap = common.ParamMap.INSTANCE;
                    Double[] boxedArray = new Double[array.length];
                    for (int i = 0; i < array.length; i++) {
                        boxedArray[i] = array[i];
                    }
                    this.values.put(key, boxedArray);
                } else {
                    // The message names the key and the runtime class, for example "Key k has
                    // invalid type class java.lang.Short".
                    StringBuilder errorMsg = new StringBuilder("Key ");
                    errorMsg.append(key);
                    errorMsg.append(" has invalid type ");
                    errorMsg.append(valueType);
                    throw new IllegalArgumentException(errorMsg.toString());
                }
            }
        }
    }
}

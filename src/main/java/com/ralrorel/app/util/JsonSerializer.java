/*
 * JSON to and from objects for the prefs (AUTH_OBJECT, USER_OBJECT, audio history, markers),
 * through Gson. A body that does not parse throws app.json.JsonParseException.
 */
package com.ralrorel.app.util;

import app.json.JsonParseException;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public final class JsonSerializer {

    /**
     * One Gson instance, used for both directions.
     */
    private final Gson gson = new Gson();

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Reads json as an instance of c; Gson's parse error is rethrown wrapped in the app's own
     * JsonParseException, so callers catch only that type.
     */
    public Object fromJson(Class c, String json) {
        try {
            return gson.fromJson(json, c);
        } catch (com.google.gson.JsonParseException e) {
            throw new JsonParseException(e);
        }
    }

    /**
     * The Type form lets generic targets such as lists keep their element type, which a plain
     * Class cannot carry.
     */
    public Object fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (com.google.gson.JsonParseException e) {
            throw new JsonParseException(e);
        }
    }

    /**
     * JSONで書けない値(NaN, Infinity)を拒否する
     */
    public static void verifyDouble(JsonSerializer serializer, double value) {
        // NaN and both infinities have no JSON literal, so they are rejected with
        // IllegalArgumentException.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            throw new IllegalArgumentException(value + " is not a valid double value as per JSON specification.");
        }
    }

    /**
     * The float counterpart of verifyDouble, with the same rule.
     */
    public static void verifyFloat(JsonSerializer serializer, float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            throw new IllegalArgumentException(value + " is not a valid float value as per JSON specification.");
        }
    }
}

/*
 * Converts JSON text into a Map, and rebuilds JSONArray and JSONObject instances as fresh
 * containers. normalizeArray recurses into nested arrays and objects, calling normalizeObject for
 * objects, and normalizeObject copies only the top level of keys.
 */
package io.repro.android.util;

import io.repro.android.DebugLog;
import io.repro.android.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// JSON データの変換とコピーを行う
public class JsonCopier {

  // String 形式の JSON を Map に変換する
  public static Map<String, Object> toMap(String json) {
    HashMap<String,Object> map = new HashMap<>();
    try {
      JSONObject jsonObject = new JSONObject(json);
      Iterator<String> keysIter = jsonObject.keys();
      while(keysIter.hasNext()) {
        String key = keysIter.next();
        // Values stay as org.json types, so nested objects and arrays appear in the map as
        // JSONObject and JSONArray, and JSON null appears as JSONObject.NULL.
        map.put(key,jsonObject.get(key));
      }
    } catch (JSONException | NullPointerException e) {
      Logger.logErrorWithError("Failed to convert JSON String to Map: '" + json + "'", e);
      // Any parse failure gives null rather than an empty map, so callers must check for null.
      return null;
    }
    return map;
  }

  public static JSONArray normalizeArray(JSONArray array)  {
    JSONArray newArray = new JSONArray();
    for (int i = 0; i < array.length(); i++) {
      // opt returns the element without throwing; an element that is neither an array nor an
      // object is copied across unchanged.
      Object element = array.opt(i);
      if (element instanceof JSONArray) {
        element = normalizeArray((JSONArray) element);
      } else if (element instanceof JSONObject) {
        element = normalizeObject((JSONObject) element);
      }
      newArray.put(element);
    }
    return newArray;
  }

  public static JSONObject normalizeObject(JSONObject object) {
    JSONObject newObject = new JSONObject();
    Iterator<String> keys = object.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      // Unlike in normalizeArray, nested values are put as they are without normalizing; a value
      // that put rejects is logged and left out of the result.
      Object value = object.opt(key);
      try {
        newObject.put(key, value);
      } catch (JSONException e) {
        DebugLog.logError("invalid JSONObject item key=" + key + ", value=" + value);
      }
    }
    return newObject;
  }
}

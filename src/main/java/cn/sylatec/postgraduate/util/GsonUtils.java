/*
 * Readers for Gson JsonObject values. Each returns a default (the empty string, zero, an empty
 * object or the given default) when the key is missing, the type does not match, or json itself is
 * null. In every case the resulting exception is caught.
 */
package cn.sylatec.postgraduate.util;

import com.google.gson.JsonObject;

public class GsonUtils {
    public static boolean getBoolean(JsonObject json, String key,
                               boolean defaultValue) {
        boolean value = defaultValue;
        try {
            if (json.has(key)) {
                value = json.get(key).getAsBoolean();
            }
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Primitives come back as their text, while objects, arrays and JSON null are serialized. For
     * example, {"a":{"b":1}} yields {"b":1} for key a.
     */
    public static String getJsonString(JsonObject json, String key) {
        String str = "";
        try {
            str = json.has(key)?(json.get(key).isJsonPrimitive()?json.get(key).getAsString():json.get(key).toString()):"";
        } catch (Exception e) {
            str = "";
        }
        return str;
    }

    /**
     * Unlike getJsonString, a non-primitive value makes getAsString throw, and the method returns
     * the empty string.
     */
    public static String getString(JsonObject json, String key) {
        String str = "";
        try {
            str = json.has(key)?json.get(key).getAsString():"";
        } catch (Exception e) {
            str = "";
        }
        return str;
    }

    public static Float getFloat(JsonObject json, String key, float defaultValue) {
        Float str = defaultValue;
        try {
            // The empty catch leaves str at defaultValue, which was set before the read.
            str = json.has(key)?json.get(key).getAsFloat():defaultValue;
        } catch (Exception e) {
        }
        return str;
    }

    public static int getInt(JsonObject json, String key) {
        return getInt(json, key, 0);
    }

    public static int getInt(JsonObject json, String key, int defaultValue) {
        int value = defaultValue;
        try {
            if (json.has(key)) {
                value = json.get(key).getAsInt();
            }
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Never returns null. A value that is not an object is replaced by a fresh empty JsonObject.
     */
    public static JsonObject getJsonObject(JsonObject json, String key) {
        JsonObject value = new JsonObject();
        try {
            if (json.has(key)) {
                value = json.get(key).getAsJsonObject();
            }
        } catch (Exception e) {
            value = new JsonObject();
        }
        return value;
    }
}

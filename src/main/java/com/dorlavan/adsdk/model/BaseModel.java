/*
 * Stores a JSON object and reads typed values from it, giving an empty string, 0 or false for
 * absent keys.
 */
package com.dorlavan.adsdk.model;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseModel implements Serializable {
    /**
     * Transient, so it is not written when a model is serialized.
     */
    public transient JSONObject json = null;

    public BaseModel(JSONObject json) {
        this.json = json;
    }

    public boolean isValid() {
        return json != null;
    }

    protected String getString(String key) {
        return json.optString(key, "");
    }

    protected int getInt(String key) {
        return json.optInt(key, 0);
    }

    protected long getLong(String key) {
        return json.optLong(key, 0L);
    }

    protected boolean getBoolean(String key) {
        boolean result = false;
        String value = json.optString(key, "false").trim();
        // Only the first non-blank character counts: "true", "Yes" and "5" give true, while
        // "false", "no", "0" and an empty value give false.
        char flag = value.length() > 0 ? value.charAt(0) : '0';
        switch (flag) {
            case 'T':
            case 'Y':
            case 't':
            case 'y':
                result = true;
                break;
            default:
                if ('1' <= flag && flag <= '9') result = true;
                break;
        }

        return result;
    }
}

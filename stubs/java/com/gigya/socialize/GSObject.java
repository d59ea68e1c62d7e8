// Stand-in for the Gigya sign-in SDK's GSObject (not served on Maven Central): a JSON object of parameters or data.
package com.gigya.socialize;

import org.json.JSONException;
import org.json.JSONObject;

public class GSObject {

    private final JSONObject json;

    public GSObject() {
        this(new JSONObject());
    }

    public GSObject(JSONObject json) {
        this.json = json;
    }

    public void put(String key, String value) {
        putValue(key, value);
    }

    public void put(String key, int value) {
        putValue(key, value);
    }

    public void put(String key, GSObject value) {
        putValue(key, value == null ? null : value.json);
    }

    private void putValue(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public boolean getBool(String key, boolean defaultValue) {
        return json.optBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return json.optString(key, defaultValue);
    }

    public String toJsonString() {
        return json.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}

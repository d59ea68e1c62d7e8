/*
 * Converts a Bundle of extras into JSON text, one member for each key.
 */
package com.microsoft.azure.engagement.utils;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the extras given to the engagement API into the JSON text the server receives.
 */
public class EngagementBundleToJSON
{
    /** One JSON member per key; a null Bundle gives an empty object. */
    public static String toString(Bundle bundle)
    {
        JSONObject json = new JSONObject();
        if (bundle != null)
        {
            for (String key : bundle.keySet())
            {
                try
                {
                    // JSONObject.wrap turns nested arrays, collections and maps into JSON values.
                    // A key whose value put rejects is dropped, and the remaining keys are still
                    // written.
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                }
                catch (JSONException e)
                {
                    // a non-finite number: left out
                }
            }
        }
        return json.toString();
    }
}

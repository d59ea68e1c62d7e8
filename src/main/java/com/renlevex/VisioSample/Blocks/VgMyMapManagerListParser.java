/*
 * Parses the whole map list in the constructor, then hands the entries out in order through a
 * cursor. A list that isn't valid JSON, or that lacks the maps array, marks the parser invalid,
 * and entries read before the error stay in the list. Missing text fields come back empty and a
 * missing secret code comes back as 0. An entry without a name or version is kept but flagged, so
 * callers check each entry's mValid.
 */
package com.renlevex.VisioSample.Blocks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the map server's list of maps, in the form of the app's renlevex.json asset:
 * {"maps": [{"name", "timestamp", "licenseID", "secretCode"}]}. The timestamp is the map's
 * version. Entries are handed out one by one with getNext().
 */
public class VgMyMapManagerListParser {

    public static class Entry {
        // An entry is valid when it has a name and a version.
        public boolean mValid;
        public String mName;
        public String mVersion;
        public String mLicenseID;
        public long mSecretCode;
    }

    private final List<Entry> mEntries = new ArrayList<Entry>();
    private boolean mValid;
    private int mNext;

    public VgMyMapManagerListParser(String pList) {
        try {
            JSONArray lMaps = new JSONObject(pList).getJSONArray("maps");
            // An element that isn't an object throws and ends the parse, leaving the parser
            // invalid with the entries read so far.
            for (int i = 0; i < lMaps.length(); i++) {
                JSONObject lMap = lMaps.getJSONObject(i);
                Entry lEntry = new Entry();
                lEntry.mName = lMap.optString("name");
                lEntry.mVersion = lMap.optString("timestamp");
                lEntry.mLicenseID = lMap.optString("licenseID");
                lEntry.mSecretCode = lMap.optLong("secretCode");
                lEntry.mValid = !lEntry.mName.isEmpty() && !lEntry.mVersion.isEmpty();
                mEntries.add(lEntry);
            }
            mValid = true;
        } catch (JSONException e) {
            mValid = false;
        }
    }

    public boolean isValid() {
        return mValid;
    }

    public boolean finished() {
        return mNext >= mEntries.size();
    }

    public Entry getNext() {
        // Returns null once every entry has been handed out; the cursor never rewinds.
        return finished() ? null : mEntries.get(mNext++);
    }
}

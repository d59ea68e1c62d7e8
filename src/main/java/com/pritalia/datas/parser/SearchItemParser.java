/*
 * Maps one search-result object into a SearchResultItem; SearchCommonListParser calls it once for
 * each array entry. Every field is read through getString as optional, trimmed, and defaults to
 * null, except "sticker", which defaults to "Promo".
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.SearchResultItem;
import com.pritalia.ui.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchItemParser extends SearchCommonListParser<SearchResultItem> {

    @Override
    protected SearchResultItem createResultFromJson(JSONObject jso) throws JSONException {
        SearchResultItem s = new SearchResultItem();
        s.setId(getString(jso, "id", false, null));
        s.setNomBoutique(getString(jso, "nom_boutique", false, null));
        s.setLogo(getString(jso, "logo", false, null));
        s.setLevel(getString(jso, "level", false, null));
        s.setZone(getString(jso, "zone", false, null));
        s.setLogoBoutique(getString(jso, "logo_boutique", false, null));
        // "Promo" applies only when the key is missing or its value is not readable as a string;
        // an empty value stays "", because getString returns empty text when the field is not
        // required.
        s.setSticker(getString(jso, "sticker", false, "Promo"));
        s.setValue(getString(jso, "value", false, null));
        s.setCategory(getString(jso, "category", false, null));
        s.setDirector(getString(jso, "director", false, null));

        s.setVersion(getString(jso, "version", false, null));

        s.setType(getString(jso, "type", false, null));

        // optJSONArray gives null when "times" is missing or is not an array, and then this block
        // is skipped.
        JSONArray jsa = jso.optJSONArray("times");
        if (jsa != null) {
            List<Date> times = new ArrayList<Date>();
            if (jsa.length() > 0) {
                for (int i = 0; i < jsa.length(); i++) {
                    // Each entry needs both "day" and "time". An entry missing either one is
                    // skipped, while the other entries are still converted by DateUtils.parseDate.
                    try {
                        JSONObject o = (JSONObject) jsa.get(i);
                        String day = o.getString("day");
                        String time = o.getString("time");
                        Date d = DateUtils.parseDate(day, time);
                        times.add(d);
                    } catch (JSONException e) {
                        // skip silently
                    }
                }
            }
        }

        return s;
    }
}

/*
 * Reads a paginated product search result: the "numFound" count, and the "mItems" array that
 * SearchProductParser turns into the items. Both keys are required, so getInt or getJSONArray
 * throws JSONException when either one is missing.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.SearchProductPaginateResult;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class SearchProductPaginateParser extends SearchCommonParser<SearchProductPaginateResult> {

    @Override
    protected SearchProductPaginateResult createResultFromJson(JSONObject jso) throws JSONException {
        SearchProductPaginateResult r = new SearchProductPaginateResult();
        r.setNumFound(jso.getInt("numFound"));
        SearchProductParser productParser = new SearchProductParser();
        // The array object itself is passed, so overload resolution selects parse(Object) and the
        // text entry point is bypassed.
        r.setItems(productParser.parse(jso.getJSONArray("mItems")));
        return r;
    }
}

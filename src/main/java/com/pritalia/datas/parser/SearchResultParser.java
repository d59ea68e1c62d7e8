/*
 * Builds a SearchResult holding the hit count and the list of items parsed by SearchItemParser.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.SearchResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultParser 
	extends SearchCommonParser<SearchResult> {

    @Override
    protected SearchResult createResultFromJson(JSONObject jso) throws JSONException {

        SearchResult result = new SearchResult();

        // optInt gives 0 when numFound is missing. optJSONArray gives null when mItems is missing,
        // and that null is handed to SearchItemParser.parse as is.
        result.setNumFound(jso.optInt("numFound"));
        SearchItemParser itemsParser = new SearchItemParser();

        result.setItems(itemsParser.parse(jso.optJSONArray("mItems")));

        return result;
    }
}

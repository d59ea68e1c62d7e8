/*
 * Builds a SearchStoreItem from one store entry, including its nested products parsed by
 * SearchProductParser.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.SearchStoreItem;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchStoreItemParser 
	extends SearchCommonListParser<SearchStoreItem> {

	@Override
	protected SearchStoreItem createResultFromJson(JSONObject jso)
			throws JSONException {
		SearchStoreItem s = new SearchStoreItem();
		s.setStoreId(getString(jso, "storeId", false, null));
		s.setNumberProducts(getInt(jso, "numberProducts", false, 0));
		s.setStoreName(getString(jso, "storeName", false, null));
		s.setLogo(getString(jso, "logo", false, null));
		SearchProductParser productParser = new SearchProductParser();
		// Unlike the fields read through the helpers, products is required: getJSONArray throws
		// JSONException when the key is missing or is not an array, which fails the whole entry.
		s.setProducts(productParser.parse(jso.getJSONArray("products")));
		return s;
	}
	
	
}

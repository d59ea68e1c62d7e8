/*
 * Builds a SearchStoreSummaryResult with only storeId, numberProducts and storeName. These are the
 * fields SearchStoreItemParser reads, without logo and products.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.SearchStoreSummaryResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchStoreSummaryParser
		extends SearchCommonListParser<SearchStoreSummaryResult>
{

	@Override
	protected SearchStoreSummaryResult createResultFromJson(JSONObject jso)
			throws JSONException
	{
		SearchStoreSummaryResult s = new SearchStoreSummaryResult();
		// Read through the inherited helpers with false and a last argument of null (0 for
		// numberProducts), as in SearchProductParser.
		s.setStoreId(getString(jso, "storeId", false, null));
		s.setNumberProducts(getInt(jso, "numberProducts", false, 0));
		s.setStoreName(getString(jso, "storeName", false, null));
		return s;
	}
}

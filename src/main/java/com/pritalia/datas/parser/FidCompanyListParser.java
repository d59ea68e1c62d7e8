/*
 * Turns a JSON array of company objects into a FidCompanyListResponse holding their names, keeping
 * only the entries that carry a "name" key. A null input gives a null response instead of an empty
 * one.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.FidCompanyListResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FidCompanyListParser extends Parser<FidCompanyListResponse> {

	@Override
	public FidCompanyListResponse parse(Object json) throws JSONException {
		FidCompanyListResponse retour;
		if (json == null) {
			retour = null;
		} else {
			JSONArray jsa = (JSONArray) json;
			retour = new FidCompanyListResponse();
			ArrayList<String> companies = new ArrayList<String>(jsa.length());
			for (int i = 0; i < jsa.length(); i++) {
				// Each element is cast to JSONObject, so an array holding a bare string or number
				// fails with ClassCastException.
				JSONObject jso = (JSONObject) jsa.get(i);
				if (jso.has("name")) {
					companies.add(jso.getString("name"));
				}
			}
			retour.setCompanies(companies);
		}
		return retour;
	}

}

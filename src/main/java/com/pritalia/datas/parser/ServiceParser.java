/*
 * Requires a services array and returns an empty Service list.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.Service;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ServiceParser extends Parser<List<Service>> {

	@Override
	public List<Service> parse(Object json) throws JSONException {
		JSONObject object = (JSONObject) json;
		// getJSONArray throws JSONException when services is missing or is not an array.
		JSONArray arrays = object.getJSONArray("services");
		List<Service> servs = new ArrayList<Service>();
		for (int i = 0; i < arrays.length(); i++) {
			// Each element is only cast to JSONObject, so a non-object element throws
			// ClassCastException. Nothing is added to servs.
			object = (JSONObject) arrays.get(i);
		}
		return servs;
	}

}

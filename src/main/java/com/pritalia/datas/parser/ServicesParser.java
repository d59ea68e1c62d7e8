/*
 * Checks that the input has a services array and returns a new, empty ArrayList of Service.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.Service;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicesParser extends Parser<List<Service>> {

	@Override
	public ArrayList<Service> parse(Object json) throws JSONException {
		JSONObject object = (JSONObject) json;
		// The returned array is dropped. The call only makes a missing or non-array services key
		// throw JSONException.
		object.getJSONArray("services");
		return new ArrayList<Service>();
	}

}

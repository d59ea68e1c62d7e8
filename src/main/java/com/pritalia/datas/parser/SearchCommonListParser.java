/*
 * Base for parsers that return a list. For an array, it builds one element per entry with the
 * subclass's createResultFromJson. A single object yields a one-element list. A null input returns
 * null instead of an empty list.
 */
package com.pritalia.datas.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SearchCommonListParser<T> extends Parser<List<T>> {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pritalia.datas.parser.Parser#parse(java.lang.Object)
	 */
	@Override
	public List<T> parse(Object o) throws JSONException {
		List<T> retour;
		if (o == null) {
			retour = null;
		} else {
			retour = new ArrayList<T>();
			if (o instanceof JSONArray) {
				JSONArray jsa = (JSONArray) o;
				for (int i = 0; i < jsa.length(); i++) {
					// Every array element must be a JSON object, since anything else fails the
					// cast.
					JSONObject jso = (JSONObject) jsa.get(i);
					T result = createResultFromJson(jso);
					retour.add(result);
				}
			} else {
				JSONObject jso = (JSONObject) o;
				T result = createResultFromJson(jso);
				retour.add(result);
			}
		}
		return retour;
	}

	protected abstract T createResultFromJson(JSONObject jso) throws JSONException;
}

/*
 * Base for single-result parsers: casts the input to JSONObject and hands it to the subclass's
 * createResultFromJson, returning null for a null input.
 */
package com.pritalia.datas.parser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SearchCommonParser<T> extends Parser<T> {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pritalia.datas.parser.Parser#parse(java.lang.Object)
	 */
	@Override
	public T parse(Object o) throws JSONException {
		T retour;
		if (o == null) {
			retour = null;
		} else {
			JSONObject jso = (JSONObject) o;
			retour = createResultFromJson(jso);
		}
		return retour;
	}

	protected abstract T createResultFromJson(JSONObject jso) throws JSONException;
}

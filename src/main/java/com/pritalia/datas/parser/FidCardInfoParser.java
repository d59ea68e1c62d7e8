/*
 * Maps an optional JSON object into a FidCardInfoResponse, copying isVIP, gender, lastName and
 * firstName only when present; a null input returns null.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.FidCardInfoResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class FidCardInfoParser extends Parser<FidCardInfoResponse> {
	@Override
	public FidCardInfoResponse parse(Object json) throws JSONException {
		if (json == null)
			return null;

		JSONObject jso = (JSONObject) json;
        FidCardInfoResponse retour = new FidCardInfoResponse();


		// A missing key leaves the field at the response's default.
		if (jso.has("isVIP")) {
			retour.setVip(jso.getBoolean("isVIP"));
		}

		if (jso.has("gender")) {
			retour.setGender(jso.getString("gender"));
		}

		if (jso.has("lastName")) {
			retour.setLastName(jso.getString("lastName"));
		}

		if (jso.has("firstName")) {
			retour.setFirstName(jso.getString("firstName"));
		}

		return retour;
	}

}

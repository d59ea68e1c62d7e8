/*
 * Maps a JSON object into a FidSubscriptionResponse: a top-level "error" string, and member fields
 * read from a nested "content" object. Each field is copied only when its key is present, so
 * absent keys leave the bean's own defaults. A null input returns null.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.FidSubscriptionResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser pour la réponse de la demande d'adhésion à la FID
 */
@Deprecated
public class FidSubscriptionParser extends Parser<FidSubscriptionResponse> {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pritalia.datas.parser.Parser#parse(java.lang.Object)
	 */
	@Override
	public FidSubscriptionResponse parse(Object obj) throws JSONException {
		FidSubscriptionResponse retour;
		if (obj == null) {
			retour = null;
		} else {
			JSONObject jso = (JSONObject) obj;
			retour = new FidSubscriptionResponse();
			// An error and a content block can both be set; a present error does not stop the
			// content from being read.
			if (jso.has("error")) {
				retour.setError(jso.getString("error"));
			}

			if (jso.has("content")) {
				// getJSONObject throws JSONException if "content" holds something other than an
				// object, so the whole parse fails instead of skipping that block.
				JSONObject jsonContent = jso.getJSONObject("content");
				if (jsonContent.has("isSynchronized")) {
					retour.setSynchronized(jsonContent.getBoolean("isSynchronized"));
				}
				if (jsonContent.has("isActivated")) {
					retour.setActivated(jsonContent.getBoolean("isActivated"));
				}
				if (jsonContent.has("isPrinted")) {
					retour.setPrinted(jsonContent.getBoolean("isPrinted"));
				}
				if (jsonContent.has("centerId")) {
					retour.setCenterID(jsonContent.getString("centerId"));
				}
				if (jsonContent.has("gender")) {
					retour.setGender(jsonContent.getString("gender"));
				}
				if (jsonContent.has("birthDate")) {
					retour.setBirthDate(jsonContent.getString("birthDate"));
				}
				if (jsonContent.has("lastName")) {
					retour.setLastName(jsonContent.getString("lastName"));
				}
				if (jsonContent.has("firstName")) {
					retour.setFirstName(jsonContent.getString("firstName"));
				}
				if (jsonContent.has("email")) {
					retour.setEmail(jsonContent.getString("email"));
				}
				if (jsonContent.has("id")) {
					retour.setIdentifiant(jsonContent.getString("id"));
				}
	
			}
		}

		return retour;
	}
}

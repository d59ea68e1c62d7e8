/*
 * Converts an upload description to and from JSON with the same keys both ways. Strings come
 * through optString with a null fallback. The three sizes are Integer, so an absent key stays null
 * instead of becoming 0. toJson writes every field back under its original key.
 */
package com.pritalia.datas.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * An uploaded image as the image host describes it; the JSON keys are the field names.
 */
public class Picture implements Serializable {

	private String url;
	private String secureUrl;
	private String public_id;
	private String format;
	private String resource_type;
	private String type;
	private String signature;
	private String version;
	private String created_at;
	/**
	 * Boxed so that an absent value (null) differs from a real 0.
	 */
	private Integer bytes;
	private Integer width;
	private Integer height;

	/**
	 * An absent string key leaves its field null, because null is the fallback passed to
	 * optString.
	 */
	public static Picture fromJson(JSONObject json) {
		Picture p = new Picture();
		p.url = json.optString("url", null);
		p.secureUrl = json.optString("secureUrl", null);
		p.public_id = json.optString("public_id", null);
		p.format = json.optString("format", null);
		p.resource_type = json.optString("resource_type", null);
		p.type = json.optString("type", null);
		p.signature = json.optString("signature", null);
		p.version = json.optString("version", null);
		p.created_at = json.optString("created_at", null);
		// has() guards each optInt, since optInt alone would turn a missing key into 0; a present
		// but non-numeric value still gives 0.
		if (json.has("bytes")) p.bytes = json.optInt("bytes");
		if (json.has("width")) p.width = json.optInt("width");
		if (json.has("height")) p.height = json.optInt("height");
		return p;
	}

	/**
	 * org.json's put with a null value stores no entry, so a field that was absent on input is
	 * absent again on output.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("url", url);
			json.put("secureUrl", secureUrl);
			json.put("public_id", public_id);
			json.put("format", format);
			json.put("resource_type", resource_type);
			json.put("type", type);
			json.put("signature", signature);
			json.put("version", version);
			json.put("created_at", created_at);
			json.put("bytes", bytes);
			json.put("width", width);
			json.put("height", height);
		} catch (JSONException e) {
			// keys are never null
		}
		return json;
	}

	public String getUrl() {
		return url;
	}

	public String getPublic_id() {
		return public_id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSecureUrl(String secureUrl) {
		this.secureUrl = secureUrl;
	}

	public void setPublic_id(String public_id) {
		this.public_id = public_id;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setResource_type(String resource_type) {
		this.resource_type = resource_type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public void setBytes(Integer bytes) {
		this.bytes = bytes;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}
}

/*
 * Base class for the JSON parsers. The String and InputStream entry points turn text into an
 * org.json object or array and pass it to the subclass's parse(Object). parseError reads the
 * message from error bodies that have "code" and "message". The static helpers read a typed value
 * by key, taking a required flag and a default.
 */
package com.pritalia.datas.parser;

import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.utils.StringUtils;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class Parser<T> {

	/**
	 * Static, so the same logger is shared by every subclass.
	 */
	protected static Logger logger = Logger.getLogger(Parser.class);

	/**
	 * Receives a JSONObject or JSONArray from parse(String), or any value that a caller passes in
	 * directly.
	 */
	public abstract T parse(Object json) throws JSONException;

	public T parse(InputStream persistedContent) throws JSONException {
		// Reads the whole stream into a string, then follows the String path below.
		return parse(Utils.convertStreamToString(persistedContent));
	}

	public T parse(String persistedContent) throws JSONException {

		T retour;
		// Null or empty text returns null without any parsing.
		if (StringUtils.isEmpty(persistedContent)) {
			retour = null;
		} else {
			Object jso = getJSonObject(persistedContent);

			// Text the tokenizer rejects comes back as null. Scalars such as a bare number or a
			// quoted string are also refused, so through this path the subclass only ever gets an
			// object or an array.
			if (jso == null || !(jso instanceof JSONObject) && !(jso instanceof JSONArray)) {
				throw new JSONException("Invalid JSON for " + this.getClass().getName() + " : '" + persistedContent
						+ "'");
			}
			retour = parse(jso);
		}
		return retour;
	}

	/**
	 * Recuperation du message d'erreur d'un flux JSON contenant les cles
	 * "code" et "message"
	 *
	 * @param persistedContent
	 *            : le flux JSON resultant
	 * @return le message d'erreur
	 * @throws JSONException
	 */
	public String parseError(String persistedContent) throws JSONException {
		String message;

		Object jso = getJSonObject(persistedContent);

		if (jso == null || !(jso instanceof JSONObject) && !(jso instanceof JSONArray)) {
			throw new JSONException("");
		}

		JSONObject obj = (JSONObject) jso;
		// Both keys must be present: a body with "message" but no "code" throws, the same as
		// unreadable text.
		if (obj != null && obj.has("code") && obj.has("message")) {
			message = obj.getString("message");
		} else {
			throw new JSONException("");
		}

		return message;
	}

	protected static Object getJSonObject(String jsonString) {
		Object o = null;
		if (jsonString != null) {
			try {
				// nextValue reads only the first JSON value, so any text after it is not examined.
				o = new JSONTokener(jsonString).nextValue();
			} catch (Exception e) {
				// Tokenizer errors are logged and swallowed; callers see a null result.
				logger.e("", e);
			}
		}
		return o;
	}

	/**
	 * Returns the trimmed string for cle, or defaut when the key is missing or its value cannot be
	 * read as a string. When obligatoire is true, those cases throw instead, and so does a value
	 * that is empty after trimming. If obligatoire is false, an empty value such as "  " is
	 * returned as "".
	 */
	protected static String getString(JSONObject jso, String cle, boolean obligatoire, String defaut)
			throws JSONException {
		String retour;
		if (!jso.has(cle)) {
			retour = defaut;
			if (obligatoire) {
				throw new JSONException("Clé " + cle + " absente alors qu'obligatoire. Flux : " + jso.toString());
			}
		} else {
			try {
				retour = jso.getString(cle).trim();
			} catch (JSONException e) {
				retour = defaut;
				if (obligatoire) {
					throw e;
				}
				// Returns early with the default, skipping the emptiness check below.
				return retour;
			}
			if ((retour == null) || (retour.length() == 0)) {
				if (obligatoire) {
					throw new JSONException("Clé " + cle + " vide alors qu'obligatoire. Flux : " + jso.toString());
				}
			}
		}
		return retour;
	}

	/**
	 * Same rules as getString, applied to booleans: a missing or unconvertible value gives defaut,
	 * or throws when obligatoire is true.
	 */
	protected static boolean getBoolean(JSONObject jso, String cle, boolean obligatoire, boolean defaut)
			throws JSONException {
		boolean retour;
		if (!jso.has(cle)) {
			retour = defaut;
			if (obligatoire) {
				throw new JSONException("Clé " + cle + " absente alors qu'obligatoire. Flux : " + jso.toString());
			}
		} else {
			try {
				retour = jso.getBoolean(cle);
			} catch (JSONException e) {
				retour = defaut;
				if (obligatoire) {
					throw e;
				}
			}
		}
		return retour;
	}

	/**
	 * Same missing and unconvertible handling as getBoolean, applied to getInt.
	 */
	protected static int getInt(JSONObject jso, String cle, boolean obligatoire, int defaut) throws JSONException {
		int retour;
		if (!jso.has(cle)) {
			retour = defaut;
			if (obligatoire) {
				throw new JSONException("Clé " + cle + " absente alors qu'obligatoire. Flux : " + jso.toString());
			}
		} else {
			try {
				retour = jso.getInt(cle);
			} catch (JSONException e) {
				retour = defaut;
				if (obligatoire) {
					throw e;
				}
			}
		}
		return retour;
	}

	/**
	 * Returns a boxed Double, so a null defaut can be passed to mean "no value".
	 */
	protected static Double getDouble(JSONObject jso, String cle, boolean obligatoire, Double defaut)
			throws JSONException {
		Double retour;
		if (!jso.has(cle)) {
			retour = defaut;
			if (obligatoire) {
				throw new JSONException("Clé " + cle + " absente alors qu'obligatoire. Flux : " + jso.toString());
			}
		} else {
			try {
				retour = jso.getDouble(cle);
			} catch (JSONException e) {
				retour = defaut;
				if (obligatoire) {
					throw e;
				}
			}
		}
		return retour;
	}

	/**
	 * A key holding a non-array value counts as unconvertible: it gives defaut, or throws when
	 * required.
	 */
	protected static JSONArray getJSONArray(JSONObject jso, String cle, boolean obligatoire, JSONArray defaut)
			throws JSONException {
		JSONArray retour;
		if (!jso.has(cle)) {
			retour = defaut;
			if (obligatoire) {
				throw new JSONException("Clé " + cle + " absente alors qu'obligatoire. Flux : " + jso.toString());
			}
		} else {
			try {
				retour = jso.getJSONArray(cle);
			} catch (JSONException e) {
				retour = defaut;
				if (obligatoire) {
					throw e;
				}
			}
		}
		return retour;
	}
}

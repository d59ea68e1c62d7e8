/*
 * Turns the "maps" object of a traffic response into one InfoTraficZone per key. The key becomes
 * the zone code, and the optional "desc" and "url" values become the name and image URL. The list
 * follows the object's key iteration order, which org.json does not define.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.InfoTraficZone;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser pour la recherche des info de trafic
 *
 */
public class InfoTraficParser extends Parser<List<InfoTraficZone>> {

	@Override
	public List<InfoTraficZone> parse(Object obj) throws JSONException {
		ArrayList<InfoTraficZone> ls = new ArrayList<InfoTraficZone>();
		JSONObject jso = (JSONObject) obj;
		JSONObject maps = jso.getJSONObject("maps");
		Iterator<?> iterator = maps.keys();
		while (iterator.hasNext()) {
			Object key = iterator.next();
			// keys() is typed as Iterator<?>, so each key is checked to be a String before use.
			if (key instanceof String) {
				String k = (String) key;
				JSONObject zone = maps.getJSONObject(k);
				InfoTraficZone z = new InfoTraficZone();
				z.setZone(k);
				if (zone.has("desc")) {
					z.setName(zone.getString("desc"));
				}
				if (zone.has("url")) {
					z.setImageURL(zone.getString("url"));
				}
				ls.add(z);
			}
		}

		return ls;
	}
}

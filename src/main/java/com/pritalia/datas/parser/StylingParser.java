/*
 * Reads styling data from one JSON object into a StylingDatas. It builds a list of targets from
 * cibles, a map of StylingProduit keyed by id from stylings, and a map from code to label from
 * i18n. Both maps are attached to the result before parsing, so even a failed parse returns them
 * partly filled. A failing entry is logged and skipped. hasError decides whether the raw arrays
 * are logged at the end.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.Cible;
import com.pritalia.datas.bean.StylingDatas;
import com.pritalia.datas.bean.StylingProduit;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StylingParser 
	extends Parser<StylingDatas> {

	/**
	 * The pattern is day/month/year followed by hours on a 24-hour clock and minutes. One static
	 * instance is shared by every call.
	 */
	private static final DateFormat sdf =
			new SimpleDateFormat("dd/MM/yyyy HH:mm");
			
	@Override
	public StylingDatas parse(Object o) throws JSONException {
		// A null input gives null rather than an empty StylingDatas.
		if(o==null){
			return null;
		}
		JSONObject jso = (JSONObject) o;
		StylingDatas retour = new StylingDatas();
		Map<String, StylingProduit> mapProduits = 
				new HashMap<String, StylingProduit>();
		Map<String, String> mapMessages = 
				new HashMap<String, String>();
		retour.setStylingProduitsMap(mapProduits);
		retour.setMessagesMap(mapMessages);
		JSONArray jsAr;
		JSONObject j;
		boolean hasError = false;
		// References to the raw arrays are kept so the final error log can print whichever arrays
		// were reached.
		JSONArray logCibles = null;
		JSONArray logProduits = null;
		JSONArray logMessages = null;
		try{
			if(jso.has("cibles")){
				List<Cible> cibles = new ArrayList<Cible>();
				jsAr = jso.getJSONArray("cibles");
				logCibles = jsAr;
				for (int i = 0; i < jsAr.length(); i++) {
					try{
						j = (JSONObject) jsAr.get(i);
						Cible c = new Cible();
						// code goes through the inherited helper with true and "0". libelle uses
						// getString directly, so a missing libelle throws and only that entry is
						// skipped.
						c.setCode(getString(j, "code", true, "0"));
						c.setLibelle(j.getString("libelle"));
						cibles.add(c);
					}catch(Throwable t){
						logger.e("",t);
						hasError = true;
					}
				}
				// setCibles runs only when cibles is present; otherwise no list is set here.
				retour.setCibles(cibles);
			}
			JSONObject jbout;
			if(jso.has("stylings")){
				jsAr = jso.getJSONArray("stylings");
				logProduits = jsAr;
				for (int i = 0; i < jsAr.length(); i++) {
					try{
						jbout = (JSONObject) jsAr.get(i);
						StylingProduit p = new StylingProduit();
						p.setId(jbout.getString("id"));
						p.setNom(jbout.getString("nom"));
						p.setCible(jbout.getString("cible"));
						p.setPrix(jbout.getString("prix"));
						p.setIdBoutique(jbout.getString("idBoutique"));
						p.setNomBoutique(jbout.getString("enseigne"));
						p.setVisuel(jbout.getString("urlVisuel"));
						p.setVisuelBoutique(jbout.getString("urlPicto"));
						p.setLook(jbout.getString("look"));
						// A missing key, a non-integer position, or a date that does not match the
						// pattern throws. The entry is then logged and left out of the map. Unlike
						// the other loops, this one does not set hasError.
						p.setPosition(jbout.getInt("position"));
						String dateDebutString = jbout.getString("dateDebut");
						String dateFinString = jbout.getString("dateFin");
						Date dateDebut = sdf.parse(dateDebutString);
						Date dateFin = sdf.parse(dateFinString);
						p.setDateDebut(dateDebut);
						p.setDateFin(dateFin);
						// Entries with the same id overwrite each other, so the last one wins.
						mapProduits.put(p.getId(), p);
					}catch(Throwable t){
						logger.e("",t);
					}
				}
				// i18n is read only inside the stylings branch, so the messages map stays empty
				// when stylings is absent.
				if(jso.has("i18n")){
					jsAr = jso.getJSONArray("i18n");
					logMessages = jsAr;
					for (int i = 0; i < jsAr.length(); i++) {
						try{
							j = (JSONObject) jsAr.get(i);
							// A repeated code keeps the later label.
							mapMessages.put(j.getString("code"), j.getString("libelle"));
						}catch(Throwable t){
							logger.e("",t);
							hasError = true;
						}
					}
				}
			}
		}catch(Throwable t){
			// Reached when a top-level key holds something other than an array. Entries already
			// parsed stay in the result.
			logger.e("Erreur lors de l'import des produits.", t);
			hasError = true;
		}
		if(hasError){
			logger.e("Erreurs lors de l'import des produits du MEA.");
			logger.e("Cibles : "+(logCibles==null?null:logCibles.toString()));
			logger.e("Produits : "+(logProduits==null?null:logProduits.toString()));
			logger.e("Messages : "+(logMessages==null?null:logMessages.toString()));
		}
		return retour;
	}

}

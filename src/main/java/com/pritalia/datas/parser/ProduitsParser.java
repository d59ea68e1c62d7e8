/*
 * Builds ProduitsMEADatas from one JSON object: maps of product types, budgets, products and
 * messages, keyed by code or id, plus a list of targets. Each section is optional, and each entry
 * is parsed in its own try block, so a bad entry is logged and skipped while the rest still load.
 * When a flagged error occurs, the raw arrays read so far are logged together. The result is
 * returned either way, holding whatever was parsed.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.Budget;
import com.pritalia.datas.bean.Cible;
import com.pritalia.datas.bean.Produit;
import com.pritalia.datas.bean.ProduitsMEADatas;
import com.pritalia.datas.bean.Tendance;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProduitsParser extends Parser<ProduitsMEADatas> {

	/**
	 * Format for "dateDebut" and "dateFin"; text that does not match throws ParseException, which
	 * the per-product catch handles.
	 */
	private static final DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	@Override
	public ProduitsMEADatas parse(Object o) throws JSONException {
		ProduitsMEADatas retour;
		if (o == null) {
			retour = null;
		} else {
			JSONObject jso = (JSONObject) o;
			retour = new ProduitsMEADatas();
			Map<String, Produit> mapProduits = new HashMap<String, Produit>();
			Map<String, Tendance> mapTendances = new HashMap<String, Tendance>();
			Map<String, Budget> mapBudgets = new HashMap<String, Budget>();
			Map<String, String> mapMessages = new HashMap<String, String>();
			// The maps are attached before they are filled, so the result keeps every entry added
			// even if a later step throws.
			retour.setProduitsMap(mapProduits);
			retour.setTendancesMap(mapTendances);
			retour.setBudgetsMap(mapBudgets);
			retour.setMessagesMap(mapMessages);

			boolean hasError = false;
			// These arrays are used only by the error log below, and each stays null when its
			// section is absent.
			JSONArray logTendances = null;
			JSONArray logBudgets = null;
			JSONArray logCibles = null;
			JSONArray logProduits = null;
			JSONArray logMessages = null;

			try {
				if (jso.has("typesProduits")) {
					JSONArray jsAr = jso.getJSONArray("typesProduits");
					logTendances = jsAr;
					for (int i = 0; i < jsAr.length(); i++) {
						try {
							JSONObject j = (JSONObject) jsAr.get(i);
							Tendance t = new Tendance();
							t.setCode(j.getString("code"));
							t.setLibelle(j.getString("libelle"));
							// Keyed by code, so a later entry with the same code replaces an
							// earlier one.
							mapTendances.put(t.getCode(), t);
						} catch (Throwable t) {
							logger.e("", t);
							hasError = true;
						}
					}
				}

				if (jso.has("cibles")) {
					List<Cible> cibles = new ArrayList<Cible>();
					JSONArray jsAr = jso.getJSONArray("cibles");
					logCibles = jsAr;
					for (int i = 0; i < jsAr.length(); i++) {
						try {
							JSONObject j = (JSONObject) jsAr.get(i);
							Cible c = new Cible();
							// "code" is read with obligatoire set to true, so a missing,
							// unreadable or empty code throws and the target is skipped; the "0"
							// default is never returned here.
							c.setCode(getString(j, "code", true, "0"));
							c.setLibelle(j.getString("libelle"));
							cibles.add(c);
						} catch (Throwable t) {
							logger.e("", t);
							hasError = true;
						}
					}
					// The list is set only when "cibles" exists, and it then holds the entries
					// that parsed.
					retour.setCibles(cibles);
				}

				if (jso.has("budgets")) {
					JSONArray jsAr = jso.getJSONArray("budgets");
					logBudgets = jsAr;
					for (int i = 0; i < jsAr.length(); i++) {
						try {
							JSONObject j = (JSONObject) jsAr.get(i);
							Budget b = new Budget();
							b.setCode(j.getString("code"));
							b.setLibelle(j.getString("libelle"));
							mapBudgets.put(b.getCode(), b);
						} catch (Throwable t) {
							logger.e("", t);
							hasError = true;
						}
					}
				}

				if (jso.has("produits")) {
					JSONArray jsProduits = jso.getJSONArray("produits");
					logProduits = jsProduits;
					for (int i = 0; i < jsProduits.length(); i++) {
						try {
							JSONObject jbout = (JSONObject) jsProduits.get(i);
							Produit p = new Produit();
							p.setIdProduit(jbout.getString("id"));
							p.setNomProduit(jbout.getString("nom"));
							p.setTendance(jbout.getString("tendance"));
							p.setCible(jbout.getString("cible"));
							p.setBudget(jbout.getString("budget"));
							p.setPrix(jbout.getString("prix"));
							p.setIdBoutique(jbout.getString("idBoutique"));
							p.setNomBoutique(jbout.getString("enseigne"));
							p.setVisuel(jbout.getString("urlVisuel"));
							String dateDebutString = jbout.getString("dateDebut");
							String dateFinString = jbout.getString("dateFin");
							// A missing field or an unparseable date in either bound drops that
							// whole product, and the product is not added to the map.
							Date dateDebut = sdf.parse(dateDebutString);
							Date dateFin = sdf.parse(dateFinString);
							p.setDateDebut(dateDebut);
							p.setDateFin(dateFin);
							// Keyed by id, so a repeated id keeps only the last product.
							mapProduits.put(p.getIdProduit(), p);
						} catch (Throwable t) {
							logger.e("", t);
						}
					}
					// Messages are read only inside the "produits" branch, so a response without
					// products yields an empty message map.
					if (jso.has("i18n")) {
						JSONArray jsI18n = jso.getJSONArray("i18n");
						logMessages = jsI18n;
						for (int i = 0; i < jsI18n.length(); i++) {
							try {
								JSONObject j = (JSONObject) jsI18n.get(i);
								// Each label is rewritten by replaceStringReferences before being
								// stored under its code.
								mapMessages.put(j.getString("code"), replaceStringReferences(j.getString("libelle")));
							} catch (Throwable t) {
								logger.e("", t);
								hasError = true;
							}
						}
					}
				}
			} catch (Throwable t) {
				logger.e("Erreur lors de l'import des produits.", t);
				hasError = true;
			}

			if (hasError) {
				{
					logger.e("Erreurs lors de l'import des produits du MEA.");
					logger.e("Tendances : " + (logTendances == null ? null : logTendances.toString()));
					logger.e("Budgets : " + (logBudgets == null ? null : logBudgets.toString()));
					logger.e("Cibles : " + (logCibles == null ? null : logCibles.toString()));
					logger.e("Produits : " + (logProduits == null ? null : logProduits.toString()));
					logger.e("Messages : " + (logMessages == null ? null : logMessages.toString()));
				}
			}
		}
		return retour;
	}

	// Remplace les "%@" par des références positionnelles "%1$s", "%2$s"... et les "<br>" par des retours à la ligne
	private String replaceStringReferences(String text) {
		// Padding with spaces makes a "%@" at either end split into a piece on each side, because
		// split drops trailing empty strings. For example, "a %@ b %@" becomes " a %@ b %@ ",
		// splits into " a ", " b " and " ", and is rebuilt as " a %1$s b %2$s ", then trimmed.
		String s = " " + text + " ";
		String[] splits = s.split(Pattern.quote("%@"));

		if (splits != null && splits.length > 1) {

			s = splits[0];

			for (int i = 1; i < splits.length; i++) {
				s += "%" + i + "$s" + splits[i];
			}

		}

		// Only the exact lowercase "<br>" form is replaced. trim also removes any spaces or
		// newlines that were in the original text's ends.
		return s.replace("<br>", "\n").trim();
	}
}

/*
 * Reads couponing data: translated labels from the i18n array and coupons from the offres array.
 * Each label and each coupon is parsed in its own try, so one bad entry is logged and skipped
 * without stopping the rest. In the production build type a coupon is kept only when the current
 * time falls within its validity dates; in other build types every parsed coupon is kept.
 */
package com.pritalia.datas.parser;

import com.pritalia.BuildConfig;
import com.pritalia.Const;
import com.pritalia.datas.bean.Coupon;
import com.pritalia.datas.bean.CouponingDatas;
import com.pritalia.helper.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class CouponingDatasParser extends Parser<CouponingDatas> {

	/** Le format de date attendu de la part du WS fournissant les couponing. */
	private final SimpleDateFormat _dateformat = new SimpleDateFormat("dd/MM/yyyy");

	@Override
	public CouponingDatas parse(Object json) throws JSONException {
		CouponingDatas datas = new CouponingDatas();

		// i18n labels
		JSONArray labelArray = ((JSONObject) json).getJSONArray("i18n");

		try {
			for (int i = 0; i < labelArray.length(); i++) {
				try {
					JSONObject jsLabel = (JSONObject) labelArray.get(i);

					String labelKey = jsLabel.getString("code");
					// Label placeholders are rewritten to positional form before being stored
					// under their code.
					String labelValue = replaceStringReferences(jsLabel.getString("libelle"));
					datas.setLabelValue(labelKey, labelValue);

				} catch (Throwable t) {
					logger.e("Erreur lors de l'import d'un label.", t);
				}
			}
		} catch (Exception e) {
			logger.e("Attribut \"i18n\" non pr\u00e9sent");
		}

		// Coupons
		JSONArray couponArray = ((JSONObject) json).getJSONArray("offres");
		try {
			for (int i = 0; i < couponArray.length(); i++) {
				Coupon coupon = new Coupon();

				try {
					JSONObject jsCoupon = (JSONObject) couponArray.get(i);
					coupon.setId(jsCoupon.getString("id"));
					coupon.setOffre(jsCoupon.getString("nom"));
					coupon.setUrlVisuel(jsCoupon.getString("urlVisuel"));
					coupon.setIdBoutique(jsCoupon.getString("idBoutique"));
					coupon.setEnseigne(jsCoupon.getString("enseigne"));

					// Date
					try {
						// On a parse failure the stack trace is printed and the coupon goes on
						// with any date already set; the later fields are still read.
						coupon.setDateDebutValidite(_dateformat.parse(jsCoupon.getString("dateDebutValidite")));
						coupon.setDateFinValidite(_dateformat.parse(jsCoupon.getString("dateFinValidite")));
					} catch (ParseException e) {
						e.printStackTrace();
					}

					coupon.setConditionOffre(jsCoupon.getString("conditionOffre"));
					coupon.setSecteurActivite(jsCoupon.getString("secteurActivite"));
					coupon.setUrlPicto(jsCoupon.getString("urlPicto"));
					coupon.setUrlCodeBarre(jsCoupon.getString("urlCodeBarre"));

					boolean isCouponDateValid = false;
					// Compares the build type string with the PROD constant's string form.
					if (BuildConfig.BUILD_TYPE.equals(Const.BuildType.PROD.toString())) {
						if (Utils.isNowBetweenDates(coupon.getDateDebutValidite(), coupon.getDateFinValidite())) {
							isCouponDateValid = true;
						}
					} else {
						isCouponDateValid = true;
					}

					// add or not to the list
					if (isCouponDateValid) {
						datas.getCoupons().add(coupon);
					}

				} catch (Throwable t) {
					logger.e("Erreur lors de l'import d'un coupon.", t);
				}
			}
		} catch (Exception e) {
			logger.e("Attribut \"offres\" non pr\u00e9sent");
		}

		return datas;
	}

	/**
	 * Turns each %@ into a numbered positional format specifier and <br> into a newline. Example:
	 * "Offre %@ sur %@" is padded to " Offre %@ sur %@ ", split into " Offre ", " sur " and " ",
	 * rebuilt as " Offre %1$s sur %2$s " and trimmed. The padding keeps a leading or trailing %@,
	 * because split drops trailing empty pieces.
	 */
	private String replaceStringReferences(String text) {
		String s = " " + text + " ";
		String[] splits = s.split(Pattern.quote("%@"));
		if (splits != null && splits.length > 1) {
			s = splits[0];
			for (int i = 1; i < splits.length; i++) {
				s += "%" + i + "$s" + splits[i];
			}
		}
		return s.replace("<br>", "\n").trim();
	}
}

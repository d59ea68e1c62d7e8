/*
 * Holds the coupons loaded from the web service, a filtered subset, the sector filter values, and
 * label overrides. The sector list is built once from the loaded coupons and starts with a
 * translated "all" entry. Labels come from the override map first and otherwise from Android
 * string resources, found by reflection on R.string.
 */
package com.pritalia.datas.bean;

import android.content.Context;

import com.pritalia.R;
import com.pritalia.helper.Utils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CouponingDatas implements Serializable {
	
	
	
	private List<Coupon> _couponList = new ArrayList<Coupon>(); // la liste des coupons (données brutes chargées par le WS)
	private List<Coupon> _currentCouponList = new ArrayList<Coupon>(); // la liste des coupons (données filtrées)
	private List<String> _secteurActiviteList = new ArrayList<String>(); //liste des valeurs possibles pour le filtrage et l'affichage des résultats avec séparation
	private HashMap<String, String> _labelMap = new HashMap<String, String>();


	
	/**
	 * retourne la liste des valeurs de filtre possibles
	 */
	public List<String> getSecteursActiviteList(Context context){
		// The list is built only while it is empty. After that it is cached, so coupons added or
		// removed later do not change it. Sectors appear in order of first occurrence, without
		// duplicates.
		if (_secteurActiviteList==null || _secteurActiviteList.isEmpty()) {
			_secteurActiviteList.add(getLabelValue(context, "couponing.liste.filtre.tous"));
			for (Coupon coupon : _couponList) {
				if (!_secteurActiviteList.contains(coupon.getSecteurActivite())) {
					_secteurActiviteList.add(coupon.getSecteurActivite());
				}
			}
		}
		return _secteurActiviteList;
	}
	
	/**
	 * Uses exact string equality, and every coupon must have a non-null sector because equals is
	 * called on it.
	 */
	public List<Coupon> findCouponOffresBySecteurActivite(String secteurActivite) {
		ArrayList<Coupon> result = new ArrayList<Coupon>();
		
		for (Coupon coupon : _couponList) {
			if (coupon.getSecteurActivite().equals(secteurActivite)) {
				result.add(coupon);
			}
		}
		
		return result;
	}

	/**
	 * Walks backward so each removal cannot shift an element that has not been visited yet. A
	 * coupon is kept only when Utils.isNowBetweenDates accepts its start and end dates.
	 */
	public void removeOutdatedCouponOffres() {
		for (int i = _couponList.size()-1; i>=0; i--) {
			Coupon coupon = _couponList.get(i);
			if ( ! Utils.isNowBetweenDates(coupon.getDateDebutValidite(), coupon.getDateFinValidite())) {
				_couponList.remove(coupon);
			}
		}
	}
	
	/**
	 * renvoie le libellé traduit correspondant à la clé passée en paramètres
	 */
	public String getLabelValue(Context context, String labelKey) {
		// A key in the override map wins. Otherwise the dots become underscores and the matching
		// R.string resource is used, e.g. "couponing.liste.filtre.tous" looks up
		// "couponing_liste_filtre_tous". A missing resource or any exception gives "".
		String value = "";
		try {
			if (_labelMap.containsKey(labelKey)) {
				value = _labelMap.get(labelKey);
			} else {
				int resId = getResId(context, labelKey.replace(".", "_"));
				value = resId==-1?"":context.getString(resId);
			}
		} catch (Exception e) {
		}
		
		return value;
	}
	
	public void setLabelValue(String labelKey, String labelValue) {
		_labelMap.put(labelKey, labelValue);
	}
	
	public List<Coupon> getCoupons() {
		return _couponList;
	}

	public List<Coupon> getCurrentCoupons() {
		return _currentCouponList;
	}

	public void setCurrentCoupons(List<Coupon> currentCouponList) {
		_currentCouponList = currentCouponList;
	}


	/**
	  * Get ResourceId from string name ("id")
	  */
	public  static  int  getResId(Context context, String  variableName) {
		int resId;
		try {
			Field idField = R.string.class.getDeclaredField(variableName);
			resId = idField.getInt(idField);
		} catch (Exception e) {
			e.printStackTrace();
			resId = -1;
		}
		return resId;
	}


}

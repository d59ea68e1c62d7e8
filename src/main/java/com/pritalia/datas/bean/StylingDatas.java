/*
 * Holds styling data: target groups, message texts and styling products keyed by id. The product
 * list is built from the map on first call and cached, and removeOutdatedStylingProduits trims
 * that cached list in place, while the map keeps every entry. The by-target and
 * by-target-and-position groupings are built from that list on first use and then cached, so a
 * purge only affects groupings built after it. Label lookup tries the message map first and then
 * an Android string resource found by reflection.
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
import java.util.Map;

public class StylingDatas implements Serializable {
	private List<Cible> cibles;

	/**
	 * Message values by message key
	 * */
	private Map<String, String> messagesMap;

	/** List of produits by cibles and positions */
	private Map<String, List<StylingProduit>> stylingProduitsByCibleAndPositionMap;
	/** List of produits by cibles */
	private Map<String, List<StylingProduit>> stylingProduitsByCibleMap;

	private Map<String, StylingProduit> stylingProduitsMap;
	private List<StylingProduit> produits;

	/**
	 * purge outdated produits
	 * */
	public void removeOutdatedStylingProduits() {
		StylingProduit produit;
		// Walks backwards so removing an element does not shift the next one to be checked;
		// removal goes through the cached list only.
		for (int i = getProduits().size() - 1; i >= 0; i--) {
			produit = getProduits().get(i);
			if (!Utils.isNowBetweenDates(produit.getDateDebut(), produit.getDateFin())) {
				getProduits().remove(produit);
			}
		}
	}

	/**
	 * Example: key "a.b" with no message entry looks up the string resource "a_b"; a missing
	 * resource, or any exception such as an unset messagesMap, yields the empty string.
	 */
	public String getLabelValue(Context context, String labelKey) {
		String s = "";
		try {
			// first, check for key in dynamic datas messages
			if (getMessagesMap().containsKey(labelKey)) {
				s = getMessagesMap().get(labelKey);
			} else {
				// no dynamic value, get static label
				int resId = getResId(context, labelKey.replace(".", "_"));
				if (resId == -1) {
					s = "";
				} else {
					s = context.getString(resId);
				}
			}
		} catch (Exception e) {
		}
		return s;
	}

	public void setLabelValue(String labelKey, String labelValue) {
		// Requires messagesMap to be set; the map is not created here.
		getMessagesMap().put(labelKey, labelValue);
	}

	public List<StylingProduit> getProduits() {
		if (produits == null) {
			// Needs stylingProduitsMap set first, and later changes to the map are not reflected
			// once the list is cached.
			produits = new ArrayList<StylingProduit>(getStylingProduitsMap().values());
		}
		return produits;
	}

	public static int getResId(Context context, String variableName) {
		int res;
		try {
			// Reads the static int field of the generated R.string class by name; getInt on a
			// static field ignores its object argument, and a missing name gives -1.
			Field idField = R.string.class.getDeclaredField(variableName);
			res = idField.getInt(idField);
		} catch (Exception e) {
			res = -1;
			e.printStackTrace();
		}
		return res;
	}

	public void setCibles(List<Cible> cibles) {
		this.cibles = cibles;
	}

	public List<Cible> getCibles() {
		return cibles;
	}

	public void setStylingProduitsMap(Map<String, StylingProduit> stylingProduitsMap) {
		this.stylingProduitsMap = stylingProduitsMap;
	}

	public Map<String, StylingProduit> getStylingProduitsMap() {
		return stylingProduitsMap;
	}

	public void setMessagesMap(Map<String, String> messagesMap) {
		this.messagesMap = messagesMap;
	}

	public Map<String, String> getMessagesMap() {
		return messagesMap;
	}

	public List<StylingProduit> getStylingProduitsByCible(Cible cible) {
		if (stylingProduitsByCibleMap == null) {
			stylingProduitsByCibleMap = new HashMap<String, List<StylingProduit>>();
			// cibles must be set, and every product's target must be one of their codes; otherwise
			// get returns null and the add below throws.
			for (Cible cibleTmp : cibles) {
				stylingProduitsByCibleMap.put(cibleTmp.getCode(), new ArrayList<StylingProduit>());
			}
			for (StylingProduit produit : getProduits()) {
				stylingProduitsByCibleMap.get(produit.getCible()).add(produit);
			}
		}
		// Returns null for a target whose code was not in cibles when the cache was built.
		return stylingProduitsByCibleMap.get(cible.getCode());
	}

	public List<StylingProduit> getStylingProduitsByCibleAndPosition(Cible cible, int position) {
		if (stylingProduitsByCibleAndPositionMap == null) {
			stylingProduitsByCibleAndPositionMap = new HashMap<String, List<StylingProduit>>();
			for (Cible cibleTmp : cibles) {
				// Keys join the target code and a position from 1 to 4, for example code "2" at
				// position 3 gives "23"; a product at any other position finds no list and the add
				// throws.
				for (int i = 1; i < 5; i++) {
					stylingProduitsByCibleAndPositionMap.put(cibleTmp.getCode() + i, new ArrayList<StylingProduit>());
				}
			}
			for (StylingProduit produit : getProduits()) {
				stylingProduitsByCibleAndPositionMap.get(produit.getCible() + produit.getPosition()).add(produit);
			}
		}
		// A position outside 1 to 4 returns null.
		return stylingProduitsByCibleAndPositionMap.get(cible.getCode() + position);
	}
}

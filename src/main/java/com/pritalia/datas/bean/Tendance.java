/*
 * Holds one trend's code and label, and orders trends by code length and then by code.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * A gift-finder choice of the product feed: its code and its label. Trends sort by code (T1, T2, ... T10).
 */
public class Tendance implements Serializable, Comparable<Tendance> {

	private String code;
	private String libelle;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLibelle() {
		return libelle;
	}

	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}

	@Override
	public int compareTo(Tendance other) {
		// a shorter code first, so that T10 comes after T9
		int byLength = Integer.compare(code.length(), other.code.length());
		// Codes of equal length fall back to case-sensitive String order, so T3 comes before T7.
		// The code must be non-null on both sides.
		return byLength != 0 ? byLength : code.compareTo(other.code);
	}
}

package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * A gift-finder choice of the product feed: its code and its label. Trends sort by code (T1, T2, ...).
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
		return code.compareTo(other.code);
	}
}

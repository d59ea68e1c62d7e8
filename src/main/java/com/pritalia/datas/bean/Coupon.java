/*
 * Holds one shop coupon: its shop, offer text and conditions, sector, image and barcode URLs, and
 * a validity period stored as Date values. Two getters format those dates as day/month/year text
 * for display. Whether a barcode exists is worked out from the barcode URL.
 */
package com.pritalia.datas.bean;

import com.pritalia.ui.utils.StringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Coupon implements Serializable{
	private String id;
	private String enseigne;
	private String idBoutique;
	private String offre;
	private String conditionOffre;
	private String secteurActivite;
	private String urlPicto;
	private String urlVisuel;
	private String urlCodeBarre;
	
	private Date dateDebutValidite;
	private Date dateFinValidite;
	private boolean hasCodeBarre;
	
	/**
	 * Tests whether urlCodeBarre is non-empty; it does not read the hasCodeBarre field.
	 */
	public boolean hasCodeBarre() {
		return StringUtils.isNotEmpty(urlCodeBarre);
	}

	public String getIdBoutique() {
		return idBoutique;
	}
	public void setIdBoutique(String idBoutique) {
		this.idBoutique = idBoutique;
	}
	public String getEnseigne() {
		return enseigne;
	}
	public void setEnseigne(String enseigne) {
		this.enseigne = enseigne;
	}
	public Date getDateDebutValidite() {
		return dateDebutValidite;
	}
	/**
	 * Formats as zero-padded day/month/four-digit year. A null start date makes format throw. A
	 * new formatter is built on each call, so no SimpleDateFormat instance is shared between
	 * threads.
	 */
	public String getStrDateDebutValidite() {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		return format.format(dateDebutValidite);
	}
	public void setDateDebutValidite(Date dateDebutValidite) {
		this.dateDebutValidite = dateDebutValidite;
	}
	public Date getDateFinValidite() {
		return dateFinValidite;
	}
	/**
	 * Uses the same format as the start date; a null end date makes format throw.
	 */
	public String getStrDateFinValidite() {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		return format.format(dateFinValidite);
	}
	public void setDateFinValidite(Date dateFinValidite) {
		this.dateFinValidite = dateFinValidite;
	}
	public String getConditionOffre() {
		return conditionOffre;
	}
	public void setConditionOffre(String conditionOffre) {
		this.conditionOffre = conditionOffre;
	}
	public String getSecteurActivite() {
		return secteurActivite;
	}
	public void setSecteurActivite(String secteurActivite) {
		this.secteurActivite = secteurActivite;
	}
	public String getUrlPicto() {
		return urlPicto;
	}
	public void setUrlPicto(String urlPicto) {
		this.urlPicto = urlPicto;
	}
	public String getUrlCodeBarre() {
		return urlCodeBarre;
	}
	public void setUrlCodeBarre(String urlCodeBarre) {
		this.urlCodeBarre = urlCodeBarre;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOffre() {
		return offre;
	}
	public void setOffre(String offre) {
		this.offre = offre;
	}
	public String getUrlVisuel() {
		return urlVisuel;
	}
	public void setUrlVisuel(String urlVisuel) {
		this.urlVisuel = urlVisuel;
	}
	
}

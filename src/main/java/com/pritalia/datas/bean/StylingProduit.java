/*
 * Holds one product record: store and brand identifiers, names, look, target, price as text, a
 * validity window, image references and an int position, all reached through plain getters and
 * setters. Two methods do more than get or set: getStrDateDebut and getStrDateFin render the two
 * dates as day/month/year strings for display.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StylingProduit implements Serializable {
	private String id;
	private String enseigne;
	private String idBoutique;
	private String nomBoutique;
	private String nom;
	private String look;
	private String cible;
	/**
	 * Price is kept as text exactly as set; nothing here parses it as a number.
	 */
	private String prix;
	private Date dateDebut;
	private Date dateFin;
	private String visuel;
	private String visuelBoutique;
	private String urlVisuel;
	private String urlVisuelBoutique;
	/**
	 * Defaults to 0 until setPosition is called.
	 */
	private int position;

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

	public Date getDateDebut() {
		return dateDebut;
	}

	public String getStrDateDebut() {
		// A new formatter is built on each call, so calls share no state; dd/MM/yyyy gives a
		// two-digit day and month and a four-digit year in the default time zone; dateDebut must
		// be set first.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		return format.format(dateDebut);
	}

	public void setDateDebut(Date dateDebut) {
		this.dateDebut = dateDebut;
	}

	public Date getDateFin() {
		return dateFin;
	}

	public String getStrDateFin() {
		// Same rendering as getStrDateDebut, applied to dateFin, which must be set first.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		return format.format(dateFin);
	}

	public void setDateFin(Date dateFin) {
		this.dateFin = dateFin;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrlVisuel() {
		return urlVisuel;
	}

	public void setUrlVisuel(String urlVisuel) {
		this.urlVisuel = urlVisuel;
	}

	public String getUrlVisuelBoutique() {
		return urlVisuelBoutique;
	}

	public void setUrlVisuelBoutique(String urlVisuelBoutique) {
		this.urlVisuelBoutique = urlVisuelBoutique;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public void setCible(String cible) {
		this.cible = cible;
	}

	public String getCible() {
		return cible;
	}

	public void setPrix(String prix) {
		this.prix = prix;
	}

	public String getPrix() {
		return prix;
	}

	public void setNomBoutique(String nomBoutique) {
		this.nomBoutique = nomBoutique;
	}

	public String getNomBoutique() {
		return nomBoutique;
	}

	public void setVisuel(String visuel) {
		this.visuel = visuel;
	}

	public String getVisuel() {
		return visuel;
	}

	public void setVisuelBoutique(String visuelBoutique) {
		this.visuelBoutique = visuelBoutique;
	}

	public String getVisuelBoutique() {
		return visuelBoutique;
	}

	public void setLook(String look) {
		this.look = look;
	}

	public String getLook() {
		return look;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

}

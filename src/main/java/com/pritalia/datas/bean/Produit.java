/*
 * Holds one product for display: shop and product identity, image, prices, tendance, budget and
 * target codes, all kept as strings, plus a start and an end date. Fields are filled by the
 * constructors or setters, and nothing here parses or validates them. isDisplayable decides
 * visibility from the date window, but only when the build type matches the release type. equals
 * and hashCode compare field values rather than identity, so two separately built products with
 * the same values can match in collections.
 */
package com.pritalia.datas.bean;

import com.pritalia.BuildConfig;
import com.pritalia.Const;
import com.pritalia.helper.Utils;

import java.io.Serializable;
import java.util.Date;

public class Produit implements Serializable
{
	/**
	 * Keep this constant fixed: Java serialization refuses to read instances written under a
	 * different value.
	 */
	private static final long	serialVersionUID	= 8294663770831878120L;

	private String				idBoutique;
	private String				idProduit;
	private String				nomBoutique;
	private String				nomProduit;
	private String				visuel;

	private String				prixSolde;
	private String				prix;
	private String				tendance;
	private String				budget;
	private String				cible;

	private Date				dateDebut;
	private Date				dateFin;

	/**
	 * Fills only the four display fields; ids, image, sale price, budget, target and both dates
	 * stay null.
	 */
	public Produit(String nomBoutique, String nomProduit, String prix, String tendance)
	{
		this.nomBoutique = nomBoutique;
		this.nomProduit = nomProduit;
		this.prix = prix;
		this.tendance = tendance;
	}

	/**
	 * Leaves every field null until the setters fill it.
	 */
	public Produit()
	{
	}

	public String getIdBoutique()
	{
		return idBoutique;
	}

	public void setIdBoutique(String idBoutique)
	{
		this.idBoutique = idBoutique;
	}

	public String getIdProduit()
	{
		return idProduit;
	}

	public void setIdProduit(String idProduit)
	{
		this.idProduit = idProduit;
	}

	public String getNomBoutique()
	{
		return nomBoutique;
	}

	public void setNomBoutique(String nomBoutique)
	{
		this.nomBoutique = nomBoutique;
	}

	public String getNomProduit()
	{
		return nomProduit;
	}

	public void setNomProduit(String nomProduit)
	{
		this.nomProduit = nomProduit;
	}

	public String getVisuel()
	{
		return visuel;
	}

	public void setVisuel(String visuel)
	{
		this.visuel = visuel;
	}

	public String getPrix()
	{
		return prix;
	}

	public void setPrix(String prix)
	{
		this.prix = prix;
	}

	public String getTendance()
	{
		return tendance;
	}

	public void setTendance(String tendance)
	{
		this.tendance = tendance;
	}

	public String getBudget()
	{
		return budget;
	}

	public void setBudget(String budget)
	{
		this.budget = budget;
	}

	public String getCible()
	{
		return cible;
	}

	public void setCible(String cible)
	{
		this.cible = cible;
	}

	public Date getDateDebut()
	{
		return dateDebut;
	}

	public void setDateDebut(Date dateDebut)
	{
		this.dateDebut = dateDebut;
	}

	public Date getDateFin()
	{
		return dateFin;
	}

	public void setDateFin(Date dateFin)
	{
		this.dateFin = dateFin;
	}

	public String getPrixSolde()
	{
		return prixSolde;
	}

	public void setPrixSolde(String prixSolde)
	{
		this.prixSolde = prixSolde;
	}

	/**
	 * The date window is checked only in the release (PROD) build; any other build shows every
	 * product no matter its dates.
	 */
	public boolean isDisplayable()
	{
		// Plain string equality between the generated build type and the PROD constant's text; any
		// other build type makes every product displayable, whatever its dates.
		if (BuildConfig.BUILD_TYPE.equals(Const.BuildType.PROD.toString()))
			return Utils.isNowBetweenDates(dateDebut, dateFin);
		else
			return true;
	}

	@Override
	public int hashCode()
	{
		// Folds each field's hash with the usual 31 multiplier, a null field adding 0, so the
		// result depends on field order as well as on values.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((budget == null) ? 0 : budget.hashCode());
		result = prime * result + ((cible == null) ? 0 : cible.hashCode());
		result = prime * result + ((dateDebut == null) ? 0 : dateDebut.hashCode());
		result = prime * result + ((dateFin == null) ? 0 : dateFin.hashCode());
		result = prime * result + ((idBoutique == null) ? 0 : idBoutique.hashCode());
		result = prime * result + ((idProduit == null) ? 0 : idProduit.hashCode());
		result = prime * result + ((nomBoutique == null) ? 0 : nomBoutique.hashCode());
		result = prime * result + ((nomProduit == null) ? 0 : nomProduit.hashCode());
		result = prime * result + ((prix == null) ? 0 : prix.hashCode());
		result = prime * result + ((tendance == null) ? 0 : tendance.hashCode());
		result = prime * result + ((visuel == null) ? 0 : visuel.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Same reference short-circuits before any field comparison.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so an instance of a subclass never equals a plain Produit.
		if (getClass() != obj.getClass())
			return false;
		Produit other = (Produit) obj;
		// For each compared field, null on both sides counts as equal, and null on one side only
		// makes the products differ.
		if (budget == null)
		{
			if (other.budget != null)
				return false;
		}
		else if (!budget.equals(other.budget))
			return false;
		if (cible == null)
		{
			if (other.cible != null)
				return false;
		}
		else if (!cible.equals(other.cible))
			return false;
		if (idBoutique == null)
		{
			if (other.idBoutique != null)
				return false;
		}
		else if (!idBoutique.equals(other.idBoutique))
			return false;
		if (nomBoutique == null)
		{
			if (other.nomBoutique != null)
				return false;
		}
		else if (!nomBoutique.equals(other.nomBoutique))
			return false;
		if (nomProduit == null)
		{
			if (other.nomProduit != null)
				return false;
		}
		else if (!nomProduit.equals(other.nomProduit))
			return false;
		if (prix == null)
		{
			if (other.prix != null)
				return false;
		}
		else if (!prix.equals(other.prix))
			return false;
		if (tendance == null)
		{
			if (other.tendance != null)
				return false;
		}
		else if (!tendance.equals(other.tendance))
			return false;
		return true;
	}
}

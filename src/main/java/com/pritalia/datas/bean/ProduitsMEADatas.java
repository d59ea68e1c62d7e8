/*
 * Holds the catalogue data for one screen: products, tendances and budgets keyed by code in maps,
 * a list of targets and the message texts. The list getters build their lists from the map values
 * on first call and cache them, so the maps must be set before those getters run. Products can be
 * grouped by tendance either unfiltered and cached, or filtered by target and budget codes and
 * rebuilt on each call. The three show methods report whether a given target code is present.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProduitsMEADatas implements Serializable
{
	/**
	 * Target codes compared against each Cible's code by showChild, showMan and showWomen.
	 */
	static public String CODE_CHILD = "2";
	static public String CODE_MAN = "0";
	static public String CODE_WOMAN = "1";

	private List<Produit> produits;
	private Map<String, Produit> produitsMap;

	private List<Tendance> tendances;
	private Map<String, Tendance> tendancesMap;

	private List<Budget> budgets;
	private Map<String, Budget> budgetsMap;

	private List<Cible> cibles;

	/** Message values by message key */
	private Map<String, String> messagesMap;
	private List<String> messages;

	/** Products grouped by tendance */
	private Map<Tendance, List<Produit>> produitsByTendancesMap;

	public Map<String, Produit> getProduitsMap()
	{
		return produitsMap;
	}

	public void setProduitsMap(Map<String, Produit> produitsMap)
	{
		this.produitsMap = produitsMap;
	}

	public List<Produit> getProduits()
	{
		// Built once from produitsMap's values and cached; a later setProduitsMap does not refresh
		// it, and calling this before any map is set throws a NullPointerException.
		if (produits == null)
		{
			produits = new ArrayList<Produit>(produitsMap.values());
		}
		return produits;
	}

	public Map<String, Tendance> getTendancesMap()
	{
		return tendancesMap;
	}

	public void setTendancesMap(Map<String, Tendance> tendancesMap)
	{
		this.tendancesMap = tendancesMap;
	}

	public List<Tendance> getTendances()
	{
		if (tendances == null)
		{
			// Same lazy caching as getProduits, so tendancesMap must be set before the first call.
			tendances = new ArrayList<Tendance>(tendancesMap.values());
		}
		return tendances;
	}

	public void setCibles(List<Cible> cibles)
	{
		this.cibles = cibles;
	}

	public List<Cible> getCibles()
	{
		if (cibles == null)
		{
			// Returns a new empty list that is kept, so callers always get a non-null list.
			cibles = new ArrayList<Cible>();
		}
		return cibles;
	}

	public Map<String, Budget> getBudgetsMap()
	{
		return budgetsMap;
	}

	public void setBudgetsMap(Map<String, Budget> budgetsMap)
	{
		this.budgetsMap = budgetsMap;
	}

	public List<Budget> getBudgets()
	{
		if (budgets == null)
		{
			budgets = new ArrayList<Budget>(budgetsMap.values());
		}
		return budgets;
	}

	public Map<String, String> getMessagesMap()
	{
		return messagesMap;
	}

	public void setMessagesMap(Map<String, String> messagesMap)
	{
		this.messagesMap = messagesMap;
	}

	/**
	 * Grouping is built on first call and cached; products added afterwards are never regrouped.
	 * It iterates getProduits, so the product list is built from produitsMap if needed.
	 * An unknown tendance returns null.
	 */
	public List<Produit> getProduitsByTendance(Tendance t)
	{
		if (produitsByTendancesMap == null)
		{
			produitsByTendancesMap = new HashMap<Tendance, List<Produit>>();
			List<Produit> prods;
			// Each tendance gets its own list, filled by scanning every product for a matching
			// tendance code; a product whose code matches no tendance ends up in no group.
			for (Tendance tdc : getTendances())
			{
				prods = new ArrayList<Produit>();
				produitsByTendancesMap.put(tdc, prods);
				for (Produit p : getProduits())
				{
					if (tdc.getCode().equals(p.getTendance()))
					{
						prods.add(p);
					}
				}
			}
		}
		// Lookup depends on Tendance's own equals and hashCode, since the cache is a HashMap keyed
		// by Tendance.
		return produitsByTendancesMap.get(t);
	}

	public Map<Tendance, List<Produit>> getProduitsByTendanceFilteredByCibleAndBudget(List<String> cibles, List<String> budgets)
	{
		// Rebuilt on each call, with no caching.
		Map<Tendance, List<Produit>> ret = new HashMap<Tendance, List<Produit>>();

		List<Produit> filteredProducts = new ArrayList<Produit>();
		for (Produit p : getProduits())
		{
			if (p.isDisplayable())
			{
				// A null or empty list means no filtering on that criterion; with cibles ["1"] and
				// no budgets, every displayable product with target "1" is kept, whatever its
				// budget.
				if (cibles != null && cibles.size() > 0)
				{
					if (cibles.contains(p.getCible()))
					{
						if (budgets != null && budgets.size() > 0)
						{
							if (budgets.contains(p.getBudget()))
							{
								filteredProducts.add(p);
							}
						}
						else
						{
							// no budget selected, just add
							filteredProducts.add(p);
						}
					}
				}
				else if (budgets != null && budgets.size() > 0)
				{
					if (budgets.contains(p.getBudget()))
					{
						filteredProducts.add(p);
					}
				}
				else
				{
					// no target or budget selected, just add
					filteredProducts.add(p);
				}
			}
		}

		Tendance t;
		for (Produit p : filteredProducts)
		{
			// Products whose tendance code is not in tendancesMap are dropped, and tendances with
			// no matching product get no key at all rather than an empty list.
			if(tendancesMap.get(p.getTendance()) != null){
				t = tendancesMap.get(p.getTendance());
				if (ret.get(t) == null)
				{
					ret.put(t, new ArrayList<Produit>());
				}
				ret.get(t).add(p);
			}
		}

		return ret;
	}

	public boolean isHidden()
	{
		// True when no product is displayable, including when there are no products.
		boolean res = true;
		for (Produit p : getProduits())
		{
			if (p.isDisplayable())
			{
				res = false;
				break;
			}
		}
		return res;
	}

	public boolean showChild()
	{
		if(getCibles()!=null){
			for(Cible c : getCibles()){
				if(CODE_CHILD.equals(c.getCode())){
					return true;
				}
			}
		}
		return false;
	}

	public boolean showMan()
	{
		if(getCibles()!=null){
			for(Cible c : getCibles()){
				if(CODE_MAN.equals(c.getCode())){
					return true;
				}
			}
		}
		return false;
	}

	public boolean showWomen()
	{
		if(getCibles()!=null){
			for(Cible c : getCibles()){
				if(CODE_WOMAN.equals(c.getCode())){
					return true;
				}
			}
		}
		return false;
	}
}

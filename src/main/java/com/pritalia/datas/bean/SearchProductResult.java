/*
 * Write-only holder of a found product; prices are text, and parentId is an int that reads 0 when
 * unset.
 */
package com.pritalia.datas.bean;

/**
 * A product found by the search.
 */
public class SearchProductResult {

	private String id;
	private String value;
	private String logo;
	private String price;
	private String salePrice;
	/**
	 * The only numeric field, so unlike the strings it can never be null.
	 */
	private int parentId;

	public void setId(String id) {
		this.id = id;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
}

/*
 * Write-only holder of a store's id, name, logo, product count and found products. numberProducts
 * is set apart from products, so nothing ties it to the list's size.
 */
package com.pritalia.datas.bean;

import java.util.List;

/**
 * A store and the products the search found in it.
 */
public class SearchStoreItem {

	private String storeId;
	private String storeName;
	private String logo;
	private int numberProducts;
	private List<SearchProductResult> products;

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setNumberProducts(int numberProducts) {
		this.numberProducts = numberProducts;
	}

	public void setProducts(List<SearchProductResult> products) {
		this.products = products;
	}
}

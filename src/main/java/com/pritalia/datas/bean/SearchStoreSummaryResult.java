/*
 * Write-only holder of a store's id, name and product count, without the products themselves; the
 * count reads 0 until set.
 */
package com.pritalia.datas.bean;

/**
 * A store and how many of its products the search found.
 */
public class SearchStoreSummaryResult {

	private String storeId;
	private String storeName;
	private int numberProducts;

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setNumberProducts(int numberProducts) {
		this.numberProducts = numberProducts;
	}
}

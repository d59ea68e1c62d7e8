/*
 * Write-only holder of a page of product results and the total count; numFound is set apart from
 * items, so the two need not match.
 */
package com.pritalia.datas.bean;

import java.util.List;

/**
 * A page of product search results and the total found.
 */
public class SearchProductPaginateResult {

	private int numFound;
	private List<SearchProductResult> items;

	public void setNumFound(int numFound) {
		this.numFound = numFound;
	}

	public void setItems(List<SearchProductResult> items) {
		this.items = items;
	}
}

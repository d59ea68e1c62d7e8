/*
 * Write-only holder of a page of search items and the total, each set on its own.
 */
package com.pritalia.datas.bean;

import java.util.List;

/**
 * A page of search results and the total found.
 */
public class SearchResult {

	private int numFound;
	private List<SearchResultItem> items;

	public void setNumFound(int numFound) {
		this.numFound = numFound;
	}

	public void setItems(List<SearchResultItem> items) {
		this.items = items;
	}
}

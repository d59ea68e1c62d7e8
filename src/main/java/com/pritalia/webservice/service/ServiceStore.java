/*
 * Deprecated service singleton, built eagerly behind a private constructor. It declares private
 * lists of stores and categories and an isFiltered flag that starts at false. Nothing in the class
 * assigns the lists, so they stay null.
 */
package com.pritalia.webservice.service;

import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.Store;

import java.util.List;

/**
 * Http requests for Stores module
 */
@Deprecated
public class ServiceStore extends ServiceBase {

	// ==========================================================
	// Singleton
	// ==========================================================

	private static final ServiceStore instance = new ServiceStore();

	private ServiceStore() {

	}

	public static ServiceStore getInstance() {
		return instance;
	}

	// ==========================================================
	// Members
	// ==========================================================

	private List<Store> stores;
	private List<Category> categories;
	private boolean isFiltered = false;

}

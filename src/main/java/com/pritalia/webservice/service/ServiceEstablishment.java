/*
 * Deprecated service singleton, built eagerly behind a private constructor. It declares private
 * lists of stores and categories and an isFiltered flag that starts at false. Nothing in the class
 * assigns them, so both lists stay null.
 */
package com.pritalia.webservice.service;

import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.Store;

import java.util.List;

/**
 * Http requests for Establishments module
 */
@Deprecated
public class ServiceEstablishment extends ServiceBase {

	// ==========================================================
	// Singleton
	// ==========================================================

	private static final ServiceEstablishment instance = new ServiceEstablishment();

	private ServiceEstablishment() {

	}

	public static ServiceEstablishment getInstance() {
		return instance;
	}

	// ==========================================================
	// Members
	// ==========================================================

	private List<Store> stores;
	private List<Category> categories;
	private boolean isFiltered = false;

}

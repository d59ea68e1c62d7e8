/*
 * Deprecated service singleton, built eagerly behind a private constructor. It declares an
 * isFiltered flag that starts at false and private lists of restaurants and categories. Nothing in
 * the class assigns the lists, so they stay null.
 */
package com.pritalia.webservice.service;

import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.Restaurant;

import java.util.List;

/**
 * Http requests for Restaurants module
 */
@Deprecated
public class ServiceRestaurant extends ServiceBase {

	// ==========================================================
	// Singleton
	// ==========================================================

	private static final ServiceRestaurant instance = new ServiceRestaurant();

	private ServiceRestaurant() {

	}

	public static ServiceRestaurant getInstance() {
		return instance;
	}

	// ==========================================================
	// Members
	// ==========================================================

	private boolean isFiltered = false;
	private List<Restaurant> restaurants;
	private List<Category> categories;

}

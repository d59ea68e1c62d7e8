/*
 * Holds a list of company names; the setter keeps the caller's list itself, and there is no
 * getter.
 */
package com.pritalia.datas.bean;

import java.util.ArrayList;

/**
 * The companies of the loyalty programme.
 */
public class FidCompanyListResponse {

	private ArrayList<String> companies;

	public void setCompanies(ArrayList<String> companies) {
		this.companies = companies;
	}
}

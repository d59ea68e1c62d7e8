/*
 * Holds one company name, read-only; with no setter, the private field is filled only from outside
 * normal calls.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * A company whose staff may register (sign-up form's company list).
 */
public class Company implements Serializable {

	private String name;

	public String getName() {
		return name;
	}
}

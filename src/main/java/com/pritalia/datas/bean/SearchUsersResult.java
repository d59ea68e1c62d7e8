/*
 * Read-only holder of one page of users, the next page's address and the total; total_count is a
 * primitive, so it reads 0 when absent.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the user search: the users, the next page's address (null at the end) and the total.
 */
public class SearchUsersResult implements Serializable {

	private List<User> objects;
	private String next;
	private int total_count;

	public List<User> getObjects() {
		return objects;
	}

	public String getNext() {
		return next;
	}

	public int getTotal_count() {
		return total_count;
	}
}

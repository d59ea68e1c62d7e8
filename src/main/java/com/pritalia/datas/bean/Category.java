/*
 * Describes a category with a numeric code and a list of item strings, built on WSBean. Categories
 * sort by code and then by name, and are equal only when WSBean equality holds and the codes
 * match.
 */
package com.pritalia.datas.bean;

import java.util.List;

public class Category extends WSBean implements Comparable<Category> {

	private List<String> items;
	private int code;

	public Category(){
		// empty constructor
	}
	public Category(int code){
		this.code = code;
	}

	public Category(String name){
		// Passes "0" to the WSBean constructor before setting the name.
		super("0");

		setName(name);
	}
	public List<String> getItems() {
		return items;
	}
 	public void setItems(List<String> items) {
		this.items = items;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	
	@Override
	public String getGenericName() {
		return genericName;
	}
	/**
	 * Orders by ascending code, then by name, e.g. code 1 sorts before code 2 whatever the names.
	 */
	@Override
	public int compareTo(Category o) {
		if (code != o.getCode())
			return code<o.getCode()?-1:1;
		return name.compareTo(o.getName());
	}
	/**
	 * Requires WSBean equality first, then the same code.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		Category category = (Category) o;

		if (code != category.code) return false;

		return true;
	}
	
}

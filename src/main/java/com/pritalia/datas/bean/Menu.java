/*
 * Read-only holder of a dish's name, description, price and image; the price stays text, and no
 * arithmetic is done on it here.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * A dish or formula of a restaurant's menu.
 */
public class Menu implements Serializable {

	private String name;
	private String content;
	private String price;
	private String visual;

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getPrice() {
		return price;
	}

	public String getVisual() {
		return visual;
	}
}

/*
 * Holds the icon, title and URL of one button; it has only getters, so the fields are filled
 * without setters.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * A URL button of a services space service.
 */
public class BoutonEspaceService implements Serializable {

	private String icon;
	private String title;
	private String url;

	public String getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}

package com.fenvenex.sdk.model;

/**
 * A server resource, known by its href.
 */
public class BaseModel {
	private String href;

	public BaseModel() {
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
}

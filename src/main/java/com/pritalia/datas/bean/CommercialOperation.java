/*
 * A WSBean that adds an icon URL and a display flag, both read-only here.
 */
package com.pritalia.datas.bean;

public class CommercialOperation extends WSBean {
	
	protected String urlIcon;
	protected boolean display;
	
	public String getUrlIcon() {
		return urlIcon;
	}
	public boolean isDisplay() {
		return display;
	}
	

}

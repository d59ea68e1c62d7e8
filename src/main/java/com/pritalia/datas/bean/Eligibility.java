/*
 * A WSBean that adds a color, a numeric code and a display flag. The getters only read these
 * fields, and no setters are defined here.
 */
package com.pritalia.datas.bean;

public class Eligibility extends WSBean {

	protected String color;
	protected int code;
	protected boolean display;
	
	public int getCode() {
		return code;
	}
	public String getColor() {
		return color;
	}
	public boolean isDisplay() {
		return display;
	}
	
	
	
}

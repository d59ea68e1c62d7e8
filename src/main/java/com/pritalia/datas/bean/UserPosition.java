/*
 * Holds one customer's last known coordinates, the time of that update and a precision value, all
 * filled through setters.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * A customer's last position in the centre (x longitude, y latitude, z altitude).
 */
public class UserPosition implements Serializable {

	/**
	 * The class does not override equals, so two positions for the same customer are distinct
	 * under equals.
	 */
	private String customerId;
	private long lastUpdated;
	private double x;
	private double y;
	private double z;
	/**
	 * Can be written through its setter, but nothing in this class reads it.
	 */
	private long precision;

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public long getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public void setPrecision(long precision) {
		this.precision = precision;
	}
}

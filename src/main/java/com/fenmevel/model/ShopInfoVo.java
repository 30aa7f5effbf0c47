/*
 * A serializable shop record with a name, city, location text and phone number, plus coordinates
 * and a distance.
 */
package com.fenmevel.model;

import java.io.Serializable;

/**
 * 商店
 */
public class ShopInfoVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String city;
	private String location;
	private String phone;
	/**
	 * The coordinates are doubles while distance is a float. All three default to 0 for a new
	 * instance, so a 0 cannot tell a missing value from a real one.
	 */
	private double lat;
	private double lon;
	/**
	 * distance is stored as given; nothing here computes it from lat and lon.
	 */
	private float distance;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}
}

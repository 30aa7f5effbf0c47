/*
 * A contact entry that pairs a name with a phone number, both held as strings with plain
 * accessors.
 */
package com.fenmevel.model;

/**
 * 手机通讯录联系人
 */
public class MobileContacts {

	private String name;
	private String phoneNumber;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}

package com.norlemex.dictor.app.bean;

/**
 * A consultation place of the expert.
 */
public class Address {
	private String addressConfigId;
	private String name;

	public String getAddressConfigId() {
		return addressConfigId;
	}

	public void setAddressConfigId(String addressConfigId) {
		this.addressConfigId = addressConfigId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

/*
 * A single name field, which AddressAdapter reads for each row.
 */
package com.norlemex.dictor.app.bean;

/**
 * A consultation place of the expert.
 */
public class Address {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

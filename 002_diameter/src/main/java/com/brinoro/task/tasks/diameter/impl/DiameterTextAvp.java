/*
 * Mutable holder for one AVP in text form: a name, a string value and a vendor id, where
 * DiameterTaskUtil treats vendor id 0 as no vendor.
 */
package com.brinoro.task.tasks.diameter.impl;

/**
 * Hold data object for a Diameter AVP that is used in the Diameter tasks.
 */
public class DiameterTextAvp {
	private String name;
	private String value;
	/**
	 * The two-argument constructor keeps this default of 0.
	 */
	private long vendorId = 0;

	public DiameterTextAvp(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public DiameterTextAvp(String name, String value, long vendorId) {
		this.name = name;
		this.value = value;
		this.vendorId = vendorId;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public long getVendorId() {
		return vendorId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setVendorId(long vendorId) {
		this.vendorId = vendorId;
	}
}

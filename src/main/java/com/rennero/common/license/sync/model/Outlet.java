/*
 * Builds an outlet for a sync post. createOutlet sets the id and name, and each with method sets
 * one more field on the same instance and returns it, so calls chain, as in createOutlet(id,
 * name).withCity(c).withOrderNo(n). Fields left unset stay null, and a repeated call to the same
 * with method overwrites the earlier value.
 */
package com.rennero.common.license.sync.model;

/**
 * An outlet as SAM receives it.
 */
public class Outlet {

	/**
	 * outlet_id and outlet_name are set only by createOutlet; the class has no getters, so its
	 * fields are read only by code that accesses fields directly.
	 */
	private String outlet_id;
	private String outlet_name;
	private String mapped_group;
	private String address;
	private String location;
	private String city;
	private String state;
	private String country;
	private String pincode;
	private String contact_no;
	private String email;
	private String edition;
	private String vattin;
	private String gstin;
	private String outlet_status;
	private String order_no;

	public static Outlet createOutlet(String outletId, String outletName) {
		Outlet outlet = new Outlet();
		outlet.outlet_id = outletId;
		outlet.outlet_name = outletName;
		return outlet;
	}

	/**
	 * mapped_group is a plain string; nothing here checks it against any Group's id.
	 */
	public Outlet withMappedGroup(String mappedGroup) {
		this.mapped_group = mappedGroup;
		return this;
	}

	public Outlet withAddress(String address) {
		this.address = address;
		return this;
	}

	public Outlet withLocation(String location) {
		this.location = location;
		return this;
	}

	public Outlet withCity(String city) {
		this.city = city;
		return this;
	}

	public Outlet withState(String state) {
		this.state = state;
		return this;
	}

	public Outlet withCountry(String country) {
		this.country = country;
		return this;
	}

	public Outlet withPincode(String pincode) {
		this.pincode = pincode;
		return this;
	}

	public Outlet withContantNo(String contactNo) {
		this.contact_no = contactNo;
		return this;
	}

	public Outlet withEmail(String email) {
		this.email = email;
		return this;
	}

	public Outlet withEdition(String edition) {
		this.edition = edition;
		return this;
	}

	public Outlet withVattin(String vattin) {
		this.vattin = vattin;
		return this;
	}

	public Outlet withGstin(String gstin) {
		this.gstin = gstin;
		return this;
	}

	public Outlet withOutletStatus(String outletStatus) {
		this.outlet_status = outletStatus;
		return this;
	}

	public Outlet withOrderNo(String orderNo) {
		this.order_no = orderNo;
		return this;
	}
}

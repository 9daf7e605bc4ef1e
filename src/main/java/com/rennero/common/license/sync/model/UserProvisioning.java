/*
 * Holds one addon user's id, name, contacts and product code; each setter stores its argument
 * unchanged, and with no getters the fields are read only by code that accesses fields directly.
 */
package com.rennero.common.license.sync.model;

/**
 * A user of an addon product.
 */
public class UserProvisioning {

	private String id;
	private String username;
	private String mobile;
	private String email;
	private String addon_pcode;

	public void setId(String id) {
		this.id = id;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setAddon_pcode(String addon_pcode) {
		this.addon_pcode = addon_pcode;
	}
}

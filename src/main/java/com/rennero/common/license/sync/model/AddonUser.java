/*
 * Wraps one UserProvisioning as its attributes; the setter stores it unchanged.
 */
package com.rennero.common.license.sync.model;

public class AddonUser {

	private UserProvisioning attributes;

	public void setAttributes(UserProvisioning attributes) {
		this.attributes = attributes;
	}
}

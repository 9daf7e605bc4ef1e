package com.rennero.common.license.sync.model;

/**
 * The users of the active addon products, posted to SAM with the customer identity and its MD5.
 * A web reporter names its server by IP address and host name, other installations by the
 * application URL.
 */
public class SAMAddonProvisioningRequest {

	private String customer_identity;

	private String md5;

	/**
	 * Text, not a boolean, so it goes out as a JSON string.
	 */
	private String full_sync;

	private String ip_address;

	private String application;

	private AddonUserDtl user_details;

	public SAMAddonProvisioningRequest(String customerIdentity, String md5, String fullSync, String ipAddress,
			String application, AddonUserDtl userDetails) {
		this.customer_identity = customerIdentity;
		this.md5 = md5;
		this.full_sync = fullSync;
		this.ip_address = ipAddress;
		this.application = application;
		this.user_details = userDetails;
	}

	/**
	 * Leaves out md5 and user_details, so logging a request writes none of its users.
	 */
	@Override
	public String toString() {
		return "SAMAddonProvisioningRequest(customer_identity=" + customer_identity + ", application=" + application
				+ ", ip_address=" + ip_address + ")";
	}
}

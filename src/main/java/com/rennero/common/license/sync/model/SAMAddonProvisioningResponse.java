package com.rennero.common.license.sync.model;

/**
 * SAM's answer to an addon provisioning post: status "success" or "failure".
 */
public class SAMAddonProvisioningResponse {

	/**
	 * Filled by field. Other keys in the answer are ignored by the mapper.
	 */
	private String status;

	private String error_message;

	public String getStatus() {
		return status;
	}

	public String getError_message() {
		return error_message;
	}
}

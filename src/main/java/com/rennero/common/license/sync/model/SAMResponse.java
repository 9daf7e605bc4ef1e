package com.rennero.common.license.sync.model;

import java.util.List;
import java.util.Map;

/**
 * SAM's answer to an employee or outlet post: status "1" for success, "0" for failure, with the
 * users it refused and, for each, a map of "user" and "reason".
 */
public class SAMResponse {

	/**
	 * Text: compare with "1", not a number.
	 */
	private String status;

	private String message;

	/**
	 * Null when the answer leaves the key out, so test it before iterating.
	 */
	private List<String> invalid_users;

	private List<Map<String, String>> invalid_user_info;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public List<String> getInvalid_users() {
		return invalid_users;
	}

	public List<Map<String, String>> getInvalid_user_info() {
		return invalid_user_info;
	}
}

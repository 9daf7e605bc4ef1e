package com.rennero.common.license.sync.model;

import java.util.List;

/**
 * The employees of one customer, posted to SAM.
 */
public class SAMRequest {

	/**
	 * Written as customerId, camel case, unlike the other requests.
	 */
	private String customerId;

	private List<EmployeeInfo> items;

	public SAMRequest(String customerId, List<EmployeeInfo> items) {
		this.customerId = customerId;
		this.items = items;
	}

	public List<EmployeeInfo> getItems() {
		return items;
	}
}

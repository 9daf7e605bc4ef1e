/*
 * Bundles one customer's ids, the application and its outlet and group lists for one post; the
 * constructor stores each argument as given, lists included, and the class exposes no getters.
 */
package com.rennero.common.license.sync.model;

import java.util.List;

/**
 * The outlets and groups of one customer, posted to SAM.
 */
public class OutletGroupSyncRequest {

	private String customer_id;

	private String customer_identity;

	private String application;

	private List<Outlet> outlets;

	private List<Group> groups;

	public OutletGroupSyncRequest(String customerId, String customerIdentity, String application, List<Outlet> outlets,
			List<Group> groups) {
		this.customer_id = customerId;
		this.customer_identity = customerIdentity;
		this.application = application;
		this.outlets = outlets;
		this.groups = groups;
	}
}

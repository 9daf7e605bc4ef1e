/*
 * Holds one employee's fields for a sync post, filled through setters and read back through
 * getters. Nothing is checked or converted: each setter stores its argument as given, null
 * included, and each getter returns the stored value.
 */
package com.rennero.common.license.sync.model;

import java.util.List;

/**
 * An employee as SAM receives it.
 */
public class EmployeeInfo {

	/**
	 * Identifies the employee; userLoginId below is a separate field set on its own, and this
	 * class never fills one from the other.
	 */
	private String user_id;
	private String userLoginId;
	private String user_name;
	private String user_mobile;
	private String user_email;
	private String user_gf_role;
	private String user_pos_role;
	private String user_status;
	/**
	 * Outlet ids as integers. The getter and setter hand over the list itself, so changing that
	 * list afterwards changes this employee.
	 */
	private List<Integer> mapped_outlets;
	/**
	 * Starts false on a new instance; only setIsAlreadySynced changes it.
	 */
	private boolean isAlreadySynced;
	private String user_password;
	private String system_access;
	private String user_role_id;
	private String contact_name;
	private String retail_outlet_id;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/**
	 * userLoginId and retail_outlet_id have setters but no getters here, so code outside this
	 * class can write them but not read them back through methods.
	 */
	public void setUserLoginId(String userLoginId) {
		this.userLoginId = userLoginId;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_mobile() {
		return user_mobile;
	}

	public void setUser_mobile(String user_mobile) {
		this.user_mobile = user_mobile;
	}

	public String getUser_email() {
		return user_email;
	}

	public void setUser_email(String user_email) {
		this.user_email = user_email;
	}

	public String getUser_gf_role() {
		return user_gf_role;
	}

	public void setUser_gf_role(String user_gf_role) {
		this.user_gf_role = user_gf_role;
	}

	public String getUser_pos_role() {
		return user_pos_role;
	}

	public void setUser_pos_role(String user_pos_role) {
		this.user_pos_role = user_pos_role;
	}

	public String getUser_status() {
		return user_status;
	}

	public void setUser_status(String user_status) {
		this.user_status = user_status;
	}

	public List<Integer> getMapped_outlets() {
		return mapped_outlets;
	}

	public void setMapped_outlets(List<Integer> mapped_outlets) {
		this.mapped_outlets = mapped_outlets;
	}

	public boolean getIsAlreadySynced() {
		return isAlreadySynced;
	}

	public void setIsAlreadySynced(boolean isAlreadySynced) {
		this.isAlreadySynced = isAlreadySynced;
	}

	public String getUser_password() {
		return user_password;
	}

	public void setUser_password(String user_password) {
		this.user_password = user_password;
	}

	public String getSystem_access() {
		return system_access;
	}

	public void setSystem_access(String system_access) {
		this.system_access = system_access;
	}

	public String getUser_role_id() {
		return user_role_id;
	}

	public void setUser_role_id(String user_role_id) {
		this.user_role_id = user_role_id;
	}

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public void setRetail_outlet_id(String retail_outlet_id) {
		this.retail_outlet_id = retail_outlet_id;
	}
}

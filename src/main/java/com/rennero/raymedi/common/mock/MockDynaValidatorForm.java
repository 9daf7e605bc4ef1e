/*
 * Form stub that keeps set values in its own map; get returns the stored value, or null for a name
 * never set.
 */
package com.rennero.raymedi.common.mock;

import java.util.HashMap;

import org.apache.struts.validator.DynaValidatorForm;

public class MockDynaValidatorForm extends DynaValidatorForm {
	private HashMap<String,Object> values=new HashMap<String,Object>();

	@Override
	public void set(String name, Object value) {
		values.put(name, value);
	}

	@Override
	public Object get(String name) {
		return values.get(name);
	}

}

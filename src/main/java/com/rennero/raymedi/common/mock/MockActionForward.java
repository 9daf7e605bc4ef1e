/*
 * Struts forward stub that only holds, and returns, the name it was built with.
 */
package com.rennero.raymedi.common.mock;

import org.apache.struts.action.ActionForward;

public class MockActionForward extends ActionForward {
    private String name;

    public MockActionForward(String name) {
	this.name=name;
    }
    @Override
    public String getName() {
	return name;
    }
}

/*
 * Struts mapping stub whose findForward returns a new MockActionForward named after any requested
 * name.
 */
package com.rennero.raymedi.common.mock;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MockActionMapping extends ActionMapping {
    @Override
    public ActionForward findForward(String name) {
	return new MockActionForward(name);
    }

    
}

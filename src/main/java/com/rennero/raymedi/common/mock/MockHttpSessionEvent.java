/*
 * Session event stub whose source is a new MockHttpSession with its default attributes.
 */
package com.rennero.raymedi.common.mock;

import javax.servlet.http.HttpSessionEvent;

public class MockHttpSessionEvent extends HttpSessionEvent {

    public MockHttpSessionEvent() {
	super(new MockHttpSession());
    }

}

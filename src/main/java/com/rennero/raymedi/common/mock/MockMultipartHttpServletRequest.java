/*
 * Request stub marked as multipart form data with a fixed boundary; its body stream is empty, so
 * the first read returns -1.
 */
package com.rennero.raymedi.common.mock;

import javax.servlet.ServletInputStream;

public abstract class MockMultipartHttpServletRequest extends MockHttpServletRequest {
    private MockServletInputStream inputStream=new MockServletInputStream();
    public MockMultipartHttpServletRequest () {
	setContentType("multipart/form-data; boundary=q1w2e3r4t5y6u7i8o9");
    }
    public ServletInputStream getInputStream() {
	return inputStream;
    }

}

/*
 * Response stub that writes everything sent through getWriter into a StringWriter, and getAsString
 * returns the text written so far. It is abstract, so the other HttpServletResponse methods are
 * left to subclasses.
 */
package com.rennero.raymedi.common.mock;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletResponse;

public abstract class MockHttpServletResponse implements HttpServletResponse {
    private PrintWriter writer;
    private StringWriter stringWriter=new StringWriter();
    public MockHttpServletResponse() {
	writer=new PrintWriter(stringWriter);
    }
    public PrintWriter getWriter() throws IOException {
	return writer;
    }
    public String getAsString() {
	return stringWriter.toString();
    }
}

/*
 * Servlet input stream stub that reads byte by byte from a wrapped stream, or from an empty one by
 * default. isReady always answers true and isFinished always answers false, and read listeners are
 * ignored, so the end of data shows only as read returning -1.
 */
package com.rennero.raymedi.common.mock;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;

public class MockServletInputStream extends ServletInputStream {
    private final InputStream source;
    
    public MockServletInputStream() {
	source= new ByteArrayInputStream(new byte[0]);
    }

    public MockServletInputStream(InputStream source) {
	this.source = source;
    }
    
    /**
     * Each call passes straight through to the wrapped stream.
     */
    public int read() throws IOException {
	return source.read();
    }

    @Override
    public boolean isReady() {
	return true;
    }

    @Override
    public boolean isFinished() {
	return false;
    }

    @Override
    public void setReadListener(ReadListener listener) {
	
    }

    
}

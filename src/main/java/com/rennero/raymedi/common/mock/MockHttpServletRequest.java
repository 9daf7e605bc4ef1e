/*
 * Test request stub that keeps parameters and attributes in insertion-ordered maps. init fills
 * them from a URL, and setParameters and addParameter fill them directly. getSession creates one
 * MockHttpSession with its default attributes on the first call and reuses it. It is abstract, so
 * the HttpServletRequest methods not defined here are left to subclasses. The method is always
 * GET, there are no headers, and the remote user is "admin".
 */
package com.rennero.raymedi.common.mock;

import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public abstract class MockHttpServletRequest implements HttpServletRequest {
    private Map<String,Object> attributes=new LinkedHashMap<String,Object>();
    private Map<String,String> parameters=new LinkedHashMap<String,String>();
    private String pathInfo;
    private String contextPath;
    private String requestUri="default.do";
    private int port=8181;
    private String remoteUser="admin";
    private MockHttpSession session=null;
    private String contentType;
    
    /**
     * Clears both maps and then parses the query. "a=1&b&c=x=y" gives a→"1", b→"" and c→"x=y": the
     * key is the text before the first '='. The full path becomes the context path. For
     * "/app/api/users", "/api/" starts at 4, and 4+4 keeps its last slash, so the path info is
     * "/users". A path without "/api/" is used whole.
     */
    public void init(URL url) {
	parameters.clear();
	attributes.clear();

	String queryString = url.getQuery();
	if (queryString!=null){
	    String[] params = queryString.split("&");
	    for (String p:params){
		String key = p.split("=")[0];
		String val = p.indexOf('=') < 0 ? "" : p.substring(p.indexOf('=') + 1);
		parameters.put(key, val);
	    }
	}

	contextPath = url.getPath();
	if (contextPath.indexOf("/api/")>=0)
	    pathInfo=contextPath.substring(contextPath.indexOf("/api/")+4);
	else
	    pathInfo=contextPath;
    }

    /**
     * Merges into the existing parameters; same-named entries are replaced.
     */
    public void setParameters(Map<String,String> map) {
	parameters.putAll(map);
    }

    public Object getAttribute(String name) {
	return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
	attributes.put(name, value);
    }

    public Enumeration<String> getAttributeNames() {
	return Collections.enumeration(attributes.keySet());
    }

    public String getMethod() {
	return "GET";
    }

    public Enumeration<String> getHeaders(String name) {
	return Collections.enumeration(Collections.<String>emptySet());
    }

    public Enumeration<String> getHeaderNames() {
	return Collections.enumeration(Collections.<String>emptySet());
    }

    public String getParameter(String name) {
	return parameters.get(name);
    }

    public Enumeration<String> getParameterNames() {
	return Collections.enumeration(parameters.keySet());
    }

    public String[] getParameterValues(String name) {
	return null;
    }

    public Cookie[] getCookies() {
	return null;
    }

    public String getContextPath() {
	return contextPath;
    }

    public String getPathInfo() {
	return pathInfo;
    }

    public String getRequestURI() {
	return requestUri;
    }

    public StringBuffer getRequestURL() {
	String scheme=    "http";
	String serverName="localhost";
	String requestUri=getRequestURI();

	StringBuffer sb = new StringBuffer(scheme).append("://").append(serverName);
	if (port > 0) {
	    sb.append(':').append(port);
	}
	if (!requestUri.startsWith("/"))
	    sb.append('/');
	sb.append(requestUri);
	return sb;
    }

    public String getRemoteUser() {
	return remoteUser;
    }

    public HttpSession getSession() {
	if (session==null)
	    session=new MockHttpSession();
	return session;
    }

    public String getContentType() {
	return contentType;
    }

    public void setContentType(String contentType) {
	this.contentType = contentType;
    }

    /**
     * Returns this so calls can be chained.
     */
    public MockHttpServletRequest addParameter(String paramName, String paramValue) {
	this.parameters.put(paramName, paramValue);
	return this;
    }
}

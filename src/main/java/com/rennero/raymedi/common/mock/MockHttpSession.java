package com.rennero.raymedi.common.mock;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * Session stub preloaded with a login id, a switch login id, a role id and an empty user map. Only
 * getAttribute and setAttribute use that map. Every other method returns a fixed value or does
 * nothing.
 */
public class MockHttpSession implements HttpSession {
    
    private HashMap attributes=new HashMap();
    
    /**
     * These are the attributes the stub starts with; JsonReadServlet, for example, reads LOGIN_ID
     * into HQ_DEFA_USER.
     */
    public MockHttpSession() {
	attributes.put("LOGIN_ID","admin");
	attributes.put("SWITCH_LOGIN_ID","admin");
	attributes.put("ROLE_ID","2");
	LinkedHashMap userMap=new LinkedHashMap();
	attributes.put("USER_M",userMap);
    }

    
    public Object getAttribute(String attname) {
	return attributes.get(attname);
    }
    
    public Object getValue(String attname) {
        return null;
    }

    public Enumeration<String> getAttributeNames() {
        return null;
    }

    public String[] getValueNames() {
        return new String[0];
    }

    public void setAttribute(String attname, Object attvalue) {
	attributes.put(attname, attvalue);
    }

    public void putValue(String attname, Object obj) {
	//do nothing
    }


    /**
     * Does nothing, so an attribute once set stays readable through getAttribute.
     */
    public void removeAttribute(String attname) {
	//do nothing
    }


    public void removeValue(String attname) {
	//do nothing
    }

    public void invalidate() {
	//do nothing
    }
    
    public boolean isNew() {
	return false;
    }

    public long getCreationTime() {
	return 1l;
    }

    /**
     * The id depends only on the current thread, so every stub session used on the same thread
     * reports the same id.
     */
    public String getId() {
	return "MockHttpSession"+"-"+Thread.currentThread().getId();
    }

    public long getLastAccessedTime() {
	return 0;
    }

    public ServletContext getServletContext() {
	return null;
    }


    public void setMaxInactiveInterval(int interval) {
	//do nothing
    }


    public int getMaxInactiveInterval() {
	return 0;
    }


    public HttpSessionContext getSessionContext() {
	return null;
    }

}

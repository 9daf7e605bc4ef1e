/*
 * Builds one log line from a servlet request: the method and URI, then each parameter as
 * name=value, then the attributes of the current session, each list in braces and comma-separated,
 * such as GET /a parameters={x=1, y=2} session={}.
 */
package com.rennero.raymedi.common.util;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DebugUtil {

	/**
	 * Method, URI, parameters and session attributes of the request, for the log.
	 */
	public static StringBuilder getRequestDetails(HttpServletRequest request) {
		StringBuilder sb = new StringBuilder(256);
		sb.append(request.getMethod()).append(' ').append(request.getRequestURI()).append(" parameters={");
		for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();) {
			String name = names.nextElement();
			sb.append(name).append('=').append(request.getParameter(name)).append(names.hasMoreElements() ? ", " : "");
		}
		sb.append("} session={");
		// getSession(false) returns null instead of creating a session, so logging never starts
		// one; with no session the braces stay empty.
		HttpSession session = request.getSession(false);
		Enumeration<String> attributes = session == null ? null : session.getAttributeNames();
		while (attributes != null && attributes.hasMoreElements()) {
			String name = attributes.nextElement();
			sb.append(name).append('=').append(session.getAttribute(name)).append(attributes.hasMoreElements() ? ", " : "");
		}
		return sb.append('}');
	}
}

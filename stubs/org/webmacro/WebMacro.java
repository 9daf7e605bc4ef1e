package org.webmacro;

/**
 * Stand-in for the WebMacro template engine, which no registry here serves: only the members that
 * WmUtil calls.
 */
public interface WebMacro {

	Context getContext();

	Broker getBroker();
}

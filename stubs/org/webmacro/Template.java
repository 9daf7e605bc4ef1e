package org.webmacro;

/**
 * Stand-in for WebMacro's Template: parsed once, then evaluated against a context.
 */
public interface Template {

	void parse() throws Exception;

	String evaluateAsString(Context context) throws Exception;
}

package org.webmacro.engine;

/**
 * Stand-in for WebMacro's CrankyEvaluationExceptionHandler: a reference that cannot be rendered
 * throws instead of leaving a warning comment in the output.
 */
public class CrankyEvaluationExceptionHandler {

	public void evaluate(String message) {
		throw new IllegalStateException(message);
	}
}

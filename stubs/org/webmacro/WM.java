package org.webmacro;

/**
 * Stand-in for WebMacro's WM: hands out a new context and the broker.
 */
public class WM implements WebMacro {

	private final Broker broker = new Broker();

	public Context getContext() {
		return new Context();
	}

	public Broker getBroker() {
		return broker;
	}
}

package org.webmacro;

/**
 * Stand-in for WebMacro's Broker; templates are built with it and nothing else is asked of it here.
 */
public class Broker {
}

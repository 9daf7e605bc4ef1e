package com.rennero.raymedi.common.util.sample;

import java.util.logging.Logger;

import org.apache.struts.action.Action;

/**
 * A Struts action for ClassAnalyzerTest: one instance field to warn about, a static and a Logger
 * field that pass.
 */
public class SampleAction extends Action {
	private static int count;
	private Logger logger;
	/**
	 * The one field the analyzer must warn about, since the test expects one warning.
	 */
	private String lastUser;
}

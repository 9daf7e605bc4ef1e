/*
 * Runs an action with an extra handler on the named java.util.logging logger and returns, in
 * order, the raw message of each record the logger publishes meanwhile.
 */
package com.rennero.raymedi.common;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Collects what a logger logs while an action runs.
 */
public class TestLogs {

	public interface Action {
		void run() throws Exception;
	}

	public static List<String> capture(String loggerName, Action action) throws Exception {
		List<String> messages = new ArrayList<>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				messages.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger logger = Logger.getLogger(loggerName);
		logger.addHandler(handler);
		try {
			action.run();
		} finally {
			// The handler is removed in finally, so a failing action does not leave it on the
			// shared logger; the action's exception then propagates instead of the list being
			// returned.
			logger.removeHandler(handler);
		}
		return messages;
	}
}

/*
 * Closes a result set along with the statement and connection that produced it.
 */
package com.rennero.raymedi.common.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommonUtil {

	private static final Logger LOG = Logger.getLogger("CommonUtil.class");

	/**
	 * Closes the result set together with its statement and connection.
	 */
	public static void closeResultSetConnection(ResultSet rs) {
		try {
			// Statement and connection are fetched before rs is closed, as getStatement fails on a
			// closed result set; any failure is logged, not thrown, and skips the later closes.
			Statement statement = rs.getStatement();
			Connection connection = statement.getConnection();
			rs.close();
			statement.close();
			DatabaseUtil.closeConnection(connection);
		} catch (Exception exception) {
			LOG.log(Level.INFO, "Exception while closing the result set", exception);
		}
	}
}

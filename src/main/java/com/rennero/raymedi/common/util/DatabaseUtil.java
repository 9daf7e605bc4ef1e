package com.rennero.raymedi.common.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Statement helpers over the connections of ConnectionUtil.
 */
public class DatabaseUtil {

	/**
	 * The logger is named by this literal string, not the class, so a handler must attach to
	 * "DatabaseUtil.class" to receive its records.
	 */
	private static final Logger LOG = Logger.getLogger("DatabaseUtil.class");

	/**
	 * ISO date-time format, such as 2024-01-31T23:59:59. Formatting is synchronized, as concurrent
	 * requests share it.
	 */
	@SuppressWarnings("serial")
	public static final DateFormat isoDTF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss") {
		// DateFormat.format(Date) passes through this method, so it takes the same lock.
		@Override
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}
	};

	public static Connection getConnection() throws Exception {
		return ConnectionUtil.getConnection();
	}

	/**
	 * The caller closes the result set and its statement; the connection stays open.
	 */
	public static ResultSet getResultSet(Connection conn, String sql) throws SQLException {
		return conn.createStatement().executeQuery(sql);
	}

	/**
	 * Runs the query on a new connection to the configured database; close it all with
	 * CommonUtil.closeResultSetConnection.
	 */
	public static ResultSet getResultSet(String sql) throws Exception {
		Connection conn = getConnection();
		// The caller never receives the new connection when the query fails, so it is closed here
		// before the exception is rethrown.
		try {
			return getResultSet(conn, sql);
		} catch (SQLException exception) {
			closeConnection(conn);
			throw exception;
		}
	}

	/**
	 * Runs a statement that returns no rows.
	 */
	public static void executeQuery(Connection conn, String sql) throws SQLException {
		// The statement is closed even when execute throws; the connection stays open for the
		// caller.
		try (Statement statement = conn.createStatement()) {
			statement.execute(sql);
		}
	}

	public static void closeConnection(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException exception) {
				// A failure to close is only logged, so cleanup code can call this without
				// handling it.
				LOG.log(Level.INFO, "Exception while closing the connection", exception);
			}
		}
	}

	/**
	 * Reads the whole result set: "columnNames" holds the column names, "data" a list of rows,
	 * each a list of the values as text.
	 */
	public static Map<String, Object> getResultSetHashMap(ResultSet rs) throws SQLException {
		ResultSetMetaData metaData = rs.getMetaData();
		ArrayList<String> columnNames = new ArrayList<>();
		// JDBC columns are numbered from 1. The label is the AS alias when the query gives one,
		// such as DB in "SELECT DATABASE() AS DB".
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			columnNames.add(metaData.getColumnLabel(i));
		}
		ArrayList<Object> data = new ArrayList<>();
		// An empty result still yields the column names, with an empty "data" list.
		while (rs.next()) {
			ArrayList<String> row = new ArrayList<>();
			for (int i = 1; i <= columnNames.size(); i++) {
				// SQL NULL arrives as a null entry in the row.
				row.add(rs.getString(i));
			}
			data.add(row);
		}
		Map<String, Object> map = new HashMap<>();
		map.put("columnNames", columnNames);
		map.put("data", data);
		return map;
	}
}

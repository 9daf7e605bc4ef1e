package com.rennero.raymedi.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the queries of ajax_queries.properties: "ajax_id=SQL", where :name stands for a parameter,
 * and "default.name=value" for a parameter that the request leaves out.
 */
public class CommonAjaxUtil {

	private static final Properties queries = new Properties();

	/**
	 * A quoted literal, which stays as it is, or :name (group 1), but not the :: of a PostgreSQL cast.
	 */
	private static final Pattern PARAMETER = Pattern.compile("'(?:[^']|'')*'|(?<!:):([A-Za-z_][A-Za-z0-9_]*)");

	static {
		// A missing file makes load throw NullPointerException, and the catch turns that into a
		// failed class initialization.
		try (InputStream in = CommonAjaxUtil.class.getClassLoader().getResourceAsStream("ajax_queries.properties")) {
			queries.load(in);
		} catch (IOException | NullPointerException exception) {
			throw new ExceptionInInitializerError("ajax_queries.properties not found");
		}
	}

	/**
	 * Puts each default value whose parameter the map lacks or holds as null.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void setDefaultValues(Map map) {
		// Only keys starting with default. count: default.city=X fills city.
		for (String key : queries.stringPropertyNames()) {
			if (key.startsWith("default.")) {
				String name = key.substring("default.".length());
				// A key that is present but null is filled too. An empty string is kept.
				if (map.get(name) == null) {
					map.put(name, queries.getProperty(key));
				}
			}
		}
	}

	/**
	 * Runs the query named by "ajax_id", else the map's "query", with every :name bound from the map,
	 * on the database that "db" (or "DSNAME") names, else the configured one. Close the result with
	 * CommonUtil.closeResultSetConnection.
	 */
	@SuppressWarnings("rawtypes")
	public static ResultSet getAutoCompleteResultSet(Map map) throws Exception {
		String ajaxId = (String) map.get("ajax_id");
		// ajax_id wins over query. An unknown ajax_id is not replaced by query but fails.
		String sql = ajaxId != null ? queries.getProperty(ajaxId) : (String) map.get("query");
		if (sql == null) {
			throw new IllegalArgumentException("No query for ajax_id: " + ajaxId);
		}
		List<String> names = new ArrayList<>();
		Matcher matcher = PARAMETER.matcher(sql);
		// Literals match first, so ':x' inside quotes stays text. In a::int neither colon matches.
		// A name used twice is bound twice, in order of appearance.
		while (matcher.find()) {
			if (matcher.group(1) != null) {
				names.add(matcher.group(1));
			}
		}
		// db wins over DSNAME. An empty db falls back to the configured database.
		String db = (String) (map.get("db") != null ? map.get("db") : map.get("DSNAME"));
		Connection connection = db != null && !db.isEmpty() ? ConnectionUtil.getConnection(db) : ConnectionUtil.getConnection();
		try {
			// replaceAll resets the matcher. Literals go back quoted so $ and \ stay literal, and
			// each :name becomes ?, so the i-th ? matches names[i].
			PreparedStatement ps = connection.prepareStatement(
					matcher.replaceAll(match -> match.group(1) == null ? Matcher.quoteReplacement(match.group()) : "?"));
			for (int i = 0; i < names.size(); i++) {
				Object value = map.get(names.get(i));
				// Every value is bound as text through toString. A missing parameter binds null.
				ps.setString(i + 1, value == null ? null : value.toString());
			}
			// On success the connection stays open with the result set, and the caller closes
			// both.
			return ps.executeQuery();
		} catch (Exception exception) {
			// Closed only on failure, then the same exception is rethrown.
			DatabaseUtil.closeConnection(connection);
			throw exception;
		}
	}
}

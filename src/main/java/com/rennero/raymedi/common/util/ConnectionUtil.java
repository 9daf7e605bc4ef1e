package com.rennero.raymedi.common.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Connections to the configured database server. Database type codes: 0 = MySQL, 1 = Oracle,
 * 2 = SQL Server, 4 = DB2, 5 = PostgreSQL.
 */
public class ConnectionUtil {

	/**
	 * Type names by their code; 3 has no type.
	 */
	private static final String[] DATABASE_NAMES = { "mysql", "oracle", "mssql", null, "db2", "postgresql" };

	/**
	 * Read at class load. An unknown db.type throws here and the class fails to load.
	 */
	public static int databaseType = getDatabaseEnumValue(SetupConfig.getProperty("db.type"));

	public static String driverName = SetupConfig.getProperty("db.driver");

	/**
	 * The server's JDBC URL up to the database name, such as jdbc:mysql://127.0.0.1:3306/
	 */
	public static String baseurl = SetupConfig.getProperty("db.url");

	public static String db_name = SetupConfig.getProperty("db.name");

	public static String db_tnsName = SetupConfig.getProperty("db.tnsname");

	public static String currentSchema = SetupConfig.getProperty("db.current_schema");

	public static String db_user = SetupConfig.getProperty("db.user");

	public static String db_password = SetupConfig.getProperty("db.password");

	public static int getDatabaseEnumValue(String databaseName) {
		// The code is the name's position, so postgresql gives 5.
		int code = Arrays.asList(DATABASE_NAMES).indexOf(databaseName);
		if (code < 0) {
			throw new IllegalArgumentException("Unknown database type: " + databaseName);
		}
		return code;
	}

	public static String getDatabaseEnumName(int databaseEnum) {
		// 3 is refused like an out-of-range code, as its slot is null.
		if (databaseEnum < 0 || databaseEnum >= DATABASE_NAMES.length || DATABASE_NAMES[databaseEnum] == null) {
			throw new IllegalArgumentException("Unknown database type code: " + databaseEnum);
		}
		return DATABASE_NAMES[databaseEnum];
	}

	/**
	 * Doubles the single quotes of a text that goes inside a quoted SQL literal.
	 */
	public static String getEscapeString(String text, int databaseEnum) {
		// O'Brien becomes O''Brien. The database code does not change the result.
		return text.replace("'", "''");
	}

	public static Connection getConnection() throws Exception {
		return getConnection(db_name);
	}

	/**
	 * Connects to the named database on the configured server; Oracle connects to its TNS name.
	 */
	public static Connection getConnection(String database) throws Exception {
		// An empty db.driver skips explicit loading and relies on DriverManager's driver
		// discovery.
		if (!driverName.isEmpty()) {
			Class.forName(driverName);
		}
		String url = baseurl + (databaseType == 1 ? db_tnsName : database);
		// PostgreSQL only: a set schema appends ?currentSchema=app, for example.
		if (databaseType == 5 && !currentSchema.isEmpty()) {
			url += "?currentSchema=" + currentSchema;
		}
		return DriverManager.getConnection(url, db_user, db_password);
	}

	/**
	 * The base database is the configured db.name.
	 */
	public static Connection getBaseDBConnection() throws Exception {
		return getConnection();
	}

	/**
	 * Connects to the database that the base database's tenant table names for the tenant, given
	 * by its id or its host name.
	 */
	public static Connection getMultiTenantConnection(String tenant) throws Exception {
		// The base connection closes on return. The tenant connection is the caller's to close.
		try (Connection connection = getBaseDBConnection();
				PreparedStatement ps = connection.prepareStatement(
						"SELECT TENANT_DB_NAME FROM tenant_master WHERE TENANT_ID = ? OR TENANT_HOST = ?")) {
			// The same value is tried as id and as host. If several rows match, the first one
			// returned is used.
			ps.setString(1, tenant);
			ps.setString(2, tenant);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					throw new SQLException("Unknown tenant: " + tenant);
				}
				return getConnection(rs.getString(1));
			}
		}
	}
}

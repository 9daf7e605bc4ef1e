package com.rennero.raymedi.common;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;

import org.testng.annotations.Test;

/**
 * The "init" test: creates the test databases, backend_test and the database of tenant1 on the
 * local MariaDB that the test settings name, and backend_test on the local PostgreSQL.
 */
public class TestDatabases {

	public static final String PG_URL = "jdbc:postgresql://127.0.0.1:5432/";

	public static final String MARIADB_URL = ConnectionUtil.baseurl;

	public static final String TENANT_DB = ConnectionUtil.db_name + "_tenant1";

	@Test
	public void createDatabases() throws Exception {
		try (Connection server = DriverManager.getConnection(ConnectionUtil.baseurl, "root", "")) {
			for (String db : new String[] { ConnectionUtil.db_name, TENANT_DB }) {
				DatabaseUtil.executeQuery(server, "DROP DATABASE IF EXISTS " + db);
				DatabaseUtil.executeQuery(server, "CREATE DATABASE " + db);
			}
		}
		for (String db : new String[] { ConnectionUtil.db_name, TENANT_DB }) {
			try (Connection connection = ConnectionUtil.getConnection(db)) {
				runScript(connection, "sql/backend.sql");
			}
		}
		try (Connection connection = ConnectionUtil.getConnection()) {
			DatabaseUtil.executeQuery(connection, "INSERT INTO tenant_master (TENANT_ID, TENANT_HOST, TENANT_DB_NAME) "
					+ "VALUES ('tenant1', 'localhost', '" + TENANT_DB + "')");
		}
		try (Connection server = DriverManager.getConnection(PG_URL + "postgres", "postgres", "")) {
			DatabaseUtil.executeQuery(server, "DROP DATABASE IF EXISTS backend_test WITH (FORCE)");
			DatabaseUtil.executeQuery(server, "CREATE DATABASE backend_test");
		}
	}

	/**
	 * Points the connection settings at backend_test on the local PostgreSQL.
	 */
	public static void usePostgresql() {
		use(5, PG_URL, "org.postgresql.Driver", "postgres", "public");
	}

	/**
	 * Points the connection settings back at the test settings file's MariaDB.
	 */
	public static void useMariaDb() {
		use(0, MARIADB_URL, "com.mysql.cj.jdbc.Driver", "root", "");
	}

	private static void use(int type, String url, String driver, String user, String schema) {
		ConnectionUtil.databaseType = type;
		ConnectionUtil.baseurl = url;
		ConnectionUtil.driverName = driver;
		ConnectionUtil.db_user = user;
		ConnectionUtil.currentSchema = schema;
	}

	public static void runScript(Connection connection, String resource) throws Exception {
		try (InputStream in = TestDatabases.class.getClassLoader().getResourceAsStream(resource)) {
			String script = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
			for (String statement : script.split(";\\s*\n")) {
				if (!statement.isBlank()) {
					DatabaseUtil.executeQuery(connection, statement);
				}
			}
		}
	}
}

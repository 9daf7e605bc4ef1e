/*
 * Prepares the databases the other tests use: it recreates four MariaDB databases, loads
 * sql/backend.sql into the main and the tenant database, registers the tenant in tenant_master,
 * recreates backend_test on PostgreSQL and builds the schema-crawler fixtures. The database names
 * and URLs are static and shared with the tests. usePostgresql and useMariaDb switch the static
 * ConnectionUtil settings between the two servers, so a test that switches must switch back.
 * runScript and update are the helpers for scripts and parameterized statements.
 */
package com.rennero.raymedi.common;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.testng.annotations.Test;

/**
 * The "init" test: creates the test databases, backend_test and the database of tenant1 on the
 * local MariaDB that the test settings name, and backend_test on the local PostgreSQL.
 */
public class TestDatabases {

	public static final String PG_URL = "jdbc:postgresql://127.0.0.1:5432/";

	public static final String MARIADB_URL = ConnectionUtil.baseurl;

	public static final String SCHEMA_DB = ConnectionUtil.db_name + "_schema";

	public static final String COPY_DB = ConnectionUtil.db_name + "_copy";

	public static final String TENANT_DB = ConnectionUtil.db_name + "_tenant1";

	@Test
	public void createDatabases() throws Exception {
		// The server-level connection has no database selected, so it can drop and create each
		// database; dropping first means each run starts empty.
		try (Connection server = DriverManager.getConnection(MARIADB_URL, "root", "")) {
			for (String db : new String[] { ConnectionUtil.db_name, TENANT_DB, SCHEMA_DB, COPY_DB }) {
				DatabaseUtil.executeQuery(server, "DROP DATABASE IF EXISTS " + db);
				DatabaseUtil.executeQuery(server, "CREATE DATABASE " + db);
			}
		}
		for (String db : new String[] { ConnectionUtil.db_name, TENANT_DB }) {
			try (Connection connection = ConnectionUtil.getConnection(db)) {
				runScript(connection, "sql/backend.sql");
			}
		}
		// The tenant row goes in over the default connection, whose tenant_master table
		// backend.sql has just created.
		try (Connection connection = ConnectionUtil.getConnection()) {
			update(connection, "INSERT INTO tenant_master (TENANT_ID, TENANT_HOST, TENANT_DB_NAME) VALUES (?, ?, ?)",
					"tenant1", "localhost", TENANT_DB);
		}
		try (Connection server = DriverManager.getConnection(PG_URL + "postgres", "postgres", "")) {
			// WITH (FORCE) drops the database even while other sessions are still connected to it.
			DatabaseUtil.executeQuery(server, "DROP DATABASE IF EXISTS backend_test WITH (FORCE)");
			DatabaseUtil.executeQuery(server, "CREATE DATABASE backend_test");
		}
		createSchemaFixtures();
	}

	/**
	 * The crawler's tables: parent and child in SCHEMA_DB on MariaDB, pg_item in the schema crawl of
	 * the PostgreSQL database; SchemaUtil writes its copies into COPY_DB and the schema copy.
	 */
	private static void createSchemaFixtures() throws Exception {
		try (Connection connection = ConnectionUtil.getConnection(SCHEMA_DB)) {
			DatabaseUtil.executeQuery(connection, "CREATE TABLE parent (id INT UNSIGNED NOT NULL AUTO_INCREMENT PRIMARY KEY, "
					+ "code VARCHAR(20) NOT NULL, price DECIMAL(10,4) DEFAULT -1, UNIQUE KEY parent_code_uidx (code))");
			DatabaseUtil.executeQuery(connection, "CREATE TABLE child (parent_id INT UNSIGNED NOT NULL, child_id INT NOT NULL "
					+ "PRIMARY KEY, note VARCHAR(100), created DATETIME, KEY child_parent_idx (parent_id), CONSTRAINT "
					+ "child_parent_fk FOREIGN KEY (parent_id) REFERENCES parent (id) ON DELETE CASCADE)");
		}
		try (Connection connection = DriverManager.getConnection(PG_URL + "backend_test", "postgres", "")) {
			DatabaseUtil.executeQuery(connection, "CREATE SCHEMA crawl");
			DatabaseUtil.executeQuery(connection, "CREATE TABLE crawl.pg_item (id serial PRIMARY KEY, "
					+ "kind char(2) NOT NULL DEFAULT 'TP', qty int DEFAULT -1, name varchar(30))");
			DatabaseUtil.executeQuery(connection, "CREATE SCHEMA copy");
			// With the search path set to copy, the unqualified tables of hq_seq_mast.sql are
			// created in the copy schema, the same schema SchemaUtilTest writes its tables into.
			DatabaseUtil.executeQuery(connection, "SET search_path TO copy");
			runScript(connection, "sql/hq_seq_mast.sql");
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

	/**
	 * db_name is left unchanged, so both servers are reached under the same database name.
	 */
	private static void use(int type, String url, String driver, String user, String schema) {
		ConnectionUtil.databaseType = type;
		ConnectionUtil.baseurl = url;
		ConnectionUtil.driverName = driver;
		ConnectionUtil.db_user = user;
		ConnectionUtil.currentSchema = schema;
	}

	/**
	 * Runs a statement with its values as parameters.
	 */
	public static void update(Connection connection, String sql, Object... values) throws Exception {
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			// JDBC parameters are numbered from 1, so values[0] fills the first ?.
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
		}
	}

	public static void runScript(Connection connection, String resource) throws Exception {
		try (InputStream in = TestDatabases.class.getClassLoader().getResourceAsStream(resource)) {
			// Whole lines that begin with -- are removed first, so a semicolon inside such a
			// comment cannot split a statement.
			String script = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
			// A statement ends at a semicolon followed by a line break; a semicolon inside a line
			// is kept, and pieces left blank by removed comments are skipped.
			for (String statement : script.split(";\\s*\n")) {
				if (!statement.isBlank()) {
					DatabaseUtil.executeQuery(connection, statement);
				}
			}
		}
	}
}

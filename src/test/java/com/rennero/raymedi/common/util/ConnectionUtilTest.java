/*
 * Checks how ConnectionUtil opens connections and maps database types: a MariaDB connection, a
 * PostgreSQL one reached through DatabaseUtil, per-tenant connections, the type-name/code table
 * and escaping text for SQL literals. Tests that switch to PostgreSQL switch back in finally so
 * the rest of the suite stays on MariaDB even when an assertion fails.
 */
package com.rennero.raymedi.common.util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertThrows;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import com.rennero.raymedi.common.TestDatabases;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.testng.annotations.Test;

public class ConnectionUtilTest {

	@Test
	public void mariaDbConnectionReturnsRows() throws Exception {
		try (Connection connection = ConnectionUtil.getConnection();
				ResultSet rs = DatabaseUtil.getResultSet(connection, "SELECT DATABASE()")) {
			assertTrue(rs.next());
			// DATABASE() names the schema the connection opened in, which must be the configured
			// db_name.
			assertEquals(rs.getString(1), ConnectionUtil.db_name);
		}
	}

	@Test
	public void postgresqlConnectionReturnsRows() throws Exception {
		TestDatabases.usePostgresql();
		try {
			// This overload opens its own connection, so the test reaches it through the result
			// set's statement to confirm that closeResultSetConnection closes it too.
			ResultSet rs = DatabaseUtil.getResultSet("SELECT current_database(), current_schema()");
			assertTrue(rs.next());
			assertEquals(rs.getString(1), ConnectionUtil.db_name);
			assertEquals(rs.getString(2), "public");
			Connection connection = rs.getStatement().getConnection();
			CommonUtil.closeResultSetConnection(rs);
			assertTrue(connection.isClosed());
		} finally {
			TestDatabases.useMariaDb();
		}
	}

	@Test
	public void tenantGetsItsOwnDatabase() throws Exception {
		// Both tenant names must land in the same tenant database.
		for (String tenant : new String[] { "tenant1", "localhost" }) {
			try (Connection connection = ConnectionUtil.getMultiTenantConnection(tenant);
					ResultSet rs = DatabaseUtil.getResultSet(connection, "SELECT DATABASE()")) {
				assertTrue(rs.next());
				assertEquals(rs.getString(1), TestDatabases.TENANT_DB);
			}
		}
		// A tenant with no entry fails with an SQLException naming it.
		SQLException unknown = expectThrows(SQLException.class, () -> ConnectionUtil.getMultiTenantConnection("nobody"));
		assertEquals(unknown.getMessage(), "Unknown tenant: nobody");
	}

	@Test
	public void typeNamesMapToCodesBothWays() {
		// The array index is the type code: mysql 0, oracle 1, mssql 2, db2 4, postgresql 5; code
		// 3 has no name, is skipped in the loop and must be rejected below.
		String[] names = { "mysql", "oracle", "mssql", null, "db2", "postgresql" };
		for (int code = 0; code < names.length; code++) {
			if (names[code] != null) {
				assertEquals(ConnectionUtil.getDatabaseEnumValue(names[code]), code);
				assertEquals(ConnectionUtil.getDatabaseEnumName(code), names[code]);
			}
		}
		assertThrows(IllegalArgumentException.class, () -> ConnectionUtil.getDatabaseEnumValue("sybase"));
		assertThrows(IllegalArgumentException.class, () -> ConnectionUtil.getDatabaseEnumName(3));
	}

	@Test
	public void escapedTextStaysInsideTheLiteral() throws Exception {
		String text = "it's 'quoted'";
		try (Connection connection = ConnectionUtil.getConnection();
				ResultSet rs = DatabaseUtil.getResultSet(connection,
						"SELECT '" + ConnectionUtil.getEscapeString(text, 0) + "'")) {
			assertTrue(rs.next());
			assertEquals(rs.getString(1), text);
		}
	}
}

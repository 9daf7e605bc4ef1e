/*
 * Renders WebMacro templates through WmUtil for each database type and, where possible, runs the
 * resulting SQL on MariaDB or PostgreSQL, so each dialect's functions, variables, procedures and
 * merge builder are checked by the database, not only as text. render gives each call a fresh
 * engine and context set up for one type. upsert recreates the wm_merge table and merges into it,
 * and row reads one row of a query as strings.
 */
package com.rennero.raymedi.common.util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import com.rennero.raymedi.common.TestDatabases;
import com.rennero.raymedi.common.TestLogs;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.testng.annotations.Test;
import org.webmacro.Context;
import org.webmacro.WM;
import org.webmacro.WebMacro;

public class WmUtilTest {

	/**
	 * %s takes optional chained calls such as .updateColumns(...); NAME is replaced in the
	 * rendered SQL by each name upsert merges.
	 */
	private static final String MERGE = "$createMergeQuery(\"wm_merge\").selectQuery(\"SELECT 1 id, 'NAME' name\")"
			+ ".onKeyColumns(\"id\")%s.generateQuery()";

	private static String render(String type, String template) throws Exception {
		WebMacro wm = new WM();
		Context context = wm.getContext();
		// initialize registers the type's variables and functions, such as $IFNULL and $dateAdd,
		// in the context before evaluation.
		WmUtil.initialize(context, type);
		return WmUtil.evaluateAsString(wm, context, template);
	}

	/**
	 * Renders the merge for each name in turn and runs it, then returns the stored name.
	 */
	private static String upsert(String type, String updateColumns, String... names) throws Exception {
		try (Connection connection = ConnectionUtil.getConnection()) {
			// Dropping and recreating the table on each call keeps rows from earlier calls out of
			// the count.
			DatabaseUtil.executeQuery(connection, "DROP TABLE IF EXISTS wm_merge");
			DatabaseUtil.executeQuery(connection, "CREATE TABLE wm_merge (id int PRIMARY KEY, name varchar(10))");
			for (String name : names) {
				DatabaseUtil.executeQuery(connection, render(type, String.format(MERGE, updateColumns)).replace("NAME", name));
			}
			try (ResultSet rs = DatabaseUtil.getResultSet(connection, "SELECT count(*), max(name) FROM wm_merge")) {
				rs.next();
				// Exactly one row must exist after all merges, which shows later merges hit key 1
				// instead of inserting; max(name) is then that row's name.
				assertEquals(rs.getInt(1), 1);
				return rs.getString(2);
			}
		}
	}

	private static List<String> row(String sql) throws Exception {
		List<String> values = new ArrayList<>();
		try (Connection connection = ConnectionUtil.getConnection();
				ResultSet rs = DatabaseUtil.getResultSet(connection, sql)) {
			rs.next();
			// JDBC columns start at 1, so the loop runs to the column count inclusive.
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				values.add(rs.getString(i));
			}
		}
		return values;
	}

	@Test
	public void mainLogsTheOracleQuery() throws Exception {
		List<String> messages = TestLogs.capture("WmUtil.class", () -> WmUtil.main(new String[0]));
		// main renders an Oracle template, so the logged query uses NVL and dual.
		assertTrue(messages.contains("final query = SELECT NVL (NULL, 0) from dual"), messages.toString());
	}

	@Test
	public void mysqlTemplateRunsOnMariaDb() throws Exception {
		String template = "SELECT $IFNULL (NULL, 7), $dateAdd(\"'2024-01-31'\", 1, \"months\"), "
				+ "$dateFormat(\"'2024-02-29 13:00:00'\", \"YYYY-MM-DD HH24\"), CAST('2024-01-31' AS $DATETIME_TYPE)";
		try (Connection connection = ConnectionUtil.getConnection()) {
			// Both statements share one connection because the @wm session variable lives only on
			// it.
			DatabaseUtil.executeQuery(connection, render("mysql", "$setVariable(\"@wm=41 + 1\")"));
			try (ResultSet rs = DatabaseUtil.getResultSet(connection, render("mysql", "$executeQuery(\"SELECT @wm\")"))) {
				rs.next();
				assertEquals(rs.getInt(1), 42);
			}
		}
		// One month after 31 January 2024 is 29 February, a leap year; the format cuts at the
		// hour, and the cast shows the time part DATETIME adds.
		assertEquals(row(render("mysql", template)), List.of("7", "2024-02-29", "2024-02-29 13", "2024-01-31 00:00:00"));
		// With updateColumns the second merge overwrites the name, so b is stored.
		assertEquals(upsert("mysql", ".updateColumns(\"name\")", "a", "b"), "b");
	}

	@Test
	public void postgresqlTemplateRunsOnPostgresql() throws Exception {
		// Built from the PostgreSQL dialect's procedure variables; called as wm_answer() below, it
		// must return 42.
		String function = "$CREATE_PROC wm_answer() $CREATE_PROC_AS_INT $CREATE_PROC_VAR_BEGIN x int; $CREATE_PROC_VAR_END "
				+ "$setVariable(\"x=41 + 1\"); return x; $END_PROC";
		String template = "SELECT $IFNULL (NULL, 7), $dateAdd(\"date '2024-01-31'\", 1, \"months\"), "
				+ "$dateFormat(\"timestamp '2024-02-29 13:00:00'\", \"YYYY-MM-DD HH24\"), wm_answer()";
		TestDatabases.usePostgresql();
		try {
			try (Connection connection = ConnectionUtil.getConnection()) {
				DatabaseUtil.executeQuery(connection, render("postgresql", function));
			}
			assertEquals(row(render("postgresql", template)),
					List.of("7", "2024-02-29", "2024-02-29 13", "42"));
			assertEquals(upsert("postgresql", ".updateColumns(\"name\")", "a", "b"), "b");
			// With no update columns a matching row is left alone, so the first name, a, stays.
			assertEquals(upsert("postgresql", "", "a", "b"), "a");
		} finally {
			TestDatabases.useMariaDb();
		}
	}

	@Test
	public void undefinedVariableFails() throws Exception {
		// Under WmUtil's setup an undefined reference throws and names itself, also when it sits
		// inside a function argument.
		Exception cranky = expectThrows(Exception.class, () -> render("mysql", "SELECT $NO_SUCH FROM dual"));
		assertTrue(cranky.getMessage().contains("$NO_SUCH"), cranky.getMessage());
		Exception inArgument = expectThrows(Exception.class,
				() -> render("mysql", "SELECT $dateAdd($NO_SUCH, 1, \"days\") AS d"));
		assertTrue(inArgument.getMessage().contains("$NO_SUCH"), inArgument.getMessage());

		WebMacro wm = new WM();
		// Even on a context that initialize never touched, evaluateAsString fails on an undefined
		// variable instead of leaving it in the SQL.
		Exception marker = expectThrows(Exception.class,
				() -> WmUtil.evaluateAsString(wm, wm.getContext(), "SELECT $NO_SUCH FROM dual"));
		assertEquals(marker.getMessage(), "undefined variable: $NO_SUCH");
	}

	@Test
	public void eachDatabaseGetsItsOwnColumn() throws Exception {
		String template = "$IFNULL $dateAdd(\"d\", 1, \"days\") $toString(\"x\")";
		// One template per type shows the dialect mapping of the null function, day arithmetic and
		// string conversion.
		assertEquals(render("mysql", template), "ifnull date(DATE_SUB(d,INTERVAL -1 day)) x");
		assertEquals(render("oracle", template), "NVL trunc(d + 1) x");
		assertEquals(render("db2", template), "NVL (d + 1 days) char(x)");
		assertEquals(render("postgresql", template), "COALESCE date(d + INTERVAL '1 days') x::text");
		// Oracle wraps the statement in EXECUTE IMMEDIATE and doubles the quotes inside it.
		assertEquals(render("oracle", "$executeQuery(\"delete from t where a='b'\")"),
				"EXECUTE IMMEDIATE 'delete from t where a=''b'''");
	}

	@Test
	public void mergeBuilderRules() throws Exception {
		// generateQuery takes the type code; 1 is Oracle.
		DatabaseQueryGenMergeInto merge = DatabaseQueryGen.createMerge("dest")
				.selectQuery("select employee_id, salary from commissions").onKeyColumns("employee_id");
		assertEquals(merge.updateColumns("salary").generateQuery(1),
				"MERGE INTO dest dbq1 using (select employee_id, salary from commissions)  dbq2 on (dbq1.employee_id=dbq2.employee_id )"
						+ " when matched then  update set dbq1.salary=dbq2.salary when not matched then  insert (dbq1.employee_id"
						+ " ,dbq1.salary ) values ( dbq2.employee_id ,dbq2.salary )");
		// Updating a key column in an Oracle merge is rejected by the builder.
		Exception key = expectThrows(RuntimeException.class, () -> merge.updateColumns("employee_id").generateQuery(1));
		assertEquals(key.getMessage(), "On Key column cannot be update in oracle merge");
		// Code 3 has no dialect.
		Exception type = expectThrows(RuntimeException.class, () -> merge.generateQuery(3));
		assertEquals(type.getMessage(), "Unsupported database type:: 3");
		Exception noKeys = expectThrows(RuntimeException.class,
				() -> DatabaseQueryGen.createMerge("dest").selectQuery("select a from b").generateQuery(0));
		assertEquals(noKeys.getMessage(), "onKeyColumns not set");
		Exception alias = expectThrows(Exception.class,
				() -> DatabaseQueryGen.createMerge("dest").selectQuery("select a, salary * 2 from b"));
		assertTrue(alias.getMessage().contains("Alias is missing for salary * 2"), alias.getMessage());
	}
}

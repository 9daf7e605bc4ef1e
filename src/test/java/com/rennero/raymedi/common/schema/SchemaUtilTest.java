/*
 * Checks that SchemaUtil's generated DDL rebuilds crawled tables. Tables crawled from SCHEMA_DB on
 * MariaDB are created again in COPY_DB and in PostgreSQL's copy schema, then altered and crawled
 * back. The results are compared with the source model, as full XML on MariaDB and as an outline
 * of names on PostgreSQL. Other tests run the delete triggers on both servers, compare statement
 * text for other database types by setting the static databaseType, and check the keyword list.
 * Tests that change static settings restore them in finally.
 */
package com.rennero.raymedi.common.schema;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import com.rennero.raymedi.common.TestDatabases;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;

import org.testng.annotations.Test;

public class SchemaUtilTest {

	/**
	 * Crawls with the crawler's default table types and include and exclude patterns, so each side
	 * is read under the same rules.
	 */
	private static LinkedHashMap crawl(Connection connection, int type, String schema) throws Exception {
		LinkedHashMap tables = new LinkedHashMap();
		DBSchemaCrawler.getInfo(connection, type, tables, schema, DBSchemaCrawler.DEFAULT_TYPES,
				DBSchemaCrawler.DEFAULT_INCLUDEPATTERN, DBSchemaCrawler.DEFAULT_EXCLUDEPATTERN);
		return tables;
	}

	private static LinkedHashMap crawlSource() throws Exception {
		try (Connection connection = ConnectionUtil.getConnection(TestDatabases.SCHEMA_DB)) {
			// Type 0 is the value useMariaDb sets.
			return crawl(connection, 0, TestDatabases.SCHEMA_DB);
		}
	}

	/**
	 * The PostgreSQL copy, without the triggers' sequence table.
	 */
	private static LinkedHashMap crawlPostgresqlCopy(Connection connection) throws Exception {
		LinkedHashMap tables = crawl(connection, 5, "copy");
		// hq_seq_mast was created in copy by TestDatabases, not from the source, so it is left out
		// of the comparison.
		tables.remove("hq_seq_mast");
		return tables;
	}

	private static String xml(LinkedHashMap tables) {
		StringBuilder sb = new StringBuilder();
		for (Iterator i = tables.values().iterator(); i.hasNext();) {
			XTable.getAsXml(sb, (XTable) i.next());
		}
		return sb.toString();
	}

	/**
	 * Column names, primary key, index keys and foreign key keys of each table.
	 */
	private static String outline(LinkedHashMap tables) {
		List<String> outline = new ArrayList<>();
		for (Iterator i = tables.values().iterator(); i.hasNext();) {
			XTable table = (XTable) i.next();
			// Only names are compared, and index names are sorted so that the order of their map
			// does not matter.
			outline.add(table.name + table.ht_column.keySet() + table.ht_pk.keySet() + new TreeSet(table.ht_idx.keySet())
					+ table.ht_fk.keySet());
		}
		return outline.toString();
	}

	private static void run(Connection connection, CharSequence ddl) throws Exception {
		// Generated DDL joins its statements with query_delimiter, so splitting on it gives one
		// statement per piece.
		for (String statement : ddl.toString().split(SchemaUtil.query_delimiter)) {
			if (!statement.isBlank()) {
				DatabaseUtil.executeQuery(connection, statement);
			}
		}
	}

	/**
	 * Drops the child table's foreign key, index and primary key and adds them back from the model,
	 * after adding the column qty and widening note.
	 */
	private static void alterChild(Connection connection, XTable child) throws Exception {
		// qty gets sno 5, after the four columns of the fixture's child table.
		XColumn qty = new XColumn();
		qty.name = "qty";
		qty.datatype = "int";
		qty.notnull = true;
		qty.default_value = "0";
		qty.sno = 5;
		// The model itself is changed, so after the alter the database should crawl back equal to
		// the same source map.
		child.ht_column.put("qty", qty);
		XColumn note = (XColumn) child.ht_column.get("note");
		note.datatype = "VARCHAR(200)";
		XFkTable fk = SchemaUtil.getXFkTableByName(child, "child_parent_fk");
		XIndex index = SchemaUtil.getXIndexByName(child, "child_parent_idx");
		String next = SchemaUtil.query_delimiter;
		StringBuilder ddl = new StringBuilder();
		SchemaUtil.generateAlterAddColumn(ddl, "child", qty);
		SchemaUtil.generateAlterModifyColumn(ddl.append(next), "child", note);
		// The foreign key is dropped before its index, because MySQL refuses to drop an index that
		// a foreign key needs, and it is added back last, after the index.
		SchemaUtil.generateDropFkStatement(ddl.append(next), "child", fk);
		SchemaUtil.generateDropIndexStatement(ddl.append(next), "child", index.name);
		SchemaUtil.generateAlterDropPkStatement(ddl.append(next), "child", "child_pkey");
		SchemaUtil.generateAlterAddPkStatement(ddl.append(next), "child", child.ht_pk);
		SchemaUtil.generateAlterIndexStatement(ddl.append(next), "child", child, index);
		SchemaUtil.generateAlterFkStatement(ddl.append(next), "child", fk);
		run(connection, ddl);
	}

	@Test
	public void mysqlStatementsGiveTheTablesBack() throws Exception {
		LinkedHashMap source = crawlSource();
		// This static switch stays on for the whole MariaDB test and is turned off in finally.
		SchemaUtil.setAutoIncrementOriginal(true);
		try (Connection copy = ConnectionUtil.getConnection(TestDatabases.COPY_DB)) {
			// The crawl returns child before parent, so foreign key checks are off while child
			// refers to a table not yet created.
			DatabaseUtil.executeQuery(copy, "SET FOREIGN_KEY_CHECKS=0");
			for (Iterator i = source.values().iterator(); i.hasNext();) {
				StringBuilder ddl = new StringBuilder();
				SchemaUtil.generateCreateTable(ddl, (XTable) i.next());
				run(copy, ddl);
			}
			// The first comparison checks CREATE TABLE alone; the second, after alterChild, checks
			// the ALTER statements against the changed model.
			assertEquals(xml(crawl(copy, 0, TestDatabases.COPY_DB)), xml(source));

			alterChild(copy, (XTable) source.get("child"));
			assertEquals(xml(crawl(copy, 0, TestDatabases.COPY_DB)), xml(source));
		} finally {
			SchemaUtil.setAutoIncrementOriginal(false);
		}
	}

	@Test
	public void postgresqlStatementsGiveTheTablesBackAndTheTriggerNumbersRows() throws Exception {
		LinkedHashMap source = crawlSource();
		// Switches the static settings to PostgreSQL and the copy schema for this connection;
		// useMariaDb in finally puts them back.
		TestDatabases.usePostgresql();
		ConnectionUtil.currentSchema = "copy";
		try (Connection copy = ConnectionUtil.getConnection()) {
			// The tables are created in a fixed order, parent first, so child's foreign key finds
			// its table.
			for (String name : new String[] { "parent", "child" }) {
				StringBuilder ddl = new StringBuilder();
				SchemaUtil.generateCreateTable(ddl, (XTable) source.get(name));
				run(copy, ddl);
			}
			// The trigger numbers the parent ids, so inserting a and b gives ids 1 and 2 and the
			// aggregate reads 1a,2b.
			for (String statement : SchemaUtil.createAutoIncrTrigger((XTable) source.get("parent"), "id")) {
				DatabaseUtil.executeQuery(copy, statement);
			}
			DatabaseUtil.executeQuery(copy, "INSERT INTO parent (code) VALUES ('a')");
			DatabaseUtil.executeQuery(copy, "INSERT INTO parent (code) VALUES ('b')");
			try (ResultSet rs = DatabaseUtil.getResultSet(copy, "SELECT string_agg(id || code, ',' ORDER BY id) FROM parent")) {
				rs.next();
				assertEquals(rs.getString(1), "1a,2b");
			}
			assertEquals(outline(crawlPostgresqlCopy(copy)), outline(source));

			alterChild(copy, (XTable) source.get("child"));
			LinkedHashMap copied = crawlPostgresqlCopy(copy);
			XTable child = (XTable) copied.get("child");
			// PostgreSQL reports the widened type in lower case as varchar(200), so it is checked
			// separately from the outline.
			assertEquals(((XColumn) child.ht_column.get("note")).datatype, "varchar(200)");
			XColumn qty = (XColumn) child.ht_column.get("qty");
			assertTrue(qty.notnull);
			assertEquals(qty.default_value, "0");
			assertEquals(outline(copied), outline(source));
		} finally {
			TestDatabases.useMariaDb();
		}
	}

	/**
	 * Deletes a row of a table that has the delete trigger: the deleted row's id and outlet, whether
	 * the time was recorded, and how many rows are left.
	 */
	private static String deleteThroughTrigger(String type) throws Exception {
		// Uses whichever server the static settings point to, so the same steps run on MariaDB
		// and, after usePostgresql, on PostgreSQL.
		try (Connection connection = ConnectionUtil.getConnection()) {
			TestDatabases.runScript(connection, "sql/deletedrecords.sql");
			DatabaseUtil.executeQuery(connection, "CREATE TABLE item (id INT PRIMARY KEY, retail_outlet_id VARCHAR(50))");
			for (String statement : SchemaUtil.createAutoDeletedTrigger(type, "item", "id")) {
				DatabaseUtil.executeQuery(connection, statement);
			}
			DatabaseUtil.executeQuery(connection, "INSERT INTO item VALUES (7, 'o1')");
			DatabaseUtil.executeQuery(connection, "DELETE FROM item");
			try (ResultSet rs = DatabaseUtil.getResultSet(connection, "SELECT d.tblname, d.tbltsid, d.retail_outlet_id, "
					+ "d.ts IS NOT NULL, (SELECT COUNT(*) FROM item) FROM deletedrecords d")) {
				rs.next();
				return rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getBoolean(4) + " "
						+ rs.getInt(5);
			}
		}
	}

	@Test
	public void deleteTriggersRecordTheDeletedRows() throws Exception {
		assertEquals(deleteThroughTrigger("mysql"), "item 7 o1 true 0");
		TestDatabases.usePostgresql();
		try {
			assertEquals(deleteThroughTrigger("postgresql"), "item 7 o1 true 0");
		} finally {
			TestDatabases.useMariaDb();
		}
	}

	@Test
	public void oracleSqlServerAndDb2Statements() throws Exception {
		// Nothing is executed here: databaseType is set directly, only the generated text is
		// checked, and the old value is restored in finally.
		XTable child = (XTable) crawlSource().get("child");
		XColumn line = new XColumn();
		line.name = "line2";
		line.datatype = "VARCHAR(10)";
		line.notnull = true;
		int type = ConnectionUtil.databaseType;
		try {
			ConnectionUtil.databaseType = 1;
			StringBuilder ddl = new StringBuilder();
			SchemaUtil.generateAlterAddColumn(ddl, "ADDRESS", line);
			assertTrue(ddl.toString().contains("ALTER TABLE ADDRESS MODIFY line2"), ddl.toString());
			ConnectionUtil.databaseType = 2;
			SchemaUtil.generateAlterDropPkStatement(ddl = new StringBuilder(), "child", "child_pk");
			assertEquals(ddl.toString(), "ALTER TABLE child DROP CONSTRAINT child_pk");
			ConnectionUtil.databaseType = 4;
			SchemaUtil.generateCreateTable(ddl = new StringBuilder(), child);
			// For type 4, the table's index comes as its own CREATE INDEX statement.
			assertTrue(ddl.toString().contains("CREATE INDEX child_parent_idx ON child (parent_id)"), ddl.toString());
		} finally {
			ConnectionUtil.databaseType = type;
		}
	}

	@Test
	public void keywordsAreKnown() {
		// Matching ignores case and surrounding spaces, so " Order " counts as a keyword.
		assertTrue(SchemaUtil.isKeyword("select"));
		assertTrue(SchemaUtil.isKeyword(" Order "));
		assertFalse(SchemaUtil.isKeyword("customer"));
		assertFalse(SchemaUtil.isKeyword("name"));
	}
}

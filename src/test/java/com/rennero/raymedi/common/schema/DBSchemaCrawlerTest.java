/*
 * Tests DBSchemaCrawler in two ways. As a program, it runs in a child JVM with command-line
 * options and its XML output file is read back. As a library, getInfo fills a map of XTable models
 * that SchemaUtil's lookups then search. The fixtures are the MariaDB tables parent and child and
 * PostgreSQL's crawl.pg_item, made by TestDatabases. The last test checks the static width and
 * foreign-key rules on fixed inputs.
 */
package com.rennero.raymedi.common.schema;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.rennero.raymedi.common.ChildJvm;
import com.rennero.raymedi.common.TestDatabases;
import com.rennero.raymedi.common.util.ConnectionUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Types;
import java.util.LinkedHashMap;

import org.testng.annotations.Test;

public class DBSchemaCrawlerTest {

	/**
	 * Appends -out with a new temporary file, runs the crawler and returns what it wrote, failing
	 * the test unless the exit code is 0.
	 */
	private static String crawl(String... args) throws Exception {
		Path out = Files.createTempFile("crawl", ".xml");
		String[] all = new String[args.length + 2];
		System.arraycopy(args, 0, all, 0, args.length);
		all[args.length] = "-out";
		all[args.length + 1] = out.toString();
		ChildJvm run = ChildJvm.run(DBSchemaCrawler.class, all);
		assertEquals(run.exitCode, 0, run.output);
		return Files.readString(out);
	}

	@Test
	public void mainCrawlsMariaDb() throws Exception {
		// -dbpass= passes the password inline, here an empty one.
		String xml = crawl("-dbserver", "mysql", "-dbhost", "127.0.0.1", "-dbport", "3306", "-dbname",
				TestDatabases.SCHEMA_DB, "-dbuser", "root", "-dbpass=");
		assertTrue(xml.startsWith("<data-dictionary name=\"" + TestDatabases.SCHEMA_DB + "\">"), xml);
		// Expected MariaDB output: int has no width, the DECIMAL(10,4) default of -1 comes back as
		// -1.0000, and the unique key appears as an index.
		assertTrue(xml.contains("<table name=\"parent\" engine=\"InnoDB\">\n"
				+ "    <column name=\"id\" sno=\"1\" type=\"int\" notnull=\"true\" unsigned=\"true\" autoincrement=\"true\"/>\n"
				+ "    <column name=\"code\" sno=\"2\" type=\"VARCHAR(20)\" notnull=\"true\" unsigned=\"false\" autoincrement=\"false\"/>\n"
				+ "    <column name=\"price\" sno=\"3\" type=\"DECIMAL(10,4)\" notnull=\"false\" default=\"-1.0000\" unsigned=\"false\" autoincrement=\"false\"/>\n"
				+ "    <primary-key name=\"PRIMARY\">\n      <column name=\"id\"/>\n    </primary-key>\n"
				+ "    <index name=\"parent_code_uidx\" unique=\"true\">\n      <column name=\"code\"/>\n    </index>\n"), xml);
		// The table declared only ON DELETE CASCADE, yet the output also reports RESTRICT for ON
		// UPDATE.
		assertTrue(xml.contains("<foreign-key name=\"child_parent_fk\" references=\"parent\" "
				+ "constraint=\"ON DELETE CASCADE ON UPDATE RESTRICT\">\n      <column name=\"parent_id\" ref=\"id\"/>"), xml);

		ChildJvm usage = ChildJvm.run(DBSchemaCrawler.class, "-dbserver", "mysql", "-dbname", "x");
		assertEquals(usage.exitCode, 1);
		assertTrue(usage.output.contains("java DBSchemaCrawler -dbserver mysql"), usage.output);

		// An output path in a directory that does not exist makes the run exit with 1. The debug
		// file in the working directory, which the child shares, still records the tables
		// processed.
		ChildJvm failed = ChildJvm.run(DBSchemaCrawler.class, "-dbserver", "mysql", "-dbhost", "127.0.0.1", "-dbport",
				"3306", "-dbname", TestDatabases.SCHEMA_DB, "-dbuser", "root", "-dbpass=", "-out", "/no/such/dir/out.xml");
		assertEquals(failed.exitCode, 1);
		assertTrue(Files.readString(Path.of("schemacrawler_debug.txt")).contains("Total tables processed"));
	}

	@Test
	public void mainCrawlsPostgresqlWithItsDefaultRules() throws Exception {
		String xml = crawl("-dbserver", "postgres", "-dbhost", "127.0.0.1", "-dbport", "5432", "-dbname", "backend_test",
				"-dbuser", "postgres", "-dbpass=", "-schemapattern", "crawl");
		// On PostgreSQL the serial id is reported as serial(10) with an empty default and
		// autoincrement false, char(2) as bpchar(2), and int as int4(10).
		assertTrue(xml.contains("<table name=\"pg_item\">\n"
				+ "    <column name=\"id\" sno=\"1\" type=\"serial(10)\" notnull=\"true\" default=\"\" unsigned=\"false\" autoincrement=\"false\"/>\n"
				+ "    <column name=\"kind\" sno=\"2\" type=\"bpchar(2)\" notnull=\"true\" default=\"TP\" unsigned=\"false\" autoincrement=\"false\"/>\n"
				+ "    <column name=\"qty\" sno=\"3\" type=\"int4(10)\" notnull=\"false\" default=\"-1\" unsigned=\"false\" autoincrement=\"false\"/>\n"
				+ "    <column name=\"name\" sno=\"4\" type=\"varchar(30)\" notnull=\"false\" unsigned=\"false\" autoincrement=\"false\"/>\n"
				+ "    <primary-key name=\"pg_item_pkey\">\n      <column name=\"id\"/>\n    </primary-key>\n  </table>"), xml);
	}

	@Test
	public void getInfoCrawlsTheConfiguredDatabaseAndSchemaUtilFindsItsKeys() throws Exception {
		// getInfo(tables) crawls the database named by the static db_name, so the test points it
		// at SCHEMA_DB and restores it in finally for the other tests.
		LinkedHashMap tables = new LinkedHashMap();
		String db = ConnectionUtil.db_name;
		ConnectionUtil.db_name = TestDatabases.SCHEMA_DB;
		try {
			DBSchemaCrawler.getInfo(tables);
		} finally {
			ConnectionUtil.db_name = db;
		}
		assertEquals(tables.keySet().toString(), "[child, parent]");
		XTable parent = (XTable) tables.get("parent");
		assertEquals(parent.enginetype, "InnoDB");
		assertTrue(((XColumn) parent.ht_column.get("id")).autoincrement);
		XTable child = (XTable) tables.get("child");
		XFkTable fk = SchemaUtil.getXFkTableIfFirstColumnInTable(child);
		assertEquals(fk.fk_name, "child_parent_fk");
		// The lookup by name ignores case: CHILD_PARENT_FK finds child_parent_fk.
		assertEquals(SchemaUtil.getXFkTableByName(child, "CHILD_PARENT_FK"), fk);
		// Each entry of getFkRefVector is an array holding the foreign key at index 1, and each
		// entry of getRefKeysList holds the referencing table's name at index 0.
		assertEquals(((Object[]) SchemaUtil.getFkRefVector(tables, "parent", "id", null).get(0))[1], fk);
		assertEquals(((Object[]) SchemaUtil.getRefKeysList(tables, "parent", "id").get(0))[0], "child");
		XIndex index = SchemaUtil.getXIndexByName(child, "child_parent_idx");
		assertEquals(SchemaUtil.getXIndexArrayByColumn(child, (XColumn) child.ht_column.get("parent_id")).get(0), index);
	}

	@Test
	public void widthAndConstraintRules() {
		// Expected widths are (30) for varchar 30, (10, 4) for decimal with scale 4 and (11) for
		// int; date gets none, and neither does text, whose size is Integer.MAX_VALUE.
		assertEquals(DBSchemaCrawler.getColumnWidth(Types.VARCHAR, "varchar", 30, 0), "(30)");
		assertEquals(DBSchemaCrawler.getColumnWidth(Types.DECIMAL, "decimal", 10, 4), "(10, 4)");
		assertEquals(DBSchemaCrawler.getColumnWidth(Types.INTEGER, "int", 11, 0), "(11)");
		assertEquals(DBSchemaCrawler.getColumnWidth(Types.DATE, "date", 10, 0), "");
		assertEquals(DBSchemaCrawler.getColumnWidth(Types.VARCHAR, "text", Integer.MAX_VALUE, 0), "");
		// A first argument of 1 drops the ON UPDATE part, and codes 3 and 3 give null.
		assertEquals(DBSchemaCrawler.getFkConstraintString(0, 1, 0), "ON DELETE CASCADE ON UPDATE RESTRICT");
		assertEquals(DBSchemaCrawler.getFkConstraintString(5, 0, 1), "ON DELETE RESTRICT ON UPDATE CASCADE");
		assertEquals(DBSchemaCrawler.getFkConstraintString(1, 0, 1), "ON DELETE RESTRICT");
		assertEquals(DBSchemaCrawler.getFkConstraintString(5, 3, 3), null);
	}
}

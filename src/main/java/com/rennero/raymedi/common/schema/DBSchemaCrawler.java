/*
 * Reads a database schema through JDBC metadata and vendor catalog queries into a LinkedHashMap of
 * XTable objects keyed by table name, and can write that map as a data-dictionary XML file. The
 * getInfo overloads chain: the one-argument form picks a schema pattern from ConnectionUtil and
 * system properties, the next opens and closes a connection, and the last does the crawl. That
 * crawl lists tables, filters them by include/exclude patterns, reads columns and primary keys per
 * table, and gathers foreign keys and indexes into side maps that are attached to their tables at
 * the end. Oracle (type 1) gathers foreign keys and indexes for the whole schema after the table
 * loop, and MySQL (type 0) gets extra engine and auto-increment passes. All state is static: a
 * debug file stream opened by startDebugOut and closed by stopDebugOut, a debug flag, and a
 * data-type map filled by retrieveColumnDataTypes.
 */
package com.rennero.raymedi.common.schema;

import com.rennero.raymedi.common.util.CommandLineArgs;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Database type codes used throughout this class:
 * 0 = MySQL, 1 = Oracle, 2 = SQL Server, 4 = DB2, 5 = PostgreSQL.
 */
public final class DBSchemaCrawler {

	/**
	 * Shared logger; systemOut, debugWrite and every caught close failure report through it at
	 * INFO level.
	 */
	private static Logger LOG = Logger.getLogger("DBSchemaCrawler.class");

	/**
	 * The leading '|' lets this be appended to another pattern as extra alternatives, e.g. "CTX.*"
	 * plus this gives "CTX.*|view_.*|VIEW_.*".
	 */
	public static final String DEFAULT_VIEW_EXCLUDE_OPT = "|view_.*|VIEW_.*";
	
	/**
	 * Matches any table name, so by default only the exclude pattern and the view rules narrow the
	 * crawl.
	 */
	public static final String DEFAULT_INCLUDEPATTERN = ".*";
	
	/**
	 * Applied with Matcher.matches, so a name must match one alternative in full: "SYS_LOG" and
	 * "BIN$X1" are excluded, "MY_SYS_LOG" is not. The escaped dollar matches a literal '$'.
	 */
	public static final String DEFAULT_EXCLUDEPATTERN = "CTX.*|DR\\$.*|SYS_.*|BIN\\$.*|view_.*|VIEW_.*";
	
	/**
	 * Table types handed to DatabaseMetaData.getTables; DB2 and Postgres views are still dropped
	 * later inside the crawl loop.
	 */
	public static final String DEFAULT_TYPES[] = { "TABLE", "VIEW" };

	/**
	 * Open only between startDebugOut and stopDebugOut; while it is null, debugWrite writes
	 * nothing to a file and at most logs.
	 */
	private static BufferedOutputStream debugStream = null;

	/**
	 * Each debug line ends with a bare newline byte in the default charset, unlike generateXml,
	 * which uses the platform line separator.
	 */
	private static byte[] newlineBytes = null;

	/**
	 * Read once from the dbschemacrawler.debug system property at class load; setDebug can change
	 * it later. When true, debugWrite also logs every line.
	 */
	private static boolean debugEnabled = false;

	private static String lineSeparator;

	/**
	 * Lookup from java.sql.Types codes to names, used only to print the SQL type of each column in
	 * debug output.
	 */
	private static final Map sqlTypeNames;

	/**
	 * Filled by retrieveColumnDataTypes with one entry per TYPE_NAME from getTypeInfo; it is never
	 * cleared, so a later crawl adds to or overwrites earlier entries.
	 */
	private static HashMap dataTypeMap;
	
	static {
		debugEnabled = "true".equalsIgnoreCase(System.getProperty("dbschemacrawler.debug"));
		newlineBytes = "\n".getBytes();
		lineSeparator = System.getProperty("line.separator");
		sqlTypeNames = MutableColumnDataType.getSqlTypeNames();
		dataTypeMap = new HashMap();

	}

	private DBSchemaCrawler() {
	}

	public static void setDebug(boolean debugVal) {
		debugEnabled = debugVal;
	}
	
	/**
	 * Fallback DB2 schema used by getInfo when ConnectionUtil.currentSchema is null or empty.
	 */
	public static String getDefaultDb2SchemaPattern() {
		return "DB2INST1";
	}

	/**
	 * Entry point that relies on ConnectionUtil's static settings: it derives the schema pattern,
	 * then delegates with the default table types and include/exclude patterns. The map passed in
	 * receives one XTable per crawled table, keyed by table name, in the order getTables returns
	 * them.
	 */
	public static void getInfo(LinkedHashMap ht_schema_tables) throws Exception {
				
		String INCLUDEPATTERN = DEFAULT_INCLUDEPATTERN;
		String EXCLUDEPATTERN = DEFAULT_EXCLUDEPATTERN;
		String TYPES[] = DEFAULT_TYPES;
						 
		// Each database type treats the schema pattern differently: MySQL uses the database name
		// as it is, Oracle the upper-cased name, SQL Server and Postgres use "%" for every schema,
		// and DB2 uses the current schema or falls back to the default.
		String schemaPattern = ConnectionUtil.db_name.toUpperCase();
		if (ConnectionUtil.databaseType == 0) {
			schemaPattern = ConnectionUtil.db_name;
		} else if (ConnectionUtil.databaseType == 2) {
			schemaPattern = "%";
		} else if (ConnectionUtil.databaseType == 4) {
			if ((ConnectionUtil.currentSchema == null ) 
					|| (ConnectionUtil.currentSchema.length() <= 0)) {
				schemaPattern = getDefaultDb2SchemaPattern();
				systemOut("WARNING: using the default schemapattern: " + schemaPattern);
			} else {
				schemaPattern = ConnectionUtil.currentSchema;
			}
		} else if (ConnectionUtil.databaseType == 5) {
			schemaPattern = "%";
		}
		
		// When is_multi_patch is "true", schema_pattern_for_patch replaces the derived pattern
		// after lower-casing, for every database type; if that property is absent the method
		// throws before any connection is opened.
		if ("true".equals(System.getProperty("is_multi_patch"))) {
			if (System.getProperty("schema_pattern_for_patch") == null) {
				throw new Exception("schema pattern was empty");
			}
			schemaPattern = System.getProperty("schema_pattern_for_patch").toLowerCase();
		}
		
		getInfo(ht_schema_tables, schemaPattern, TYPES, INCLUDEPATTERN,
			EXCLUDEPATTERN);
	}

	public static void getInfo(LinkedHashMap ht_schema_tables, String schemapattern, String TYPES[],
			String INCLUDEPATTERN, String EXCLUDEPATTERN) throws Exception {
		
		Connection conn = null;
		
		try {
			// The connection is obtained here and closed in the finally block even when the crawl
			// throws; a failure while closing is only logged, so it never hides the crawl's own
			// exception.
			conn = DatabaseUtil.getConnection();
			int databaseType = ConnectionUtil.databaseType;
			
			debugWrite("Connection details= driverName=" + ConnectionUtil.driverName + " db_tnsName=" 
					+ ConnectionUtil.db_tnsName + " db_name=" 
					+ ConnectionUtil.db_name + " databaseType=" + ConnectionUtil.databaseType 
					+ " baseUrl=" + ConnectionUtil.baseurl);
			debugWrite(" Args: schemapattern=" + schemapattern + " includepattern=" + INCLUDEPATTERN + " excludepattern=" + EXCLUDEPATTERN);
			debugWrite("Props: is_milti_patch=" + System.getProperty("is_multi_patch")
					+ " schema_pattern_for_patch=" + System.getProperty("schema_pattern_for_patch"));
			getInfo(conn, databaseType, ht_schema_tables, schemapattern, TYPES, INCLUDEPATTERN, EXCLUDEPATTERN);

		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					LOG.log(Level.INFO, "Exception", e);
				}
			}
		}
	}

	/**
	 * Crawls one schema on an open connection, which it leaves open. It first checks that the
	 * schema exists on Oracle and Postgres, then lists tables, fills each included table's columns
	 * and primary keys, and collects foreign keys and indexes into two side maps that are attached
	 * to their tables after the table loop. For Oracle, foreign keys and indexes come from
	 * schema-wide queries run after the loop instead.
	 */
	public static void getInfo(Connection conn, int databaseType, LinkedHashMap ht_schema_tables,
			String schemapattern, String TYPES[], String INCLUDEPATTERN, String EXCLUDEPATTERN)
							throws Exception {
		long t1 = System.currentTimeMillis();

		if (databaseType == 1) {

			// Oracle: verify that the schema exists (case sensitive)
			boolean found = false;
			ResultSet rs = null;

			try {
				try {
					// Scans dba_users for the pattern: an exact match sets found, while a match
					// differing only in case prints an error and stops the scan with found still
					// false. A failing query is only logged, and a missing schema only prints a
					// message, so the crawl continues in every case.
					rs = DatabaseUtil.getResultSet(conn, "SELECT USERNAME from dba_users");
					while (rs.next()) {
						String username = rs.getString("USERNAME");
						if (username.equals(schemapattern)) {
							found = true;
							break;
						} else if (username.equalsIgnoreCase(schemapattern)) {
							systemOut("ERROR: schemapattern is case sensitive. "
									+ "  (" + username + " Vs. " + schemapattern + " )"
									+ "   Please provide proper value");
							found = false;
							break;
						}
					}
				} catch (Exception e) {
					LOG.log(Level.INFO, "Exception", e);
				}

				if (!found) {
					systemOut("Schema Pattern '" + schemapattern + "' not found in the database."
							+ "  Please check the required parameters.");
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
		} else if (databaseType == 5 && !"%".equals(schemapattern)) {

			// Postgres: verify that the schema exists
			boolean found = false;
			PreparedStatement ps = null;
			ResultSet rs = null;

			try {
				try {
					// Skipped for the "%" pattern, which names no single schema; otherwise any
					// pg_namespace row with that exact nspname counts as found, and as with Oracle
					// a miss only prints a message.
					ps = conn.prepareStatement("select * from pg_catalog.pg_namespace where nspname = ?");
					ps.setString(1, schemapattern);
					rs = ps.executeQuery();
					if (rs.next()) {
						found = true;
					}
				} catch (Exception e) {
					LOG.log(Level.INFO, "Exception", e);
				}

				if (!found) {
					systemOut("Schema Pattern '" + schemapattern + "' not found in the database."
							+ "  Please check the required parameters.");
				}
			} finally {
				if (ps != null) {
					try {
						ps.close();
					} catch (Exception e) {
						LOG.log(Level.INFO, "Exception", e);
					}
				}
				if (rs != null) {
					rs.close();
				}
			}
		}

		// foreign key definitions of all tables, keyed by "table.fk_name"
		HashMap ht_all_fk = new HashMap(1000);

		// index definitions of all tables, keyed by "table.index_name"
		HashMap ht_all_idx = new HashMap(1000);

		// Both patterns are compiled before any metadata is read, so a malformed regex throws
		// PatternSyntaxException without touching the tables.
		Pattern includePattern = Pattern.compile(INCLUDEPATTERN);
		Pattern excludePattern = Pattern.compile(EXCLUDEPATTERN);

		boolean isOracle = false;
		if (databaseType == 1) {
			isOracle = true;
		}

		ResultSet rset = null;
	
		int count = 0;
		
		try {
			// Fills the static dataTypeMap first, so the per-column debug lines in getColumnInfo
			// can print the matching type entry.
			retrieveColumnDataTypes(conn);
			DatabaseMetaData mdata = conn.getMetaData();
			// The connection's catalog is passed to every later metadata call, so all lookups stay
			// in the same catalog as this table listing.
			String catalog = conn.getCatalog();
			debugWrite("mdata class name=" + mdata.getClass());
			debugWrite("databaseType=" + databaseType);
			debugWrite("catalog=" + catalog + " schemapattern=" + schemapattern);
	
			long t2 = System.currentTimeMillis();
		
			// "%" as the table-name pattern lists every table and view under the schema pattern;
			// filtering happens row by row below.
			rset = mdata.getTables(catalog, schemapattern, "%", TYPES);
	
			long t3 = System.currentTimeMillis();
				
			debugWrite(" ............. Total time taken for getTables() = " + (t3 - t2) + " ms");
			
			while (rset.next()) {
	
				String table_name = rset.getString("TABLE_NAME");
				String schema = rset.getString("TABLE_SCHEM");
				String table_type = rset.getString("TABLE_TYPE");
	
				// below statement will try to match for the allowed
				// choice ( include/exclude pattern).
				boolean flag = checkIncludePattern(table_name, includePattern, excludePattern);
				debugWrite("table_name=" + table_name + " - " + table_type + " : " 
						+ flag + " schema=" + schema);
	
				// skip (exclude) views for DB2 and Postgres
				if (databaseType == 4) {
					
					// Views are dropped for DB2 (type 4) and Postgres (type 5) whatever the
					// include and exclude patterns say; for other types a view is kept when its
					// name passes the patterns.
					if ("VIEW".equalsIgnoreCase(table_type)) {
						flag = false;
					}
				} else if (databaseType == 5) {
					
					if ("VIEW".equalsIgnoreCase(table_type)) {
						flag = false;
					}
				}
				
				if (flag) {
	
					// add to table list 
					XTable xt = new XTable();
					// The XTable must be in the map before getColumnInfo runs, because that method
					// looks the table up by name and throws when it is missing. A second row with
					// the same table name, e.g. from two schemas under "%", replaces the earlier
					// XTable object.
					xt.name = table_name;
					ht_schema_tables.put(xt.name , xt);
					long tm1 = System.currentTimeMillis();
					long tm_parse_fk = -1L;
					
					long tm_parse_idx = -1L;
					long tm_parse_idx_complete = -1L;
					
					getColumnInfo(ht_schema_tables, conn, databaseType, catalog,
						schema, table_name);
					// Non-Oracle databases fetch foreign keys and indexes table by table; for
					// Oracle these calls are skipped and the timestamps stay at -1.
					if (!isOracle) {
						tm_parse_fk = System.currentTimeMillis();
						
						// augments the Table object with Foreign Key
						// information
						getForeignKey(ht_all_fk, conn, databaseType, catalog, schema,
								table_name);
						tm_parse_idx = System.currentTimeMillis();
						
						// augment with table level index information
						getIndexes(ht_all_idx, conn, databaseType, catalog, schema, table_name);
						tm_parse_idx_complete = System.currentTimeMillis();
					}
					long tm2 = System.currentTimeMillis();
					debugWrite("Table parsing took for table " + table_name + " is " + (tm2 - tm1) + " ms");
					
					// tm_parse_fk stays -1 on Oracle, so the FK and index timing line is written
					// only for other databases.
					if (tm_parse_fk > 0L) {
						debugWrite("               FK parsing: " + (tm_parse_idx - tm_parse_fk) + " ms"
								+ " and Inxex parsing: " + (tm_parse_idx_complete - tm_parse_idx) + " ms");
					}
				} // *** if yes for include
				// Counts every row returned by getTables, including tables the patterns or view
				// rules left out.
				count++;
			}

			long t4 = System.currentTimeMillis();
			debugWrite("Total tables processed = " + count + " in " + (t4 - t2) + " ms.");
	
			long t5 = System.currentTimeMillis();
	
			// Oracle's foreign keys are read in one query for the whole schema into ht_all_fk, and
			// its indexes are built from DBMS_METADATA XML and put straight into each XTable
			// without passing through ht_all_idx.
			if (isOracle) {
	
				// Add more information to Foreign key based on list
				long tt1 = System.currentTimeMillis();
				getAllFk(ht_all_fk, conn, databaseType, schemapattern);
				long tt2 = System.currentTimeMillis();
				debugWrite(" .... Total time taken for getAllFk  = " + (tt2 - tt1) + " ms.");
	
				// add index definition

				tt1 = System.currentTimeMillis();
				if (databaseType == 1) {
					addOracleIndexes(conn, ht_schema_tables, schemapattern);
				} else {
					getAllIndex(ht_all_idx, conn, databaseType, schemapattern);
				}
				tt2 = System.currentTimeMillis();
				debugWrite(" .... Total time taken for index defn  = " + (tt2 - tt1) + " ms.");
			}
	
			// Both MySQL passes are called for every database but return at once unless the type
			// is 0; they need the crawled tables and columns in place, so they come after the
			// table loop.
			getMySQLEngineDefn(ht_schema_tables, conn, databaseType, schemapattern);
			getMySQLAutoIncrementDefn(ht_schema_tables, conn, databaseType, schemapattern);

			long t6 = System.currentTimeMillis();
			debugWrite("Total time taken for index/fk processed = " + (t6 - t5) + " ms.");
	
	
		} finally {
	
			if (rset != null) {
				try {
					rset.close();
				} catch (Exception e) {
					LOG.log(Level.INFO, "Exception", e);
				}
			}
		}
		long t7 = System.currentTimeMillis();
	
		// Attaches each collected index to its table: the part of the key before the first dot is
		// the table name, e.g. "orders.idx_date" goes to table "orders". Entries whose table is
		// not in ht_schema_tables are warned about and skipped.
		for (Iterator<String> it = ht_all_idx.keySet().iterator(); it.hasNext();) {
			String index_name = (String) it.next();
			XIndex v = (XIndex) ht_all_idx.get(index_name);
	
			int pos = index_name.indexOf('.');
			String tablename = index_name.substring(0, pos);
	
			XTable xtable = (XTable) ht_schema_tables.get(tablename);
			if (xtable == null) {
				systemOut("Warning: Table '" + tablename
						+ "' not found while processing XIndex");
				continue;
			}
			// The table's index map is keyed by SchemaXmlParser.getXIndexKey, so two indexes
			// producing the same key leave only the later one.
			String key = SchemaXmlParser.getXIndexKey(v);
			xtable.ht_idx.put(key, v);
		}
		long t8 = System.currentTimeMillis();
		debugWrite("");
		debugWrite("");
		debugWrite("Total time taken for IDX: " + (t8 - t7) + " ms.");
	
		long t9 = System.currentTimeMillis();
		// Foreign keys are keyed by the referencing table, so an exported key found while crawling
		// the referenced table still lands on the table holding the foreign key columns; a key
		// seen through both imported and exported rows was already merged under one map key.
		for (Iterator it = ht_all_fk.keySet().iterator(); it.hasNext();) {
			String index_name = (String) it.next();
			XFkTable v = (XFkTable) ht_all_fk.get(index_name);
	
			int pos = index_name.indexOf('.');
			String tablename = index_name.substring(0, pos);
			XTable xtable = (XTable) ht_schema_tables.get(tablename);
	
			if (xtable == null) {
				systemOut("Warning: Table '" + tablename
						+ "' not found while processing XFkTable");
				continue;
			}
	
			String key = SchemaXmlParser.getXFkTableKey(v);
			xtable.ht_fk.put(key, v);
		}
		long t10 = System.currentTimeMillis();
	
		debugWrite("");
		debugWrite("");
		debugWrite("Total time taken for FK: " + (t10 - t9) + " ms.");
		
		long t_end = System.currentTimeMillis();
		// Elapsed time in minutes as a fraction, e.g. 90000 ms gives 1.5.
		double minutes = (t_end - t1)/(1000.0 * 60);
		
		systemOut("DB Schema crawl: Time took= " + (t_end-t1) + " ms."
				+ " (" + minutes + " minutes)");
	}

	/**
	 * Reads the columns and primary key of one table into its XTable, which must already be in
	 * ht_schema_tables. Each column becomes an XColumn holding a datatype string built from the
	 * type name and width, a cleaned default value, nullability, ordinal position and an
	 * auto-increment flag. Any failure is logged with the table name and rethrown, so one bad
	 * table stops the whole crawl.
	 */
	public static void getColumnInfo(LinkedHashMap		ht_schema_tables,
									 Connection 		conn, 
						   			 int				databaseType,  
								     String			catalog,
								     String 			schemapattern,  
								     String 			tablename)
									throws Exception {

		ResultSet rset = null;
		DatabaseMetaData mdata = null;
		long tm_get_col_info_completed = 0;
		
		XTable xtable = (XTable) ht_schema_tables.get(tablename);
		if (xtable == null) {
			throw new Exception("Could not able to get the xtable for the tablename='" 
					+ tablename + "' ");
		}
		
		try {
			mdata = conn.getMetaData();
			// A null column-name pattern returns every column of the table.
			rset = mdata.getColumns(catalog, schemapattern, tablename, null);

			while (rset.next()) {
				String columnDefValue = rset.getString("COLUMN_DEF");
				String column_name = rset.getString("COLUMN_NAME");
				String trim_column_name = column_name.trim();
				int ordinalPosition = rset.getInt("ORDINAL_POSITION");
				int dataType = rset.getInt("DATA_TYPE");
				String typeName = rset.getString("TYPE_NAME");
			
				int columnSize = rset.getInt("COLUMN_SIZE");
				int decimalDigits = rset.getInt("DECIMAL_DIGITS");
				int nullableInt = rset.getInt("NULLABLE");
				// Only NULLABLE 1, which is DatabaseMetaData.columnNullable, counts as nullable; 0
				// and the unknown value 2 both end up as notnull = true.
				boolean isNullable = (nullableInt == 1);
				String remarks = rset.getString("REMARKS");

				XColumn xc = new XColumn();
				xc.name = trim_column_name;
				String typeName_orig = typeName;
				
				String columnWidth = getColumnWidth(dataType, typeName, columnSize, decimalDigits);
				// Spaces are stripped from the width, so "(10, 4)" from getColumnWidth becomes
				// "(10,4)".
				String columnWidth_orig = columnWidth.replaceAll(" ", ""); // e.g. (4000) OR (10,4)

				debugWrite("columnName=" + trim_column_name);
				debugWrite("    - SQLT=" + sqlTypeNames.get(Integer.valueOf(dataType)));
				debugWrite("    - typeName=" + typeName);
				debugWrite("    - width =" + columnWidth_orig + "   [size=" + columnSize
						+ ", decimalDigits=" + decimalDigits + "]");
				debugWrite("    - stype=" + dataTypeMap.get(typeName));
				debugWrite("    - remarks=" + remarks);
				debugWrite("    - isNullable=" + isNullable + " [ val: " + nullableInt 
						+ "]");
				debugWrite("    - defaultvalue=" + columnDefValue);
				
				// Builds the stored datatype, e.g. VARCHAR of size 50 gives "VARCHAR(50)". Plain
				// "int" and "int unsigned" drop the width and set the unsigned flag instead;
				// "double unsigned" with size 255 and 6 digits gives "double(255,6)".
				if (typeName_orig.equalsIgnoreCase("varchar")) {
					xc.datatype = typeName_orig + columnWidth_orig;
				} else if (typeName_orig.equalsIgnoreCase("int")){
					xc.datatype = "int";
					xc.unsigned = false;
				} else if (typeName_orig.equalsIgnoreCase("int unsigned")) {
					xc.datatype = "int";
					xc.unsigned = true;
				} else if (typeName_orig.equalsIgnoreCase("double unsigned")) {
					// double(255,6)
					xc.datatype = "double" + columnWidth_orig;
					xc.unsigned = true;
				} else if (typeName_orig.equalsIgnoreCase("enum")) {
					// enum ('A','B')
					xc.datatype = getEnumDefinition(conn, databaseType, catalog, tablename, trim_column_name);
				} else {
					// Any other type keeps its driver type name with the width appended, e.g.
					// NUMERIC 12 with 2 digits gives "NUMERIC(12,2)", while TIMESTAMP gets no
					// width at all.
					xc.datatype = typeName_orig + columnWidth_orig;
				}
								
				// Only columns with a default get default_value and a constraint name; for the
				// rest both fields stay as XColumn leaves them.
				if (columnDefValue != null) {
					String final_val = columnDefValue.trim();
					
					// One pair of enclosing parentheses is removed, e.g. "(0)" becomes "0".
					if (final_val.startsWith("(") && final_val.endsWith(")")) {
						final_val = final_val.substring(1, final_val.length()-1);
					}
					
					// changes for postgres
					
					if (final_val.indexOf("nextval(") >= 0) {
						// A sequence default keeps only the text before nextval(, so
						// "nextval('seq'::regclass)" becomes an empty string.
						final_val = final_val.substring(0, final_val.indexOf("nextval("));
					} else if ((final_val.indexOf("::") > 0)) {
						// A cast is cut at the first "::" and one pair of enclosing quotes is then
						// dropped, e.g. "'abc'::character varying" becomes "abc".
						final_val = final_val.substring(0, final_val.indexOf("::"));
						if (final_val.startsWith("'") && final_val.endsWith("'")) {
							final_val = final_val.substring(1, final_val.length()-1);
						}
						
						// -1  -> ('-1')
						// 'TP' -> ('TP')::bpchar
						// r1 -> ('r1')
					} 
					xc.default_value = final_val;
					
					long tz1 = System.currentTimeMillis();
					// Only SQL Server (type 2) yields a name; for other types this is null. It
					// runs one query per defaulted column, which the debug timing below records.
					xc.default_value_constraint_name = getDefaultValueConstraintName(conn, databaseType, tablename, trim_column_name);
					long tz2 = System.currentTimeMillis();
					debugWrite("           default value getting took: "
							+ (tz2 - tz1) + " ms.");
				}
						
				xc.sno = ordinalPosition;
				xc.notnull = !isNullable;
					
				// A remarks text containing auto_increment marks the column; MySQL columns are
				// also marked later by getMySQLAutoIncrementDefn.
				if ((remarks != null)
						&& (remarks.indexOf("auto_increment") >= 0)) {
					xc.autoincrement = true;
				} 
				
				// For SQL Server a type name like "int identity" arrives here as "int
				// identity(10)" and is stored as "int(10)" with autoincrement set; " identity"
				// must follow at least one character to count.
				if ((databaseType == 2)
						&& (xc.datatype.indexOf(" identity") > 0)) {
					xc.autoincrement = true;
					// e.g.  int identity(1,1)
					xc.datatype = xc.datatype.replaceAll(" identity", "");
				}
			
				// Keyed by trimmed column name; a repeated name replaces the earlier XColumn.
				xtable.ht_column.put(xc.name, xc);
			} // end-while
	
			// Closing and nulling the first ResultSet before reuse releases it before the primary
			// key query and keeps the finally block from closing it twice.
			rset.close();
			rset = null;
			
			//fetch the primary keys
			tm_get_col_info_completed = System.currentTimeMillis();
			rset = mdata.getPrimaryKeys(catalog, schemapattern, tablename);
	
			long tm_get_col_completed = System.currentTimeMillis();
			while (rset.next()) {
				String pk_column_name = rset.getString("COLUMN_NAME");
				String pk_column_name_trim = pk_column_name.trim();
				String pkname = rset.getString("PK_NAME");
				debugWrite("  PK_NAME=" + pkname);
				XColumn xc = new XColumn();
				xc.name = pk_column_name_trim;
				// Primary key columns are stored as bare XColumn objects holding only the name,
				// separate from the full entries in ht_column.
				xtable.ht_pk.put(xc.name, xc);
			
				// over ride at each loop
				// (as one table will have single value)
				xtable.pk_name = pkname;
			} 

			long tm_get_pk_col_completed = System.currentTimeMillis();
		
			debugWrite("           primary key parsing took: " + 
					(tm_get_pk_col_completed - tm_get_col_info_completed) + " ms."
					+ " [Query took:" + (tm_get_col_completed - tm_get_col_info_completed) + " ms] ");
			
		} catch (Exception e) {
			LOG.log(Level.INFO, "Error while processing getColumnInfo() for tablename - " 
					+ tablename);
			throw e;
		} finally {	
			if (rset != null) {
				try {
					rset.close();
				} catch (Exception e) {
					LOG.log(Level.INFO, "Exception", e);
				}
			}
		}
	}
	
	/**
	 * For SQL Server only, looks up the name of a constraint on the given column through
	 * sysconstraints and syscolumns, with the table resolved by object_id. Every other database
	 * type, and any query failure, which is only logged, gives null.
	 */
	public static String getDefaultValueConstraintName(Connection conn, int databaseType,
			String tablename, String columnname) {
		String cons_name = null;
		
		if (databaseType == 2) {
			PreparedStatement st = null;
			ResultSet rs = null;
			
			try {
				String query = "select object_name(constid) as cons_name"
		         + " from sysconstraints sc "
		         + "\tjoin syscolumns sm on sc.id = sm.id "
		         + "\tand sc.colid = sm.colid"
		         + "\twhere sc.id = object_id(?)"
		         + "\tand sm.name = ?"
		         + "\tand sc.status | 5 = sc.status";

				st = conn.prepareStatement(query);
				st.setString(1, tablename);
				st.setString(2, columnname);
				rs = st.executeQuery();
				
				// If several rows match, the last one read wins.
				while (rs.next()) {
					cons_name = rs.getString("cons_name");
				}
			} catch (Exception e) {
				LOG.log(Level.INFO, "Exception", e);
			} finally {
				if (st != null) {
					try {
						st.close();
					} catch (Exception e) {
						LOG.log(Level.INFO, "Exception", e);
					}
				}
				if (rs != null) {
					try {
						rs.close();
					} catch (Exception e) {
						LOG.log(Level.INFO, "Exception", e);
					}

				}
			}
		}
		
		return (cons_name);
	}

	/**
	 * Collects both directions of one table's foreign keys into ht_all_fk: those it declares and
	 * those other tables declare against it. Both go through addForeignKeyRow, so a key seen from
	 * both sides merges into a single entry.
	 */
	public static void getForeignKey(HashMap				ht_all_fk,
									 Connection 			conn, 
									 int					databaseType, 
									 String 				catalog,
									 String 				schemapattern, 
									 String 				tablename) 
										throws Exception {
	
		// local table's Foreign key information
		addForeignKeys(ht_all_fk, conn, databaseType, catalog, schemapattern, tablename, true);
		// remote table's foreign key column
		addForeignKeys(ht_all_fk, conn, databaseType, catalog, schemapattern, tablename, false);
	}
	
	private static void addForeignKeys
							(HashMap 				ht_all_fk,
							 Connection 			conn,
							 int 					databaseType,
							 String 				catalog,
							 String 				schemapattern,
							 String 				tablename, 
							 boolean 				importedKeys) 
										throws Exception {
		
		DatabaseMetaData mdata = conn.getMetaData();
		ResultSet rset = null;
		
		// getImportedKeys returns keys this table declares; getExportedKeys returns keys in other
		// tables that reference it. For MySQL (type 0) the exported pass is skipped entirely.
		if (importedKeys) {
			rset = mdata.getImportedKeys(catalog, schemapattern, tablename);
		} else if (databaseType == 0) {
			return;
		} else {
			rset = mdata.getExportedKeys(catalog, schemapattern, tablename);
		}
		
		try {
			while (rset.next()) {
				addForeignKeyRow(databaseType, ht_all_fk, rset);
			}
	
		} finally {
			if (rset != null) {
				try {
					rset.close();
				} catch (Exception e) {
					LOG.log(Level.INFO, "Exception", e);
				}	
			}
		}
	
	}

	/**
	 * Runs two index passes for the table, first with unique true and then false, both with
	 * approximate false; rows from both passes merge by table and index name in ht_all_idx.
	 */
	public static void getIndexes(HashMap 	ht_all_idx, 
								  Connection 	conn,	
								  int 			databaseType,
								  String 		catalog, 
								  String 		schemapattern,
								  String 		tablename) 
											throws Exception {
	
		boolean approximate = false;
		addIndexes(ht_all_idx, conn, databaseType, catalog, schemapattern, tablename, true, approximate);
		addIndexes(ht_all_idx, conn, databaseType, catalog, schemapattern, tablename, false, approximate);
	}

	private static void addIndexes(HashMap 				ht_all_idx, 
								   Connection 			conn,
								   int 			databaseType,
								   String 		catalog,
								   String 		schemapattern,
								   String 		tablename,
								   boolean 		unique, 
								   boolean 		approximate)
												throws Exception {

		LOG.log(Level.FINE, "getIndexInfo for databaseType: " + databaseType);
		
		ResultSet rset = null;
		try {
			DatabaseMetaData mdata = conn.getMetaData();
			// With unique true getIndexInfo returns only unique indexes and with false it returns
			// all, so unique indexes are read twice and merged through the map key below.
			rset = mdata.getIndexInfo(catalog, schemapattern, tablename, unique, approximate);
			
			while (rset.next()) {
			
				String the_table_name = rset.getString("TABLE_NAME");
				String index_name = rset.getString("INDEX_NAME");
				
				// A nameless index is filed as "UNKNOWN", so all nameless rows of a table merge
				// into one entry. Names starting with SYS_, equal to PRIMARY or ending in _pkey
				// are then skipped, which keeps primary key indexes out of the index list.
				if (index_name == null || index_name.length() == 0) {
					index_name = "UNKNOWN";
				}
				
				// exclude Oracle internal indexes
				if ((index_name.startsWith("SYS_"))) {
					continue;
				} else if ((index_name.equals("PRIMARY"))) {
					continue;
				} else if (index_name.endsWith("_pkey")) {
					// postgres: PRIMARY KEY, btree (post_cat)
					continue;
				}
				
				
				// Rows without a column name, such as table statistics rows, carry no indexed
				// column and are skipped.
				String column_name = rset.getString("COLUMN_NAME");
				
				if (column_name == null || column_name.trim().length() == 0) {
					// skip
					continue;
				}
				
				column_name = column_name.trim();
				
				// NON_UNIQUE is inverted, and the unique flag is fixed by whichever row first
				// creates the index entry.
				boolean nonunique = rset.getBoolean("NON_UNIQUE");
				boolean idx_is_unique = !nonunique;

				// get existing object otherwise create a new one
				XIndex xi = (XIndex) ht_all_idx.get(the_table_name + "." + index_name);
	
				// Creates the entry on the first row of an index; later rows of the same table and
				// index name only add columns.
				if (xi == null) {
					xi = new XIndex();
					xi.name = index_name;
					xi.unique = idx_is_unique;
					ht_all_idx.put(the_table_name + "." + index_name, xi);
				}

				// Columns are keyed by their own name, so a column repeated across the two passes
				// is stored once.
				xi.idx_column_list.put(column_name, column_name);
				debugWrite("IndexName: " + index_name + " column=" + column_name);
			}
	
		} finally {

			if (rset != null) {
				try {
					rset.close();
				} catch (Exception e) {
					LOG.log(Level.INFO, "Exception", e);
				}
			}
		}
	}

	/**
	 * 
	 * Convert a row of a ResultSet into XFkTable
	 * 
	 * @param databaseType
	 * @param ht_all_fk
	 * @param rset
	 * @throws Exception
	 */
	private static void addForeignKeyRow(int 			databaseType, 
										 HashMap 		ht_all_fk,
										 ResultSet	 	rset)
												throws Exception {

		// Turns one foreign key row, from getImportedKeys, getExportedKeys or the Oracle query in
		// getAllFk, into ht_all_fk. Rows are grouped by referencing table and constraint name; a
		// nameless key becomes "UNKNOWN".
		String foreignKeyName = rset.getString("FK_NAME");
		
		if (foreignKeyName == null || foreignKeyName.length() == 0) {
			foreignKeyName = "UNKNOWN";
		}
		
		String pktablename = rset.getString("PKTABLE_NAME");
		String pkcolumn_name = rset.getString("PKCOLUMN_NAME").trim();
		
		String fktablename = rset.getString("FKTABLE_NAME");
		String fk_columnname = rset.getString("FKCOLUMN_NAME").trim();

		// Rule codes are read as ints, so a SQL NULL, as the Oracle query returns for update_rule,
		// arrives as 0.
		int update_action = rset.getInt("UPDATE_RULE");
		
		int delete_action = rset.getInt("DELETE_RULE");
		
		debugWrite("foreignKeyName=" + foreignKeyName);
		debugWrite("  - fkTableName=" + fktablename);
		debugWrite("  - pkTableName=" + pktablename);

		// The key is referencing table plus constraint name, e.g. "order_line.fk_order"; only the
		// first row of a key creates the XFkTable and fixes its constraint string.
		XFkTable xft = (XFkTable) ht_all_fk.get(fktablename + "." + foreignKeyName);
		if (xft == null) {
			xft = new XFkTable();
			// fk_tablename receives the referenced, primary key side table.
			xft.fk_tablename = pktablename;
			xft.fk_name = foreignKeyName;
			
			xft.fk_constraint = getFkConstraintString(databaseType, update_action, delete_action);
			ht_all_fk.put(fktablename + "." + foreignKeyName, xft);
		}

		// Each row adds one local-to-referenced column pair, keyed by the local column; the same
		// pair seen again through the other direction replaces the equal one.
		XFkColumn xfc = new XFkColumn();
		xfc.local_column_name = fk_columnname;
		xfc.ref_column_name = pkcolumn_name;
		xft.fk_column_list.put(xfc.local_column_name, xfc);
	}

	public static void getAllFk(HashMap 			ht_all_fk,
								Connection 			conn, 
								int 				databaseType, 
								String 				schemapattern) 
										throws Exception {

	
		// Oracle only; any other type throws. The query maps delete_rule CASCADE to 0, SET NULL to
		// 2 and any other rule to 1, the codes getFkConstraintString reads, returns update_rule as
		// NULL, and pairs each referencing column with the referenced column at the same position.
		if (databaseType == 1) {

			// joins the primary or unique key (source) and foreign key (target) constraints
			// to get all the foreign keys defined in the schema
			String OraSql = " SELECT NULL AS pktable_cat,"
			                 + "    p.owner as pktable_schem,"
			                 + "    p.table_name as pktable_name,"
			                 + "    pc.column_name as pkcolumn_name,"
			                 + "    NULL as fktable_cat,"
			                 + "    f.owner as fktable_schem,"
			                 + "    f.table_name as fktable_name,"
			                 + "    fc.column_name as fkcolumn_name,"
			                 + "    fc.position as key_seq,"
			                 + "    NULL as update_rule,"
			                 + "    decode (f.delete_rule, 'CASCADE', 0, 'SET NULL', 2, 1) as delete_rule,"
			                 + "    f.constraint_name as fk_name,"
			                 + "    p.constraint_name as pk_name,"
			                 + "    pc.table_name as pc_table_name,"
			                 + "    decode(f.deferrable," + "      'DEFERRABLE',5" + "      ,'NOT DEFERRABLE',7" + "      ,'DEFERRED',6" + "      ) deferrability"
			                 + " FROM  all_cons_columns pc,"
			                 + "    all_constraints p,"
			                 + "    all_cons_columns fc," + "    all_constraints f"
			                 + " WHERE  1 = 1 "
			                 + " AND p.owner = ?"
			                 + " AND f.owner = ?"
			                 + " AND f.constraint_type = 'R'"
			                 + " AND p.owner = f.r_owner "
			                 + " AND p.constraint_name = f.r_constraint_name"
			                 + " AND p.constraint_type IN ('P', 'U')"
			                 + " AND pc.owner = p.owner"
			                 + " AND pc.constraint_name = p.constraint_name"
			                 + " AND pc.table_name = p.table_name"
			                 + " AND fc.owner = f.owner"
			                 + " AND fc.constraint_name = f.constraint_name"
			                 + " AND fc.table_name = f.table_name"
			                 + " AND fc.position = pc.position" + " ORDER BY pktable_schem," + " pktable_name," + " key_seq";
			ResultSet rs = null;
			PreparedStatement st = null;
			
			try {
				st = conn.prepareStatement(OraSql);
				// Both owners are bound to the same schema, so only foreign keys whose referencing
				// and referenced tables both lie in it are returned. The lower-case aliases still
				// match the upper-case labels addForeignKeyRow asks for, because JDBC matches
				// column labels case-insensitively.
				st.setString(1, schemapattern);
				st.setString(2, schemapattern);
				rs = st.executeQuery();
				while (rs.next()) {
					addForeignKeyRow(databaseType, ht_all_fk, rs);
				}
			} finally {	
				if (st != null) {
					try {
						st.close();
					} catch (Exception e) {
						LOG.log(Level.INFO, "Exception", e);
					}
				}
				
				if (rs != null) {
					try {
						rs.close();
					} catch (Exception e) {
						LOG.log(Level.INFO, "Exception", e);
					}
				}
			}
		} else {
			throw new Exception("Unsupported database type. Need to implement....");
		}
	}

	public static void getAllIndex(HashMap 			ht_all_idx, 
								   Connection 		conn, 
								   int 				databaseType, 
								   String 			schemapattern)
											throws Exception {
	
		if (databaseType == 1) {
			throw new Exception("Oracle not supported for this method....");
		} else {
			throw new Exception("Unsupported database type. Need to implement....");
		}
	}

	/**
	 * 
	 * Return true when tablename match the include, false otherwise
	 * 
	 * @param tablename
	 * @param includePattern
	 * @param excludePattern
	 * @return
	 */
	public static boolean checkIncludePattern
							(String 	tablename, 
							 Pattern 	includePattern,
							 Pattern 	excludePattern) {

		// With the defaults, "orders" matches ".*" and no exclude alternative, so it is chosen;
		// "SYS_AUDIT" matches SYS_.* and is not. An empty name returns false before either pattern
		// is tried and writes nothing to the debug output.
		boolean chosen = false;
		if (tablename.length() == 0) {
			return false;
		}
		
		if (!includePattern.matcher(tablename).matches()) {
			debugWrite("Excluding " + tablename + " since it does not match the include pattern");
		} else if (excludePattern.matcher(tablename).matches()) {
			debugWrite("Excluding " + tablename + " since it matches the exclude pattern");
		} else {
			debugWrite("Including " + tablename);
			chosen = true;
		}
		return chosen;
	}

	public static void getMySQLEngineDefn(LinkedHashMap ht_schema_tables,
								   Connection conn,
								   int databaseType,
								   String schemapattern) throws Exception {
		
		// MySQL only: copies each table's ENGINE from information_schema.TABLES onto the matching
		// crawled XTable. Rows whose TABLE_COMMENT is 'VIEW' are left out by the query; rows for
		// tables that were not crawled, or with a null engine, are logged and otherwise ignored.
		if (databaseType == 0) {
			PreparedStatement st = null;
			ResultSet rs = null;
				
			try {
				String query = "SELECT TABLE_NAME, ENGINE from information_schema.TABLES "
	 					+ " where TABLE_SCHEMA=? and TABLE_COMMENT != 'VIEW'";
			
				st = conn.prepareStatement(query);
				st.setString(1, schemapattern);
				rs = st.executeQuery();
	
				while (rs.next()) {
					String table_name = rs.getString("TABLE_NAME");
					String engine = rs.getString("ENGINE");
	
					XTable t = (XTable) ht_schema_tables.get(table_name);
					if (t == null) {
						LOG.log(Level.INFO, "WARNING: unexpected value - xtable is null for table: " + table_name);
					} else if (engine == null) {
						LOG.log(Level.INFO, "WARNING: unexpected value engine is null for table: " + table_name);
					}
	
					if (engine != null && t != null) {
						t.enginetype = engine;
					}
				}
	
			} finally {
				if (st != null) {
					try {
						st.close();
					} catch (Exception e) {
						LOG.log(Level.INFO, "Exception", e);
					}
				}
				if (rs != null) {
					try {
						rs.close();
					} catch (Exception e) {
						LOG.log(Level.INFO, "Exception", e);
					}
				}
			}
		}
	}
	
	/**
	 * get the auto increment columns
	 * 
	 * @param ht_schema_tables
	 * @param conn
	 * @param databaseType
	 * @param schemapattern
	 * @throws Exception
	 */
	public static void getMySQLAutoIncrementDefn(LinkedHashMap ht_schema_tables,
								   Connection conn,
								   int databaseType,
								   String schemapattern) throws Exception {
		
		// MySQL only: sets autoincrement on crawled columns whose EXTRA mentions auto_increment. A
		// table or column missing from the crawl map prints a warning and that row is skipped.
		if (databaseType == 0) {
			
			PreparedStatement st = null;
			ResultSet rs = null;
				
			try {
				String query = "SELECT TABLE_NAME,COLUMN_NAME,EXTRA from information_schema.COLUMNS "
	 					+ " where TABLE_SCHEMA=? and EXTRA like '%auto_increment%'";
			
				st = conn.prepareStatement(query);
				st.setString(1, schemapattern);
				rs = st.executeQuery();
	
				while (rs.next()) {
					String table_name = rs.getString("TABLE_NAME");
					String colName = rs.getString("COLUMN_NAME");
					String extra = rs.getString("EXTRA");
					
					XTable t = (XTable) ht_schema_tables.get(table_name);
					if (t == null) {
						systemOut("WARNING: Could not able to get the table defn. "
								+ " for the column " + colName + " in table " 
								+ table_name + " "
								+ " from xtable during auto_increment ");
						continue;
					}
					
					// The lookup uses COLUMN_NAME as returned, while ht_column keys were trimmed
					// in getColumnInfo.
					XColumn cx = (XColumn) t.ht_column.get(colName);
					if (cx == null) {
						systemOut("WARNING: Could not able to get the column defn. "
								+ " for the column " + colName + " in table " 
								+ table_name + " "
								+ " from xtable during auto_increment ");
						continue;
					}
					
	
					if ((extra != null) && (extra.indexOf("auto_increment") >= 0)) {
						cx.autoincrement = true;
					} 
				} // while
	
			} finally {
				if (st != null) {
					try {
						st.close();
					} catch (Exception e) {
						LOG.log(Level.INFO, "Exception", e);
					}
				}
				if (rs != null) {
					try {
						rs.close();
					} catch (Exception e) {
						LOG.log(Level.INFO, "Exception", e);
					}
				}
			}
		}
	}
	
	/**
	 * 
	 * get the width portion of the string
	 * e.g. varchar(30)    -> (30)
	 *      int			   -> 
	 * 
	 * @param sqlType
	 * @param typeName
	 * @param columnSize
	 * @param decimalDigits
	 * @return
	 */
	public static final String getColumnWidth
							(int 		sqlType,
							 String 	typeName,
							 int 		columnSize, 
							 int 		decimalDigits) {
	
		// Zero and the two int extremes mean no usable size and give an empty width. Otherwise
		// date and binary types get no width, integral types get their size, and every other type
		// gets its size plus, for the real types, a nonzero digit count: VARCHAR 30 gives "(30)",
		// DECIMAL 10 with 4 digits gives "(10, 4)", DATE 10 gives "".
		if (!((columnSize == 0) || (columnSize == Integer.MIN_VALUE) 
				|| (columnSize == Integer.MAX_VALUE))) {
			
			StringBuilder strBuilder = new StringBuilder();
			boolean showColumnWidth = true;
			
			if (!(isDateType(sqlType) || isBinaryType(sqlType) 
					|| isIntegralType(sqlType))) {
				showColumnWidth = true;
			} else {
				showColumnWidth = false;
			}
	
			// NVARCHAR2 always shows its width, even when its SQL type code would hide it.
			if ("NVARCHAR2".equalsIgnoreCase(typeName)) {
				showColumnWidth = true;
			}
			
			if (showColumnWidth) {
				strBuilder.append("(");
				strBuilder.append(columnSize);

				if (isRealType(sqlType) && (decimalDigits != 0)) {
					strBuilder.append(", ").append(decimalDigits);
				}
				strBuilder.append(")");
			}
			
			// Integral types, hidden by the first rule, still get "(size)" here plus the digit
			// count when it is nonzero, e.g. INTEGER of size 11 gives "(11)".
			if (!showColumnWidth && isIntegralType(sqlType)) {
				strBuilder.append("(");
				strBuilder.append(columnSize);
				if (decimalDigits != 0) {
					strBuilder.append(", ").append(decimalDigits);
				}
				strBuilder.append(")");
			}
	
			return strBuilder.toString();
			
		} else {
			return "";
		}
	}

	/**
	 * Writes a data-dictionary element named after dbname and one block per table from
	 * XTable.getAsXml, in the map's insertion order. The file is overwritten, and the writer is
	 * closed in finally with close errors only logged.
	 */
	public static void generateXml(String xmlFile, String dbname, LinkedHashMap ht_schema_tables) throws Exception {

		FileWriter fw = null;
		try {
			fw = new FileWriter(xmlFile);
			fw.write("<data-dictionary name=\"" + dbname + "\">");
			fw.write(lineSeparator);
			
			// reused buffer for each table
			StringBuilder strBuilder = new StringBuilder();
			
			// write the elements
			for (Iterator it = ht_schema_tables.keySet().iterator(); it.hasNext();) {

				String key = (String) it.next();
				XTable xt = (XTable) ht_schema_tables.get(key);
				// Reset so each table's XML starts from an empty buffer while one builder serves
				// every table.
				strBuilder.setLength(0);
				XTable.getAsXml(strBuilder, xt);
				fw.write(strBuilder.toString());
			}
				
			fw.write("</data-dictionary>");
			fw.write(lineSeparator);
			
		} finally {
			if (fw != null)
				try {
					fw.close();
				} catch (Exception ex) {
					LOG.log(Level.INFO, "Exception", ex);
				}
		}
	}

	private static String getEnumDefinition(Connection conn, int databaseType,
			String catalog, String tablename, String column_name)
			throws Exception {
		
		// MySQL only: returns "enum " plus COLUMN_TYPE from its fifth character on, e.g.
		// "enum('A','B')" becomes "enum ('A','B')". The catalog is bound as TABLE_SCHEMA and only
		// the first row is used; with no row, or for other databases, the result is plain "enum".
		if (databaseType == 0) {
			String query = "SELECT SUBSTRING(COLUMN_TYPE,5) enum_defn"
					+ " FROM information_schema.COLUMNS"
					+ " WHERE TABLE_SCHEMA=?"
					+ " AND TABLE_NAME=?"
					+ " AND COLUMN_NAME=?";
			
			PreparedStatement st = null;
			ResultSet rs = null;
			
			try {
				st = conn.prepareStatement(query);
				st.setString(1, catalog);
				st.setString(2, tablename);
				st.setString(3, column_name);
				rs = st.executeQuery();
				
				while (rs.next()) {
					String type_defn = rs.getString("enum_defn");
					String finaldefn = "enum " + type_defn;
					return (finaldefn);
				}
				
			} finally {
				
				if (rs != null) {
					try {
						rs.close();
					} catch (Exception ex) {
						LOG.log(Level.INFO, "Exception", ex);
					}
				}
				if (st != null) {
					try {
						st.close();
					} catch (Exception ex) {
						LOG.log(Level.INFO, "Exception", ex);
					}
				}
			}
		}
			
		// seems a normal enum
		return "enum";
	}
	
	/**
	 * Standalone run: builds a JDBC URL from the options, connects through DriverManager without
	 * ConnectionUtil, crawls into a new map and writes XML to -out or logs the map. A missing
	 * required option or an unhandled -dbserver value ends with exit code 1; success ends with 0.
	 */
	public static void main(String args[]) {
	
		SetupConfig.connection_standalone = true;
		
		String usage = "java DBSchemaCrawler -dbserver mysql -dbport 6033 -dbname dbname [-tnsname tnsname] "
				+ "[ -dbhost hostname ] [ -dbuser username ] [ -dbpass password ] [ -debug true ] -out outfile\n [-schemapattern schemapattern]    "
				+ "- for postgres";

		CommandLineArgs cmd = CommandLineArgs.parse(args);

		String dbname = cmd.getValue("dbname");
		String outfile = cmd.getValue("out");
		String db_server = cmd.getValue("dbserver");
		String dbport = cmd.getValue("dbport");
		String dbhostname = cmd.getValue("dbhost");
		String dbuser = cmd.getValue("dbuser");
		String dbpass = cmd.getValue("dbpass");
		String tnsname = cmd.getValue("tnsname");
		String schemapattern = cmd.getValue("schemapattern");

		Connection conn = null;
		try {
			// All five connection values must be given.
			if (dbhostname == null || dbname == null || dbport == null || dbuser == null || dbpass == null) {
				LOG.log(Level.INFO, cmd.toString());
				LOG.log(Level.INFO, usage);
				System.exit(1);
			}

			// Stays -1 until a handled server sets it to 0, 1, 4 or 5.
			int databaseType = - 1;
			if (db_server == null) {
				LOG.log(Level.INFO, usage);
				System.exit(1);
			} else if ("mysql".equals(db_server)) {
				Class.forName("com.mysql.jdbc.Driver");
				
				/*
				   jdbc:mysql://SERVER_NAME[:PORT]/dbname
				 */
				String baseurl = "jdbc:mysql://" + dbhostname + ":" + dbport + "/" + dbname ;
				conn = DriverManager.getConnection(baseurl, dbuser,
						dbpass);

				databaseType = 0;
			} else if ("oracle".equals(db_server)) {
				
				// Oracle's thin URL puts tnsname after host and port, so it is required for that
				// server.
				if (tnsname == null) {
					LOG.log(Level.INFO, "ERROR: tnsname should not be null for oracle database");
					LOG.log(Level.INFO, usage);
					System.exit(1);
				}
								
				Class.forName("oracle.jdbc.driver.OracleDriver");

				String baseurl = "jdbc:oracle:thin:@" + dbhostname + ":" 
							+ dbport + ":" + tnsname;
				conn = DriverManager.getConnection(baseurl, dbuser,
						dbpass);

				databaseType = 1;
			} else if ("postgres".equals(db_server)) {

				// The Postgres URL always sets currentSchema to this fixed value, independent of
				// -schemapattern.
				String currentSchema = "raymedi_hq";

				Class.forName("org.postgresql.Driver");

				// jdbc:postgresql://server:5432/dbname?currentSchema=schemaname
				String baseurl = "jdbc:postgresql://" + dbhostname + ":" 
					+ dbport + "/" + dbname + "?currentSchema=" + currentSchema;

				LOG.log(Level.INFO, "url=" + baseurl);

				conn = DriverManager.getConnection(baseurl, dbuser, dbpass);
				databaseType = 5;

			} else if (("db2".equals(db_server))) {
				Class.forName("com.ibm.db2.jcc.DB2Driver");

				String baseurl = "jdbc:db2://" + dbhostname + ":" + dbport + "/" + dbname;
				
				conn = DriverManager
						.getConnection(baseurl, dbuser, dbpass);
				databaseType = 4;
				
			} else {
				LOG.log(Level.INFO, cmd.toString());
				LOG.log(Level.INFO, "Other than dbserver - mysql/db2 is not supported as of now");
				System.exit(1);
			}

			// The debug file is opened in the working directory and overwritten; debugWrite fills
			// it whatever debugEnabled is.
			startDebugOut("schemacrawler_debug.txt");

			String INCLUDEPATTERN = DEFAULT_INCLUDEPATTERN;
			String EXCLUDEPATTERN = DEFAULT_EXCLUDEPATTERN;
			String TYPES[] = DEFAULT_TYPES;
			LinkedHashMap ht_schema_tables = new LinkedHashMap();

			// Schema pattern: DB2 uses DB2INST1, Oracle the upper-cased dbname, Postgres
			// -schemapattern or "%" for all schemas, and MySQL dbname as given.
			String schemapattern_final = dbname;
			if (databaseType == 4) {
				schemapattern_final = "DB2INST1";
			} else if (databaseType == 1) {
				schemapattern_final = schemapattern_final.toUpperCase();
			} else if (databaseType == 5) {

				if (schemapattern == null) {
					schemapattern_final = "%";
				} else {
					schemapattern_final = schemapattern;
				}
			}

			getInfo(conn, databaseType, ht_schema_tables,
				schemapattern_final, TYPES, INCLUDEPATTERN, EXCLUDEPATTERN);
			// Without -out the map is only logged.
			if (outfile == null) {
				LOG.log(Level.INFO, "ht_schema_tables=" + ht_schema_tables);
			} else {
				generateXml(outfile, dbname, ht_schema_tables);
			}

		} catch (Exception e) {
			LOG.log(Level.INFO, "Exception", e);
			stopDebugOut();
			System.exit(1);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					LOG.log(Level.INFO, "Exception", e);
				}
			}
		}

		// This runs only on success; the error path closes the debug file before its exit.
		stopDebugOut();
		System.exit(0);
	}

	/**
	 * Returns true if the SQL type is a character type
	 * 
	 * @param sqlType
	 *            The SQL type
	 * @return <code>true<code> if the type is a character type
	 */
	public static boolean isCharacterType(int sqlType) {
		// CLOB is counted both here and in isBinaryType.
		return (((sqlType == Types.CHAR) || (sqlType == Types.LONGVARCHAR) 
				|| (sqlType == Types.VARCHAR) || (sqlType == Types.CLOB)));
	}

	/**
	 * Returns true if the SQL type is a floating point type
	 * 
	 * @param sqlType
	 *            The SQL type
	 * @return <code>true<code> if the type is a floating point type
	 */
	public static boolean isRealType(int sqlType) {
		return (((sqlType == Types.DECIMAL) || (sqlType == Types.FLOAT) 
				|| (sqlType == Types.REAL) 
				|| (sqlType == Types.DOUBLE) 
				|| (sqlType == Types.NUMERIC)));
	}

	/**
	 * Returns true if the SQL type is a binary type
	 * 
	 * @param sqlType
	 *            The SQL type
	 * @return <code>true<code> if the type is a binary type
	 */
	public static boolean isBinaryType(int sqlType) {
		// Types.OTHER counts as binary, so getColumnWidth drops the width of such columns unless
		// the type name is NVARCHAR2.
		return (((sqlType == Types.CLOB) || (sqlType == Types.BLOB)
				 || (sqlType == Types.LONGVARBINARY) 
				 || (sqlType == Types.OTHER)));
	}

	/**
	 * Returns true if the SQL type is an integral type
	 * 
	 * @param sqlType
	 *            The SQL type
	 * @return <code>true<code> if the type is an integral type
	 */
	public static boolean isIntegralType(int sqlType) {
		return (((sqlType == Types.INTEGER) || (sqlType == Types.BIGINT) 
				|| (sqlType == Types.SMALLINT) 
				|| (sqlType == Types.TINYINT)));
	}

	/**
	 * Returns true if the SQL type is a date/time type
	 * 
	 * @param sqlType
	 *            The SQL type
	 * @return <code>true<code> if the type is a date/time type
	 */
	public static boolean isDateType(int sqlType) {
		return (((sqlType == Types.TIMESTAMP) || (sqlType == Types.TIME) 
				|| (sqlType == Types.DATE)));
	}

	/**
	 * Reads the driver's getTypeInfo rows and stores one MutableColumnDataType per TYPE_NAME in
	 * dataTypeMap, a repeated name keeping the last row. getInfo calls it before the table loop so
	 * column debug output can show the type entry.
	 */
	public static void retrieveColumnDataTypes(Connection connection) throws Exception {
		long t1 = System.currentTimeMillis();
		
		DatabaseMetaData md = connection.getMetaData();
		ResultSet rset = md.getTypeInfo();
		try {

			// contains information about column data-types
			while (rset.next()) {

				String typeName = rset.getString("TYPE_NAME");
				// the remaining type attributes are read but not stored
				int dataType = rset.getInt("DATA_TYPE");
				long precision = rset.getLong("PRECISION");
				String literalPrefix = rset.getString("LITERAL_PREFIX");
				String literal_suffix = rset.getString("LITERAL_SUFFIX");
				String create_params = rset.getString("CREATE_PARAMS");
				boolean isNullable = rset.getInt("NULLABLE") == DatabaseMetaData.columnNullable;
				boolean case_sensitive = rset.getBoolean("CASE_SENSITIVE");
				boolean unsigned_attribute = rset.getBoolean("UNSIGNED_ATTRIBUTE");
				boolean fixed_prec_scale = rset.getBoolean("FIXED_PREC_SCALE");
				boolean auto_increment = rset.getBoolean("AUTO_INCREMENT");
				String local_type_name = rset.getString("LOCAL_TYPE_NAME");
				int min_scale = rset.getInt("MINIMUM_SCALE");
				int max_scale = rset.getInt("MAXIMUM_SCALE");
				int radix = rset.getInt("NUM_PREC_RADIX");

				MutableColumnDataType mdt = new MutableColumnDataType(typeName);
				
				dataTypeMap.put(typeName, mdt);
			}
		} finally {
			if (rset != null) {
				try {
					rset.close();
				} catch (Exception e) {
					LOG.log(Level.INFO, "Exception", e);
				}
			}
		}
		
		long t2 = System.currentTimeMillis();
		debugWrite("datatype_map.size =" + dataTypeMap.size());
		debugWrite("Time taken: (retrieveColumnDataTypes) " + (t2 - t1)+ " .ms");

	}

	/**
	 * Builds the foreign key constraint clause from the update and delete rules.
	 * 
	 * @param database
	 * @param update_action
	 * @param delete_action
	 * @return
	 */
	public static String getFkConstraintString
					(int 		database, 
					 int 		update_action,
					 int 		delete_action) {

		// 0= cascade
		// 1= no action or restrict
		// 2= set null (not supported)
		String updateStr = null;
		// Worked cases: update 0 and delete 1 on MySQL give "ON DELETE RESTRICT ON UPDATE
		// CASCADE"; SQL Server (2) keeps only "ON DELETE RESTRICT"; Oracle with update 0, as its
		// NULL update_rule reads, keeps only the delete clause. A code other than 0 or 1 adds no
		// clause, and when neither rule gives one the result is null.
		if (update_action == 0) {
			updateStr = "ON UPDATE CASCADE";
		} else if (update_action == 1) {
			updateStr = "ON UPDATE RESTRICT";
		}

		String deleteStr = null;
		if (delete_action == 0) {
			deleteStr = "ON DELETE CASCADE";
		} else if (delete_action == 1) {
			deleteStr = "ON DELETE RESTRICT";
		}

		String fk_constraint = null;
		if ((updateStr != null) && (deleteStr != null)) {
			if (database == 2) {
				fk_constraint = deleteStr;
			} else if (database == 1 && update_action == 0) {
				fk_constraint = deleteStr;
			} else {
				fk_constraint = deleteStr + " " + updateStr;
			}
		} else if (updateStr != null) {
			fk_constraint = updateStr;
		} else if (deleteStr != null) {
			fk_constraint = deleteStr;
		}

		return fk_constraint;
	}

	public static void systemOut(String txt) {
		// Always logs at INFO and copies the text into the debug file; passing false avoids
		// logging it a second time.
		LOG.log(Level.INFO, txt);
		debugWrite(txt, false);
	}
		
	public static void debugWrite(String txt) {
		// Logs the text only when debug is enabled, but still writes it to an open debug file.
		debugWrite(txt, debugEnabled);
	}

	public static void debugWrite(String txt, boolean isLog) {
		
		if (debugStream != null) {
			try {
				// Bytes use the platform default charset; a write failure is logged and the line
				// is lost without stopping the crawl.
				debugStream.write(txt.getBytes());
				debugStream.write(newlineBytes);
			} catch (Exception e) {
				LOG.log(Level.INFO, "Exception", e);
			}
		}
		
		if (isLog) {
			LOG.log(Level.INFO, txt);
		}
	}

	/**
	 * Builds Oracle indexes from DBMS_METADATA XML for the crawled schema's indexes; an index is
	 * only added when the table has no index under the same key yet.
	 */
	private static void addOracleIndexes(Connection conn, LinkedHashMap ht_schema_tables,
			String schemapattern) throws Exception {
		
		// The flag is read once, so it decides for the whole method whether column traces are
		// gathered and logged.
		boolean DEBUG = debugEnabled;
		ResultSet rs = null;
		PreparedStatement st = null;
	
		Statement stx = null;
		
		try {
			String query = "begin "
			+ "  dbms_metadata.set_transform_param(dbms_metadata.session_transform,'STORAGE',false); "
			+ " end;";
			stx = conn.createStatement();
			// Sets a DBMS_METADATA session transform parameter on this connection before the
			// GET_XML query below runs on it.
			stx.executeUpdate(query);

			// Returns one XML document per index owned by the schema, leaving out names matching
			// the SYS_ pattern.
			String query2 = "SELECT DBMS_METADATA.GET_XML('INDEX',u.index_name,u.owner) idx "
					+ " FROM ALL_INDEXES u "
					+ " where u.owner = ? and u.index_name not like 'SYS_%'";
	
			st = conn.prepareStatement(query2);
			st.setString(1, schemapattern);
			rs = st.executeQuery();
			
			while (rs.next()) {
				
				String index_xml = rs.getString("idx");
				LinkedHashMap ht_table_map = ht_schema_tables;

				XIndex xi = new XIndex();
				Vector ve = new Vector();

				String xindex_name = null;
				String xBaseObjName = null;
				String lowerFlags = null;
				try {
					InputSource is = new InputSource(new StringReader(index_xml));
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					// Parser features are set on the factory before newDocumentBuilder, since a
					// builder takes the factory's settings when it is created.
					dbf.setIgnoringElementContentWhitespace(true);
					// external entities and DTDs are not resolved
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					DocumentBuilder db = dbf.newDocumentBuilder();
					
					// prepare the document
					Document doc = db.parse(is);
					// The index name and FLAGS come from SCHEMA_OBJ child elements; if several
					// such elements exist, the last value read wins.
					NodeList basedefn = doc.getElementsByTagName("SCHEMA_OBJ");

					if (basedefn != null) {
						for (int k = 0; k < basedefn.getLength(); k++) {
							org.w3c.dom.Element elex = (org.w3c.dom.Element) basedefn.item(k);
							NodeList basedefnNodeList = elex.getChildNodes();
							
							for (int j = 0; j < basedefnNodeList.getLength(); j++) {
								Node n = basedefnNodeList.item(j);
								String nodename = n.getNodeName();
								
								if ("NAME".equalsIgnoreCase(nodename)) {
									xindex_name = n.getTextContent();
								} else if ("FLAGS".equalsIgnoreCase(nodename)) {
									lowerFlags = n.getTextContent();
								}
							}
						}
					}

					// skip internal indexes
					if ("4".equals(lowerFlags)) {
						// continue moves to the next result row before anything is attached, so
						// such an index leaves nothing in the tables.
						continue;
					}
					
					// BASE_OBJ's NAME is the indexed table, used later to find the XTable.
					NodeList baseObjects = doc.getElementsByTagName("BASE_OBJ");

					if (baseObjects != null) {
						for (int k = 0; k < baseObjects.getLength(); k++) {
							org.w3c.dom.Element elex = (org.w3c.dom.Element) baseObjects
									.item(k);
							NodeList baseObjList = elex.getChildNodes();
							for (int j = 0; j < baseObjList.getLength(); j++) {
								Node n = baseObjList.item(j);
								String nodeName = n.getNodeName();
								if ("NAME".equalsIgnoreCase(nodeName)) {
									xBaseObjName = n.getTextContent();
								}
							}
						}
					}
					debugWrite("Index: " + xindex_name + " for table :" + xBaseObjName);
					
					// Each COL element adds one column; a COL with neither NAME nor a quoted
					// DEFAULT_VAL is stored under a null key.
					NodeList columnReference = doc.getElementsByTagName("COL");
					if (columnReference != null) {
						for (int k = 0; k < columnReference.getLength(); k++) {
							org.w3c.dom.Element elex = (org.w3c.dom.Element) columnReference
									.item(k);
							NodeList columnReferenceNodeList = elex.getChildNodes();
	
							String col_name = null;
							String DEFAULT_VAL = null;
							
							for (int j = 0; j < columnReferenceNodeList.getLength(); j++) {
								Node n = columnReferenceNodeList.item(j);
								String nodename = n.getNodeName();
								
								if ("DEFAULT_VAL"
										.equalsIgnoreCase(nodename)) {
									DEFAULT_VAL = n.getTextContent();
								} else if ("NAME".equalsIgnoreCase(nodename)) {
									col_name = n.getTextContent();
								}
							}
							
							// The text between the first two quotes becomes the column.
							if (DEFAULT_VAL != null) {
								// for function based indexes the column name is
								// quoted inside DEFAULT_VAL
								int first_pos = DEFAULT_VAL.indexOf('"');
								// e.g. DEFAULT_VAL UPPER("EMAIL") gives column EMAIL; with only
								// one quote the NAME value is kept.
								if (first_pos >= 0) {
									int second_pos = DEFAULT_VAL.indexOf('"',
											first_pos + 1);
									if (second_pos > 0) {
										col_name = DEFAULT_VAL.substring(
												first_pos + 1, second_pos);
									}
								}
							}
							// Keyed by column name, so a column listed twice is stored once.
							xi.idx_column_list.put(col_name, col_name);
							if (DEBUG) {
								ve.addElement(" col_name=" + col_name
										+ " default_value=" + DEFAULT_VAL);
							}
						} // all the rows
					} // all the columns definition end
				} catch (Exception e) {
					throw e;
				}
	
				xi.name = xindex_name;
				// Uniqueness comes from the name only: "ORD_UIDX_1" has _UIDX_ at position 3 and
				// is unique, while a name without it, or starting with it at position 0, is not.
				int pos = xindex_name.indexOf("_UIDX_");
	
				if (pos > 0) {
					xi.unique = true;
				} else {
					xi.unique = false;
				}
	
				// Indexes whose table is not in the crawl map are dropped.
				XTable zxtable = (XTable) ht_table_map.get(xBaseObjName);
				if (zxtable != null) {
					String key = SchemaXmlParser.getXIndexKey(xi);
					if (zxtable.ht_idx.get(key) == null) {
						zxtable.ht_idx.put(key, xi);
					}
					
				}
	
				if (DEBUG) {
					LOG.log(Level.INFO, "Table Name" + xBaseObjName + " IndexName=" + xindex_name);
					LOG.log(Level.INFO, "     vec=" + ve);
				}
			}
	
		} catch (Exception ex) {
			LOG.log(Level.INFO, "Exception", ex);
			throw ex;
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception e) {
					LOG.log(Level.INFO, "Exception", e);
				}
			}
			if (stx != null) {
				try {
					stx.close();
				} catch (Exception e) {
					LOG.log(Level.INFO, "Exception", e);
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					LOG.log(Level.INFO, "Exception", e);
				}
			}
		}
	}

	public static void startDebugOut(String debug_outfile) {
		try {
			// Opens and truncates the file; on failure the error is only logged and debugStream
			// keeps its earlier value.
			debugStream = new BufferedOutputStream(new FileOutputStream(debug_outfile));
		} catch (Exception e) {
			LOG.log(Level.INFO, "Exception", e);
		}
	}

	public static void stopDebugOut() {
		// Closing flushes the buffered debug lines; the stream is set to null afterwards even if
		// close failed, so later debugWrite calls only log.
		if (debugStream != null) {
			try {
				debugStream.close();
			} catch (Exception e) {
				LOG.log(Level.INFO, "Exception", e);
			}
		}
		debugStream = null;
	}
	
}

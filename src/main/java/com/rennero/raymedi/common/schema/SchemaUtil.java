/*
 * Builds database-specific DDL text and trigger scripts from in-memory schema objects (XTable,
 * XColumn, XIndex, XFkTable), and translates column type strings between the supported databases.
 * Most generators append to a caller-supplied StringBuilder and choose their dialect from the
 * static ConnectionUtil.databaseType, so that value has to be set before any call;
 * generateCreateTable also accepts an explicit type. When one operation needs several statements,
 * they are joined with query_delimiter, and the trigger builders split their script on it into a
 * String array of separately runnable statements. Two static flags set through the setters,
 * autoIncrementOriginal and allowZeroForInc, change how auto-increment columns and triggers are
 * generated for every later call. isKeyword loads a keyword list into a shared map on first use.
 */
package com.rennero.raymedi.common.schema;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides utility functions to generate schema in different format.
 * 
 * 
 */
public final class SchemaUtil {
    /**
     * Logger shared by every method. Dialect branches with nothing to emit log a FINE message.
     * Some generators log an exception at INFO for an unknown type code instead of throwing.
     */
    private static Logger LOG = Logger.getLogger("SchemaUtil.class");

    /**
     * When true, generateCreateTable and generateAlterColumn write auto_increment for MySQL, and
     * generateCreateTable writes SERIAL for PostgreSQL. createAutoIncrTrigger then emits nothing
     * for MySQL and returns an empty array for PostgreSQL, createTsidAutoIncrTrigger returns an
     * empty array for PostgreSQL, and createAutoCompositeTrigger throws for MySQL and DB2. When
     * false, a MySQL auto-increment column with no default of its own gets DEFAULT 0 instead.
     * Because the field is static, the setting applies to every caller until it is changed.
     */
    private static boolean autoIncrementOriginal = false;
    /**
     * Read only by the Oracle and PostgreSQL branches of createAutoIncrTrigger. When true, the
     * trigger's main test replaces only a null value, so an inserted 0 is kept as a real key. When
     * false, both null and 0 are replaced with the next sequence value.
     */
    private static boolean allowZeroForInc = false;

    /**
     * Generators place this between consecutive statements of one operation. Only the DB2 branch
     * of createAutoDeletedTrigger also ends with it. String.split reads it as a regular
     * expression, but every character in it is literal there, so it splits on the exact text.
     */
    public static final String query_delimiter = ";==============================";

    /**
     * Upper-cased keywords filled by isKeyword from keyword.txt. Only the keys matter; every value
     * is the string "1".
     */
    private static HashMap keywords = new HashMap();

    /**
     * Line break used inside generated statements and around query_delimiter. It is layout only
     * and does not mark a statement boundary.
     */
    private static String NEWLINE = "\n";

    // ConnectionUtil.databaseType codes: 0 MySQL, 1 Oracle, 2 MSSQL, 4 DB2, 5 PostgreSQL

    public static void setAutoIncrementOriginal(boolean autoIncrementOriginal1) {
        // Static, so the setting covers all threads and every later generator call until it is set
        // again.
        autoIncrementOriginal = autoIncrementOriginal1;
    }

    public static void setAllowZeroForinc(boolean allowZeroForinc) {
        // Static like the flag above; only createAutoIncrTrigger reads it.
        allowZeroForInc = allowZeroForinc;
    }

    /**
     * Private so that this class, which has only static members, cannot be instantiated.
     */
    private SchemaUtil() {
    }

    /**
     * Expands the one macro this class knows, $DATETIME_IN_TIMESTAMP$, for the given type code.
     * Any other value, null included, is returned unchanged, so callers can pass every default
     * through it. Oracle (1) and DB2 (4) share the same to_number(to_char(sysdate)) expression,
     * PostgreSQL (5) formats current_timestamp, and MySQL (0) gets a fixed literal. Any other
     * code, MSSQL included, throws a RuntimeException, but only when the macro is actually used.
     * Example: default "0" with type 2 returns "0" without error.
     */
    public static String getDefaultValueMacroProcess(String macrovalue,
            int databasetype) {
        if ("$DATETIME_IN_TIMESTAMP$".equals(macrovalue)) {
            if (databasetype == 0) {
                return "20100000000000";
            } else if (databasetype == 1) {
                return "to_number(to_char(sysdate,'yyyymmddhh24miss'))";
            } else if (databasetype == 4) {
                return "to_number(to_char(sysdate,'yyyymmddhh24miss'))";
            } else if (databasetype == 5) {
                return "to_char(current_timestamp,'yyyymmddhh24miss')";
            } else {
                throw new RuntimeException(
                        "databaseType has to be defined in generateDropIndexStatement");

            }
        }
        return macrovalue;
    }

    /**
     * Generates sql statement to generate Storage Engine of a given table.
     * 
     * @param ddl
     *            - sql statement to append the supplied parameters to form table definition.
     * @param table
     *            - tabledetail to generate table definition.
     */

    public static void generateAlterTableType(StringBuilder ddl, XTable table) {
        // Emits MySQL syntax regardless of ConnectionUtil.databaseType. The engine test ignores
        // case, and any other value, null included, selects MyISAM. For example, engine "innodb"
        // with charset latin1 gives ALTER TABLE t Engine=InnoDB, ROW_FORMAT=COMPACT CHARSET=latin1
        // ; and the semicolon below closes it.
        ddl.append(("ALTER TABLE " + table.name));
        if ("InnoDB".equalsIgnoreCase(table.enginetype)) {
            ddl.append(" Engine=InnoDB, ROW_FORMAT=COMPACT");
        } else {
            ddl.append(" Engine=MyISAM ");
        }

        // An empty charset is treated the same as null, so no CHARSET clause is written.
        if (table.charset != null && table.charset.length() > 0) {
            ddl.append(" CHARSET=" + table.charset + " ");
        }

        ddl.append(";");
    }

    /**
     * Generates sql statement to drop index.
     * 
     * @param ddl
     *            - sql statement to append the supplied parameters to drop index.
     * @param tablename
     *            - table name of the index
     * @param indexname
     *            - index name
     */

    public static void generateDropIndexStatement(StringBuilder ddl,
            String tablename, String indexname) {

        // Each dialect needs a different form. MySQL drops the key through ALTER TABLE. MSSQL
        // qualifies the index with its table and wraps it through MSSQLUtil.wrapIndex with
        // WrapType.IF_EXISTS. PostgreSQL writes its own IF EXISTS, and Oracle and DB2 drop the
        // index by name alone. For any other type code nothing is appended; the problem is only
        // logged.
        if (ConnectionUtil.databaseType == 0) {
            ddl.append("ALTER TABLE " + tablename + "  DROP KEY " + indexname);
        } else if (ConnectionUtil.databaseType == 1) {
            ddl.append("DROP INDEX " + indexname);
        } else if (ConnectionUtil.databaseType == 2) {
            String statement = "DROP INDEX " + tablename + "." + indexname;
            String WRAPPED_STATEMENT = MSSQLUtil.wrapIndex(
                    MSSQLUtil.WrapType.IF_EXISTS, tablename, indexname,
                    statement);
            ddl.append(WRAPPED_STATEMENT);
        } else if (ConnectionUtil.databaseType == 4) {
            ddl.append("DROP INDEX " + indexname);
        } else if (ConnectionUtil.databaseType == 5) {
            ddl.append("DROP INDEX if exists " + indexname);
        } else {
            Exception e = new Exception(
                    "databaseType has to be defined in generateDropIndexStatement");
            LOG.log(Level.INFO, "Exception", e);
        }

    }

    /**
     * Generates the index creation statement for the given table.
     * 
     * @param ddl
     *            - sql statement to append the supplied parameters to form index statement.
     * @param tablename
     *            - name of table of the supplied index.
     * @param table
     *            - table details of the supplied index.
     * @param index
     *            - index details to append the sql statement.
     */

    public static void generateAlterIndexStatement(StringBuilder ddl,
            String tablename, XTable table, XIndex index) {

        // Joins the index columns in the key order of idx_column_list, for example keys a and b
        // give "a,b". The comma is added only while another key follows, so there is no trailing
        // comma. An index with no columns produces empty parentheses.
        String columnlist = "";

        for (Iterator i = index.idx_column_list.keySet().iterator(); i
                .hasNext();) {
            String columnname = (String) i.next();
            columnlist = columnlist + columnname;
            if (i.hasNext()) {
                columnlist = columnlist + ",";
            }
        }

        // MySQL writes ADD UNIQUE name or ADD INDEX name inside ALTER TABLE. The other dialects
        // use CREATE UNIQUE INDEX or CREATE INDEX; the trailing space in "UNIQUE INDEX " only
        // doubles a space in the output.
        String UNIQUE = "INDEX";
        if (index.unique) {
            if (ConnectionUtil.databaseType == 1) {
                UNIQUE = "UNIQUE INDEX ";
            } else if (ConnectionUtil.databaseType == 2) {
                UNIQUE = "UNIQUE INDEX ";
            } else if (ConnectionUtil.databaseType == 4) {
                UNIQUE = "UNIQUE INDEX ";
            } else if (ConnectionUtil.databaseType == 5) {
                UNIQUE = "UNIQUE INDEX ";
            } else {
                UNIQUE = "UNIQUE";
            }
        }

        // For MySQL the index is added through ALTER TABLE. For example, a unique index ix on a
        // and b gives ALTER TABLE t ADD UNIQUE ix (a,b), spacing aside.
        if (ConnectionUtil.databaseType == 0) {
            ddl.append("ALTER TABLE " + tablename + "   ADD " + UNIQUE + " "
                    + index.name + " (" + columnlist + ")  ");
        } else if (ConnectionUtil.databaseType == 1) {

            // Oracle rebuilds the list column by column so that character columns can be wrapped
            // for case-insensitive sorting. Every name has to exist as a key of table.ht_column;
            // otherwise a RuntimeException stops generation before anything is appended. Splitting
            // on commas assumes the column names themselves contain none.
            String[] columnarray = columnlist.split(",");
            String replaced_columnlist = "";
            for (int c = 0; c < columnarray.length; c++) {
                if (c != 0) {
                    replaced_columnlist += ",";
                }

                XColumn xcolumn = (XColumn) table.ht_column.get(columnarray[c]);
                if (xcolumn == null) {
                    throw new RuntimeException(
                            "could not able to get the  xcolumn for the column - '"
                                    + columnarray[c] + " in table " + tablename);
                }
                // The char and text tests are case-sensitive substring checks on the stored
                // datatype, so varchar2(50) qualifies and VARCHAR2(50) does not. With nls_sort set
                // and columns a varchar(20) and b int, the list becomes nlssort(a,
                // 'NLS_SORT=BINARY_CI'),b.
                if (index.nls_sort
                        && (xcolumn.datatype.contains("char") || xcolumn.datatype
                                .contains("text"))) {
                    replaced_columnlist += "nlssort(" + columnarray[c]
                            + ", 'NLS_SORT=BINARY_CI')";
                } else {
                    replaced_columnlist += columnarray[c];
                }
            }

            ddl.append("CREATE " + UNIQUE + " " + index.name + " ON "
                    + tablename + " (" + replaced_columnlist + ") ");
        } else if (ConnectionUtil.databaseType == 2) {

            // MSSQL wraps the CREATE statement through MSSQLUtil.wrapIndex with
            // WrapType.IF_NOT_EXISTS, keyed by table and index name.
            String statement = "CREATE " + UNIQUE + " " + index.name + " ON "
                    + tablename + " (" + columnlist + ") ";
            String WRAPPED_STATEMENT = MSSQLUtil
                    .wrapIndex(MSSQLUtil.WrapType.IF_NOT_EXISTS, tablename,
                            index.name, statement);
            ddl.append(WRAPPED_STATEMENT);
        } else if (ConnectionUtil.databaseType == 4) {

            ddl.append("CREATE " + UNIQUE + " " + index.name + " ON "
                    + tablename + " (" + columnlist + ") ");
        } else if (ConnectionUtil.databaseType == 5) {

            ddl.append("CREATE " + UNIQUE + " " + index.name + " ON "
                    + tablename + " (" + columnlist + ") ");
        } else {
            // Any other type code gets the same MSSQL-style wrapped CREATE statement instead of an
            // error.
            String statement = "CREATE " + UNIQUE + " " + index.name + " ON "
                    + tablename + " (" + columnlist + ") ";
            String WRAPPED_STATEMENT = MSSQLUtil
                    .wrapIndex(MSSQLUtil.WrapType.IF_NOT_EXISTS, tablename,
                            index.name, statement);
            ddl.append(WRAPPED_STATEMENT);
        }

    }

    /**
     * Generates the sql statement to drop the constraint from the supplied table.
     * 
     * @param ddl
     *            - sql statement to append the supplied parameters to form drop constraint statement.
     * @param tablename
     *            - table name of the supplied Xfktable.
     * @param fktable
     *            - Xfktable details to form drop constraint statement.
     */

    public static void generateDropFkStatement(StringBuilder ddl,
            String tablename, XFkTable fktable) {
        // Only the keyword differs by dialect: MySQL uses DROP FOREIGN KEY and the others use DROP
        // CONSTRAINT, each followed by fk_name. For an unknown type code the problem is only
        // logged, and the statement is still appended.
        String constaint = null;

        if (ConnectionUtil.databaseType == 1) {
            constaint = "CONSTRAINT";
        } else if (ConnectionUtil.databaseType == 0) {
            constaint = "FOREIGN KEY";
        } else if (ConnectionUtil.databaseType == 2) {
            constaint = "CONSTRAINT";
        } else if (ConnectionUtil.databaseType == 4) {
            constaint = "CONSTRAINT";
        } else if (ConnectionUtil.databaseType == 5) {
            constaint = "CONSTRAINT";
        } else {
            Exception exception = new Exception(
                    "databaseType has to be defined in generateDropFkStatement");
            LOG.log(Level.INFO, "Exception", exception);
        }
        ddl.append("ALTER TABLE " + tablename + "  DROP " + constaint + " "
                + fktable.fk_name + " ");

    }

    /**
     * Generates the sql statement to add foreign key into the supplied table.
     * 
     * @param ddl
     *            - sql statement to append the supplied parameters to form add foreign key statement.
     * @param tablename
     *            - table name of the foreign key.
     * @param fktable
     *            - details of the foreign key table.
     */

    public static void generateAlterFkStatement(StringBuilder ddl,
            String tablename, XFkTable fktable) {

        // Produces the same text for every dialect. Local and referenced column lists are built
        // side by side from each XFkColumn in fk_column_list order, so position n in one list
        // pairs with position n in the other. For example, cust_id referencing id in customer
        // gives FOREIGN KEY(cust_id) REFERENCES customer (id).
        String fk_tablename = fktable.fk_tablename;

        String fk_localcolname = "";
        String fk_refcolname = "";

        for (Iterator i = fktable.fk_column_list.keySet().iterator(); i
                .hasNext();) {
            String fkcolumnname = (String) i.next();
            XFkColumn fkxcolumn = (XFkColumn) fktable.fk_column_list
                    .get(fkcolumnname);

            fk_localcolname += fkxcolumn.local_column_name;
            fk_refcolname += fkxcolumn.ref_column_name;

            if (i.hasNext()) {
                fk_localcolname += ",";
                fk_refcolname += ",";
            }
        }
        // A null fk_constraint becomes empty so that the word null does not reach the SQL. Any
        // other value is appended unchanged after the referenced columns.
        String fk_constraint = null;
        if (fktable.fk_constraint == null) {
            fk_constraint = "";
        } else {
            fk_constraint = fktable.fk_constraint;
        }
        String xfk_name = fktable.fk_name;
        ddl.append("ALTER TABLE " + tablename + " ADD CONSTRAINT " + xfk_name
                + "  FOREIGN KEY(" + fk_localcolname + ")  REFERENCES "
                + fk_tablename + " (" + fk_refcolname + ") " + fk_constraint
                + " ");

    }

    /**
     * Generates the sql statement to add primary key constraint into the supplied table.
     * 
     * @param ddl
     *            - sql statement to append the supplied parameters to form add primary key statement.
     * @param tablename
     *            - table name of the supplied primary key table.
     * @param ht_pk
     *            - list of primary key columns.
     */

    public static void generateAlterAddPkStatement(StringBuilder ddl,
            String tablename, LinkedHashMap ht_pk) {

        // Primary key columns come from the keys of ht_pk in iteration order, and that order
        // becomes the column order of the key.
        String columnlist = "";

        for (Iterator i = ht_pk.keySet().iterator(); i.hasNext();) {
            String columnname = (String) i.next();
            columnlist = columnlist + columnname;
            if (i.hasNext()) {
                columnlist = columnlist + ",";
            }
        }

        String statement = "ALTER TABLE " + tablename
                + "   ADD PRIMARY KEY (" + columnlist + ")  ";
        // Only MSSQL wraps the statement, through MSSQLUtil.wrapPK with WrapType.IF_NOT_EXISTS.
        // Every other dialect gets the bare ALTER TABLE ... ADD PRIMARY KEY.
        if (ConnectionUtil.databaseType == 2) {
            String WRAPPED_STATEMENT = MSSQLUtil.wrapPK(
                    MSSQLUtil.WrapType.IF_NOT_EXISTS, tablename, statement);

            ddl.append(WRAPPED_STATEMENT);
        } else {
            ddl.append(statement);
        }

    }

    /**
     * Generates the sql statement to drop primary key constraint from the supplied table.
     * 
     * @param ddl
     *            - sql statement to append the supplied parameters to form drop primary key statement.
     * @param tablename
     *            - table name of the primary key to be dropped.
     */

    public static void generateAlterDropPkStatement(StringBuilder ddl,
            String tablename) {
        // Passes a null constraint name. On MSSQL this delegates the drop to
        // MSSQLUtil.dropPrimaryKeyConstraint; on PostgreSQL it writes the constraint name DUMMY.
        generateAlterDropPkStatement(ddl, tablename, null);
    }

    /**
     * Generates the sql statement to drop primary key constraint from the supplied table.
     * 
     * @param ddl
     *            - sql statement to append the supplied parameters to form drop primary key statement.
     * @param tablename
     *            - table name of the primary key to be dropped.
     * @param constraintname
     *            - name of the primary constraint.
     */

    public static void generateAlterDropPkStatement(StringBuilder ddl,
            String tablename, String constraintname) {

        // MSSQL and PostgreSQL drop a primary key by constraint name; every other dialect uses
        // DROP PRIMARY KEY without a name. With a null name, MSSQL takes its text from
        // MSSQLUtil.dropPrimaryKeyConstraint, and PostgreSQL writes the literal name DUMMY.
        if (ConnectionUtil.databaseType == 2) {
            if (constraintname != null) {
                ddl.append("ALTER TABLE " + tablename + " DROP CONSTRAINT "
                        + constraintname);
            } else {
                String WRAPPED_STATEMENT = MSSQLUtil
                        .dropPrimaryKeyConstraint(tablename);
                ddl.append(WRAPPED_STATEMENT);
            }
        } else if (ConnectionUtil.databaseType == 5) {
            if (constraintname == null) {
                ddl.append("ALTER TABLE " + tablename
                        + " DROP CONSTRAINT DUMMY");
            } else {
                ddl.append("ALTER TABLE " + tablename + " DROP CONSTRAINT "
                        + constraintname);
            }
        } else {
            ddl.append("ALTER TABLE " + tablename + "  DROP PRIMARY KEY  ");
        }

    }

    /**
     * Generates the sql statement to create table with the same type as currently connected database.
     * 
     * @param ddl
     *            - sql statement to append the supplied parameters to form create table statement.
     * @param table
     *            - details of the table to create.
     */

    public static void generateCreateTable(StringBuilder ddl, XTable table) {
        // Uses the connection's dialect. The overload below accepts another type, but several of
        // its clauses still follow ConnectionUtil.databaseType.
        generateCreateTable(ddl, table, ConnectionUtil.databaseType);

    }

    /**
     * Generates the sql statement to create table with the supplied databasetype in parameters
     * 
     * @param ddl
     *            - sql statement to append the supplied parameters to form create table statement.
     * @param table
     *            - details of the table to create.
     * @param databaseType
     *            - type of the database to generate query.
     */

    public static void generateCreateTable(StringBuilder ddl, XTable table,
            int databaseType) {

        // The CREATE TABLE text is built in its own buffer so it can be trimmed and, for MSSQL,
        // wrapped before it goes into ddl. alter collects separate CREATE INDEX statements and
        // stays null when none are needed.
        StringBuilder sb = new StringBuilder(1024);
        StringBuilder alter = null;

        sb.append("CREATE TABLE " + table.name + " ( " + NEWLINE);

        // Each column becomes a line of the form name type sign default notnull autoinc followed
        // by " ," and a newline. Empty parts leave extra spaces. Every line, including the last,
        // ends with a comma, which the trim after all clauses removes.
        for (Iterator j = table.ht_column.keySet().iterator(); j.hasNext();) {
            String xcolumnname = (String) j.next();
            XColumn xcolumn = (XColumn) table.ht_column.get(xcolumnname);
            String m_name = xcolumn.name;

            // the unsigned attribute is only emitted for MySQL
            String m_sign = "";
            // An unknown databaseType argument throws here on the first column, before anything is
            // appended to ddl. A table with no columns skips this check.
            if ((databaseType == 1)) {
                LOG.log(Level.FINE, "... donothing...");
            } else if (databaseType == 2) {
                LOG.log(Level.FINE, "... donothing...");
            } else if (databaseType == 4) {
                LOG.log(Level.FINE, "... donothing...");
            } else if (databaseType == 5) {
                LOG.log(Level.FINE, "... donothing...");
            } else if (databaseType == 0) {
                if (xcolumn.unsigned) {
                    m_sign = "unsigned";
                }
            } else {
                throw new RuntimeException(
                        "Unexpected databaseType in generateCreateTable");
            }

            // Only not-null columns get a clause; nullable columns get no explicit NULL.
            String notnullprop = "";
            if (xcolumn.notnull) {
                notnullprop = "NOT NULL";
            }

            String defaultprop = "";
            // The macro is expanded with the connection's type, not the databaseType argument, so
            // a macro default follows the connected database even when another dialect is
            // requested.
            if (xcolumn.default_value != null) {

                defaultprop = "default "
                        + getDefaultValueMacroProcess(xcolumn.default_value,
                                ConnectionUtil.databaseType);
            }

            String autoincprop = "";
            // MySQL auto-increment depends on autoIncrementOriginal. For an autoincrement id
            // int(10) with no default, the flag being false yields id int(10)  DEFAULT 0. The flag
            // being true clears any default and yields id int(10) ... auto_increment.
            if (databaseType == 0) {
                if (xcolumn.autoincrement) {

                    if ("".equals(defaultprop)) {
                        if (autoIncrementOriginal) {
                            LOG.log(Level.FINE, "... donothing...");
                        } else {
                            defaultprop = " DEFAULT 0";
                        }
                    }

                    if (autoIncrementOriginal) {
                        defaultprop = "";
                        autoincprop = "auto_increment";
                    }
                }
            } else if (databaseType == 2) {
                // MSSQL turns both autoincrement and tsidautoincrement columns into identity(1,1).
                // A column named TRANSACTION, in any letter case, is wrapped in double quotes so
                // it is read as an identifier.
                if (xcolumn.autoincrement) {
                    autoincprop = "identity(1,1)";
                }
                if (xcolumn.tsidautoincrement) {
                    autoincprop = "identity(1,1)";
                }
                if (m_name.equalsIgnoreCase("TRANSACTION")) {
                    m_name = "\"" + m_name + "\"";
                }
            }

            // getColumnDatatype also follows the connection's type, not the databaseType argument.
            String m_dtype = getColumnDatatype(xcolumn.datatype);

            // PostgreSQL replaces the mapped type with SERIAL only when autoIncrementOriginal is
            // set. Otherwise the column keeps its mapped type, and no identity clause is added
            // here.
            if (databaseType == 5) {
                if (xcolumn.autoincrement) {
                    if (autoIncrementOriginal) {
                        m_dtype = "SERIAL";
                    }
                }
            }

            sb.append(m_name + " " + m_dtype + " " + m_sign + " " + defaultprop
                    + " " + notnullprop + " " + autoincprop + " ," + NEWLINE);

        }// for

        // Key columns are joined in ht_pk key order. The clause is written only when the joined
        // text is longer than one character, so an empty ht_pk adds no PRIMARY KEY line.
        String primarykeycolumns = "";
        for (Iterator pkiterator = table.ht_pk.keySet().iterator(); pkiterator
                .hasNext();) {
            String pk_column = (String) pkiterator.next();
            primarykeycolumns += pk_column;

            if (pkiterator.hasNext()) {
                primarykeycolumns += ",";
            }

        }
        if (primarykeycolumns.length() > 1) {
            sb.append(" PRIMARY KEY ( " + primarykeycolumns + ") , " + NEWLINE);
        }

        for (Enumeration e = table.ht_idx.keys(); e.hasMoreElements();) {
            XIndex xidx = (XIndex) table.ht_idx.get((String) e.nextElement());

            // Uses the connection's database type rather than the databaseType argument. For types
            // 1, 2, 4 and 5 each index becomes its own CREATE INDEX statement, collected in alter
            // and appended after the table with separators. Inline KEY clauses are only written for
            // type 0.
            if (ConnectionUtil.databaseType == 1
                    || ConnectionUtil.databaseType == 2
                    || ConnectionUtil.databaseType == 4
                    || ConnectionUtil.databaseType == 5) {

                // The first index starts the alter buffer, and each later one is preceded by a
                // separator. The buffer therefore holds statements joined by query_delimiter, with
                // none at either end.
                if (alter == null) {
                    alter = new StringBuilder(1024);
                } else {
                    alter.append(NEWLINE);
                    alter.append(query_delimiter);
                    alter.append(NEWLINE);
                }

                generateAlterIndexStatement(alter, table.name, table, xidx);
                continue;
            }

            // For MySQL each index becomes an inline clause in idx_column_list key order. A unique
            // index gives UNIQUE KEY ix ( a,b ) ,; a non-unique one gives the same text with only
            // a leading space before KEY.
            String idx_name = xidx.name;

            String idx_localcolname = "";

            for (Iterator i = xidx.idx_column_list.keySet().iterator(); i
                    .hasNext();) {
                String idxcolumnname = (String) i.next();
                idx_localcolname += idxcolumnname;
                if (i.hasNext()) {
                    idx_localcolname += ",";
                }
            }

            String unique_suffix = "";
            if (xidx.unique) {
                unique_suffix = "UNIQUE";
            }
            if (ConnectionUtil.databaseType == 0) {
                sb.append(unique_suffix + " KEY " + idx_name + " ( "
                        + idx_localcolname + ") , " + NEWLINE);
            } else {
                LOG.log(Level.FINE, "... donothing...");

            }
        }

        // Foreign keys are always written inline as CONSTRAINT clauses, for every dialect. Local
        // and referenced columns are paired in fk_column_list order, and fk_constraint text is
        // appended when present.
        for (Enumeration e = table.ht_fk.keys(); e.hasMoreElements();) {
            XFkTable xfk = (XFkTable) table.ht_fk
                    .get((String) e.nextElement());

            String xfk_name = xfk.fk_name;

            String fk_localcolname = "";
            String fk_refcolname = "";

            for (Iterator i = xfk.fk_column_list.keySet().iterator(); i
                    .hasNext();) {
                String fkcolumnname = (String) i.next();
                XFkColumn fkxcolumn = (XFkColumn) xfk.fk_column_list
                        .get(fkcolumnname);

                fk_localcolname += fkxcolumn.local_column_name;
                fk_refcolname += fkxcolumn.ref_column_name;

                if (i.hasNext()) {
                    fk_localcolname += ",";
                    fk_refcolname += ",";
                }

            }

            String fk_constraint = xfk.fk_constraint;
            if (fk_constraint == null) {
                fk_constraint = "";
            }

            sb.append(" CONSTRAINT " + xfk_name + " FOREIGN KEY ( "
                    + fk_localcolname + ")  REFERENCES " + xfk.fk_tablename
                    + " ( " + fk_refcolname + ") " + fk_constraint + " ,"
                    + NEWLINE);

        }

        // Removes the separator after the last clause. Every clause ends with a space, a comma and
        // a newline, and cutting one character before the last comma drops all three. For example,
        // "...NOT NULL  ,\n" becomes "...NOT NULL ". A table with no column, key, inline index or
        // foreign key has no comma: lastIndexOf returns -1 and setLength throws an
        // IndexOutOfBoundsException.
        int lastindex = sb.lastIndexOf(",");
        sb.setLength(lastindex - 1);

        sb.append(" ) ");

        // Engine and charset options are MySQL syntax and follow the connection's type. A null
        // engine or an empty charset is left out.
        if (ConnectionUtil.databaseType == 0) {
            if (table.enginetype != null) {
                sb.append(" ENGINE= " + table.enginetype);
            }

            if (table.charset != null && table.charset.length() > 0) {
                sb.append(" CHARSET=" + table.charset + " ");
            }

        }

        // MSSQL wraps the whole CREATE TABLE through MSSQLUtil.wrapTable with
        // WrapType.IF_NOT_EXISTS. The separate index statements are appended after it, outside
        // that wrapper.
        if (ConnectionUtil.databaseType == 2) {
            String statement = sb.toString();
            String WRAPPED_STATEMENT = MSSQLUtil.wrapTable(
                    MSSQLUtil.WrapType.IF_NOT_EXISTS, table.name, statement);
            ddl.append(WRAPPED_STATEMENT);
        } else {
            ddl.append(sb);
        }

        // The index statements follow the table after a separator, so each runs as its own
        // statement once the table exists.
        if (alter != null) {
            ddl.append(NEWLINE);
            ddl.append(query_delimiter);
            ddl.append(NEWLINE);

            ddl.append(alter);
        }

    }

    /**
     * Generates the sql statement to add new column into the supplied table.
     * 
     * @param ddl
     *            - sql statement to append the supplied parameters to form add column statement.
     * @param tablename
     *            - table name of the supplied table
     * @param xcolumn
     *            - details of the new column.
     */

    public static void generateAlterAddColumn(StringBuilder ddl,
            String tablename, XColumn xcolumn) {
        // Runs ADD with no extra properties. The chain of overloads then sets notnull_changed to
        // "true" and leaves default_changed and default_cons_name null.
        generateAlterColumn(ddl, tablename, xcolumn, "ADD", null);
    }

    /**
     * Generates the sql statement to alter the existing column into the supplied table.
     * 
     * @param ddl
     *            - sql statement to append the supplied parameters to form alter column statement.
     * @param tablename
     *            - table name of the supplied table
     * @param xcolumn
     *            - details of the new column.
     */

    public static void generateAlterModifyColumn(StringBuilder ddl,
            String tablename, XColumn xcolumn) {

        // Runs MODIFY with the same defaults as the add variant. For a column that has a default,
        // a null default_changed makes the MSSQL path query the database for the current default
        // constraint and drop it.
        generateAlterColumn(ddl, tablename, xcolumn, "MODIFY", null);
    }

    /**
     * Generates the sql statement to alter the existing column into the supplied table.
     * 
     * @param ddl
     *            - sql statement to append the supplied parameters to form alter column statement.
     * @param tablename
     *            - table name of the supplied table
     * @param xcolumn
     *            - details of the new column.
     * @param ADD_MODIFY
     *            - type of the operation to be performed(addition or modification).
     * @param prop_str
     *            - additional column properties.
     */

    public static void generateAlterColumn(StringBuilder ddl, String tablename,
            XColumn xcolumn, String ADD_MODIFY, String prop_str) {

        // Supplies "true" for notnull_changed, so the column's notnull flag is written out.
        generateAlterColumn(ddl, tablename, xcolumn, ADD_MODIFY, prop_str,
                "true");
    }

    /**
     * Generates the sql statement to alter the existing column into the supplied table.
     * 
     * @param ddl
     *            - sql statement to append the supplied parameters to form alter column statement.
     * @param tablename
     *            - table name of the supplied table
     * @param xcolumn
     *            - details of the new column.
     * @param ADD_MODIFY
     *            - type of the operation to be performed(addition or modification).
     * @param prop_str
     *            - additional column properties.
     * @param notnull_changed
     *            - true - If notnull condition is specified for a column.
     */

    public static void generateAlterColumn(StringBuilder ddl, String tablename,
            XColumn xcolumn, String ADD_MODIFY, String prop_str,
            String notnull_changed) {

        // Supplies a null default_changed. These flags are strings compared with "true" ignoring
        // case, so any other value, null included, counts as false.
        generateAlterColumn(ddl, tablename, xcolumn, ADD_MODIFY, prop_str,
                notnull_changed, null);

    }

    /**
     * Generates the sql statement to alter the existing column into the supplied table.
     * 
     * @param ddl
     *            - sql statement to append the supplied parameters to form alter column statement.
     * @param tablename
     *            - table name of the supplied table
     * @param xcolumn
     *            - details of the new column.
     * @param ADD_MODIFY
     *            - type of the operation to be performed(addition or modification).
     * @param prop_str
     *            - additional column properties.
     * @param notnull_changed
     *            - true - If notnull condition is specified for a column.
     * @param default_changed
     *            - true - If default condition is specified for a column.
     */

    public static void generateAlterColumn(StringBuilder ddl, String tablename,
            XColumn xcolumn, String ADD_MODIFY, String prop_str,
            String notnull_changed, String default_changed) {
        // Supplies a null default_cons_name. On MSSQL this makes the default constraint name
        // df_<table>_<column>.
        generateAlterColumn(ddl, tablename, xcolumn, ADD_MODIFY, prop_str,
                notnull_changed, default_changed, null);

    }

    /**
     * Generates the sql statement to alter the existing column into the supplied table.
     * 
     * @param ddl
     *            - sql statement to append the supplied parameters to form alter column statement.
     * @param tablename
     *            - table name of the supplied table
     * @param xcolumn
     *            - details of the new column.
     * @param ADD_MODIFY
     *            - type of the operation to be performed(addition or modification).
     * @param prop_str
     *            - additional column properties.
     * @param notnull_changed
     *            - true - If notnull condition is specified for a column.
     * @param default_changed
     *            - true - If default condition is specified for a column.
     * @param default_cons_name
     *            - constraint name of the default value.
     */

    public static void generateAlterColumn(StringBuilder ddl, String tablename,
            XColumn xcolumn, String ADD_MODIFY, String prop_str,
            String notnull_changed, String default_changed,
            String default_cons_name) {

        // Builds the main ALTER statement for the column plus any helper statements the dialect
        // needs, all appended to ddl and joined by query_delimiter. Helpers that must precede the
        // main statement come first: dropping an old default, backfilling nulls, the first step of
        // a NOT NULL add, and DB2's SET NOT NULL. After the main statement come the Oracle primary
        // key, the MSSQL backfill, the deferred NOT NULL change, and the new default constraint or
        // SET DEFAULT. On MSSQL, a changed default without a constraint name is only logged here.
        if (ConnectionUtil.databaseType == 2) {
            if ("true".equalsIgnoreCase(default_changed)
                    && default_cons_name == null) {
                Exception exception = new Exception(
                        "For MSSQL - default_cons_name is mandatory ");
                LOG.log(Level.INFO, "Exception", exception);
            }
        }

        // A null prop_str becomes empty. On Oracle, supplied extra properties are dropped
        // entirely.
        if (prop_str == null) {
            prop_str = "";
        }

        if (ConnectionUtil.databaseType == 1) {
            prop_str = "";
        }

        // The prefix differs by dialect. MySQL writes ALTER TABLE t ADD  COLUMN or MODIFY  COLUMN,
        // and Oracle keeps ADD or MODIFY as given. MSSQL, DB2 and PostgreSQL turn MODIFY, in any
        // case, into ALTER TABLE t ALTER COLUMN and insert every other ADD_MODIFY value verbatim.
        String ALTER_STATEMENT = "ALTER TABLE " + tablename + " " + ADD_MODIFY
                + " ";

        if (ConnectionUtil.databaseType == 0) {
            ALTER_STATEMENT += " COLUMN ";
        } else if (ConnectionUtil.databaseType == 1) {
            LOG.log(Level.FINE, "... donothing...");
        } else if (ConnectionUtil.databaseType == 2) {
            if ("MODIFY".equalsIgnoreCase(ADD_MODIFY)) {
                ALTER_STATEMENT = "ALTER TABLE " + tablename + " ALTER COLUMN ";
            }
        } else if (ConnectionUtil.databaseType == 4) {
            if ("MODIFY".equalsIgnoreCase(ADD_MODIFY)) {
                ALTER_STATEMENT = "ALTER TABLE " + tablename + " ALTER COLUMN ";
            }
        } else if (ConnectionUtil.databaseType == 5) {
            if ("MODIFY".equalsIgnoreCase(ADD_MODIFY)) {
                ALTER_STATEMENT = "ALTER TABLE " + tablename + " ALTER COLUMN ";
            }

        }

        // the unsigned attribute is only emitted for MySQL
        String m_sign = "";
        // An unknown type code throws here, before anything has been appended to ddl.
        if (ConnectionUtil.databaseType == 1) {
            LOG.log(Level.FINE, "... donothing...");
        } else if (ConnectionUtil.databaseType == 2) {
            LOG.log(Level.FINE, "... donothing...");
        } else if (ConnectionUtil.databaseType == 0) {
            if (xcolumn.unsigned) {
                m_sign = "unsigned";
            }
        } else if (ConnectionUtil.databaseType == 4) {
            LOG.log(Level.FINE, "... donothing...");
        } else if (ConnectionUtil.databaseType == 5) {
            LOG.log(Level.FINE, "... donothing...");
        } else {
            throw new RuntimeException(
                    "Unexpected databaseType in generateAlterColumn");
        }

        // A nullability clause is written only when notnull_changed is "true". A not-null column
        // gets NOT NULL. A nullable column gets an explicit NULL on Oracle only; the other
        // dialects write nothing to relax nullability.
        String notnullprop = "";
        if ("true".equalsIgnoreCase(notnull_changed)) {
            if (xcolumn.notnull) {
                notnullprop = "NOT NULL";
            } else {
                if (ConnectionUtil.databaseType == 1) {
                    notnullprop = "NULL";
                }
            }
        }

        StringBuilder MSSQLBuilder = null;
        String MSSQL_DEF_CONS = null;
        String DB2_DEF_CONS = null;
        String POSTGRES_DEF_CONS = null;
        String defaultprop = "";
        StringBuilder DEFAULT_UPDATE = new StringBuilder();
        boolean mssql_default_cons = false;
        // Defaults take different routes. MSSQL, DB2 and PostgreSQL set them with separate
        // statements built here and appended after the main one. MySQL and Oracle put them inline
        // in the column clause.
        if (xcolumn.default_value != null) {

            if (ConnectionUtil.databaseType == 2) {

                LOG.info("default_cons_name::::::" + default_cons_name);
                LOG.info("xt_xcolumn.name::::::" + xcolumn.name);
                LOG.info("default_changed:::::" + default_changed);
                LOG.info("notnull_changed:::::" + notnull_changed);

                // The MSSQL default lives in a named constraint, so an existing one is dropped
                // first. A supplied default_cons_name other than "new" is dropped and reused as
                // the new name. Otherwise the name is df_<table>_<column>, for example
                // df_orders_status. On a MODIFY with a null default_changed, the current name is
                // then looked up through getConstraintName and dropped if found.
                String containMSSQLDefCons = "";

                if (!"new".equalsIgnoreCase(default_cons_name)
                        && default_cons_name != null) {
                    LOG.info("default_cons_name in else part::::::"
                            + default_cons_name);
                    containMSSQLDefCons = default_cons_name;
                    String WRAPPED_STATEMENT = "ALTER table " + tablename
                            + " drop constraint " + default_cons_name;
                    WRAPPED_STATEMENT = MSSQLUtil.wrapConstraint(
                            MSSQLUtil.WrapType.IF_EXISTS, tablename,
                            xcolumn.name, WRAPPED_STATEMENT);

                    ddl.append(WRAPPED_STATEMENT);
                    ddl.append(query_delimiter);

                } else {
                    containMSSQLDefCons = "df_" + tablename + "_" + xcolumn.name;
                    if (ADD_MODIFY.equalsIgnoreCase("modify")
                            && default_changed == null) {
                        String constaint_name = getConstraintName(xcolumn.name,
                                tablename);

                        if (constaint_name != null) {
                            String WRAPPED_STATEMENT = "ALTER table "
                                    + tablename + " drop constraint "
                                    + constaint_name;
                            WRAPPED_STATEMENT = MSSQLUtil.wrapConstraint(
                                    MSSQLUtil.WrapType.IF_EXISTS, tablename,
                                    xcolumn.name, WRAPPED_STATEMENT);

                            ddl.append(WRAPPED_STATEMENT);
                            ddl.append(query_delimiter);
                        }
                    }

                }

                // The new constraint binds the expanded default to the column and is wrapped with
                // WrapType.IF_NOT_EXISTS. It is held until the end, after the column itself has
                // been added or altered.
                MSSQL_DEF_CONS = "ALTER table " + tablename + " add constraint "
                        + containMSSQLDefCons + " default "
                        + getDefaultValueMacroProcess(xcolumn.default_value,
                                ConnectionUtil.databaseType) + " for "
                        + xcolumn.name + " ";
                MSSQLBuilder = new StringBuilder();
                MSSQLBuilder.append(MSSQLUtil.wrapConstraint(
                        MSSQLUtil.WrapType.IF_NOT_EXISTS, tablename,
                        xcolumn.name, MSSQL_DEF_CONS));
                mssql_default_cons = true;

            }// mssql if
            else if (ConnectionUtil.databaseType == 4) {
                // DB2 and PostgreSQL set the default with their own ALTER COLUMN ... SET DEFAULT
                // statement, appended after the main one. defaultprop stays empty, so the main
                // statement carries no default clause.
                DB2_DEF_CONS = "ALTER table " + tablename + " alter column "
                        + xcolumn.name + "  set  DEFAULT "
                        + getDefaultValueMacroProcess(xcolumn.default_value,
                                ConnectionUtil.databaseType) + " ";
            }

            else if (ConnectionUtil.databaseType == 5) {
                POSTGRES_DEF_CONS = "ALTER table " + tablename
                        + " alter column " + xcolumn.name + "  set  DEFAULT "
                        + getDefaultValueMacroProcess(xcolumn.default_value,
                                ConnectionUtil.databaseType) + " ";

            }

            else {
                // MySQL and Oracle carry the default inline, for example default 0, with the macro
                // expanded for the connection's type.
                defaultprop = "default "
                        + getDefaultValueMacroProcess(xcolumn.default_value,
                                ConnectionUtil.databaseType);
            }
        } else if (ConnectionUtil.databaseType == 1) {
            // On Oracle, a column with no default whose default_changed is "true" gets default
            // NULL. An explicit NULL nullability keyword is then removed, so the clause reads only
            // default  NULL.
            if ("true".equalsIgnoreCase(default_changed)) {
                defaultprop = "default  NULL";
                if (notnullprop.equals("NULL")) {
                    notnullprop = "";
                }
            }
        }

        String autoincprop = "";
        // For a MySQL auto-increment column with no default, DEFAULT 0 is written. When
        // autoIncrementOriginal is true, that default is cleared again and auto_increment is
        // written instead.
        if (ConnectionUtil.databaseType == 0) {
            if (xcolumn.autoincrement) {

                if ("".equals(defaultprop)) {
                    defaultprop = " DEFAULT 0";
                }

                if (autoIncrementOriginal) {
                    defaultprop = "";
                    autoincprop = "auto_increment";
                }
            }
        }

        String alterPkStmt = "";
        String autoincprop2 = "";
        String tsidautoincprop = "";

        // Adding an auto-increment column also makes it the primary key. MySQL does this in the
        // same statement through an appended ", ADD PRIMARY KEY(col)"; Oracle does it through a
        // separate ALTER TABLE written after the main statement. On MSSQL, an added tsid
        // auto-increment column gets IDENTITY(1,1).
        if (xcolumn.autoincrement && "ADD".equalsIgnoreCase(ADD_MODIFY)) {
            if (ConnectionUtil.databaseType == 0) {
                autoincprop2 = " , ADD PRIMARY KEY(" + xcolumn.name + ") ";
            } else if (ConnectionUtil.databaseType == 1) {
                alterPkStmt = "ALTER TABLE " + tablename
                        + " ADD PRIMARY KEY(" + xcolumn.name + ") ";
            }
        }
        if (xcolumn.tsidautoincrement && "ADD".equalsIgnoreCase(ADD_MODIFY)) {
            if (ConnectionUtil.databaseType == 2) {
                tsidautoincprop = "IDENTITY(1,1) ";

            }

        }

        // The mapped type is used by the main statement and, on MSSQL, by the separate NOT NULL
        // alter built below.
        String m_dtype = getColumnDatatype(xcolumn.datatype);

        if (ConnectionUtil.databaseType == 1
                || ConnectionUtil.databaseType == 2
                || ConnectionUtil.databaseType == 4) {
            LOG.log(Level.INFO,
                    "tablename=" + tablename + " column=" + xcolumn.name
                            + " add_modify=" + ADD_MODIFY
                            + " notnull_changed=" + notnull_changed
                            + " default_value_prop=" + defaultprop
                            + " autoinc_prop=" + autoincprop + " prop_str="
                            + prop_str + " autoinc_prop2=" + autoincprop2);

            // Oracle, MSSQL and DB2 add a NOT NULL column with no inline default in two steps.
            // First the column is added without a nullability clause. Then the prefix switches
            // from ADD to MODIFY or ALTER COLUMN, so the main statement below alters the existing
            // column. On MSSQL and DB2 defaultprop is always empty at this point, so every added
            // NOT NULL column takes this path. On Oracle, only a column with no default and no
            // changed default does.
            if ("ADD".equalsIgnoreCase(ADD_MODIFY) && xcolumn.notnull
                    && defaultprop.length() == 0) {
                String add_notnull = ALTER_STATEMENT + xcolumn.name + " "
                        + m_dtype + " " + m_sign + " " + defaultprop + " "
                        + autoincprop + " " + prop_str + autoincprop2 + " ";

                // On MSSQL the first step is wrapped with WrapType.IF_NOT_EXISTS, keyed by table
                // and column name.
                if (ConnectionUtil.databaseType == 2) {
                    String WRAPPED_STATEMENT = MSSQLUtil.wrapColumn(
                            MSSQLUtil.WrapType.IF_NOT_EXISTS, tablename,
                            xcolumn.name, add_notnull);

                    ddl.append(WRAPPED_STATEMENT);
                } else {
                    ddl.append(add_notnull);
                }

                // The separator ends the first step, so the rewritten main statement runs on its
                // own afterwards.
                ddl.append(query_delimiter);
                if (ConnectionUtil.databaseType == 1) {
                    // Only the " ADD " of the prefix "ALTER TABLE <tablename> ADD " is replaced.
                    ALTER_STATEMENT = ALTER_STATEMENT.replaceFirst(" ADD ",
                            " MODIFY ");
                } else if (ConnectionUtil.databaseType == 2) {
                    ALTER_STATEMENT = ALTER_STATEMENT.replaceFirst(" ADD ",
                            " ALTER COLUMN ");
                } else if (ConnectionUtil.databaseType == 4) {
                    ALTER_STATEMENT = ALTER_STATEMENT.replaceFirst(" ADD ",
                            " ALTER COLUMN ");
                } else {
                    throw new RuntimeException(
                            "databaseType not defined in generateAlterColumn - default notnull condition ....");
                }
            }
        }

        // PostgreSQL drops the current default before any MODIFY, ahead of the type change. When
        // the column has a default, a SET DEFAULT statement at the end sets it again.
        if (ConnectionUtil.databaseType == 5) {
            if ("MODIFY".equalsIgnoreCase(ADD_MODIFY)) {
                StringBuilder POSTGRES_DROP_DEF = new StringBuilder();
                POSTGRES_DROP_DEF.append("ALTER table ").append(tablename)
                        .append(" alter column ").append(xcolumn.name)
                        .append(" drop DEFAULT");
                ddl.append(POSTGRES_DROP_DEF);
                ddl.append(query_delimiter);
            }
        }

        // Backfill statement that gives existing null rows the default. It is built for any
        // default except the literal NULL in any case, for example UPDATE  t SET status = 0 WHERE
        // status is null.
        String DEFAULT_STMT = null;
        if (xcolumn.default_value != null
                && !("NULL".equalsIgnoreCase(xcolumn.default_value))) {

            DEFAULT_STMT = "UPDATE  " + tablename + " SET "
                    + xcolumn.name
                    + " = "
                    + getDefaultValueMacroProcess(xcolumn.default_value,
                            ConnectionUtil.databaseType) + " WHERE "
                    + xcolumn.name + " is null ";

        }

        // On MODIFY with notnull_changed "true" and an inline default, nulls are filled before the
        // main statement runs. An inline default exists only on MySQL and Oracle, since the other
        // dialects keep defaultprop empty.
        if ("MODIFY".equalsIgnoreCase(ADD_MODIFY)
                && "true".equalsIgnoreCase(notnull_changed)
                && defaultprop.length() > 0) {

            if (DEFAULT_STMT != null) {
                DEFAULT_UPDATE.append(DEFAULT_STMT);
                ddl.append(DEFAULT_UPDATE);
                ddl.append(query_delimiter);
            }

        }

        StringBuilder NULL_SEPARATE = null;
        // Handles nullability outside the column clause. DB2 gets a separate SET statement
        // appended now, before the main one. PostgreSQL gets one held in NULL_SEPARATE and
        // appended after. MSSQL, on ADD only, gets a wrapped ALTER COLUMN type NOT NULL held the
        // same way. In each case notnullprop is then emptied so the main statement does not repeat
        // it.
        if (ConnectionUtil.databaseType == 4) {

            if (notnullprop.length() > 0) {
                ddl.append("ALTER TABLE ").append(tablename)
                        .append(" ALTER COLUMN ").append(xcolumn.name)
                        .append("  SET ").append(notnullprop).append(" ");
                ddl.append(query_delimiter);

                notnullprop = "";
            }
        } else if (ConnectionUtil.databaseType == 5) {

            if (notnullprop.length() > 0) {
                NULL_SEPARATE = new StringBuilder();
                NULL_SEPARATE.append("ALTER TABLE ").append(tablename)
                        .append(" ALTER COLUMN ").append(xcolumn.name)
                        .append("  SET ").append(notnullprop).append(" ");
                notnullprop = "";
            }
        } else if (ConnectionUtil.databaseType == 2) {

            if (("ADD".equalsIgnoreCase(ADD_MODIFY))
                    && notnullprop.indexOf("NOT NULL") >= 0) {
                StringBuilder SQL_NULL = new StringBuilder();
                SQL_NULL.append("ALTER TABLE ").append(tablename)
                        .append(" ALTER COLUMN ").append(xcolumn.name)
                        .append(" ").append(m_dtype).append(" NOT NULL");
                String WRAPPED_SQL_NULL = MSSQLUtil.wrapColumn(
                        MSSQLUtil.WrapType.IF_EXISTS, tablename, xcolumn.name,
                        SQL_NULL.toString());
                NULL_SEPARATE = new StringBuilder();
                NULL_SEPARATE.append(WRAPPED_SQL_NULL);

                notnullprop = "";
            }
        }

        LOG.log(Level.INFO,
                new StringBuilder("alter_table=").append(ALTER_STATEMENT)
                        .append(" columnname=").append(xcolumn.name)
                        .append(" add_modify=").append(ADD_MODIFY)
                        .append(" m_dtype=").append(m_dtype)
                        .append(" signed_prop=").append(m_sign)
                        .append(" default_value_prop=").append(defaultprop)
                        .append(" null_prop=").append(notnullprop)
                        .append(" autoinc_prop=").append(autoincprop)
                        .append(" prop_str=").append(prop_str)
                        .append(" autoinc_prop2=").append(autoincprop2)
                        .append(" tsid_autoinc_prop = ").append(tsidautoincprop)
                        .toString());

        // The main statement is the prefix plus the column name. On MODIFY, DB2 adds SET DATA TYPE
        // and PostgreSQL adds TYPE before the mapped type; the other dialects put the type
        // straight after the name.
        String FULL_QUERY = ALTER_STATEMENT + xcolumn.name;

        // Append data type
        if (ConnectionUtil.databaseType == 4) {
            if ("ADD".equalsIgnoreCase(ADD_MODIFY)) {
                LOG.log(Level.FINE, "... donothing...");
            } else {
                FULL_QUERY = FULL_QUERY + " SET DATA TYPE ";
            }
        } else if (ConnectionUtil.databaseType == 5) {
            if ("ADD".equalsIgnoreCase(ADD_MODIFY)) {
                LOG.log(Level.FINE, "... donothing...");
            } else {
                FULL_QUERY = FULL_QUERY + " TYPE ";
            }
        }
        String typeCastSSTmt = "";
        // On MODIFY, PostgreSQL adds a USING cast when the mapped type is integer-like. bigint is
        // tested first because "bigint" also contains "int": bigint gives using col::bigint and
        // int(10) gives using col::integer.
        if (ConnectionUtil.databaseType == 5) {
            if ("MODIFY".equalsIgnoreCase(ADD_MODIFY)) {
                if (m_dtype.indexOf("bigint") >= 0) {
                    typeCastSSTmt = " using " + xcolumn.name + "::bigint";
                } else if (m_dtype.indexOf("int") >= 0) {
                    typeCastSSTmt = " using " + xcolumn.name + "::integer";
                }

            }

        }

        // Empty parts leave runs of spaces. For example, a MySQL ADD of an unsigned not-null
        // int(10) with default 0 gives ALTER TABLE t ADD  COLUMN col int(10) unsigned default 0
        // NOT NULL followed by trailing spaces.
        FULL_QUERY = FULL_QUERY + " " + m_dtype + " " + m_sign + typeCastSSTmt
                + " " + defaultprop + " " + notnullprop + " " + autoincprop
                + " " + prop_str + autoincprop2 + " " + tsidautoincprop + " ";

        // MSSQL wraps the main statement by column existence: WrapType.IF_EXISTS for MODIFY and
        // IF_NOT_EXISTS for every other value.
        if (ConnectionUtil.databaseType == 2) {

            String STMT_EXIST = MSSQLUtil.wrapColumn((ADD_MODIFY
                    .equalsIgnoreCase("modify")) ? MSSQLUtil.WrapType.IF_EXISTS
                    : MSSQLUtil.WrapType.IF_NOT_EXISTS, tablename,
                    xcolumn.name, FULL_QUERY);

            ddl.append(STMT_EXIST);
        } else {
            ddl.append(FULL_QUERY);
        }

        // alterPkStmt is non-empty only for an Oracle auto-increment ADD.
        if (alterPkStmt.length() > 1) {
            ddl.append(query_delimiter);
            ddl.append(alterPkStmt);
        }

        // The MSSQL backfill runs after the column exists and before the default constraint
        // appended further down.
        if (mssql_default_cons == true) {
            if (DEFAULT_STMT != null) {
                ddl.append(query_delimiter);
                ddl.append(DEFAULT_STMT);
            }
        }

        // The deferred NOT NULL change for PostgreSQL, or for an MSSQL ADD, runs after the column
        // exists and, on MSSQL, after the backfill.
        if (NULL_SEPARATE != null) {
            ddl.append(query_delimiter);
            ddl.append(NULL_SEPARATE);

        }

        // The default settings come last. At most one of these three is set, because each is built
        // only for its own dialect above.
        if (MSSQL_DEF_CONS != null) {

            ddl.append(query_delimiter);
            ddl.append(MSSQLBuilder);

        }

        if (DB2_DEF_CONS != null) {

            ddl.append(query_delimiter);
            ddl.append(DB2_DEF_CONS);
        }
        if (POSTGRES_DEF_CONS != null) {

            ddl.append(query_delimiter);
            ddl.append(POSTGRES_DEF_CONS);
        }

    }

    /**
     * Get the MSSQL default constraint name of the supplied column and table name.
     * 
     * @param columnname
     *            - column name to find the constraint name.
     * @param tablename
     *            - table name to find the constraint name.
     * @return - Constraint name.
     */

    public static String getConstraintName(String columnname, String tablename) {

        // Finds the default constraint bound to the column through the SQL Server catalog views
        // sys.objects and sys.columns. The column is matched through default_object_id and the
        // table through OBJECT_NAME(parent_object_id), via DatabaseUtil.getResultSet. Only the
        // first row is read. A failure is logged and yields null, the same result as no matching
        // constraint, so callers cannot tell the two cases apart.
        String constraint_sql = null;
        ResultSet constrint_rs = null;
        String object_name = null;
        try {

            // quotes are doubled so the names stay inside the SQL literals
            constraint_sql = "SELECT obj.name AS objname FROM sys.objects obj "
                    + "INNER JOIN sys.columns col ON obj.object_id=default_object_id AND "
                    + "col.name='"
                    + String.valueOf(columnname).replace("'", "''")
                    + "'"
                    + " WHERE type_desc LIKE '%CONSTRAINT' AND OBJECT_NAME(parent_object_id)='"
                    + String.valueOf(tablename).replace("'", "''") + "'";

            constrint_rs = DatabaseUtil.getResultSet(constraint_sql);

            if (constrint_rs.next()) {
                object_name = constrint_rs.getString(1);
            }

        } catch (Exception ex) {
            LOG.info("Exception in getting constaint name:::::::"
                    + ex.getMessage());
        }

        return object_name;

    }

    /**
     * Provides the datatype of the supplied column type which is specific to the currently connected
     * database.
     * 
     * @param columntype
     *            - database specific datatypes.
     * @return - returns the sql datatype specific to the currently logged in server.
     */

    public static String getColumnDatatype(String columntype) {

        // Dispatches on the connection's type code to one of the five mappers below. Any other
        // code throws a RuntimeException naming that code.
        if (ConnectionUtil.databaseType == 1) {
            return getOracleDataType(columntype);
        } else if (ConnectionUtil.databaseType == 2) {
            return getMSSQLDataType(columntype);
        } else if (ConnectionUtil.databaseType == 0) {
            return getMySQLDataType(columntype);
        } else if (ConnectionUtil.databaseType == 4) {
            return getDb2DataType(columntype);
        } else if (ConnectionUtil.databaseType == 5) {
            return getPostgresqlDataType(columntype);
        } else {
            throw new RuntimeException("Unsupported database type - "
                    + ConnectionUtil.databaseType);
        }

    }

    /**
     * Provides Microsoft SQLServer specific datatype conversion.
     * 
     * @param columntype
     *            - MySQl sql column type
     * @return - returns the mapped MSSQL datatype
     */

    public static String getMSSQLDataType(String columntype) {
        // The rewrites run in order with replaceFirst, so each regex changes only its first match
        // and later steps see earlier output. Some steps repair what earlier ones produce:
        // varchar(20) becomes varvarchar(20) through the char rule and is then restored; datetime
        // becomes datedatetime and is restored too. gfttimestamp becomes stamp and then timestamp.
        // The int\(.*\) rule drops widths, for example bigint(20) becomes bigint.
        String m_dtype = columntype.toLowerCase();

        m_dtype = m_dtype.replaceFirst("int\\(.*\\)", "int");
        m_dtype = m_dtype.replaceFirst("boolean", "bit");
        m_dtype = m_dtype.replaceFirst("integer", "int");
        m_dtype = m_dtype.replaceFirst("gfttimestamp", "stamp");
        m_dtype = m_dtype.replaceFirst("double", "decimal");
        m_dtype = m_dtype.replaceFirst("varchar2", "varchar");
        m_dtype = m_dtype.replaceFirst("char", "varchar");
        m_dtype = m_dtype.replaceFirst("varvarchar", "varchar");
        m_dtype = m_dtype.replaceFirst("mediumtext", "varchar(4000)");
        m_dtype = m_dtype.replaceFirst("time", "datetime");
        m_dtype = m_dtype.replaceFirst("stamp", "timestamp");
        m_dtype = m_dtype.replaceFirst("datedatetime", "datetime");
        m_dtype = m_dtype.replaceFirst("clob", "nvarchar(max)");
        m_dtype = m_dtype.replaceFirst("blob", "image");

        // Any type starting with money collapses to plain money, whatever follows it.
        if (m_dtype.startsWith("money")) {
            m_dtype = "money";
        }

        return m_dtype;

    }

    /**
     * Provides oracle specific datatype conversion.
     * 
     * @param columntype
     *            - MySQl sql column type
     * @return - returns the mapped Oracle datatype
     */

    public static String getOracleDataType(String columntype) {
        // Lower-cases the type, then rewrites with replaceFirst in a fixed order. The specific
        // integer names run before the bare int rule, so bigint(20) becomes number(20) once.
        // varchar2 is folded to varchar first, so the next rule yields a single varchar2:
        // varchar(50) and varchar2(50) both give varchar2(50). boolean goes through bit to
        // number(1) in two steps.
        String m_dtype = columntype.toLowerCase();

        m_dtype = m_dtype.replaceFirst("boolean", "bit");
        m_dtype = m_dtype.replaceFirst("integer", "number");
        m_dtype = m_dtype.replaceFirst("tinyint", "number");
        m_dtype = m_dtype.replaceFirst("bigint", "number");
        m_dtype = m_dtype.replaceFirst("smallint", "number");
        m_dtype = m_dtype.replaceFirst("int", "number");
        m_dtype = m_dtype.replaceFirst("float", "float");
        m_dtype = m_dtype.replaceFirst("double", "number");
        m_dtype = m_dtype.replaceFirst("varchar2", "varchar");
        m_dtype = m_dtype.replaceFirst("varchar", "varchar2");
        m_dtype = m_dtype.replaceFirst("mediumtext", "varchar2(4000)");
        m_dtype = m_dtype.replaceFirst("text", "varchar2(4000)");
        // gfttimestamp becomes a number(25) column whose default is the current date and time as a
        // yyyymmddhh24miss number. This step runs before the time rule, which would otherwise
        // rewrite the time inside gfttimestamp.
        m_dtype = m_dtype
                .replaceFirst("gfttimestamp",
                        "number(25) default to_number(to_char(sysdate,'yyyymmddhh24miss'))");
        // datetime becomes date before the time rule can reach it, and a plain time column becomes
        // varchar2(10).
        m_dtype = m_dtype.replaceFirst("datetime", "date");
        m_dtype = m_dtype.replaceFirst("time", "varchar2(10)");
        m_dtype = m_dtype.replaceFirst("bit", "number(1)");

        m_dtype = m_dtype.replaceFirst("clob", "clob");
        m_dtype = m_dtype.replaceFirst("mediumblob", "blob");
        return m_dtype;

    }

    /**
     * Provides Postgresql specific datatype conversion.
     * 
     * @param columntype
     *            - MySQl sql column type
     * @return - returns the mapped Postgresql datatype
     */

    public static String getPostgresqlDataType(String columntype) {
        // Lower-cases the type and rewrites in order. The int\(.*\) rule strips widths wherever
        // int( appears: tinyint(4) becomes tinyint and then smallint, and int(11) becomes int.
        // Large-object types become text, bit becomes smallint, and any type starting with double
        // or float becomes double precision regardless of precision.
        String m_dtype = columntype.toLowerCase();

        m_dtype = m_dtype.replaceFirst("int\\(.*\\)", "int");
        m_dtype = m_dtype.replaceFirst("datetime", "timestamp");
        m_dtype = m_dtype.replaceFirst("bpchar", "char");
        m_dtype = m_dtype.replaceFirst("mediumblob", "text");
        m_dtype = m_dtype.replaceFirst("mediumtext", "text");
        m_dtype = m_dtype.replaceFirst("blob", "text");
        m_dtype = m_dtype.replaceFirst("clob", "text");
        m_dtype = m_dtype.replaceFirst("tinyint", "smallint");
        m_dtype = m_dtype.replaceFirst("bit", "smallint");
        m_dtype = m_dtype.replaceFirst("varchar2", "varchar");
        m_dtype = m_dtype.replaceFirst("number", "int");
        if (m_dtype.startsWith("double")) {
            m_dtype = "double precision";
        } else if (m_dtype.startsWith("float")) {
            m_dtype = "double precision";
        }

        m_dtype = m_dtype.replaceFirst("gfttimestamp", "bigint");
        return m_dtype;

    }

    /**
     * Provides Mysql specific datatype conversion.
     * 
     * @param columntype
     *            - MySQl sql column type
     * @return - returns the mapped MySQL datatype
     */

    public static String getMySQLDataType(String columntype) {
        // Applies only three rewrites: bit becomes tinyint(1), clob becomes text and gfttimestamp
        // becomes bigint. Everything else keeps its lower-cased text.
        String m_dtype = columntype.toLowerCase();

        m_dtype = m_dtype.replaceFirst("bit", "tinyint(1)");
        m_dtype = m_dtype.replaceFirst("clob", "text");
        m_dtype = m_dtype.replaceFirst("gfttimestamp", "bigint");
        return m_dtype;
    }

    /**
     * Provides Db2 specific datatype conversion.
     * 
     * @param columntype
     *            - MySQl sql column type
     * @return - returns the mapped Db2 datatype
     */

    public static String getDb2DataType(String columntype) {
        // Rewrites in order, then collapses numeric types by prefix, which also hides side effects
        // of the bare int rule. bigint(20) becomes biginteger(20) through that rule but is
        // returned as bigint. int(11) becomes integer(11) and is returned as integer. boolean goes
        // through bit to integer.
        String m_dtype = columntype.toLowerCase();

        m_dtype = m_dtype.replaceFirst("boolean", "bit");
        m_dtype = m_dtype.replaceFirst("integer", "integer");
        m_dtype = m_dtype.replaceFirst("tinyint", "integer");
        m_dtype = m_dtype.replaceFirst("bigint", "bigint");
        m_dtype = m_dtype.replaceFirst("smallint", "smallint");
        m_dtype = m_dtype.replaceFirst("int", "integer");
        m_dtype = m_dtype.replaceFirst("float", "decimal");
        m_dtype = m_dtype.replaceFirst("double", "double");
        m_dtype = m_dtype.replaceFirst("varchar2", "varchar");
        m_dtype = m_dtype.replaceFirst("gfttimestamp",
                "integer default to_number(to_char(sysdate,'yyyymmddhh24miss'))");
        m_dtype = m_dtype.replaceFirst("varchar", "varchar");
        // mediumtext is handled before text; otherwise the text rule would turn it into
        // mediumvarchar(4000).
        m_dtype = m_dtype.replaceFirst("mediumtext", "clob(16777215)");
        m_dtype = m_dtype.replaceFirst("text", "varchar(4000)");
        // A type containing datetime or timestamp ends up as timestamp. Only otherwise does time
        // become varchar(10), so timestamp is never turned into varchar(10)stamp.
        if (m_dtype.indexOf("datetime") >= 0
                || m_dtype.indexOf("timestamp") >= 0) {
            m_dtype = m_dtype.replaceFirst("datetime", "timestamp");
        } else {
            m_dtype = m_dtype.replaceFirst("time", "varchar(10)");
        }
        m_dtype = m_dtype.replaceFirst("bit", "integer");
        m_dtype = m_dtype.replaceFirst("clob", "clob");
        // The prefix checks drop widths and any trailing text. For example, double(22,0) returns
        // double and any type starting with long returns bigint.
        if (m_dtype.startsWith("integer")) {
            return "integer";
        } else if (m_dtype.startsWith("double")) {
            return "double";
        } else if (m_dtype.startsWith("bigint")) {
            return "bigint";
        } else if (m_dtype.startsWith("smallint")) {
            return "smallint";
        } else if (m_dtype.startsWith("long")) {
            return "bigint";
        }
        return m_dtype;
    }

    /**
     * 
     * Replaces all databases supported datatypes to Mysql Data type.
     * 
     * @param origchar
     *            - supplied sql datatype for conversion.
     * @return - returns the MySQL datatype by converting the supplied data type.
     */
    public static String compatibleDatatype(String origchar) {

        // A null type returns the text "null" rather than throwing. Otherwise the value is
        // trimmed, passed through the connected database's mapper, and then normalized to
        // MySQL-style names below, so the result depends on both the input and
        // ConnectionUtil.databaseType. For type 0 no mapper runs, so the case-sensitive checks
        // below see the input's original case.
        if (origchar == null) {
            return "null";
        }
        origchar = origchar.trim();

        if (ConnectionUtil.databaseType == 1) {
            origchar = getOracleDataType(origchar);
        } else if (ConnectionUtil.databaseType == 2) {
            origchar = getMSSQLDataType(origchar);
        } else if (ConnectionUtil.databaseType == 4) {
            origchar = getDb2DataType(origchar);
        } else if (ConnectionUtil.databaseType == 5) {
            origchar = getPostgresqlDataType(origchar);
        }

        // db2 data types
        if (ConnectionUtil.databaseType == 4) {
            // DB2 types are mapped to their MySQL compatible names
            if (origchar.startsWith("DOUBLE") || origchar.startsWith("double")) {
                return "double";
            } else if (origchar.startsWith("CLOB") || origchar.startsWith("clob")) {
                return "text";
            } else if (origchar.startsWith("DECIMAL")
                    || origchar.startsWith("decimal")) {
                return "decimal";
            } else if (origchar.equalsIgnoreCase("long")) {
                origchar = "text";
            }
        }

        String lowercase_origchar = origchar.toLowerCase();

        // Checks run in order and the first match wins. Most replace origchar and fall through to
        // the final return. number( types, the DB2 prefixes above and Oracle nvarchar types return
        // early. For example, number(22) becomes int(10), while number(10,2) is returned as is.
        if (origchar.equalsIgnoreCase("number(22)")) {
            origchar = "int(10)";
        } else if (origchar.startsWith("number(")) {
            return origchar;
        } else if (origchar.equalsIgnoreCase("INTEGER")) {
            origchar = "int(10)";
        } else if (origchar.equalsIgnoreCase("integer(10)")) {
            origchar = "int(10)";
        } else if (lowercase_origchar.startsWith("int(")
                && lowercase_origchar.length() < 8) {
            // Short int widths collapse to int(10): int(11), length 7, qualifies; int(255), length
            // 8, falls through unchanged.
            origchar = "int(10)";
        } else if (origchar.equalsIgnoreCase("int4(10)")) {
            origchar = "int(10)";
        } else if (origchar.startsWith("int2(")) {
            origchar = "smallint";
        } else if (origchar.equalsIgnoreCase("serial(10)")) {
            origchar = "int(10)";
        } else if (origchar.equalsIgnoreCase("float8(17,17)")) {
            origchar = "double precision";
        } else if (origchar.equalsIgnoreCase("int8(19)")) {
            origchar = "bigint";
        } else if (origchar.equalsIgnoreCase("int")) {
            origchar = "int(10)";
        } else if (origchar.equalsIgnoreCase("number")) {
            origchar = "int(10)";
        } else if (origchar.equalsIgnoreCase("bigint(7)")) {
            origchar = "bigint";
        } else if (origchar.equalsIgnoreCase("bigint(11)")) {
            origchar = "bigint";
        } else if (origchar.equalsIgnoreCase("bigint(12)")) {
            origchar = "bigint";
        } else if (origchar.equalsIgnoreCase("bigint(13)")) {
            origchar = "bigint";
        } else if (origchar.equalsIgnoreCase("bigint(19)")) {
            origchar = "bigint";
        } else if (origchar.equalsIgnoreCase("bigint unsigned(19)")) {
            // handled as plain bigint instead of unsigned
            origchar = "bigint";
        } else if (origchar.equalsIgnoreCase("bigint(20)")) {
            origchar = "bigint";
        } else if (origchar.equalsIgnoreCase("smallint(5)")) {
            origchar = "smallint";
        } else if (origchar.equalsIgnoreCase("smallint(6)")) {
            origchar = "smallint";
        } else if (origchar.equalsIgnoreCase("smallint(2)")) {
            origchar = "smallint";
        } else if (origchar.equalsIgnoreCase("tinyint(1)")) {
            origchar = "tinyint";
        } else if (origchar.equalsIgnoreCase("tinyint(3)")) {
            origchar = "tinyint";
        } else if (origchar.equalsIgnoreCase("tinyint(4)")) {
            origchar = "tinyint";
        } else if (lowercase_origchar.startsWith("float(")) {
            origchar = "float";
        } else if (origchar.equalsIgnoreCase("double(20)")) {
            origchar = "double";
        } else if (origchar.equalsIgnoreCase("double(22)")) {
            origchar = "double";
        } else if (origchar.equalsIgnoreCase("double(20,0)")) {
            origchar = "double";
        } else if (origchar.equalsIgnoreCase("double(22,0)")) {
            origchar = "double";
        } else if (origchar.startsWith("money")) { // database money type to
            // double
            origchar = origchar.replaceAll("money", "double");
        } else if (origchar.equalsIgnoreCase("long")) {
            origchar = "mediumtext";
        } else if (origchar.equalsIgnoreCase("mediumtext(16777215)")) {
            origchar = "mediumtext";
        } else if (origchar.equalsIgnoreCase("mediumtext(16277215)")) {
            origchar = "mediumtext";
        } else if (origchar.equalsIgnoreCase("clob")) {
            origchar = "text";
        } else if (origchar.equalsIgnoreCase("ntext")) {
            origchar = "text";
        } else if (origchar.equalsIgnoreCase("text(65535)")) {
            origchar = "text";
        } else if (origchar.equalsIgnoreCase("VARCHAR2(4000)")
                || origchar.equalsIgnoreCase("VARCHAR(4000)")) {
            // varchar columns of size 4000, in either spelling, count as text. That is the size
            // the Oracle, MSSQL and DB2 mappers give to text or mediumtext columns.
            origchar = "text";
        } else if (origchar.startsWith("nvarchar(max)")) {
            // nvarchar(max) is tested before the general nvarchar rule and maps to varchar without
            // a length.
            origchar = "varchar";
        } else if (origchar.startsWith("nvarchar")) {
            if (ConnectionUtil.databaseType == 1) {
                return origchar;
            } else {
                origchar = origchar.replaceAll("nvarchar", "varchar");
            }
        } else if (origchar.startsWith("varchar2")) {
            origchar = origchar.replaceAll("varchar2", "varchar");

        } else if (origchar.startsWith("VARCHAR2")) {
            origchar = origchar.replaceAll("VARCHAR2", "varchar");
        } else if (ConnectionUtil.databaseType == 1
                && origchar.equalsIgnoreCase("DATE")) {
            // Compared ignoring case because the Oracle mapper has already lower-cased DATE to
            // date.
            origchar = "datetime";
        } else if (ConnectionUtil.databaseType == 2
                && origchar.startsWith("char")) {
            origchar = origchar.replaceAll("char", "varchar");

        } else if (origchar.equalsIgnoreCase("bit(1)")) {
            origchar = "bit";
        } else if (origchar.equalsIgnoreCase("image")) {
            origchar = "blob";
        } else if (origchar.equalsIgnoreCase("TIMESTAMP")) {
            origchar = "datetime";
        }

        return origchar;
    }

    /**
     * Provides the sign attribute for the supplied flag.
     * 
     * @param bool
     *            - true if the column is unsigned.
     * @return - "unsigned" if the flag is set, otherwise an empty string.
     */

    public static String getSignString(boolean bool) {
        // Returns the same unsigned text the create and alter builders write for MySQL unsigned
        // columns.
        if (bool) {
            return "unsigned";
        } else {
            return "";
        }
    }

    /**
     * Gives the index details of the supplied index text.
     * 
     * @param xtable
     *            - table details which consists of index details and informations.
     * @param indexname
     *            - index name to get the details of the index.
     * @return - returns the details of the index.
     */

    public static XIndex getXIndexByName(XTable xtable, String indexname) {

        // Scans ht_idx linearly and compares each index's own name exactly, case included, rather
        // than the map key. The first match in enumeration order wins; null means no index has
        // that name.
        for (Enumeration e = xtable.ht_idx.keys(); e.hasMoreElements();) {
            String hashkey = (String) e.nextElement();
            XIndex xi = (XIndex) xtable.ht_idx.get(hashkey);
            if (xi.name.equals(indexname)) {
                return xi;
            }
        }

        return null;
    }

    /**
     * Get list of indexes of the give column and table.
     * 
     * @param xtable
     *            - table details which consists of index details and informations.
     * @param xcol
     *            - column object to get the all index details.
     * @return - returns the all index details specific to the supplied column.
     */

    public static Vector getXIndexArrayByColumn(XTable xtable, XColumn xcol) {

        // Collects every index whose idx_column_list has the exact column name as a key. The
        // vector is empty, never null, when none match.
        String column_name = xcol.name;

        Vector resvect = new Vector();

        for (Enumeration e = xtable.ht_idx.keys(); e.hasMoreElements();) {
            String hashkey = (String) e.nextElement();
            XIndex xi = (XIndex) xtable.ht_idx.get(hashkey);
            if (xi.idx_column_list.get(column_name) != null) {
                resvect.addElement(xi);
            }
        }

        return resvect;

    }

    /**
     * Provides the Foreign key table object.
     * 
     * @param xtable
     *            - table details.
     * @param fk_name
     *            - foreign key name to get the table object.
     * @return - returns the foreign key table details.
     */

    public static XFkTable getXFkTableByName(XTable xtable, String fk_name) {
        // Compares fk_name ignoring case, unlike getXIndexByName. Returns null when no key
        // matches.
        for (Enumeration e = xtable.ht_fk.keys(); e.hasMoreElements();) {
            String hashkey = (String) e.nextElement();
            XFkTable fktable = (XFkTable) xtable.ht_fk.get(hashkey);
            if (fktable.fk_name.equalsIgnoreCase(fk_name)) {
                return fktable;
            }
        }
        return null;
    }

    /**
     * Provides the first column if foreign key table or null.
     * 
     * @param xtable
     *            - table details to get the foreign key table object.
     * @return - returns fk table if first column is contains foreign key else null.
     */
    public static XFkTable getXFkTableIfFirstColumnInTable(XTable xtable) {
        // Takes the first key of ht_column in iteration order and asks SchemaXmlParser for the
        // foreign key map key built from that one column. It returns the matching ht_fk entry or
        // null. A table with no columns also returns null.
        Iterator iternal = xtable.ht_column.keySet().iterator();

        if (!iternal.hasNext()) {
            return null;
        }

        String xcolumnname = (String) iternal.next();

        String xkey = SchemaXmlParser.getXFkTableKeyFromColumn(xcolumnname);
        XFkTable xfk = (XFkTable) xtable.ht_fk.get(xkey);
        return xfk;
    }

    /**
     * Provides the first and second column are foreign key table or null.
     * 
     * @param xtable
     *            - table details to get the foreign key table object.
     * @return - returns fk table if first and second column is contains foreign key else null.
     */

    public static XFkTable getXFkTableIfFirstTwoColumnInTable(XTable xtable) {
        // Same lookup as above, with the first two column names passed together as an array in
        // table order. Fewer than two columns returns null.
        Iterator iternal = xtable.ht_column.keySet().iterator();

        if (!iternal.hasNext()) {
            return null;
        }

        String xcolumn1 = (String) iternal.next();
        if (!iternal.hasNext()) {
            return null;
        }
        String xcolumn2 = (String) iternal.next();

        String[] col_array = { xcolumn1, xcolumn2 };
        String xkey = SchemaXmlParser.getXFkTableKeyFromColumn(col_array);
        XFkTable xfk = (XFkTable) xtable.ht_fk.get(xkey);
        return xfk;
    }

    /**
     * Provides the first and third column are foreign key table or null.
     * 
     * @param xtable
     *            - table details to get the foreign key table object.
     * @return - returns fk table if first and third column is contains foreign key else null.
     */

    public static XFkTable getXFkTableIfFirstAndThirdColumnInTable(XTable xtable) {
        // Uses columns one and three, skipping the second, to build the key. Fewer than three
        // columns returns null.
        Iterator iternal = xtable.ht_column.keySet().iterator();

        if (!iternal.hasNext()) {
            return null;
        }

        String xcolumn1 = (String) iternal.next();
        if (!iternal.hasNext()) {
            return null;
        }
        // skip the second column
        iternal.next();

        if (!iternal.hasNext()) {
            return null;
        }

        String xcolumn3 = (String) iternal.next();

        String[] col_array = { xcolumn1, xcolumn3 };
        LOG.log(Level.INFO, "col_array=" + xcolumn1 + "," + xcolumn3);

        String xkey = SchemaXmlParser.getXFkTableKeyFromColumn(col_array);
        XFkTable xfk = (XFkTable) xtable.ht_fk.get(xkey);
        return xfk;
    }

    /**
     * Provides the vector of objects of referenced columns and tables of the supplied parameters.
     * 
     * @param ht_tbl
     *            - list of tables.
     * @param fktablename
     *            - reference table name.
     * @param fkcolumnname
     *            - reference column name.
     * @param fkaltcolumn
     *            - reference column name.
     * @return - returns the vector of objects of referenced columns and tables of the supplied
     *         parameters.
     */

    public static Vector getFkRefVector(LinkedHashMap ht_tbl,
            String fktablename, String fkcolumnname, String fkaltcolumn) {
        // Scans every table's foreign keys for ones that point at fktablename, ignoring case. A
        // key matches when its referenced-column key from SchemaXmlParser.getXFkTableRefColumnKey
        // equals fkcolumnname or fkaltcolumn, also ignoring case. Each match adds an Object[2] of
        // the owning table's name and the XFkTable, in ht_tbl order and then ht_fk key order. The
        // result is empty when nothing matches.
        Vector fkvector = new Vector(); // array of Objects
        // Object[2] 0-tablename 1- XFkTable

        for (Iterator iterator = ht_tbl.keySet().iterator(); iterator.hasNext();) {
            String searchstring = (String) iterator.next();
            XTable xtable = (XTable) ht_tbl.get(searchstring);

            String searchtablename = xtable.name;

            for (Iterator fk_iterator = xtable.ht_fk.keySet().iterator(); fk_iterator
                    .hasNext();) {
                String xfkname = (String) fk_iterator.next();
                XFkTable xfktable = (XFkTable) xtable.ht_fk.get(xfkname);

                if (xfktable.fk_tablename.equalsIgnoreCase(fktablename)) {

                    String xtablecolumn = SchemaXmlParser
                            .getXFkTableRefColumnKey(xfktable);

                    if (xtablecolumn.equalsIgnoreCase(fkcolumnname)
                            || xtablecolumn.equalsIgnoreCase(fkaltcolumn)) {
                        Object[] object = new Object[2];

                        object[0] = searchtablename;
                        object[1] = xfktable;

                        fkvector.addElement(object);
                    }

                }
            }// for each xfktable in xtable

        }// for each xtable in ht_tbl

        return fkvector;
    }

    /**
     * Get all referenced tables and columns of the supplied primary table and column.
     * 
     * @param ht_tbl
     *            - list of tables.
     * @param primarytable
     *            - primary table to get all referenced columns and tables.
     * @param primarycolumn
     *            - primary column to get all referenced columns and tables.
     * @return - vector of objects includes all the referenced columns and tables.
     */

    public static Vector getRefKeysList(LinkedHashMap ht_tbl,
            String primarytable, String primarycolumn) {
        // Matches single referenced columns, unlike getFkRefVector. For each foreign key aimed at
        // primarytable, every column whose ref_column_name equals primarycolumn, ignoring case,
        // adds an Object[2] of table name and XFkTable. A key is added once per matching column,
        // so it appears twice only if two of its columns name the same referenced column.
        Vector refkeysvector = new Vector(); // array of Objects
        // Object[2] 0-tablename 1- Xfktable

        for (Iterator iterator = ht_tbl.keySet().iterator(); iterator.hasNext();) {
            String searchstring = (String) iterator.next();

            XTable xtable = (XTable) ht_tbl.get(searchstring);

            for (Enumeration e = xtable.ht_fk.keys(); e.hasMoreElements();) {
                String xfkname = (String) e.nextElement();
                XFkTable xfktable = (XFkTable) xtable.ht_fk.get(xfkname);

                String xfk_tablename = xfktable.fk_tablename;

                if (xfk_tablename.equalsIgnoreCase(primarytable)) {
                    // primarytable name found here

                    Iterator fk_iterator = xfktable.fk_column_list.keySet()
                            .iterator();

                    while (fk_iterator.hasNext()) {
                        String fkcolumnname = (String) fk_iterator.next();
                        XFkColumn xfkcolumn = (XFkColumn) xfktable.fk_column_list
                                .get(fkcolumnname);

                        if (xfkcolumn.ref_column_name
                                .equalsIgnoreCase(primarycolumn)) {
                            Object[] object = new Object[2];

                            object[0] = xtable.name; // search_tblename
                            object[1] = xfktable;

                            refkeysvector.addElement(object);
                        }

                    }
                }

            }
        }

        return refkeysvector;

    }

    /**
     * Set once the keyword file has been read. A failed load leaves it false, so the next
     * isKeyword call tries again.
     */
    private static boolean keywords_loaded = false;

    /**
     * Validates the given word is keyword or not.
     * 
     * @param columnname
     *            - given key word for checking.
     * @return - flag true or false
     */
    public static boolean isKeyword(String columnname) {
        // Loads the keyword resource on first use. Tabs in each line become spaces, and the line
        // is split on single spaces. Each token is trimmed and upper-cased. A token starting with
        // # is skipped on its own, while the other tokens on that line are still added. A missing
        // resource makes the reader constructor throw; that error, like any read error, becomes a
        // RuntimeException and keywords_loaded stays false.
        if (keywords_loaded == false) {

            if (keywords_loaded == false) {
                InputStream isr = null;
                BufferedReader br = null;

                try {

                    isr = SchemaUtil.class
                            .getResourceAsStream(
                                    "/com/rennero/raymedi/common/schema/keyword.txt");
                    br = new BufferedReader(new InputStreamReader(isr));
                    String line = null;

                    while ((line = br.readLine()) != null) {
                        line = line.replaceAll("\t", " ");
                        String[] wordarray = line.split(" ");
                        for (int i = 0; i < wordarray.length; i++) {
                            wordarray[i] = wordarray[i].trim();

                            if (wordarray[i].startsWith("#")) {
                                LOG.log(Level.FINE, "... donothing...");
                            } else {
                                keywords.put(wordarray[i].toUpperCase(), "1");
                            }
                        }
                    }

                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (Exception ex) {
                            LOG.log(Level.INFO, "Exception", ex);
                        }
                    }
                    if (isr != null) {
                        try {
                            isr.close();
                        } catch (Exception ex) {
                            LOG.log(Level.INFO, "Exception", ex);
                        }
                    }
                }// finally

                keywords_loaded = true;

            }
        }

        // The lookup trims and upper-cases its input too, so the check ignores case and
        // surrounding spaces: " select " matches a listed SELECT. A null columnname throws.
        columnname = columnname.trim().toUpperCase();

        if (keywords.get(columnname) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resolves the connection's type code to the database name the overload below expects. It then
     * passes the table's composite auto-increment column and its key-column map.
     */
    public static String[] createAutoCompositeTrigger(XTable table)
            throws Exception {
        String databasetype = ConnectionUtil
                .getDatabaseEnumName(ConnectionUtil.databaseType);
        return createAutoCompositeTrigger(databasetype, table.name,
                table.composite_autoinc_column_name,
                table.ht_composite_auto_inc_column_list);
    }

    /**
     * Builds a before-insert trigger that keeps a per-key sequence in composite_seq_mast. Rows are
     * identified by tab_name plus up to five C_KEY_COLn values taken from the new row. A null or 0
     * auto-increment value gets seq_val+1, and a supplied value raises seq_val when it is larger.
     * MySQL and DB2 throw when autoIncrementOriginal is set, MSSQL produces no text, and an
     * unknown name throws.
     */
    public static String[] createAutoCompositeTrigger(String databasetype,
            String tablename, String autoinc_column, HashMap key_list)
            throws Exception {
        StringBuilder sb = new StringBuilder(1024);

        int col_num = 1;

        String where_cols = "";
        String cols_forinsert = "";
        String new_cols = "";

        // Each map value names a column of the new row, numbered in key order. For Oracle, a value
        // store_id gives where_cols " and C_KEY_COL1=:new.store_id", new_cols ",:new.store_id" and
        // cols_forinsert ", C_KEY_COL1". Other dialects write new. without the colon. The leading
        // commas are removed later with replaceFirst.
        for (Iterator i = key_list.keySet().iterator(); i.hasNext();) {
            String this_key = (String) i.next();
            String this_col = (String) key_list.get(this_key);
            if ("oracle".equalsIgnoreCase(databasetype)) {
                where_cols += " and C_KEY_COL" + col_num + "=:new." + this_col;
                new_cols += ",:new." + this_col;
            } else {
                where_cols += " and C_KEY_COL" + col_num + "=new." + this_col;
                new_cols += ",new." + this_col;
            }
            cols_forinsert += ", C_KEY_COL" + col_num;

            col_num++;
        }

        // Unused key slots are padded with 0 up to C_KEY_COL5. Two keys leave col_num at 3, so the
        // loop runs for i = 2, 3, 4 and adds columns 3 to 5. With four keys col_num is already 5,
        // nothing is padded, and only C_KEY_COL1 to 4 appear.
        if (col_num < 5) {
            for (int i = col_num - 1; i < 5; i++) {
                where_cols += " and C_KEY_COL" + col_num + "=0";
                new_cols += ",0";
                cols_forinsert += ", C_KEY_COL" + col_num;
                col_num++;
            }
        }

        // In the Oracle trigger, a null or 0 value takes seq_val+1 under FOR UPDATE and both
        // counters advance. A supplied value raises seq_val only when larger and always sets
        // last_seq_val. When no counter row exists yet, no_data_found inserts one: starting at 1,
        // which is also assigned to the column, or at the supplied value.
        if ("oracle".equalsIgnoreCase(databasetype)) {
            sb.append("create or replace trigger " + tablename + "_trg "
                    + NEWLINE);
            sb.append("before insert on  " + tablename + " " + NEWLINE);
            sb.append("for each row" + NEWLINE);
            sb.append(" declare " + NEWLINE);
            sb.append(" a number(10); " + NEWLINE);
            sb.append(" begin " + NEWLINE);
            sb.append(" a:=0; " + NEWLINE);
            sb.append(" if :new."
                    + autoinc_column
                    + " is null or :new."
                    + autoinc_column
                    + " = 0 then "
                    + NEWLINE
                    + " begin " + NEWLINE + " select seq_val+1 into :new."
                    + autoinc_column
                    + " from  composite_seq_mast where tab_name='"
                    + tablename + "'" + where_cols + " for update ; " + NEWLINE
                    + " update composite_seq_mast set seq_val=seq_val+1,"
                    + "last_seq_val=seq_val+1 where tab_name='" + tablename
                    + "'" + where_cols + "; " + NEWLINE + " end; " + NEWLINE
                    + " else  " + NEWLINE + " begin " + NEWLINE
                    + " select seq_val into a from composite_seq_mast where "
                    + "tab_name='" + tablename + "'" + where_cols
                    + " for update; " + NEWLINE + " if(:new." + autoinc_column
                    + ">a) then " + NEWLINE
                    + " update composite_seq_mast set seq_val=:new."
                    + autoinc_column + "," + "last_seq_val=:new."
                    + autoinc_column + " where tab_name='" + tablename + "'"
                    + where_cols + ";   " + NEWLINE + " else  " + NEWLINE
                    + " update composite_seq_mast set last_seq_val"
                    + "=:new." + autoinc_column + " where tab_name='"
                    + tablename + "'" + where_cols + ";   " + NEWLINE
                    + " end if; " + NEWLINE + " end; " + NEWLINE + " END IF;  "
                    + NEWLINE + " exception  " + NEWLINE
                    + " when no_data_found then " + NEWLINE + " begin "
                    + NEWLINE + "  if :new." + autoinc_column
                    + " is null  or :new." + autoinc_column + " = 0  then "
                    + NEWLINE + "  begin  " + NEWLINE
                    + "  insert into composite_seq_mast ("
                    + cols_forinsert.replaceFirst(",", "") + ",TAB_NAME,"
                    + "SEQ_VAL,LAST_SEQ_VAL) values("
                    + new_cols.replaceFirst(",", "") + ",'" + tablename
                    + "',1,1);  " + NEWLINE + "   :new." + autoinc_column
                    + ":=1;" + NEWLINE + "  end;" + NEWLINE + "  else "
                    + NEWLINE + "  begin  " + NEWLINE
                    + "  insert into composite_seq_mast (TAB_NAME,"
                    + cols_forinsert.replaceFirst(",", "") + ",SEQ_VAL,"
                    + "LAST_SEQ_VAL) values('" + tablename + "',"
                    + new_cols.replaceFirst(",", "") + ",:new." + autoinc_column
                    + ",:new." + autoinc_column + ");  " + NEWLINE
                    + "  end; " + NEWLINE + "  end if;" + NEWLINE + " end; "
                    + NEWLINE + " end; ");

        } else if ("mysql".equalsIgnoreCase(databasetype)) {

            // With autoIncrementOriginal set, MySQL composite triggers are refused with an
            // exception.
            if (autoIncrementOriginal) {
                throw new Exception("Not supported as of now.");
            }

            // The existing trigger is dropped in a separate first statement because the text below
            // uses a plain CREATE TRIGGER. The body counts matching counter rows instead of
            // catching an error. With none, it inserts a row from the supplied value, or from 1,
            // which is also assigned. Otherwise it follows the same rules as the Oracle trigger.
            sb.append("DROP TRIGGER if exists " + tablename + "_trg ; "
                    + NEWLINE);
            sb.append(query_delimiter);
            sb.append(" create trigger " + tablename + "_trg " + NEWLINE
                    + " before insert on  " + tablename + " " + NEWLINE
                    + " for each row " + NEWLINE + " begin " + NEWLINE
                    + " declare lcl_var int(10); " + NEWLINE
                    + " declare lcl_value int(10); " + NEWLINE
                    + " declare hq_seq_mast_add int(10); " + NEWLINE
                    + " set hq_seq_mast_add = 0; " + NEWLINE
                    + " set lcl_var=0; " + NEWLINE
                    + " select count('x') into hq_seq_mast_add from "
                    + "composite_seq_mast where tab_name = '" + tablename + "'"
                    + where_cols + " ; " + NEWLINE
                    + " if(hq_seq_mast_add  = 0 ) then " + NEWLINE + " begin "
                    + NEWLINE + " if new." + autoinc_column + " is not null "
                    + "and new." + autoinc_column + " != 0 then " + NEWLINE
                    + " begin " + NEWLINE
                    + " insert into composite_seq_mast ("
                    + cols_forinsert.replaceFirst(",", "") + ",TAB_NAME,"
                    + "SEQ_VAL,LAST_SEQ_VAL) values("
                    + new_cols.replaceFirst(",", "") + ",'" + tablename
                    + "',new." + autoinc_column + ",new." + autoinc_column
                    + "); " + NEWLINE + " end ; " + NEWLINE + " else " + NEWLINE
                    + " begin " + NEWLINE
                    + " insert into composite_seq_mast (TAB_NAME,"
                    + cols_forinsert.replaceFirst(",", "") + ",SEQ_VAL,"
                    + "LAST_SEQ_VAL) values('" + tablename + "',"
                    + new_cols.replaceFirst(",", "") + ",1,1); " + NEWLINE
                    + " set  new." + autoinc_column + "=1;" + NEWLINE
                    + " end ; " + NEWLINE + " end if ;" + NEWLINE + " end ; "
                    + NEWLINE + " else " + NEWLINE + " if new." + autoinc_column
                    + " is null OR new." + autoinc_column + " = 0 then "
                    + NEWLINE + " begin " + NEWLINE
                    + " select seq_val+1 into lcl_value from  "
                    + "composite_seq_mast where tab_name='" + tablename + "'"
                    + where_cols + " for update ; " + NEWLINE + " set new."
                    + autoinc_column + " = lcl_value ; " + NEWLINE
                    + " update composite_seq_mast set seq_val=new."
                    + autoinc_column + ",last_seq_val=new." + autoinc_column
                    + " where tab_name='" + tablename + "' " + where_cols
                    + "  ; " + NEWLINE + " end; " + NEWLINE + " else  "
                    + NEWLINE + " begin " + NEWLINE
                    + " select seq_val into lcl_var  from "
                    + "composite_seq_mast where tab_name='" + tablename + "'"
                    + where_cols + " for update ; " + NEWLINE + " if(new."
                    + autoinc_column + ">lcl_var) then " + NEWLINE
                    + " update composite_seq_mast set seq_val=new."
                    + autoinc_column + ",last_seq_val=new." + autoinc_column
                    + " where tab_name='" + tablename + "'" + where_cols
                    + ";\t" + NEWLINE + " else  " + NEWLINE
                    + " update composite_seq_mast set last_seq_val=new."
                    + autoinc_column + " where tab_name='" + tablename + "'"
                    + where_cols + ";   " + NEWLINE + " end if; " + NEWLINE
                    + " end; " + NEWLINE + " end if;  " + NEWLINE + " end if;"
                    + NEWLINE + " end ; ");

        } else if ("db2".equalsIgnoreCase(databasetype)) {

            // DB2 uses two triggers separated by query_delimiter. The before trigger only fills a
            // null value, with 1 or seq_val+1, and leaves 0 as it is. The after trigger inserts or
            // updates the composite_seq_mast row from the final value.
            if (autoIncrementOriginal) {
                throw new Exception("Not supported as of now.");
            }

            sb.append(" create or replace trigger " + tablename + "_before_trg "
                    + NEWLINE + " before insert on  " + tablename + " "
                    + NEWLINE + " REFERENCING NEW AS new " + NEWLINE
                    + " for each row " + NEWLINE + " begin atomic " + NEWLINE
                    + " declare lcl_var int; " + NEWLINE
                    + " declare lcl_value int; " + NEWLINE
                    + " declare hq_seq_mast_add int; " + NEWLINE
                    + " set hq_seq_mast_add = 0; " + NEWLINE
                    + " set lcl_var=0; " + NEWLINE
                    + " set hq_seq_mast_add=(select count('x') from "
                    + "composite_seq_mast where tab_name = '" + tablename + "'"
                    + where_cols + " ); " + NEWLINE
                    + " if(hq_seq_mast_add  = 0 ) then " + NEWLINE
                    + " if(new." + autoinc_column + " is null) then " + NEWLINE
                    + "   set  new." + autoinc_column + "=1;" + NEWLINE
                    + " end if;" + NEWLINE + " else " + NEWLINE
                    + "   set lcl_value=(select seq_val+1 from  "
                    + "composite_seq_mast where tab_name='" + tablename + "'"
                    + where_cols + " ); " + NEWLINE + " if(new."
                    + autoinc_column + " is null) then " + NEWLINE
                    + "   set new." + autoinc_column + " = lcl_value ; "
                    + NEWLINE + " end if;  " + NEWLINE + " end if;  " + NEWLINE
                    + " end  " + NEWLINE + "  " + NEWLINE);

            sb.append(query_delimiter);

            sb.append(" create or replace trigger " + tablename + "_after_trg "
                    + NEWLINE + " after insert on  " + tablename + " "
                    + NEWLINE + " REFERENCING NEW AS new " + NEWLINE
                    + " for each row " + NEWLINE + " begin atomic " + NEWLINE
                    + " declare lcl_var int; " + NEWLINE
                    + " declare hq_seq_mast_add int; " + NEWLINE
                    + " set hq_seq_mast_add=(select count('x') from "
                    + "composite_seq_mast where tab_name = '" + tablename + "'"
                    + where_cols + " ); " + NEWLINE
                    + " if(hq_seq_mast_add  = 0 ) then " + NEWLINE
                    + "    insert into composite_seq_mast ("
                    + cols_forinsert.replaceFirst(",", "")
                    + ",TAB_NAME,SEQ_VAL,LAST_SEQ_VAL) values("
                    + new_cols.replaceFirst(",", "") + ",'" + tablename
                    + "',new." + autoinc_column + ",new." + autoinc_column
                    + "); " + NEWLINE + " else " + NEWLINE
                    + "    set lcl_var=(select seq_val from composite_seq_mast "
                    + "where tab_name='" + tablename + "'" + where_cols
                    + " ); " + NEWLINE + "    if(new." + autoinc_column
                    + ">lcl_var) then " + NEWLINE
                    + "      update composite_seq_mast set seq_val=new."
                    + autoinc_column + ",last_seq_val=new." + autoinc_column
                    + " where tab_name='" + tablename + "'" + where_cols
                    + ";\t" + NEWLINE + "    else  " + NEWLINE
                    + "      update composite_seq_mast set "
                    + "last_seq_val=new." + autoinc_column
                    + " where tab_name='" + tablename + "'" + where_cols
                    + ";   " + NEWLINE + "    end if; " + NEWLINE
                    + " end if;  " + NEWLINE + " end  " + NEWLINE + "  "
                    + NEWLINE);
        } else if ("mssql".equalsIgnoreCase(databasetype)) {
            // MSSQL gets no trigger text, so the builder stays empty.
            LOG.log(Level.FINE, "... donothing...");

        } else {
            throw new Exception(
                    "createAutoCompositeTrigger - Unsupported database type "
                            + databasetype);
        }

        String fullstr = sb.toString();
        // Splits the script into separately executable statements on query_delimiter.
        // String.split drops trailing empty pieces, so a trailing separator adds
        // no element. An empty builder (mssql, or mysql with autoIncrementOriginal) still yields a
        // one-element array holding "".
        String[] stringarray = fullstr.split(query_delimiter);
        return stringarray;

    }

    /**
     * Resolves the connection's type name and delegates with the table's name.
     */
    public static String[] createAutoIncrTrigger(XTable xtable,
            String autoinc_column) throws Exception {
        String databasetype = ConnectionUtil
                .getDatabaseEnumName(ConnectionUtil.databaseType);
        return createAutoIncrTrigger(databasetype, xtable.name, autoinc_column);
    }

    /**
     * Builds the single-key form of the counter trigger, keeping one row per table in hq_seq_mast
     * keyed by tab_name. The result is split on query_delimiter: one statement for Oracle and
     * MySQL, and two for DB2 and PostgreSQL. PostgreSQL with autoIncrementOriginal returns an
     * empty array. MySQL with that flag, and MSSQL, return a single empty string.
     */
    public static String[] createAutoIncrTrigger(String databasetype,
            String tablename, String autoinc_column) throws Exception {

        StringBuilder sb = new StringBuilder(1024);

        if ("oracle".equalsIgnoreCase(databasetype)) {
            String if_string = " if :new." + autoinc_column + " is null or :new."
                    + autoinc_column + " = 0  then " + NEWLINE;

            // With allowZeroForInc, the main test replaces only null, so an inserted 0 is compared
            // against seq_val like any supplied value. The no_data_found branch always tests only
            // for null.
            if (allowZeroForInc) {
                if_string = " if :new." + autoinc_column + " is null then "
                        + NEWLINE;
            }

            // Follows the same flow as the Oracle composite trigger, without key columns. On the
            // first insert for a table, no_data_found creates the counter row.
            sb.append("create or replace trigger " + tablename + "_trg "
                    + NEWLINE + " before insert on  " + tablename + " "
                    + NEWLINE + " for each row " + NEWLINE + " declare "
                    + NEWLINE + " a number(10); " + NEWLINE + " begin "
                    + NEWLINE + " a:=0; " + NEWLINE + if_string + " begin "
                    + NEWLINE
                    + " select seq_val+1 into :new." + autoinc_column
                    + " from  hq_seq_mast where tab_name='" + tablename
                    + "' for update ; " + NEWLINE + " update hq_seq_mast set "
                    + "seq_val=seq_val+1,last_seq_val=seq_val+1 where "
                    + "tab_name='" + tablename + "'; " + NEWLINE
                    + " end; " + NEWLINE + " else  " + NEWLINE + " begin "
                    + NEWLINE + " select seq_val into a from hq_seq_mast where "
                    + "tab_name='" + tablename + "' for update; " + NEWLINE
                    + " if(:new." + autoinc_column + ">a) then " + NEWLINE
                    + " update hq_seq_mast set seq_val=:new." + autoinc_column
                    + "," + "last_seq_val=:new." + autoinc_column
                    + " where tab_name='" + tablename + "';   " + NEWLINE
                    + " else  " + NEWLINE + " update hq_seq_mast set "
                    + "last_seq_val=:new." + autoinc_column + " where "
                    + "tab_name='" + tablename + "';   " + NEWLINE
                    + " end if; " + NEWLINE + " end; " + NEWLINE + " END IF;  "
                    + NEWLINE + " exception  " + NEWLINE
                    + " when no_data_found then " + NEWLINE + " begin "
                    + NEWLINE + "  if :new." + autoinc_column + " is null then "
                    + NEWLINE + "  begin  " + NEWLINE
                    + "  insert into hq_seq_mast (TAB_NAME,SEQ_VAL,LAST_SEQ_VAL)"
                    + " values('" + tablename + "',1,1);  " + NEWLINE
                    + "   :new." + autoinc_column + ":=1;" + NEWLINE
                    + "  end;" + NEWLINE + "  else " + NEWLINE + "  begin  "
                    + NEWLINE
                    + "  insert into hq_seq_mast (TAB_NAME,SEQ_VAL,LAST_SEQ_VAL) "
                    + "values('" + tablename + "'," + ":new." + autoinc_column
                    + "," + ":new." + autoinc_column + ");  " + NEWLINE
                    + "  end; " + NEWLINE + "  end if; " + NEWLINE + " end; "
                    + NEWLINE + " end;");

        } else if ("mysql".equalsIgnoreCase(databasetype)) {

            // With autoIncrementOriginal set, nothing is appended for MySQL.
            if (autoIncrementOriginal) {
                LOG.log(Level.FINE, "... donothing...");
            } else {
                // No DROP statement precedes this MySQL trigger, unlike the composite builder. The
                // body inserts the counter row on first use. Otherwise it assigns seq_val+1 to a
                // null or 0 value, or raises seq_val for a larger supplied one.
                sb.append(" create trigger " + tablename + "_trg " + NEWLINE
                        + " before insert on  " + tablename + " " + NEWLINE
                        + " for each row " + NEWLINE + " begin " + NEWLINE
                        + " declare lcl_var int(10); " + NEWLINE
                        + " declare lcl_value int(10); " + NEWLINE
                        + " declare hq_seq_mast_add int(10); " + NEWLINE
                        + " set hq_seq_mast_add = 0; " + NEWLINE
                        + " set lcl_var=0; " + NEWLINE
                        + " select count('x') into hq_seq_mast_add from "
                        + "hq_seq_mast where tab_name = '" + tablename + "' ; "
                        + NEWLINE + " if(hq_seq_mast_add  = 0 ) then " + NEWLINE
                        + " begin " + NEWLINE + " if new." + autoinc_column
                        + " is not null and new." + autoinc_column + " != 0 "
                        + "then " + NEWLINE + " begin " + NEWLINE
                        + " insert into hq_seq_mast (TAB_NAME,SEQ_VAL,"
                        + "LAST_SEQ_VAL) values('" + tablename + "',new."
                        + autoinc_column + ",new." + autoinc_column + "); "
                        + NEWLINE + " end ; " + NEWLINE + " else " + NEWLINE
                        + " begin " + NEWLINE
                        + " insert into hq_seq_mast (TAB_NAME,SEQ_VAL,"
                        + "LAST_SEQ_VAL) values('" + tablename + "',1,1); "
                        + NEWLINE + " set  new." + autoinc_column + "=1;"
                        + NEWLINE + " end ; " + NEWLINE + " end if ;" + NEWLINE
                        + " end ; " + NEWLINE + " else " + NEWLINE + " if new."
                        + autoinc_column + " is null OR new." + autoinc_column
                        + " = 0 then " + NEWLINE + " begin " + NEWLINE
                        + " select seq_val+1 into lcl_value from  "
                        + "hq_seq_mast where tab_name='" + tablename
                        + "' for update ; " + NEWLINE + " set new."
                        + autoinc_column + " = lcl_value ; " + NEWLINE
                        + " update hq_seq_mast set seq_val=new."
                        + autoinc_column + ",last_seq_val=new." + autoinc_column
                        + " where tab_name='" + tablename + "'   ; " + NEWLINE
                        + " end; " + NEWLINE + " else  " + NEWLINE + " begin "
                        + NEWLINE + " select seq_val into lcl_var  from "
                        + "hq_seq_mast where tab_name='" + tablename
                        + "'  for update ; " + NEWLINE + " if(new."
                        + autoinc_column + ">lcl_var) then " + NEWLINE
                        + " update hq_seq_mast set seq_val=new." + autoinc_column
                        + ",last_seq_val=new." + autoinc_column
                        + " where tab_name='" + tablename + "';\t" + NEWLINE
                        + " else  " + NEWLINE + " update hq_seq_mast set "
                        + "last_seq_val=new." + autoinc_column
                        + " where tab_name='" + tablename + "';   " + NEWLINE
                        + " end if; " + NEWLINE + " end; " + NEWLINE
                        + " end if;  " + NEWLINE + " end if;" + NEWLINE
                        + " end ; " + NEWLINE);
            }
        } else if ("db2".equalsIgnoreCase(databasetype)) {

            // Unlike the DB2 composite version, this before trigger replaces both null and 0. It
            // assigns 1 when no counter row exists and seq_val+1 otherwise; the after trigger then
            // records the final value.
            sb.append("create or replace trigger " + tablename
                    + "_before_trg " + NEWLINE + "before insert on  "
                    + tablename + "  " + NEWLINE + "REFERENCING NEW AS new "
                    + NEWLINE + " for each row  " + NEWLINE
                    + " begin atomic  " + NEWLINE + " declare lcl_var int;  "
                    + NEWLINE + " declare lcl_value int;  " + NEWLINE
                    + " declare hq_seq_mast_add int;  " + NEWLINE
                    + " set hq_seq_mast_add = 0; " + NEWLINE
                    + " set lcl_var=0;  " + NEWLINE + " if (new."
                    + autoinc_column + "  is null or new." + autoinc_column
                    + " = 0 ) then" + NEWLINE
                    + " set hq_seq_mast_add=(select count('x') from hq_seq_mast "
                    + "where tab_name = '" + tablename + "' ); " + NEWLINE
                    + " if(hq_seq_mast_add  = 0 ) then  " + NEWLINE
                    + "   set  new." + autoinc_column + "=1; " + NEWLINE
                    + " else  " + NEWLINE
                    + "   set lcl_value=(select seq_val+1 from  hq_seq_mast "
                    + "where tab_name='" + tablename + "' );  " + NEWLINE
                    + "   set new." + autoinc_column + "= lcl_value ;  "
                    + NEWLINE + " end if; " + NEWLINE + " end if; " + NEWLINE
                    + "end " + NEWLINE + "  " + NEWLINE);

            sb.append(query_delimiter);

            sb.append("create or replace trigger " + tablename
                    + "_after_trg " + NEWLINE + " after insert on  "
                    + tablename + " " + NEWLINE
                    + "            REFERENCING New AS new" + NEWLINE
                    + " for each row " + NEWLINE + "begin atomic " + NEWLINE
                    + "declare lcl_var int;" + NEWLINE
                    + "declare hq_seq_mast_add int;" + NEWLINE
                    + "    set hq_seq_mast_add=(select count('x') from "
                    + "hq_seq_mast where tab_name = '" + tablename + "' ); "
                    + NEWLINE + "    if (hq_seq_mast_add = 0) then" + NEWLINE
                    + "\tinsert into hq_seq_mast (TAB_NAME,SEQ_VAL,LAST_SEQ_VAL) "
                    + " values('" + tablename + "',new." + autoinc_column
                    + ",new." + autoinc_column + ");" + NEWLINE + "    else"
                    + NEWLINE + "         set lcl_var=(select seq_val from "
                    + "hq_seq_mast where tab_name='" + tablename + "');"
                    + NEWLINE + "         if(new." + autoinc_column
                    + ">lcl_var) then" + NEWLINE
                    + "               update hq_seq_mast set seq_val=new."
                    + autoinc_column + ",last_seq_val=new." + autoinc_column
                    + " where  tab_name='" + tablename + "';" + NEWLINE
                    + "        else" + NEWLINE
                    + "                update hq_seq_mast set last_seq_val="
                    + "new." + autoinc_column + " where tab_name='"
                    + tablename + "';" + NEWLINE + "        end if;" + NEWLINE
                    + "    end if;" + NEWLINE + "end " + NEWLINE + "  "
                    + NEWLINE);
        } else if ("mssql".equalsIgnoreCase(databasetype)) {
            LOG.log(Level.FINE, "... donothing...");
        } else if ("postgresql".equalsIgnoreCase(databasetype)) {

            // With autoIncrementOriginal set, which makes generateCreateTable use SERIAL, this
            // returns an empty array rather than an array holding an empty string.
            if (autoIncrementOriginal) {
                return new String[0];
            }

            // PostgreSQL triggers call a function, so two statements are built: the function
            // <table>_autoinc, and the trigger <table>_trg that calls it. They are separated by
            // query_delimiter so the function exists before the trigger is created.
            String functionname = tablename + "_autoinc";
            String searchString = "New." + autoinc_column;
            String triggername = tablename + "_trg";

            // if_string is used in both the first-row and the existing-row branches, so
            // allowZeroForInc affects both here.
            String if_string = "    if " + searchString + "  is null or "
                    + searchString + "  = 0 then";

            if (allowZeroForInc) {
                if_string = "    if " + searchString + "  is null then";
            }

            sb.append("CREATE OR REPLACE FUNCTION " + functionname + "()")
                    .append(NEWLINE);
            sb.append("RETURNS \"trigger\" AS $BODY$ ").append(NEWLINE);
            sb.append("DECLARE ").append(NEWLINE);
            sb.append("   lcl_var int;").append(NEWLINE);
            sb.append("   lcl_value int;").append(NEWLINE);
            sb.append("   hq_seq_mast_add int;").append(NEWLINE);
            sb.append("BEGIN").append(NEWLINE);
            sb.append("  hq_seq_mast_add :=0;").append(NEWLINE);
            sb.append("  lcl_var :=0;").append(NEWLINE);
            sb.append(NEWLINE);
            sb.append("   select count('x') into hq_seq_mast_add from "
                    + "hq_seq_mast where tab_name = '" + tablename + "' ; ");
            sb.append(NEWLINE);
            // When no counter row exists, a missing value is set to 1 and the row is inserted from
            // the final value. Otherwise a missing value takes seq_val+1 under FOR UPDATE, and a
            // supplied one raises seq_val only when larger.
            sb.append("   if(hq_seq_mast_add  = 0 ) then ").append(NEWLINE);
            sb.append("     ").append(if_string).append(NEWLINE);
            sb.append("       " + searchString + " =1;").append(NEWLINE);
            sb.append("     end if;").append(NEWLINE);
            sb.append(" ").append(NEWLINE);
            sb.append("     insert into hq_seq_mast ("
                    + "TAB_NAME,SEQ_VAL,LAST_SEQ_VAL) values('" + tablename
                    + "'," + searchString + " ," + searchString + " ); ")
                    .append(NEWLINE);
            sb.append("    else").append(NEWLINE);
            sb.append("   " + if_string).append(NEWLINE);
            sb.append("       select seq_val+1 into lcl_value from  "
                    + "hq_seq_mast where tab_name='" + tablename
                    + "' for update ; ").append(NEWLINE);
            sb.append("       " + searchString + " =lcl_value;").append(
                    NEWLINE);
            sb.append("       update hq_seq_mast set seq_val="
                    + searchString + " ,last_seq_val=" + searchString
                    + "  where tab_name='" + tablename + "';\t")
                    .append(NEWLINE);
            sb.append("    else").append(NEWLINE);
            sb.append("       select seq_val into lcl_var  from hq_seq_mast "
                    + "where tab_name='" + tablename + "'  for update ; ")
                    .append(NEWLINE);
            sb.append("       if(" + searchString + " >lcl_var) then ")
                    .append(NEWLINE);
            sb.append("          update hq_seq_mast set seq_val="
                    + searchString + " ,last_seq_val=" + searchString
                    + "  where tab_name='" + tablename + "';\t")
                    .append(NEWLINE);
            sb.append("       else  ").append(NEWLINE);
            sb.append("          update hq_seq_mast set last_seq_val="
                    + searchString + "  where tab_name='" + tablename + "';   ")
                    .append(NEWLINE);
            sb.append("       end if; ").append(NEWLINE);
            sb.append("    end if;").append(NEWLINE);
            sb.append("   end if;").append(NEWLINE);
            // Returning NEW lets the insert go ahead with the assigned column value.
            sb.append(" Return NEW;").append(NEWLINE);
            sb.append(" END;").append(NEWLINE);
            sb.append(" $BODY$").append(NEWLINE);
            sb.append(" LANGUAGE 'plpgsql' VOLATILE;").append(NEWLINE);
            sb.append(" ").append(NEWLINE);
            sb.append(query_delimiter);
            sb.append(" CREATE TRIGGER " + triggername + "").append(NEWLINE);
            sb.append(" BEFORE INSERT").append(NEWLINE);
            sb.append(" ON " + tablename + "").append(NEWLINE);
            sb.append(" FOR EACH ROW").append(NEWLINE);
            sb.append(" EXECUTE PROCEDURE " + functionname + "();").append(
                    NEWLINE);

        } else {
            throw new Exception("Unsupported database type " + databasetype);
        }
        String fullstr = sb.toString();
        String[] stringarray = fullstr.split(query_delimiter);
        return stringarray;

    }

    /**
     * Same structure as createAutoIncrTrigger, but with its own object names: _idTr,
     * _tsid_before_trg and _tsid_after_trg, _tsid_autoinc and _tsid_trg. These do not collide with
     * the names that method uses. allowZeroForInc is not read here, so null and 0 are always
     * replaced. autoIncrementOriginal is checked only for PostgreSQL, which then returns an empty
     * array.
     */
    public static String[] createTsidAutoIncrTrigger(String databasetype,
            String tablename, String autoinc_column) throws Exception {

        StringBuilder sb = new StringBuilder(1024);

        if ("oracle".equalsIgnoreCase(databasetype)) {
            sb.append("create or replace trigger " + tablename + "_idTr "
                    + NEWLINE + " before insert on  " + tablename + " "
                    + NEWLINE + " for each row " + NEWLINE + " declare "
                    + NEWLINE + " a number(10); " + NEWLINE + " begin "
                    + NEWLINE + " a:=0; " + NEWLINE + " if :new."
                    + autoinc_column + " is null or :new." + autoinc_column
                    + " = 0  then " + NEWLINE + " begin " + NEWLINE
                    + " select seq_val+1 into :new." + autoinc_column
                    + " from  hq_seq_mast where tab_name='" + tablename
                    + "' for update ; " + NEWLINE
                    + " update hq_seq_mast set seq_val=seq_val+1,"
                    + "last_seq_val=seq_val+1 where tab_name='" + tablename
                    + "'; " + NEWLINE + " end; " + NEWLINE + " else  "
                    + NEWLINE + " begin " + NEWLINE
                    + " select seq_val into a from hq_seq_mast where "
                    + "tab_name='" + tablename + "' for update; " + NEWLINE
                    + " if(:new." + autoinc_column + ">a) then " + NEWLINE
                    + " update hq_seq_mast set seq_val=:new." + autoinc_column
                    + "," + "last_seq_val=:new." + autoinc_column
                    + " where tab_name='" + tablename + "';   " + NEWLINE
                    + " else  " + NEWLINE + " update hq_seq_mast set "
                    + "last_seq_val=:new." + autoinc_column + " where "
                    + "tab_name='" + tablename + "';   " + NEWLINE
                    + " end if; " + NEWLINE + " end; " + NEWLINE
                    + " END IF;  " + NEWLINE + " exception  " + NEWLINE
                    + " when no_data_found then " + NEWLINE + " begin "
                    + NEWLINE + "  if :new." + autoinc_column + " is null then "
                    + NEWLINE + "  begin  " + NEWLINE
                    + "  insert into hq_seq_mast (TAB_NAME,SEQ_VAL,"
                    + "LAST_SEQ_VAL) values('" + tablename + "',1,1);  "
                    + NEWLINE + "   :new." + autoinc_column + ":=1;" + NEWLINE
                    + "  end;" + NEWLINE + "  else " + NEWLINE + "  begin  "
                    + NEWLINE + "  insert into hq_seq_mast (TAB_NAME,"
                    + "SEQ_VAL,LAST_SEQ_VAL) values('" + tablename + "',"
                    + ":new." + autoinc_column + "," + ":new." + autoinc_column
                    + ");  " + NEWLINE + "  end; " + NEWLINE
                    + "  end if; " + NEWLINE + " end; " + NEWLINE
                    + " end;");
        } else if ("mysql".equalsIgnoreCase(databasetype)) {
            // This MySQL branch does not check autoIncrementOriginal and always builds the
            // trigger.
            sb.append(" create trigger " + tablename + "_idTr " + NEWLINE
                    + " before insert on  " + tablename + " " + NEWLINE
                    + " for each row " + NEWLINE + " begin " + NEWLINE
                    + " declare lcl_var int(10); " + NEWLINE
                    + " declare lcl_value int(10); " + NEWLINE
                    + " declare hq_seq_mast_add int(10); " + NEWLINE
                    + " set hq_seq_mast_add = 0; " + NEWLINE
                    + " set lcl_var=0; " + NEWLINE
                    + " select count('x') into hq_seq_mast_add from "
                    + "hq_seq_mast where tab_name = '" + tablename + "' ; "
                    + NEWLINE + " if(hq_seq_mast_add  = 0 ) then " + NEWLINE
                    + " begin " + NEWLINE + " if new." + autoinc_column
                    + " is not null and new." + autoinc_column + " != 0 then "
                    + NEWLINE + " begin " + NEWLINE
                    + " insert into hq_seq_mast (TAB_NAME,SEQ_VAL,"
                    + "LAST_SEQ_VAL) values('" + tablename + "',new."
                    + autoinc_column + ",new." + autoinc_column + "); "
                    + NEWLINE + " end ; " + NEWLINE + " else " + NEWLINE
                    + " begin " + NEWLINE
                    + " insert into hq_seq_mast (TAB_NAME,SEQ_VAL,"
                    + "LAST_SEQ_VAL) values('" + tablename + "',1,1); "
                    + NEWLINE + " set  new." + autoinc_column + "=1;" + NEWLINE
                    + " end ; " + NEWLINE + " end if ;" + NEWLINE + " end ; "
                    + NEWLINE + " else " + NEWLINE + " if new." + autoinc_column
                    + " is null OR new." + autoinc_column + " = 0 then "
                    + NEWLINE + " begin " + NEWLINE
                    + " select seq_val+1 into lcl_value from  hq_seq_mast "
                    + "where tab_name='" + tablename + "' for update ; "
                    + NEWLINE + " set new." + autoinc_column + " = lcl_value ; "
                    + NEWLINE + " update hq_seq_mast set seq_val=new."
                    + autoinc_column + ",last_seq_val=new." + autoinc_column
                    + " where tab_name='" + tablename + "'   ; " + NEWLINE
                    + " end; " + NEWLINE + " else  " + NEWLINE + " begin "
                    + NEWLINE + " select seq_val into lcl_var  from "
                    + "hq_seq_mast where tab_name='" + tablename
                    + "'  for update ; " + NEWLINE + " if(new." + autoinc_column
                    + ">lcl_var) then " + NEWLINE
                    + " update hq_seq_mast set seq_val=new." + autoinc_column
                    + ",last_seq_val=new." + autoinc_column
                    + " where tab_name='" + tablename + "';\t" + NEWLINE
                    + " else  " + NEWLINE + " update hq_seq_mast set "
                    + "last_seq_val=new." + autoinc_column
                    + " where tab_name='" + tablename + "';   " + NEWLINE
                    + " end if; " + NEWLINE + " end; " + NEWLINE
                    + " end if;  " + NEWLINE + " end if;" + NEWLINE
                    + " end ; " + NEWLINE);
        } else if ("db2".equalsIgnoreCase(databasetype)) {
            sb.append("create or replace trigger " + tablename
                    + "_tsid_before_trg " + NEWLINE + "before insert on  "
                    + tablename + "  " + NEWLINE + "REFERENCING NEW AS new "
                    + NEWLINE + " for each row  " + NEWLINE
                    + " begin atomic  " + NEWLINE + " declare lcl_var int;  "
                    + NEWLINE + " declare lcl_value int;  " + NEWLINE
                    + " declare hq_seq_mast_add int;  " + NEWLINE
                    + " set hq_seq_mast_add = 0; " + NEWLINE
                    + " set lcl_var=0;  " + NEWLINE + " if (new."
                    + autoinc_column + "  is null or new." + autoinc_column
                    + " = 0 ) then" + NEWLINE
                    + " set hq_seq_mast_add=(select count('x') from hq_seq_mast "
                    + "where tab_name = '" + tablename + "' ); " + NEWLINE
                    + " if(hq_seq_mast_add  = 0 ) then  " + NEWLINE
                    + "   set  new." + autoinc_column + "=1; " + NEWLINE
                    + " else  " + NEWLINE
                    + "   set lcl_value=(select seq_val+1 from  hq_seq_mast "
                    + "where tab_name='" + tablename + "' );  " + NEWLINE
                    + "   set new." + autoinc_column + "= lcl_value ;  "
                    + NEWLINE + " end if; " + NEWLINE + " end if; " + NEWLINE
                    + "end " + NEWLINE + "  " + NEWLINE);

            sb.append(query_delimiter);

            sb.append("create or replace trigger " + tablename
                    + "_tsid_after_trg " + NEWLINE + " after insert on  "
                    + tablename + " " + NEWLINE
                    + "            REFERENCING New AS new" + NEWLINE
                    + " for each row " + NEWLINE + "begin atomic " + NEWLINE
                    + "declare lcl_var int;" + NEWLINE
                    + "declare hq_seq_mast_add int;" + NEWLINE
                    + "    set hq_seq_mast_add=(select count('x') from "
                    + "hq_seq_mast where tab_name = '" + tablename + "' ); "
                    + NEWLINE + "    if (hq_seq_mast_add = 0) then" + NEWLINE
                    + "\tinsert into hq_seq_mast (TAB_NAME,SEQ_VAL,LAST_SEQ_VAL) "
                    + " values('" + tablename + "',new." + autoinc_column
                    + ",new." + autoinc_column + ");" + NEWLINE + "    else"
                    + NEWLINE + "         set lcl_var=(select seq_val from "
                    + "hq_seq_mast where tab_name='" + tablename + "');"
                    + NEWLINE + "         if(new." + autoinc_column
                    + ">lcl_var) then" + NEWLINE
                    + "               update hq_seq_mast set seq_val=new."
                    + autoinc_column + ",last_seq_val=new." + autoinc_column
                    + " where  tab_name='" + tablename + "';" + NEWLINE
                    + "        else" + NEWLINE
                    + "                update hq_seq_mast set last_seq_val="
                    + "new." + autoinc_column + " where tab_name='"
                    + tablename + "';" + NEWLINE + "        end if;" + NEWLINE
                    + "    end if;" + NEWLINE + "end " + NEWLINE + "  "
                    + NEWLINE);
        } else if ("mssql".equalsIgnoreCase(databasetype)) {
            LOG.log(Level.FINE, "... donothing...");
        } else if ("postgresql".equalsIgnoreCase(databasetype)) {

            if (autoIncrementOriginal) {
                return new String[0];
            }

            // The function and trigger names differ from createAutoIncrTrigger's; the body is the
            // same, with a fixed null-or-0 test.
            String functionname = tablename + "_tsid_autoinc";
            String searchString = "New." + autoinc_column;
            String triggername = tablename + "_tsid_trg";

            String if_string = "    if " + searchString + "  is null or "
                    + searchString + "  = 0 then";

            sb.append("CREATE OR REPLACE FUNCTION " + functionname + "()")
                    .append(NEWLINE);
            sb.append("RETURNS \"trigger\" AS $BODY$ ").append(NEWLINE);
            sb.append("DECLARE ").append(NEWLINE);
            sb.append("   lcl_var int;").append(NEWLINE);
            sb.append("   lcl_value int;").append(NEWLINE);
            sb.append("   hq_seq_mast_add int;").append(NEWLINE);
            sb.append("BEGIN").append(NEWLINE);
            sb.append("  hq_seq_mast_add :=0;").append(NEWLINE);
            sb.append("  lcl_var :=0;").append(NEWLINE);
            sb.append(NEWLINE);
            sb.append("   select count('x') into hq_seq_mast_add from "
                    + "hq_seq_mast where tab_name = '" + tablename + "' ; ");
            sb.append(NEWLINE);
            sb.append("   if(hq_seq_mast_add  = 0 ) then ").append(NEWLINE);
            sb.append("     ").append(if_string).append(NEWLINE);
            sb.append("       " + searchString + " =1;").append(NEWLINE);
            sb.append("     end if;").append(NEWLINE);
            sb.append(" ").append(NEWLINE);
            sb.append("     insert into hq_seq_mast ("
                    + "TAB_NAME,SEQ_VAL,LAST_SEQ_VAL) values('" + tablename
                    + "'," + searchString + " ," + searchString + " ); ")
                    .append(NEWLINE);
            sb.append("    else").append(NEWLINE);
            sb.append("   " + if_string).append(NEWLINE);
            sb.append("       select seq_val+1 into lcl_value from  "
                    + "hq_seq_mast where tab_name='" + tablename
                    + "' for update ; ").append(NEWLINE);
            sb.append("       " + searchString + " =lcl_value;").append(
                    NEWLINE);
            sb.append("       update hq_seq_mast set seq_val="
                    + searchString + " ,last_seq_val=" + searchString
                    + "  where tab_name='" + tablename + "';\t")
                    .append(NEWLINE);
            sb.append("    else").append(NEWLINE);
            sb.append("       select seq_val into lcl_var  from hq_seq_mast "
                    + "where tab_name='" + tablename + "'  for update ; ")
                    .append(NEWLINE);
            sb.append("       if(" + searchString + " >lcl_var) then ")
                    .append(NEWLINE);
            sb.append("          update hq_seq_mast set seq_val="
                    + searchString + " ,last_seq_val=" + searchString
                    + "  where tab_name='" + tablename + "';\t")
                    .append(NEWLINE);
            sb.append("       else  ").append(NEWLINE);
            sb.append("          update hq_seq_mast set last_seq_val="
                    + searchString + "  where tab_name='" + tablename + "';   ")
                    .append(NEWLINE);
            sb.append("       end if; ").append(NEWLINE);
            sb.append("    end if;").append(NEWLINE);
            sb.append("   end if;").append(NEWLINE);
            sb.append(" Return NEW;").append(NEWLINE);
            sb.append(" END;").append(NEWLINE);
            sb.append(" $BODY$").append(NEWLINE);
            sb.append(" LANGUAGE 'plpgsql' VOLATILE;").append(NEWLINE);
            sb.append(" ").append(NEWLINE);
            sb.append(query_delimiter);
            sb.append(" CREATE TRIGGER " + triggername + "").append(NEWLINE);
            sb.append(" BEFORE INSERT").append(NEWLINE);
            sb.append(" ON " + tablename + "").append(NEWLINE);
            sb.append(" FOR EACH ROW").append(NEWLINE);
            sb.append(" EXECUTE PROCEDURE " + functionname + "();").append(
                    NEWLINE);

        } else {
            throw new Exception("Unsupported database type " + databasetype);
        }

        String fullstr = sb.toString();
        String[] stringarray = fullstr.split(query_delimiter);
        return stringarray;

    }

    /**
     * Builds a before-delete trigger that records each deleted row in deletedrecords. The row
     * holds the table name, the old autoinc_column value, the old retail_outlet_id and the current
     * time, so the target table needs a retail_outlet_id column. Output is split on
     * query_delimiter: one statement for Oracle, MySQL and DB2, two for PostgreSQL, and a single
     * empty string for MSSQL.
     */
    public static String[] createAutoDeletedTrigger(String databasetype,
            String tablename, String autoinc_column) throws Exception {

        StringBuilder sb = new StringBuilder(1024);

        if ("oracle".equalsIgnoreCase(databasetype)) {
            sb.append("create or replace trigger " + tablename + "_dlTr "
                    + NEWLINE + " before delete on " + tablename + NEWLINE
                    + " for each row " + NEWLINE + " begin " + NEWLINE
                    + " insert into deletedrecords "
                    + "( tblname,tbltsid,retail_outlet_id,ts ) " + NEWLINE
                    + " values ( " + "'" + tablename + "',:old."
                    + autoinc_column + ",:old.retail_outlet_id,"
                    + "sysdate); " + NEWLINE + " end;");
        } else if ("mysql".equalsIgnoreCase(databasetype)) {
            sb.append(" create trigger " + tablename + "_dlTr " + NEWLINE
                    + " before delete on " + tablename + NEWLINE
                    + " for each row " + NEWLINE + " begin " + NEWLINE
                    + " insert into deletedrecords "
                    + "( tblname,tbltsid,retail_outlet_id,ts ) " + NEWLINE
                    + " values ( " + "'" + tablename + "',old."
                    + autoinc_column + ",old.retail_outlet_id,"
                    + "sysdate()); " + NEWLINE + " end;");
        } else if ("db2".equalsIgnoreCase(databasetype)) {

            sb.append("create or replace trigger " + tablename
                    + "_del_trg " + NEWLINE + "before delete on  "
                    + tablename + "  " + NEWLINE + "REFERENCING OLD AS old "
                    + NEWLINE + " for each row  " + NEWLINE
                    + " begin atomic  " + NEWLINE
                    + " insert into deletedrecords "
                    + "(tblname,tbltsid,retail_outlet_id,ts) "
                    + " values('" + tablename + "',old." + autoinc_column
                    + ",old.retail_outlet_id,sysdate);" + NEWLINE
                    + "end " + NEWLINE + "  " + NEWLINE);
            // The trailing separator adds no element, because split drops the empty piece after
            // it, so DB2 still yields one statement.
            sb.append(query_delimiter);
        } else if ("mssql".equalsIgnoreCase(databasetype)) {
            LOG.log(Level.FINE, "... donothing...");
        } else if ("postgresql".equalsIgnoreCase(databasetype)) {
            // PostgreSQL again uses a function, <table>_deletedRecords, and a trigger,
            // <table>_del_trg, separated by query_delimiter.
            String functionname = tablename + "_deletedRecords";
            String triggername = tablename + "_del_trg";

            sb.append("CREATE OR REPLACE FUNCTION " + functionname + "()")
                    .append(NEWLINE);
            sb.append("RETURNS \"trigger\" AS $BODY$ ").append(NEWLINE);
            sb.append("BEGIN").append(NEWLINE);
            sb.append("insert into deletedrecords "
                    + "( tblname,tbltsid,retail_outlet_id,ts ) ")
                    .append(NEWLINE);
            // Returning OLD from the BEFORE DELETE function lets the delete proceed. now()
            // supplies the time here, where the other dialects use sysdate or sysdate().
            sb.append("values ( " + "'" + tablename + "', OLD."
                    + autoinc_column + ", OLD.retail_outlet_id," + "now());"
                    + " Return OLD;").append(NEWLINE);
            sb.append(" END;").append(NEWLINE);
            sb.append(" $BODY$").append(NEWLINE);

            sb.append(" LANGUAGE 'plpgsql' VOLATILE;").append(NEWLINE);
            sb.append(" ").append(NEWLINE);
            sb.append(query_delimiter);

            sb.append(" CREATE TRIGGER " + triggername + "").append(NEWLINE);
            sb.append(" BEFORE DELETE").append(NEWLINE);
            sb.append(" ON " + tablename + "").append(NEWLINE);
            sb.append(" FOR EACH ROW").append(NEWLINE);
            sb.append(" EXECUTE PROCEDURE " + functionname + "();").append(
                    NEWLINE);
        } else {
            throw new Exception("Unsupported database type " + databasetype);
        }
        String fullstr = sb.toString();
        String[] stringarray = fullstr.split(query_delimiter);
        return stringarray;

    }

}

/*
 * Builds an insert-or-update SQL string: setters are chained on one instance, then generateQuery
 * is called. selectQuery parses the source SELECT with JSqlParser and derives the insert column
 * list from its select items, while onKeyColumns and updateColumns take comma-separated names.
 * generateQuery fills in default aliases, checks the required parts and passes the shared fields
 * to the builder for the dialect chosen by the database type number. selectQuery must be called
 * before generating, since the query text and the insert columns come only from it.
 */
package com.rennero.raymedi.common.util;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;

/**
 * Generates a database specific "insert or update" query from a select query, aliases,
 * key columns and update columns:
 * MERGE INTO for Oracle, INSERT ... ON CONFLICT for PostgreSQL and
 * INSERT ... ON DUPLICATE KEY UPDATE for MySQL.
 *
 * Usage Example
 *
 * new DatabaseQueryGenMergeInto("dest").
         tableAlias("c").selectQuery("select employee_id,salary,bonus from commissions").
         selectAlias("b").
         onKeyColumns("employee_id")
 .updateColumns("bonus,salary").generateQuery()
 */
public class DatabaseQueryGenMergeInto {

    private String tableName = null;
    private String tableAlias = null;
    private String query = null;
    private String selectAlias = null;
    private String[] onKeyColumns = null;
    private String[] insertColumns = null;
    private String[] updateColumns = null;
    /**
     * Select items of the parsed query in their written order; insertColumns[x] names item x.
     */
    private List selectItems = null;

    /**
     * The constructor is protected, so instances are created from this package or from a subclass.
     */
    protected DatabaseQueryGenMergeInto(String tableName) {
        this.tableName = tableName;
    }

    public DatabaseQueryGenMergeInto tableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
        return this;
    }

    public DatabaseQueryGenMergeInto selectQuery(String query) throws Exception {
        this.query = query;

        CCJSqlParserManager query_parser = new CCJSqlParserManager();
        // The text must parse as a single plain SELECT. Each select item is cast to
        // SelectExpressionItem, so items such as "*" are not accepted.
        Select select = (Select) query_parser.parse(new StringReader(query));
        PlainSelect plainSelect = (PlainSelect) select.getSelectBody();
        selectItems = plainSelect.getSelectItems();

        insertColumns = new String[selectItems.size()];
        StringBuilder err = null;
        for (int x = 0; x < selectItems.size(); x++) {
            // An item's name is its alias or, for a bare column reference, the column name without
            // any table prefix, so "c.salary" gives salary, while "salary * 2" needs an alias.
            String name = ((SelectExpressionItem) selectItems.get(x)).getAlias();
            if (name == null) {
                Expression expn = ((SelectExpressionItem) plainSelect.getSelectItems().get(x)).getExpression();
                if (expn instanceof Column) {
                    Column colname = (Column) expn;
                    name = colname.getColumnName();
                }
            }
            if (name == null) {
                // Missing names are collected so that one exception lists every unnamed item, not
                // only the first.
                if (err == null) {
                    err = new StringBuilder(1024);
                }
                err.append(" Alias is missing for " + selectItems.get(x) + "\n");
            }
            insertColumns[x] = name;
        }

        if (err != null) {
            throw new Exception(err.toString());
        }



        return this;
    }

    public DatabaseQueryGenMergeInto selectAlias(String selectAlias) {
        this.selectAlias = selectAlias;
        return this;
    }

    /**
     * The split does not trim, so names must be written without spaces after the commas; "a, b"
     * yields " b".
     */
    public DatabaseQueryGenMergeInto onKeyColumns(String column) {
        this.onKeyColumns = column.split(",");
        return this;
    }

    public DatabaseQueryGenMergeInto updateColumns(String column) {
        this.updateColumns = column.split(",");
        return this;
    }

    public String generateQuery() {
        return generateQuery(ConnectionUtil.databaseType);
    }

    /**
     * The default aliases are written back into the fields, so they stay set for later calls. The
     * type numbers follow the comment below, and any other number throws.
     */
    public String generateQuery(int databaseType) {

        if (tableAlias == null) {
            tableAlias = "dbq1";
        }

        if (selectAlias == null) {
            selectAlias = "dbq2";
        }

        if (onKeyColumns == null) {
            throw new RuntimeException("onKeyColumns not set");
        }

        if (insertColumns == null && updateColumns == null) {
            throw new RuntimeException("Atleast one of insertColumns or updateColumns should be present");
        }

        // 1 = Oracle, 5 = PostgreSQL, 0 = MySQL
        if (databaseType == 1) {
            return mergeIntoQuery();
        } else if (databaseType == 5) {
            return onConflictQuery();
        } else if (databaseType == 0) {
            return onDuplicateKeyQuery();
        }

        throw new RuntimeException("Unsupported database type:: " + databaseType);

    }

    /**
     * With the usage example in the class comment this gives MERGE INTO dest c using (select
     * employee_id,salary,bonus from commissions)  b on (c.employee_id=b.employee_id ) when matched
     * then  update set c.bonus=b.bonus ,c.salary=b.salary when not matched then  insert
     * (c.employee_id ,c.salary ,c.bonus ) values ( b.employee_id ,b.salary ,b.bonus ).
     */
    private String mergeIntoQuery() {
        StringBuilder genQuery = new StringBuilder(1024);

        genQuery.append("MERGE INTO ").append(tableName).append(" ").append(tableAlias);
        genQuery.append(" using");
        genQuery.append(" (").append(query).append(")  ").append(selectAlias);

        genQuery.append(" on (");
        for (int x = 0; x < onKeyColumns.length; x++) {
            if (x > 0) {
                genQuery.append(" and ");
            }
            genQuery.append(tableAlias).append(".").append(onKeyColumns[x]).append("=").append(selectAlias).append(".").append(onKeyColumns[x]);
        }
        genQuery.append(" )");

        if (updateColumns != null) {
            List onKeyColumnList = Arrays.asList(onKeyColumns);
            genQuery.append(" when matched then ");
            genQuery.append(" update set ");
            for (int x = 0; x < updateColumns.length; x++) {
                // Oracle does not allow a MERGE to update columns that are referenced in its ON
                // clause, so generation stops here if a key column is among the update columns.
                if (onKeyColumnList.contains(updateColumns[x])) {
                    throw new RuntimeException("On Key column cannot be update in oracle merge");
                }

                if (x > 0) {
                    genQuery.append(" ,");
                }
                genQuery.append(tableAlias).append(".").append(updateColumns[x]).append("=").append(selectAlias).append(".").append(updateColumns[x]);
            }
        }

        if (insertColumns != null) {
            genQuery.append(" when not matched then ");
            genQuery.append(" insert (");
            for (int x = 0; x < insertColumns.length; x++) {
                if (x > 0) {
                    genQuery.append(" ,");
                }

                genQuery.append(tableAlias).append(".").append(insertColumns[x]);
            }
            genQuery.append(" ) values ( ");

            for (int x = 0; x < insertColumns.length; x++) {
                if (x > 0) {
                    genQuery.append(" ,");
                }

                genQuery.append(selectAlias).append(".").append(insertColumns[x]);
            }
            genQuery.append(" )");

        }
        return genQuery.toString();
    }

    /**
     * Inserts the SELECT's rows directly and uses neither alias. Without update columns, any
     * conflict is ignored. Otherwise the key columns form the conflict target, and each update
     * column takes the value of the rejected row through excluded, e.g. ON CONFLICT ( employee_id)
     * DO UPDATE SET bonus=excluded.bonus ,salary=excluded.salary.
     */
    private String onConflictQuery() {
        StringBuilder genQuery = new StringBuilder(1024);
        genQuery.append("INSERT INTO ").append(tableName).append("(");
        for (int x = 0; x < insertColumns.length; x++) {
            if (x > 0) {
                genQuery.append(" ,");
            }
            genQuery.append(" ").append(insertColumns[x]);
        }
        genQuery.append(") ");
        genQuery.append(query);

        if (updateColumns == null) {
            genQuery.append(" ON CONFLICT ");
            genQuery.append(" DO NOTHING");
        } else {
            genQuery.append(" ON CONFLICT ( ");

            for (int x = 0; x < onKeyColumns.length; x++) {
                if (x > 0) {
                    genQuery.append(" ,");
                }
                genQuery.append(onKeyColumns[x]);
            }

            genQuery.append(")");
            genQuery.append(" DO UPDATE SET ");
            for (int x = 0; x < updateColumns.length; x++) {
                if (x > 0) {
                    genQuery.append(" ,");
                }
                genQuery.append(updateColumns[x]).append("=excluded.").append(updateColumns[x]);
            }
        }

        return genQuery.toString();
    }

    /**
     * MySQL detects a duplicate through the table's own primary or unique keys, so neither
     * onKeyColumns nor the aliases appear in this query; values(col) is the value the row would
     * have inserted. Without update columns the result is a plain INSERT ... SELECT, which fails
     * on a duplicate key.
     */
    private String onDuplicateKeyQuery() {
        StringBuilder genQuery = new StringBuilder(1024);
        genQuery.append("INSERT INTO ").append(tableName).append(" (");
        for (int x = 0; x < insertColumns.length; x++) {
            if (x > 0) {
                genQuery.append(" ,");
            }
            genQuery.append(insertColumns[x]);
        }
        genQuery.append(") ");
        genQuery.append(query);



        if (updateColumns != null) {
            genQuery.append(" ON DUPLICATE KEY UPDATE ");

            for (int x = 0; x < updateColumns.length; x++) {
                if (x > 0) {
                    genQuery.append(" ,");
                }

                genQuery.append(updateColumns[x]).append("=values(").append(updateColumns[x]).append(")");
            }
        }

        return genQuery.toString();
    }
}

/*
 * Builds SQL Server T-SQL strings that run a caller's statement only when a catalog lookup finds,
 * or fails to find, a named index, column, default constraint, table or primary key, plus one
 * batch that drops a table's primary key. Each wrap method puts the IF_EXISTS or IF_NOT_EXISTS
 * test in front of the statement and encloses the statement in a begin/end block, with the names
 * pasted into the lookup as quoted literals.
 */
package com.rennero.raymedi.common.schema;

public class MSSQLUtil
{
    public enum WrapType
    {
        IF_EXISTS,
        IF_NOT_EXISTS
    }

    /**
     * For example, wrapIndex(IF_NOT_EXISTS, "T", "IX1", s) gives "if not exists(select 1 from
     * sys.indexes where name = 'IX1' and OBJECT_NAME(object_id) = 'T') begin s end".
     */
    public static String wrapIndex(WrapType wrapType,String tableName, String indexName, String statement)
	{
		return (wrapType == WrapType.IF_EXISTS ? "if exists" : "if not exists") +
		"(select 1 from sys.indexes where name = '"+indexName+"' and OBJECT_NAME(object_id) = '"+tableName+"')"+
		" begin "+
				statement +
		" end";
	}

    public static String wrapColumn(WrapType wrapType,String tableName, String columnName, String statement)
	{
		return (wrapType == WrapType.IF_EXISTS ? "if exists" : "if not exists") +
		"(select 1 from sys.columns where name = '"+columnName+"' and OBJECT_NAME(object_id) = '"+tableName+"')"+
		" begin "+
				statement +
		" end";
	}

    /**
     * Matches a default constraint on the named column of the named table by joining the
     * constraint's parent column id to sys.columns.
     */
    public static String wrapConstraint(WrapType wrapType,String tableName, String columnName, String statement)
	{
		return (wrapType == WrapType.IF_EXISTS ? "if exists" : "if not exists") +
        "(select 1 from sys.tables t inner join sys.default_constraints d on d.parent_object_id = t.object_id "+
        "inner join sys.columns c on c.object_id = t.object_id and c.column_id = d.parent_column_id "+
        " where t.name = '"+tableName+"' and c.name = '"+columnName+"' )"+
		" begin "+
				statement +
		" end";
	}

    public static String wrapTable(WrapType wrapType,String tableName, String statement)
    {
        return (wrapType == WrapType.IF_EXISTS ? "if exists" : "if not exists") +
        "(SELECT 1 from sys.tables where name = '"+tableName+"')"+
        " begin "+
                statement +
        " end";
    }

    public static String wrapPK(WrapType wrapType,String tableName, String statement)
    {
        return (wrapType == WrapType.IF_EXISTS ? "if exists" : "if not exists") +
        "(select 1 from sysobjects where xtype='pk' and object_name(parent_obj)='"+tableName+"')"+
        " begin "+
                statement +
        " end";
    }

    /**
     * The key's name is looked up in sysobjects and the ALTER TABLE is run through sp_executesql,
     * because T-SQL does not accept a variable as the constraint name in a plain ALTER TABLE.
     */
    public static String dropPrimaryKeyConstraint(String tableName)
    {
        // When the table has no primary key, @Const stays null, the '<>' test is not true and
        // nothing runs; the CDATA wrapper lets the '<>' sit inside XML.
        return "<![CDATA[ Declare @Const varchar(max) " +
        	   " declare @str nvarchar(max) "+
        	   "select @Const=name from sysobjects where xtype='pk' and object_name(parent_obj)='"+tableName+"' "+
        	   "if @Const<>'' "+
        	   "begin "+
        	   "set @str='ALTER TABLE "+tableName+" DROP CONSTRAINT '+ @Const "+
        	   "Exec sp_executesql @str "+
        	   "end ]]>";
    }
}

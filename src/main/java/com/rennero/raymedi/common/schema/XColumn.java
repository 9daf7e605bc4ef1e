package com.rennero.raymedi.common.schema;

/**
 * A column of a crawled table.
 */
public class XColumn {

	public String name;

	/**
	 * Type with its width, such as varchar(30) or decimal(10,4).
	 */
	public String datatype;

	public boolean unsigned;

	public boolean notnull;

	/**
	 * Null when there is none; getAsXml then writes no default attribute.
	 */
	public String default_value;

	/**
	 * SQL Server only: the name of the column's default constraint.
	 */
	public String default_value_constraint_name;

	public boolean autoincrement;

	public boolean tsidautoincrement;

	/**
	 * Ordinal position in the table.
	 */
	public int sno;
}

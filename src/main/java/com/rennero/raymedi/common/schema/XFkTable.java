package com.rennero.raymedi.common.schema;

import java.util.LinkedHashMap;

/**
 * A foreign key of a crawled table.
 */
public class XFkTable {

	/**
	 * getAsXml leaves out any field that is null.
	 */
	public String fk_name;

	/**
	 * The referenced table.
	 */
	public String fk_tablename;

	/**
	 * The ON DELETE / ON UPDATE clause, or null.
	 */
	public String fk_constraint;

	/**
	 * Local column name to XFkColumn, in key order.
	 */
	public LinkedHashMap fk_column_list = new LinkedHashMap();
}

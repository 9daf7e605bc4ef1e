package com.rennero.raymedi.common.schema;

/**
 * A column of a foreign key and the column it references.
 */
public class XFkColumn {

	/**
	 * getAsXml writes this as name and ref_column_name as ref.
	 */
	public String local_column_name;

	public String ref_column_name;
}

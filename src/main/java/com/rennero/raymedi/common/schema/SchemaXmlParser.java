package com.rennero.raymedi.common.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keys of the indexes and foreign keys of a table: their column names joined by commas, so that a
 * foreign key stored by the crawler is found again from its local columns.
 */
public class SchemaXmlParser {

	/**
	 * Columns a and b give "a,b". Order matters, so b,a is a different key.
	 */
	public static String getXIndexKey(XIndex index) {
		return String.join(",", index.idx_column_list.keySet());
	}

	public static String getXFkTableKey(XFkTable fktable) {
		return String.join(",", fktable.fk_column_list.keySet());
	}

	/**
	 * A single column gives its name alone, the same key getXFkTableKey gives a one-column foreign
	 * key.
	 */
	public static String getXFkTableKeyFromColumn(String columnname) {
		return columnname;
	}

	public static String getXFkTableKeyFromColumn(String[] columnnames) {
		return String.join(",", columnnames);
	}

	/**
	 * Follows the local key order position by position. Local a,b referencing x,y gives x,y.
	 */
	public static String getXFkTableRefColumnKey(XFkTable fktable) {
		List<String> refColumns = new ArrayList<>();
		for (Iterator i = fktable.fk_column_list.values().iterator(); i.hasNext();) {
			refColumns.add(((XFkColumn) i.next()).ref_column_name);
		}
		return String.join(",", refColumns);
	}
}

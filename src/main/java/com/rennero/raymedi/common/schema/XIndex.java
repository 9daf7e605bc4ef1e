package com.rennero.raymedi.common.schema;

import java.util.LinkedHashMap;

/**
 * An index of a crawled table.
 */
public class XIndex {

	public String name;

	/**
	 * getAsXml writes name and unique, not nls_sort.
	 */
	public boolean unique;

	/**
	 * Oracle: index character columns through nlssort, so that lookups ignore case.
	 */
	public boolean nls_sort;

	/**
	 * Column name to column name, in index order.
	 */
	public LinkedHashMap idx_column_list = new LinkedHashMap();
}

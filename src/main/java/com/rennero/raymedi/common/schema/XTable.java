package com.rennero.raymedi.common.schema;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A crawled table: its columns, primary key, indexes and foreign keys.
 */
public class XTable {

	public String name;

	/**
	 * Column name to XColumn, in column order.
	 */
	public LinkedHashMap ht_column = new LinkedHashMap();

	/**
	 * Primary key column name to XColumn, in key order.
	 */
	public LinkedHashMap ht_pk = new LinkedHashMap();

	public String pk_name;

	/**
	 * SchemaXmlParser.getXIndexKey to XIndex.
	 */
	public Hashtable ht_idx = new Hashtable();

	/**
	 * SchemaXmlParser.getXFkTableKey to XFkTable.
	 */
	public Hashtable ht_fk = new Hashtable();

	/**
	 * MySQL storage engine.
	 */
	public String enginetype;

	public String charset;

	/**
	 * The column that the composite auto-increment trigger fills, and the key columns it counts by.
	 */
	public String composite_autoinc_column_name;

	/**
	 * Declared as HashMap but holds a LinkedHashMap, so iteration keeps insertion order.
	 */
	public HashMap ht_composite_auto_inc_column_list = new LinkedHashMap();

	/**
	 * Appends the table as one data-dictionary table element.
	 */
	public static void getAsXml(StringBuilder sb, XTable table) {
		// Engine and charset are left out when null.
		sb.append("  <table").append(attribute("name", table.name)).append(attribute("engine", table.enginetype))
				.append(attribute("charset", table.charset)).append(">\n");
		for (Iterator i = table.ht_column.values().iterator(); i.hasNext();) {
			XColumn column = (XColumn) i.next();
			// sno, notnull, unsigned and autoincrement are always written, since "" plus a
			// primitive is never null. Default is written only when set.
			sb.append("    <column").append(attribute("name", column.name)).append(attribute("sno", "" + column.sno))
					.append(attribute("type", column.datatype)).append(attribute("notnull", "" + column.notnull))
					.append(attribute("default", column.default_value))
					.append(attribute("unsigned", "" + column.unsigned))
					.append(attribute("autoincrement", "" + column.autoincrement)).append("/>\n");
		}
		// No primary-key element when the table has no key columns.
		if (!table.ht_pk.isEmpty()) {
			sb.append("    <primary-key").append(attribute("name", table.pk_name)).append(">\n");
			appendColumns(sb, table.ht_pk.keySet().iterator());
			sb.append("    </primary-key>\n");
		}
		// ht_idx and ht_fk are Hashtables, so indexes and foreign keys come out in no fixed order.
		// The columns inside each keep theirs.
		for (Iterator i = table.ht_idx.values().iterator(); i.hasNext();) {
			XIndex index = (XIndex) i.next();
			sb.append("    <index").append(attribute("name", index.name)).append(attribute("unique", "" + index.unique))
					.append(">\n");
			appendColumns(sb, index.idx_column_list.keySet().iterator());
			sb.append("    </index>\n");
		}
		for (Iterator i = table.ht_fk.values().iterator(); i.hasNext();) {
			XFkTable fk = (XFkTable) i.next();
			sb.append("    <foreign-key").append(attribute("name", fk.fk_name))
					.append(attribute("references", fk.fk_tablename)).append(attribute("constraint", fk.fk_constraint))
					.append(">\n");
			for (Iterator c = fk.fk_column_list.values().iterator(); c.hasNext();) {
				XFkColumn column = (XFkColumn) c.next();
				sb.append("      <column").append(attribute("name", column.local_column_name))
						.append(attribute("ref", column.ref_column_name)).append("/>\n");
			}
			sb.append("    </foreign-key>\n");
		}
		sb.append("  </table>\n");
	}

	private static void appendColumns(StringBuilder sb, Iterator names) {
		while (names.hasNext()) {
			sb.append("      <column").append(attribute("name", (String) names.next())).append("/>\n");
		}
	}

	/**
	 * name="value" with the value XML-escaped; nothing for a null value.
	 */
	private static String attribute(String name, String value) {
		// Null gives no attribute at all, while an empty string still gives name="".
		if (value == null) {
			return "";
		}
		// & is replaced first, or the & of each later entity would be escaped again. a<b gives
		// a&lt;b, not a&amp;lt;b.
		return " " + name + "=\"" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;") + "\"";
	}
}

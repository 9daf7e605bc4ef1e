package com.rennero.raymedi.common.gwt.client;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The column names and rows of a query; each row is a list of the values as text.
 */
public class Result implements Serializable {

	/**
	 * Serializable, so the lists and every value in them must be serializable too.
	 */
	private static final long serialVersionUID = 1L;

	private ArrayList<String> columnNames;

	/**
	 * One element per row. Callers cast each element to the row's list.
	 */
	private ArrayList<Object> data;

	public Result(ArrayList<String> columnNames, ArrayList<Object> data) {
		this.columnNames = columnNames;
		this.data = data;
	}

	public ArrayList<String> getColumnNames() {
		return columnNames;
	}

	public ArrayList<Object> getData() {
		return data;
	}
}

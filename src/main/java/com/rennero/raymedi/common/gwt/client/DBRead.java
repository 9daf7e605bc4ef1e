package com.rennero.raymedi.common.gwt.client;

import java.util.Map;

/**
 * Reads the rows of a query: a query text, the same on another database of the configured
 * server, or a map holding "ajax_id" (or "query"), "db" and the query's parameters.
 */
public interface DBRead {

	Result getResult(String query);

	Result getResult(String query, String db);

	/**
	 * Raw map, so keys and values are unchecked.
	 */
	Result getResult(Map map);
}

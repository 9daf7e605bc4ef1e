package com.rennero.raymedi.common.util;

import java.sql.Connection;

/**
 * Fills a module's default values on the connection given.
 */
public interface DefaultValueUpdateInterface {

	/**
	 * Implementations use the connection passed in, so the caller decides which database receives
	 * the values.
	 */
	void updateDefaultValue(Connection connection, String moduleCode) throws Exception;
}

package com.rennero.raymedi.common.util;

/**
 * Entry point of the database specific query builders.
 */
public class DatabaseQueryGen {

	/**
	 * A MERGE / ON CONFLICT / ON DUPLICATE KEY builder for the table.
	 */
	public static DatabaseQueryGenMergeInto createMerge(String tableName) {
		// Each call returns a new builder, so no builder is shared between statements.
		return new DatabaseQueryGenMergeInto(tableName);
	}
}

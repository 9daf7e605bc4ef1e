package com.rennero.raymedi.common.schema;

import java.lang.reflect.Field;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * A column data type that the database reports.
 */
public class MutableColumnDataType {

	private final String typeName;

	public MutableColumnDataType(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * The java.sql.Types codes mapped to their names, such as 12 to VARCHAR.
	 */
	public static Map<Integer, String> getSqlTypeNames() {
		// Built anew on each call, so a caller may change it.
		Map<Integer, String> names = new HashMap<>();
		// Every public field of Types is a static int code, so getInt(null) needs no instance.
		for (Field field : Types.class.getFields()) {
			try {
				names.put(field.getInt(null), field.getName());
			} catch (IllegalAccessException exception) {
				throw new IllegalStateException(exception);
			}
		}
		return names;
	}

	@Override
	public String toString() {
		return typeName;
	}
}

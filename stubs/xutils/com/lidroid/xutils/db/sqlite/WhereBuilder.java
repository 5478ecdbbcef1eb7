// Stand-in for the xUtils DbUtils library, written for this project: one "column op value" condition.
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {

	private final String columnName;
	private final String op;
	private final Object value;

	private WhereBuilder(String columnName, String op, Object value) {
		this.columnName = columnName;
		this.op = op;
		this.value = value;
	}

	/** e.g. b("type", "=", 1) or b("result", "like", "%word%") */
	public static WhereBuilder b(String columnName, String op, Object value) {
		// Unlike xUtils, "in" and "between" values are not expanded over collections; the one
		// value binds as text.
		return new WhereBuilder(columnName, op, value);
	}

	// read by DbUtils

	public String getColumnName() {
		return columnName;
	}

	public String getOp() {
		return op;
	}

	public Object getValue() {
		return value;
	}
}

// Stand-in for the xUtils DbUtils library, written for this project: a query on one entity's table.
package com.lidroid.xutils.db.sqlite;

public class Selector {

	private final Class<?> entityType;
	private WhereBuilder where;
	private String orderBy;
	private boolean desc;
	private int limit = -1;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/**
	 * This replaces any earlier condition; xUtils's Selector also has and() and or() to add more,
	 * which this stub lacks.
	 */
	public Selector where(WhereBuilder where) {
		this.where = where;
		return this;
	}

	/** Ascending order on one column. */
	public Selector orderBy(String columnName) {
		return orderBy(columnName, false);
	}

	public Selector orderBy(String columnName, boolean desc) {
		this.orderBy = columnName;
		this.desc = desc;
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	// read by DbUtils

	public Class<?> getEntityType() {
		return entityType;
	}

	public WhereBuilder getWhere() {
		return where;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public boolean isDesc() {
		return desc;
	}

	/** -1 when no limit was set. */
	public int getLimit() {
		return limit;
	}
}

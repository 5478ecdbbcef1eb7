// Stand-in for the xUtils DbUtils library, written for this project: keeps entity objects in Android's own SQLite.
package com.lidroid.xutils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

/**
 * One database file for the app. Each entity class has a table named after its simple class name, created
 * on first use. Its columns are the class's fields and those of its superclasses (static and transient
 * fields left out) of type String, int, long, short, double, float, boolean or their boxed types; fields
 * of other types are not stored. Values always go to SQLite as parameters.
 */
public class DbUtils {

	private static final String DB_NAME = "xutils.db";

	private static DbUtils instance;

	private final SQLiteDatabase database;
	private final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

	private DbUtils(Context context) {
		database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	/** Every caller shares the one open database. */
	public static synchronized DbUtils create(Context context) {
		if (instance == null) {
			instance = new DbUtils(context.getApplicationContext());
		}
		return instance;
	}

	/** Inserts the entity as a new row. */
	public synchronized void save(Object entity) throws DbException {
		try {
			Table table = table(entity.getClass());
			createTable(table);
			insert(table, entity);
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	/** Inserts every entity of the list, all or none. */
	public synchronized void saveAll(List<?> entities) throws DbException {
		try {
			Set<Table> used = new LinkedHashSet<Table>();
			for (Object entity : entities) {
				used.add(table(entity.getClass()));
			}
			for (Table table : used) {
				createTable(table);
			}
			database.beginTransaction();
			try {
				for (Object entity : entities) {
					insert(table(entity.getClass()), entity);
				}
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	/** The first row the selector finds, or null. */
	@SuppressWarnings("unchecked")
	public synchronized <T> T findFirst(Selector selector) throws DbException {
		List<Object> list = query(selector, 1);
		return list.isEmpty() ? null : (T) list.get(0);
	}

	/** The rows the selector finds (an empty list when none). */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		return (List<T>) query(selector, selector.getLimit());
	}

	/** Every row of the entity's table. */
	public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	/** Deletes the rows of the entity's table that match the condition. */
	public synchronized void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		try {
			Table table = table(entityType);
			createTable(table);
			database.delete(quote(table.name), condition(where), new String[] { arg(where.getValue()) });
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	/** Given an entity class (as IndexKZBFragment does to clear its cache), deletes every row of its table. */
	public synchronized void delete(Object entity) throws DbException {
		// xUtils deletes the one row whose id matches the given entity, while this stub needs a
		// Class and clears that class's whole table; any other argument fails the cast with a
		// ClassCastException that is not wrapped in DbException.
		deleteAll((Class<?>) entity);
	}

	/** Deletes every row of the entity's table. */
	public synchronized void deleteAll(Class<?> entityType) throws DbException {
		try {
			Table table = table(entityType);
			createTable(table);
			database.delete(quote(table.name), null, null);
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	/** Drops the entity's table; it is made again on next use. */
	public synchronized void dropTable(Class<?> entityType) throws DbException {
		try {
			database.execSQL("DROP TABLE IF EXISTS " + quote(table(entityType).name));
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	/** Drops every table of the database (the database itself stays open for later use). */
	public synchronized void dropDb() throws DbException {
		try {
			List<String> names = new ArrayList<String>();
			Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
					+ " AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\' AND name <> 'android_metadata'", null);
			try {
				while (cursor.moveToNext()) {
					names.add(cursor.getString(0));
				}
			} finally {
				cursor.close();
			}
			for (String name : names) {
				database.execSQL("DROP TABLE IF EXISTS " + quote(name));
			}
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	// ---- storage ----

	/** What is stored of one entity class. */
	private static class Table {
		String name;
		List<Field> columns = new ArrayList<Field>();
	}

	private Table table(Class<?> type) {
		Table table = tables.get(type);
		if (table == null) {
			table = new Table();
			// The table is named by the simple class name here, while xUtils takes a @Table name
			// or the full class name with dots turned to underscores.
			table.name = type.getSimpleName();
			Set<String> names = new HashSet<String>(); // SQLite column names ignore case
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
							|| sqlType(field.getType()) == null
							|| !names.add(field.getName().toLowerCase(Locale.US))) {
						continue;
					}
					field.setAccessible(true);
					table.columns.add(field);
				}
			}
			tables.put(type, table);
		}
		return table;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return null;
	}

	/**
	 * Unlike xUtils, no id column or primary key is made here, so an entity needs no id field and
	 * saving the same object twice gives two rows.
	 */
	private void createTable(Table table) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
		for (int i = 0; i < table.columns.size(); i++) {
			Field field = table.columns.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(quote(field.getName())).append(' ');
			sql.append(sqlType(field.getType()));
		}
		database.execSQL(sql.append(')').toString());
	}

	private void insert(Table table, Object entity) throws IllegalAccessException {
		List<Field> fields = table.columns;
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(quote(table.name)).append(" (");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < fields.size(); i++) {
			sql.append(i > 0 ? ", " : "").append(quote(fields.get(i).getName()));
			marks.append(i > 0 ? ", ?" : "?");
		}
		sql.append(") VALUES (").append(marks).append(')');
		SQLiteStatement statement = database.compileStatement(sql.toString());
		try {
			for (int i = 0; i < fields.size(); i++) {
				Object value = fields.get(i).get(entity);
				if (value == null) {
					statement.bindNull(i + 1);
				} else if (value instanceof String) {
					statement.bindString(i + 1, (String) value);
				} else if (value instanceof Boolean) {
					statement.bindLong(i + 1, ((Boolean) value) ? 1 : 0);
				} else if (value instanceof Double || value instanceof Float) {
					statement.bindDouble(i + 1, ((Number) value).doubleValue());
				} else {
					statement.bindLong(i + 1, ((Number) value).longValue());
				}
			}
			statement.executeInsert();
		} finally {
			statement.close();
		}
	}

	/** limit < 0: no limit */
	private List<Object> query(Selector selector, int limit) throws DbException {
		try {
			Class<?> type = selector.getEntityType();
			Table table = table(type);
			// xUtils gives null from findFirst and findAll when the entity's table does not exist
			// yet; here the table is made first, so findAll gives an empty list instead.
			createTable(table);
			List<String> args = new ArrayList<String>();
			StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(table.name));
			WhereBuilder where = selector.getWhere();
			if (where != null) {
				sql.append(" WHERE ").append(condition(where));
				args.add(arg(where.getValue()));
			}
			if (selector.getOrderBy() != null) {
				sql.append(" ORDER BY ").append(quote(selector.getOrderBy()));
				if (selector.isDesc()) {
					sql.append(" DESC");
				}
			}
			if (limit >= 0) {
				sql.append(" LIMIT ?");
				args.add(String.valueOf(limit));
			}

			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			List<Object> list = new ArrayList<Object>();
			Cursor cursor = database.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
			try {
				int[] index = new int[table.columns.size()];
				for (int c = 0; c < index.length; c++) {
					index[c] = cursor.getColumnIndex(table.columns.get(c).getName());
				}
				while (cursor.moveToNext()) {
					Object entity = constructor.newInstance();
					for (int c = 0; c < index.length; c++) {
						Field field = table.columns.get(c);
						int i = index[c];
						if (i < 0 || cursor.isNull(i)) {
							continue;
						}
						Class<?> t = field.getType();
						if (t == String.class) {
							field.set(entity, cursor.getString(i));
						} else if (t == int.class || t == Integer.class) {
							field.set(entity, cursor.getInt(i));
						} else if (t == long.class || t == Long.class) {
							field.set(entity, cursor.getLong(i));
						} else if (t == short.class || t == Short.class) {
							field.set(entity, cursor.getShort(i));
						} else if (t == boolean.class || t == Boolean.class) {
							field.set(entity, cursor.getInt(i) != 0);
						} else if (t == double.class || t == Double.class) {
							field.set(entity, cursor.getDouble(i));
						} else {
							field.set(entity, cursor.getFloat(i));
						}
					}
					list.add(entity);
				}
			} finally {
				cursor.close();
			}
			return list;
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	/** "column op ?" */
	private static String condition(WhereBuilder where) {
		return quote(where.getColumnName()) + " " + where.getOp() + " ?";
	}

	/** A value as bound to a "?"; booleans are stored as 1/0. */
	private static String arg(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		return value == null ? null : value.toString();
	}

	/** Back-quoted, so a name is always read as a name (even a keyword such as "count" or "order"). */
	private static String quote(String name) {
		return "`" + name + "`";
	}

	private static DbException wrap(Exception e) {
		return new DbException(e);
	}
}

/*
 * Maps plain objects to SQLite rows by reflection. columns picks the fields that take part. table
 * builds and runs a CREATE TABLE IF NOT EXISTS from those fields on every call, so any method
 * works on a class never seen before. save, delete and both queries go through these two helpers.
 * Booleans are written as 1 or 0, longs as integers and other values as text; read turns them back
 * by the field's declared type.
 */
package com.norlemex.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A local SQLite database holding objects: one table per class (its full name, dots as
 * underscores), one column per non-static field of type String, long or boolean, with the field
 * "id" as the primary key.
 */
public class FinalDb {
	private final SQLiteDatabase db;

	private FinalDb(Context context, String dbName) {
		// Opens the file in the app's private storage, creating it when absent. The connection
		// stays open for the object's lifetime.
		db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	public static FinalDb create(Context context, String dbName) {
		return new FinalDb(context, dbName);
	}

	/** Inserts the object, replacing a stored one with the same id. */
	public void save(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(entity.getClass())) {
				Object v = f.get(entity);
				String name = f.getName();
				if (v == null) {
					values.putNull(name);
				} else if (v instanceof Boolean) {
					// SQLite has no boolean type, so true is stored as 1 and false as 0; read
					// turns any non-zero value back into true.
					values.put(name, (Boolean) v ? 1 : 0);
				} else if (v instanceof Long) {
					values.put(name, (Long) v);
				} else {
					values.put(name, v.toString());
				}
			}
			// CONFLICT_REPLACE removes a row with the same primary key id before inserting, so
			// save also serves as update. A class without a String, long or boolean field named id
			// gets no primary key, and each save adds a row.
			db.insertWithOnConflict(table(entity.getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Deletes the stored row with the object's id. */
	public void delete(Object entity) {
		try {
			// getDeclaredField looks only at the entity's own class. An id inherited from a
			// superclass raises NoSuchFieldException, which is wrapped in RuntimeException.
			Field id = entity.getClass().getDeclaredField("id");
			id.setAccessible(true);
			// The id value is bound as text through String.valueOf, the same way findById binds
			// it.
			db.delete(table(entity.getClass()), "id=?", new String[] { String.valueOf(id.get(entity)) });
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return query(clazz, null, null);
	}

	public <T> T findById(Object id, Class<T> clazz) {
		List<T> list = query(clazz, "id=?", new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	private <T> List<T> query(Class<T> clazz, String where, String[] args) {
		List<T> list = new ArrayList<T>();
		List<Field> fields = columns(clazz);
		Cursor c = db.query(table(clazz), null, where, args, null, null, null);
		try {
			while (c.moveToNext()) {
				// Each row needs a no-argument constructor; if it is missing, the reflective
				// failure surfaces as a RuntimeException.
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(f.getName());
					// A column that is absent from the table, or a NULL value, leaves the field at
					// its constructor default.
					if (i >= 0 && !c.isNull(i)) {
						f.set(entity, read(c, i, f.getType()));
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private static Object read(Cursor c, int i, Class<?> type) {
		if (type == long.class) {
			return c.getLong(i);
		} else if (type == boolean.class) {
			return c.getInt(i) != 0;
		}
		// columns admits only String, long and boolean fields, so every field that reaches this
		// line is a String.
		return c.getString(i);
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		// long and boolean both map to INTEGER.
		return "INTEGER";
	}

	/**
	 * Only fields declared on the class itself count, so inherited fields are neither stored nor
	 * loaded. Boxed Long and Boolean fields are skipped as well.
	 */
	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			Class<?> t = f.getType();
			boolean supported = t == String.class || t == long.class || t == boolean.class;
			if (supported && !Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	/** The class's table name; the table is created on first use. */
	private String table(Class<?> clazz) {
		// The $ of nested classes is replaced too, so com.x.Outer$Inner becomes com_x_Outer_Inner.
		String name = clazz.getName().replace('.', '_').replace('$', '_');
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
		String sep = "";
		for (Field f : columns(clazz)) {
			sql.append(sep).append(f.getName()).append(' ').append(sqlType(f.getType()));
			if (f.getName().equals("id")) {
				sql.append(" PRIMARY KEY");
			}
			sep = ", ";
		}
		// IF NOT EXISTS leaves an existing table's columns as they are, so fields added to the
		// class later get no column.
		db.execSQL(sql.append(')').toString());
		return name;
	}
}

/*
 * Stand-in for the afinal library's FinalDb, which no package registry serves: a small working
 * ORM on android.database.sqlite with only the calls this project makes. Each entity class gets
 * a table named after it, with a column per instance field of the same name; an int field named
 * id is the autoincrement key.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {

    private static final String TAG = "FinalDb";

    private final SQLiteDatabase mDb;
    private final boolean mDebug;
    private final Set<Class<?>> mCheckedTables = new HashSet<Class<?>>();

    private FinalDb(SQLiteDatabase db, boolean debug) {
        mDb = db;
        mDebug = debug;
    }

    /**
     * Opens, or creates, the database file of that name in the app's database directory.
     */
    public static FinalDb create(Context context, String dbName, boolean isDebug) {
        return new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null), isDebug);
    }

    public void save(Object entity) {
        checkTable(entity.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(entity.getClass())) {
                if (!isKey(field)) {
                    Object value = field.get(entity);
                    values.put(field.getName(), value == null ? null : value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        mDb.insert(tableName(entity.getClass()), null, values);
    }

    /**
     * Selects the rows matching where, which is used as given and may end in an order clause.
     */
    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        checkTable(clazz);
        String sql = "SELECT * FROM " + tableName(clazz) + " WHERE " + where;
        debug(sql);
        List<T> list = new ArrayList<T>();
        Cursor cursor = mDb.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                T entity = clazz.getDeclaredConstructor().newInstance();
                for (Field field : columns(clazz)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (field.getType() == int.class) {
                        field.setInt(entity, cursor.getInt(index));
                    } else {
                        field.set(entity, cursor.getString(index));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private void checkTable(Class<?> clazz) {
        if (!mCheckedTables.add(clazz)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(tableName(clazz)).append(" (");
        List<Field> fields = columns(clazz);
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            sql.append(i == 0 ? "" : ", ").append(field.getName());
            if (isKey(field)) {
                sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            } else {
                sql.append(field.getType() == int.class ? " INTEGER" : " TEXT");
            }
        }
        debug(sql.append(")").toString());
        mDb.execSQL(sql.toString());
    }

    private static String tableName(Class<?> clazz) {
        return clazz.getName().replace('.', '_');
    }

    private static boolean isKey(Field field) {
        return "id".equals(field.getName()) && field.getType() == int.class;
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private void debug(String sql) {
        if (mDebug) {
            Log.d(TAG, sql);
        }
    }
}

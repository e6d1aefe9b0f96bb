// Stand-in for LitePal (org.litepal), which no registry serves: the static queries the app makes
// (where/order/find/findFirst, count) over Android's own SQLite. One table per entity class, named
// after the class, one column per non-static field, named exactly as the field (SQLite matches
// names case-insensitively, so "quick_check_id=?" and "answerKey=?" both hit their fields). The
// field "id" is the INTEGER PRIMARY KEY. String fields are TEXT; numbers, booleans (0/1) and Dates
// (epoch millis) are INTEGER. A table is created the first time its class is used.

package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {

    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<Class<?>> created = new HashSet<>();

    /**
     * Called by LitePalApplication at start-up. The database is opened on first use.
     */
    public static synchronized void initialize(Context ctx) {
        if (database != null) {
            database.close();
        }
        database = null;
        created.clear();
        context = ctx;
    }

    /**
     * conditions[0] is the SQL condition, the rest are its ? values.
     */
    public static FluentQuery where(String... conditions) {
        FluentQuery query = new FluentQuery();
        query.conditions = conditions;
        return query;
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static int count(Class<?> modelClass) {
        return (int) DatabaseUtils.queryNumEntries(database(modelClass), modelClass.getSimpleName());
    }

    public static class FluentQuery {
        String[] conditions;
        String orderBy;

        public FluentQuery order(String column) {
            orderBy = column;
            return this;
        }

        public <T> List<T> find(Class<T> modelClass) {
            return find(modelClass, null);
        }

        public <T> T findFirst(Class<T> modelClass) {
            List<T> list = find(modelClass, "1");
            return list.isEmpty() ? null : list.get(0);
        }

        private <T> List<T> find(Class<T> modelClass, String limit) {
            String selection = conditions == null ? null : conditions[0];
            String[] args = conditions == null ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
            List<T> list = new ArrayList<>();
            try (Cursor cursor = database(modelClass).query(modelClass.getSimpleName(), null, selection, args,
                    null, null, orderBy, limit)) {
                while (cursor.moveToNext()) {
                    T row = modelClass.getDeclaredConstructor().newInstance();
                    for (Field f : columns(modelClass)) {
                        read(cursor, f, row);
                    }
                    list.add(row);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            return list;
        }
    }

    /**
     * The open database, with the table of modelClass created if this is its first use.
     */
    public static synchronized SQLiteDatabase database(Class<?> modelClass) {
        if (database == null) {
            database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        }
        if (created.add(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(modelClass.getSimpleName())
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(modelClass)) {
                if (!f.getName().equals("id")) {
                    sql.append(", ").append(f.getName()).append(f.getType() == String.class ? " TEXT" : " INTEGER");
                }
            }
            database.execSQL(sql.append(")").toString());
        }
        return database;
    }

    /**
     * The non-static fields of modelClass, id included, made accessible.
     */
    public static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field f : modelClass.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    public static void write(ContentValues values, Field f, Object row) throws IllegalAccessException {
        Object v = f.get(row);
        if (v == null) {
            values.putNull(f.getName());
        } else if (v instanceof String) {
            values.put(f.getName(), (String) v);
        } else if (v instanceof Date) {
            values.put(f.getName(), ((Date) v).getTime());
        } else if (v instanceof Boolean) {
            values.put(f.getName(), (Boolean) v ? 1 : 0);
        } else {
            values.put(f.getName(), ((Number) v).longValue());
        }
    }

    private static void read(Cursor cursor, Field f, Object row) throws IllegalAccessException {
        int i = cursor.getColumnIndexOrThrow(f.getName());
        Class<?> t = f.getType();
        if (cursor.isNull(i)) {
            return;
        }
        if (t == String.class) {
            f.set(row, cursor.getString(i));
        } else if (t == Date.class) {
            f.set(row, new Date(cursor.getLong(i)));
        } else if (t == int.class || t == Integer.class) {
            f.set(row, cursor.getInt(i));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(row, cursor.getInt(i) != 0);
        } else {
            f.set(row, cursor.getLong(i));
        }
    }
}

// Stand-in written for this project, part of the LiteOrm replacement (the library is not served here).
// Not the vendor's code.
package com.litesuits.orm.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.litesuits.orm.db.annotation.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps a model class to its table: the table is named after the class's simple name, with one column
 * per non-static declared field (String as TEXT; int, long and boolean as INTEGER). The field marked
 * {@link PrimaryKey} is the PRIMARY KEY.
 */
public class TableInfo {

    private static final Map<Class<?>, TableInfo> cache = new HashMap<>();

    public final String tableName;

    public final List<Field> columns = new ArrayList<>();

    public Field primaryKey;

    private TableInfo(Class<?> cls) {
        tableName = cls.getSimpleName();
        for (Field field : cls.getDeclaredFields()) {
            // Fields of any type other than String, int, long or boolean, such as double or float,
            // get no column here and are silently skipped, whereas LiteOrm also stores those
            // types.
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || sqlType(field.getType()) == null) {
                continue;
            }
            field.setAccessible(true);
            columns.add(field);
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                primaryKey = field;
            }
        }
    }

    public static synchronized TableInfo of(Class<?> cls) {
        TableInfo info = cache.get(cls);
        if (info == null) {
            info = new TableInfo(cls);
            cache.put(cls, info);
        }
        return info;
    }

    public String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            Field field = columns.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(field.getName()).append(' ').append(sqlType(field.getType()));
            if (field == primaryKey) {
                sql.append(" PRIMARY KEY");
            }
        }
        return sql.append(')').toString();
    }

    /** All column values of the object. */
    public ContentValues toValues(Object object) {
        ContentValues values = new ContentValues();
        for (Field field : columns) {
            put(values, field.getName(), get(field, object));
        }
        return values;
    }

    public Object primaryKeyValue(Object object) {
        return get(primaryKey, object);
    }

    /** A new instance (no-argument constructor) filled from the cursor's current row. */
    public <T> T fromCursor(Cursor cursor, Class<T> cls) {
        try {
            T object = cls.getDeclaredConstructor().newInstance();
            for (Field field : columns) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(object, cursor.getString(index));
                } else if (type == int.class) {
                    field.setInt(object, cursor.getInt(index));
                } else if (type == long.class) {
                    field.setLong(object, cursor.getLong(index));
                } else {
                    field.setBoolean(object, cursor.getInt(index) != 0);
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else {
            values.put(column, String.valueOf(value));
        }
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == long.class || type == boolean.class) {
            return "INTEGER";
        }
        return null;
    }
}

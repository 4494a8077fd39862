// Stands in for ActiveAndroid (com.michaelpardo:activeandroid, not served by Maven Central),
// written from the app's calls: the table of one model class (its @Table name, an "Id" key and a
// column per @Column field), made with CREATE TABLE IF NOT EXISTS when the class is first used,
// and the moves between a model's fields and a row.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class TableInfo {

    public static final String ID = "Id";

    private static final Map<Class<?>, TableInfo> sInfos = new ConcurrentHashMap<Class<?>, TableInfo>();
    private static final Set<Class<?>> sCreated =
            Collections.newSetFromMap(new ConcurrentHashMap<Class<?>, Boolean>());

    private final Class<? extends Model> mType;
    private final String mTableName;
    private final List<Field> mFields = new ArrayList<Field>();

    private TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table");
        }
        mType = type;
        mTableName = table.name();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    // This call only rejects, when the class is first used, a field with no column
                    // type. ActiveAndroid also stores more types, such as Model references as
                    // foreign keys, byte arrays and others through type serializers; this stub
                    // throws IllegalArgumentException for all of them.
                    sqlType(field.getType());
                    field.setAccessible(true);
                    mFields.add(field);
                }
            }
        }
    }

    /** The table of type, created in the open database if it is not there yet. */
    public static TableInfo of(Class<? extends Model> type) {
        TableInfo info = sInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sInfos.put(type, info);
        }
        if (!sCreated.contains(type)) {
            info.create(ActiveAndroid.getDatabase());
            sCreated.add(type);
        }
        return info;
    }

    static void clearCreated() {
        sCreated.clear();
    }

    public String getTableName() {
        return mTableName;
    }

    private void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTableName)
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : mFields) {
            sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
        }
        sql.append(')');
        exec(db, sql.toString());
        for (Field field : mFields) {
            if (field.getAnnotation(Column.class).index()) {
                exec(db, "CREATE INDEX IF NOT EXISTS index_" + mTableName + "_" + field.getName()
                        + " ON " + mTableName + " (" + field.getName() + ")");
            }
        }
    }

    private static void exec(SQLiteDatabase db, String sql) {
        ActiveAndroid.log(sql);
        db.execSQL(sql);
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        throw new IllegalArgumentException("no column type for " + type.getName());
    }

    /** The model's column values, booleans as 1 and 0. */
    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : mFields) {
                Object value = field.get(model);
                String name = field.getName();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof String) {
                    values.put(name, (String) value);
                } else if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Float) {
                    values.put(name, (Float) value);
                } else {
                    values.put(name, (Double) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** A new model holding the cursor's current row. */
    public <T extends Model> T load(Cursor cursor) {
        try {
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            // Every load makes a new object. ActiveAndroid instead hands back the cached instance
            // it already holds for the same id.
            Model model = constructor.newInstance();
            model.mId = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
            for (Field field : mFields) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0) {
                    continue;
                }
                Class<?> type = field.getType();
                boolean isNull = cursor.isNull(index);
                if (isNull && !type.isPrimitive()) {
                    field.set(model, null);
                } else if (type == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (type == int.class || type == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(model, cursor.getInt(index) != 0);
                } else if (type == float.class || type == Float.class) {
                    field.set(model, cursor.getFloat(index));
                } else {
                    field.set(model, cursor.getDouble(index));
                }
            }
            @SuppressWarnings("unchecked")
            T result = (T) model;
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + mType.getName(), e);
        }
    }
}

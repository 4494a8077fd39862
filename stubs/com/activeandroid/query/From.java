// Stands in for ActiveAndroid (com.michaelpardo:activeandroid, not served by Maven Central),
// written from the app's calls: the FROM part of a Select or Delete, with where/or clauses whose
// ? marks are bound to the given arguments (booleans as 1 and 0), joins, order and limit.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class From {

    private final TableInfo mTable;
    private final boolean mDelete;
    private final StringBuilder mJoins = new StringBuilder();
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArguments = new ArrayList<Object>();
    private String mOrderBy;
    private Integer mLimit;

    From(Class<? extends Model> table, boolean delete) {
        mTable = TableInfo.of(table);
        mDelete = delete;
    }

    void addJoin(String join) {
        mJoins.append(join);
    }

    public Join innerJoin(Class<? extends Model> table) {
        return new Join(this, TableInfo.of(table).getTableName());
    }

    public From where(String clause, Object... args) {
        return addClause(" AND ", clause, args);
    }

    public From or(String clause, Object... args) {
        return addClause(" OR ", clause, args);
    }

    private From addClause(String conjunction, String clause, Object[] args) {
        if (mWhere.length() > 0) {
            mWhere.append(conjunction);
        }
        mWhere.append('(').append(clause).append(')');
        if (args != null) {
            for (Object arg : args) {
                mArguments.add(Update.bindValue(arg));
            }
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        mLimit = limit;
        return this;
    }

    private String body() {
        StringBuilder sql = new StringBuilder(" FROM ").append(mTable.getTableName()).append(mJoins);
        if (mWhere.length() > 0) {
            sql.append(" WHERE ").append(mWhere);
        }
        return sql.toString();
    }

    private String[] stringArguments() {
        String[] args = new String[mArguments.size()];
        for (int i = 0; i < args.length; i++) {
            Object arg = mArguments.get(i);
            args[i] = arg == null ? null : arg.toString();
        }
        return args;
    }

    private Cursor query(String sql) {
        ActiveAndroid.log(sql + " " + mArguments);
        final String[] args = stringArguments();
        // Bound one by one so that a null argument is bound as SQL NULL (matching no row).
        return ActiveAndroid.getDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
                                    SQLiteQuery query) {
                for (int i = 0; i < args.length; i++) {
                    if (args[i] == null) {
                        query.bindNull(i + 1);
                    } else {
                        query.bindString(i + 1, args[i]);
                    }
                }
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
    }

    /** The rows as models of the FROM class; for a Delete, deletes them and returns an empty list. */
    public <T extends Model> List<T> execute() {
        // For a Delete, ActiveAndroid returns null and notifies observers of the table's content
        // URI of the change. This stub returns an empty list and sends no notification.
        if (mDelete) {
            String sql = "DELETE" + body();
            ActiveAndroid.log(sql + " " + mArguments);
            ActiveAndroid.getDatabase().execSQL(sql, mArguments.toArray());
            return Collections.emptyList();
        }
        return load(mLimit);
    }

    /**
     * On a Delete, this stub only selects the first matching row and leaves the table untouched.
     * ActiveAndroid deletes that row and returns null.
     */
    public <T extends Model> T executeSingle() {
        List<T> rows = load(1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private <T extends Model> List<T> load(Integer limit) {
        StringBuilder sql = new StringBuilder("SELECT ").append(mTable.getTableName()).append(".*")
                .append(body());
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        List<T> rows = new ArrayList<T>();
        Cursor cursor = query(sql.toString());
        try {
            while (cursor.moveToNext()) {
                T row = mTable.load(cursor);
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    public int count() {
        Cursor cursor = query("SELECT COUNT(*)" + body());
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public boolean exists() {
        Cursor cursor = query("SELECT 1" + body() + " LIMIT 1");
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}

/*
 * Describes one table and writes its SQL. addColumn returns the table itself, so columns can be
 * added in a chain. create then builds a single CREATE TABLE IF NOT EXISTS statement from the _id
 * key and each added column in turn. drop removes the table. Both run on the database they are
 * given.
 */
package me.obnolio.uuchat.provider;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * A table the provider creates: its name and columns, in the order they were added, after the
 * _id key that every table gets.
 */
public class SQLiteTable {

    private String mTableName;
    private List<TableColumn> mColumns = new ArrayList<>();

    public SQLiteTable(String tableName) {
        mTableName = tableName;
    }

    public SQLiteTable addColumn(String name, TableColumn.DataType type) {
        mColumns.add(new TableColumn(name, type));
        return this;
    }

    public String getTableName() {
        return mTableName;
    }

    public void create(SQLiteDatabase db) {
        // IF NOT EXISTS lets create run against a database that already holds the table without
        // throwing.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTableName)
                .append(" (").append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (TableColumn column : mColumns) {
            // The type is written by its enum name; for example, a column "nickname" of TEXT adds
            // ", nickname TEXT".
            sql.append(", ").append(column.getName()).append(" ").append(column.getType().name());
        }
        sql.append(")");
        db.execSQL(sql.toString());
    }

    public void drop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + mTableName);
    }
}

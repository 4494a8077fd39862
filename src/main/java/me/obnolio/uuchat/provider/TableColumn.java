package me.obnolio.uuchat.provider;

/**
 * One column of an SQLiteTable: its name and SQLite storage type.
 */
public class TableColumn {

    /**
     * SQLite storage classes.
     */
    public enum DataType {
        NULL, INTEGER, REAL, TEXT, BLOB
    }

    private String mName;
    private DataType mType;

    public TableColumn(String name, DataType type) {
        mName = name;
        mType = type;
    }

    public String getName() {
        return mName;
    }

    public DataType getType() {
        return mType;
    }
}

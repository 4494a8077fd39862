/*
 * Collects the database name, version, authority and tables through a chained Builder and turns
 * them into a DatabaseConfig. The constructor also derives mTableNames from the tables, in the
 * order they were added.
 */
package me.obnolio.uuchat.provider;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库配置
 */
public class DatabaseConfig {
    public List<SQLiteTable> mTables;
    public String mName;
    public int mVersion;
    public String mAuthority;
    public List<String> mTableNames;

    /**
     * mTables is the builder's own list object, so tables added to the builder after create() also
     * show up here. mTableNames is filled only once, so its entry i names mTables[i] at creation
     * time.
     */
    private DatabaseConfig(Builder builder) {
        mTables = builder.mTables;
        mName = builder.mName;
        mVersion = builder.mVersion;
        mAuthority = builder.mAuthority;
        mTableNames = new ArrayList<>();
        for (SQLiteTable table : mTables) {
            String name = table.getTableName();
            mTableNames.add(name);
        }
    }

    /**
     * Setters left uncalled leave mName and mAuthority null and mVersion 0. Each create() returns
     * a new config that shares this builder's table list.
     */
    public static class Builder {
        // 要创建的表
        private List<SQLiteTable> mTables;

        // 数据库名称
        private String mName;

        // 数据库版本号
        private int mVersion;

        // UriMatcher authority
        private String mAuthority;

        public Builder() {
            mTables = new ArrayList<>();
        }

        public Builder addTatble(SQLiteTable table) {
            mTables.add(table);
            return this;
        }

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setVersion(int version) {
            mVersion = version;
            return this;
        }

        public Builder setAuthority(String authority) {
            mAuthority = authority;
            return this;
        }

        public DatabaseConfig create() {
            return new DatabaseConfig(this);
        }

    }

}

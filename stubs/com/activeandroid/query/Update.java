// Stands in for ActiveAndroid (com.michaelpardo:activeandroid, not served by Maven Central),
// written from the app's calls: new Update(X.class).set("a=?,b=?", a, b).where(clause, args)
// .execute() writes the given columns of the matching rows.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class Update {

    private final TableInfo mTable;

    public Update(Class<? extends Model> table) {
        mTable = TableInfo.of(table);
    }

    public Set set(String set, Object... args) {
        return new Set(set, args);
    }

    /** A value as SQLite binds it: booleans as 1 and 0. */
    static Object bindValue(Object arg) {
        if (arg instanceof Boolean) {
            return (Boolean) arg ? 1 : 0;
        }
        return arg;
    }

    public final class Set {

        private final String mSet;
        private final StringBuilder mWhere = new StringBuilder();
        private final List<Object> mArguments = new ArrayList<Object>();

        Set(String set, Object[] args) {
            mSet = set;
            addArguments(args);
        }

        private void addArguments(Object[] args) {
            if (args != null) {
                for (Object arg : args) {
                    mArguments.add(bindValue(arg));
                }
            }
        }

        public Set where(String clause, Object... args) {
            if (mWhere.length() > 0) {
                mWhere.append(" AND ");
            }
            mWhere.append('(').append(clause).append(')');
            addArguments(args);
            return this;
        }

        public void execute() {
            String sql = "UPDATE " + mTable.getTableName() + " SET " + mSet
                    + (mWhere.length() > 0 ? " WHERE " + mWhere : "");
            ActiveAndroid.log(sql + " " + mArguments);
            ActiveAndroid.getDatabase().execSQL(sql, mArguments.toArray());
        }
    }
}

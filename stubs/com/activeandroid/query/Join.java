// Stands in for ActiveAndroid (com.michaelpardo:activeandroid, not served by Maven Central),
// written from the app's calls: select.innerJoin(Y.class).on("x.a=y.b").
package com.activeandroid.query;

public final class Join {

    private final From mFrom;
    private final String mTable;

    Join(From from, String table) {
        mFrom = from;
        mTable = table;
    }

    public From on(String constraint) {
        mFrom.addJoin(" INNER JOIN " + mTable + " ON " + constraint);
        return mFrom;
    }
}

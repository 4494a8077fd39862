// Stands in for ActiveAndroid (com.michaelpardo:activeandroid, not served by Maven Central),
// written from the app's calls: new Delete().from(X.class).where(clause, args).execute().
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}

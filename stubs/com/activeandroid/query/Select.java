// Stands in for ActiveAndroid (com.michaelpardo:activeandroid, not served by Maven Central),
// written from the app's calls: new Select().from(X.class)... reads rows of X as X objects.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}

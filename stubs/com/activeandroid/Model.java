// Stands in for ActiveAndroid (com.michaelpardo:activeandroid, not served by Maven Central),
// written from the app's calls: a stored object; save() inserts it or, once it has a row id,
// updates that row; delete() removes the row; both notify observers of ContentProvider.createUri; getId() is the row id (null before saving).
package com.activeandroid;

import com.activeandroid.content.ContentProvider;

import android.database.sqlite.SQLiteDatabase;

public abstract class Model {

    /** Row id; null until saved or loaded. Transient so that Gson leaves it out of the JSON. */
    transient Long mId;

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mId == null) {
            ActiveAndroid.log("INSERT INTO " + info.getTableName());
            mId = db.insertOrThrow(info.getTableName(), null, info.toValues(this));
        } else {
            ActiveAndroid.log("UPDATE " + info.getTableName() + " WHERE Id=" + mId);
            db.update(info.getTableName(), info.toValues(this), TableInfo.ID + "=?",
                    new String[] {String.valueOf(mId)});
        }
        notifyChange();
        return mId;
    }

    public final void delete() {
        if (mId == null) {
            return;
        }
        TableInfo info = TableInfo.of(getClass());
        ActiveAndroid.log("DELETE FROM " + info.getTableName() + " WHERE Id=" + mId);
        ActiveAndroid.getDatabase().delete(info.getTableName(), TableInfo.ID + "=?",
                new String[] {String.valueOf(mId)});
        notifyChange();
        mId = null;
    }

    private void notifyChange() {
        ActiveAndroid.getContext().getContentResolver().notifyChange(
                ContentProvider.createUri(getClass(), mId), null);
    }
}

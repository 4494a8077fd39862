/*
 * Wraps the ContentResolver calls for one provider table. Each protected method passes its
 * arguments straight to the resolver, together with the URI the subclass returns from
 * getContentUri. A subclass therefore supplies only that URI and its own typed queries, and every
 * call resolves through the context given at construction.
 */
package me.obnolio.uuchat.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads and writes one table of the content provider through the ContentResolver; a subclass
 * names the table by its content URI.
 */
public abstract class BaseDao {

    private Context mContext;

    public BaseDao(Context context) {
        mContext = context;
    }

    /**
     * Read again on each query, insert, update and delete rather than kept, so it should name the
     * same table every time.
     */
    protected abstract Uri getContentUri();

    public Context getContext() {
        return mContext;
    }

    protected Cursor query(String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mContext.getContentResolver().query(getContentUri(), projection, selection,
                selectionArgs, sortOrder);
    }

    protected Uri insert(ContentValues values) {
        return mContext.getContentResolver().insert(getContentUri(), values);
    }

    protected int update(ContentValues values, String where, String[] selectionArgs) {
        return mContext.getContentResolver().update(getContentUri(), values, where, selectionArgs);
    }

    protected int delete(String where, String[] selectionArgs) {
        return mContext.getContentResolver().delete(getContentUri(), where, selectionArgs);
    }
}

package me.obnolio.uuchat.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * A provider over the tables of the DatabaseConfig that a subclass gives DatabaseFactory in
 * onInit. A URI is content://authority/table; sAuthority is the configured authority with its
 * trailing "/", so callers build URIs as "content://" + sAuthority + table. Changes are notified
 * on the table's URI, so cursors and loaders over it reload.
 */
public abstract class BaseProvider extends ContentProvider {

    public static String sAuthority;

    /**
     * Must call DatabaseFactory.init with the database configuration.
     */
    protected abstract void onInit();

    @Override
    public boolean onCreate() {
        onInit();
        sAuthority = DatabaseFactory.getInstance().getConfig().mAuthority;
        return true;
    }

    private SQLiteDatabase getDatabase() {
        return DatabaseFactory.getInstance().open();
    }

    /**
     * The first path segment, when it names a configured table.
     */
    private String getTable(Uri uri) {
        String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        if (table == null || !DatabaseFactory.getInstance().getConfig().mTableNames.contains(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = getDatabase().query(getTable(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + getTable(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = getDatabase().insert(getTable(uri), null, values);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = getDatabase().update(getTable(uri), values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = getDatabase().delete(getTable(uri), selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}

/*
 * Data access for the contacts table through a content URI. It declares the table's columns and
 * types and turns a User plus a type string and a status number into ContentValues. It also
 * provides counting lookups, a single-row lookup, and insert-or-update helpers built on BaseDao's
 * query, insert, update and delete. Writes match rows by username, while reads match by userId,
 * username or type, and the whole User is also stored as JSON in one column. Each list helper
 * repeats the single-user version for every element.
 */
package me.obnolio.uuchat.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.List;

import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.provider.BaseProvider;
import me.obnolio.uuchat.provider.SQLiteTable;
import me.obnolio.uuchat.provider.TableColumn;

public class ContactsDao1 extends BaseDao {
    public static final String TABLE_NAME = "contacts";
    /**
     * Schema handed to SQLiteTable; TYPE holds the Type enum's string codes as text, while STATUS
     * is an integer.
     */
    public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
            .addColumn(ContactsColumns.USER_ID, TableColumn.DataType.INTEGER)
            .addColumn(ContactsColumns.USERNAME, TableColumn.DataType.TEXT)
            .addColumn(ContactsColumns.CONTACT_NAME, TableColumn.DataType.TEXT)
            .addColumn(ContactsColumns.PHONE, TableColumn.DataType.TEXT)
            .addColumn(ContactsColumns.TYPE, TableColumn.DataType.TEXT)
            .addColumn(ContactsColumns.STATUS, TableColumn.DataType.INTEGER)
            .addColumn(ContactsColumns.JSON, TableColumn.DataType.TEXT);

    /**
     * Codes written to the TYPE column; queries compare against mValue, not the enum name.
     */
    public static enum Type {
        CONTACT("1"), NOT_FRIEND("2"), ADDED("3"), FRIEND("4");
        public String mValue;

        Type(String value) {
            mValue = value;
        }
    }

    public ContactsDao1(Context context) {
        super(context);
    }

    public void deleteAll() {
        // A null selection and null arguments put no filter on the delete.
        delete(null, null);
    }

    @Override
    protected Uri getContentUri() {
        // The authority and the table name are joined with no separator added here, so any '/'
        // between them must be part of sAuthority.
        return Uri.parse("content://" + BaseProvider.sAuthority + TABLE_NAME);
    }

    private ContentValues getContentValues(User user, String type, int status) {
        ContentValues values = new ContentValues();
        values.put(ContactsColumns.USER_ID, user.userId);
        values.put(ContactsColumns.USERNAME, user.username);
        // An empty contactName, phone or type is left out rather than written, so an update keeps
        // the stored value for that column.
        if (!TextUtils.isEmpty(user.contactName)) {
            values.put(ContactsColumns.CONTACT_NAME, user.contactName);
        }
        if (!TextUtils.isEmpty(user.phone)) {
            values.put(ContactsColumns.PHONE, user.phone);
        }
        if (!TextUtils.isEmpty(type)) {
            values.put(ContactsColumns.TYPE, type);
        }
        values.put(ContactsColumns.STATUS, status);
        values.put(ContactsColumns.JSON, user.toJson());
        return values;
    }

    public int queryById(int userId) {
        return queryById(userId, null);
    }

    /**
     * Returns how many rows match, not a row; a null type matches on userId alone, otherwise
     * userId and type must both match.
     */
    public int queryById(int userId, String type) {
        Cursor cursor = null;
        try {
            if (type == null) {
                cursor = query(null, ContactsColumns.USER_ID + "=?", new String[]{String.valueOf(userId)}, null);
            } else {
                cursor = query(null, ContactsColumns.USER_ID + "=? and " + ContactsColumns.TYPE + "=?", new String[]{String.valueOf(userId), type}, null);
            }
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public int queryFriendSize() {
        Cursor cursor = null;
        try {
            cursor = query(null, ContactsColumns.TYPE + "=?", new String[]{Type.FRIEND.mValue}, null);
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public int queryByName(String username) {
        Cursor cursor = null;
        try {
            cursor = query(null, ContactsColumns.USERNAME + "=?", new String[]{username}, null);
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public User queryByUserId(int userId) {
        Cursor cursor = null;
        try {
            cursor = query(null, ContactsColumns.USER_ID + "=?", new String[]{String.valueOf(userId)}, null);
            // No matching row gives null; if several rows share the userId, only the first is
            // read.
            if (!cursor.moveToFirst()) {
                return null;
            }
            return User.fromCursor(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void insertIfNotFound(List<User> users, String type, int status) {
        for (User user : users) {
            insertIfNotFound(user, type, status);
        }
    }

    public void insertIfNotFound(User user, String type, int status) {
        // Existence is checked by username, not by userId.
        int count = queryByName(user.username);
        if (count == 0) {
            insert(user, type, status);
        }
    }

    public void updateIfEqualsContactType(List<User> users, String type, int status) {
        for (User user : users) {
            updateIfEqualsContactType(user, type, status);
        }
    }

    public void updateIfEqualsContactType(User user, String type, int status) {
        // Only rows still of type CONTACT are changed, and they take the new type; rows of any
        // other type are left alone.
        update(user, type, Type.CONTACT.mValue, status);
    }

    public void updateOrInsert(List<User> users, String type, int status) {
        for (User user : users) {
            updateOrInsert(user, type, status);
        }
    }

    public void updateOrInsert(User user, String type, int status) {
        // Update first and insert only when the update reports 0 rows. For a username with no row,
        // one row is inserted; when the selection matches rows with that username, they are
        // updated and nothing is inserted.
        int count = update(user, type, status);
        if (count == 0) {
            insert(user, type, status);
        }
    }

    public Uri insert(User user, String type, int status) {
        return insert(getContentValues(user, type, status));
    }

    public int update(User user, String type, int status) {
        return update(getContentValues(user, type, status), ContactsColumns.USERNAME + "=?", new String[]{user.username});
    }

    public int update(User user, String new_type, String old_type, int status) {
        return update(getContentValues(user, new_type, status), ContactsColumns.USERNAME + "=? and " + ContactsColumns.TYPE + "=?", new String[]{user.username, old_type});
    }

    public CursorLoader getCursorLoader() {
        // All columns of all rows, lowest _id first.
        return new CursorLoader(getContext(), getContentUri(), null, null, null, "_id ASC");
    }

    public static class ContactsColumns implements BaseColumns {
        public static final String USER_ID = "userId";
        public static final String USERNAME = "username";
        public static final String CONTACT_NAME = "contactName";
        public static final String PHONE = "phone";
        public static final String TYPE = "type";
        public static final String STATUS = "status";
        public static final String JSON = "json";
    }
}

/*
 * Keeps the contacts table of users, with a type code from Type, a caller-supplied status and the
 * user's JSON. Writes are matched by username, and callers choose a policy. insertIfNotFound adds
 * only unknown usernames, and updateIfEqualsContactType changes only rows still typed CONTACT.
 * updateOrInsert updates by username and inserts when nothing matched. The count queries open a
 * cursor, read its size and close it in finally, returning a number rather than rows;
 * queryByUserId alone turns the first row into a User.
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
import me.obnolio.uuchat.provider.TableColumn.DataType;

public class ContactsDao extends BaseDao {

    public static final String TABLE_NAME = "contacts";
    public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
            .addColumn(ContactsColumns.USER_ID, DataType.INTEGER)
            .addColumn(ContactsColumns.USERNAME, DataType.TEXT)
            .addColumn(ContactsColumns.CONTACT_NAME, DataType.TEXT)
            .addColumn(ContactsColumns.PHONE, DataType.TEXT)
            .addColumn(ContactsColumns.TYPE, DataType.TEXT)
            .addColumn(ContactsColumns.STATUS, DataType.INTEGER)
            .addColumn(ContactsColumns.JSON, DataType.TEXT);

    /**
     * String codes stored in the TEXT type column; selections compare against mValue, so FRIEND
     * matches rows whose type is "4".
     */
    public static enum Type {
        CONTACT("1"),
        // 即非好友，又非联系人。
        NOT_FRIEND("2"),
        ADDED("3"),
        FRIEND("4");

        public String mValue;
        Type(String value) {
            mValue = value;
        }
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

    public ContactsDao(Context context) {
        super(context);
    }

    public void deleteAll() {
        delete(null, null);
    }

    @Override
    protected Uri getContentUri() {
        return Uri.parse("content://" + BaseProvider.sAuthority + TABLE_NAME);
    }

    /**
     * contactName, phone and type are put only when non-empty, so an update with an empty phone
     * keeps the stored phone instead of clearing it, and an insert leaves that column unset;
     * status and JSON are always written.
     */
    private ContentValues getContentValues(User user, String type, int status) {
        ContentValues values = new ContentValues();
        values.put(ContactsColumns.USER_ID, user.userId);
        values.put(ContactsColumns.USERNAME, user.username);
        if (!TextUtils.isEmpty(user.contactName))
            values.put(ContactsColumns.CONTACT_NAME, user.contactName);
        if (!TextUtils.isEmpty(user.phone))
            values.put(ContactsColumns.PHONE, user.phone);
        if (!TextUtils.isEmpty(type))
            values.put(ContactsColumns.TYPE, type);
        values.put(ContactsColumns.STATUS, status);
        values.put(ContactsColumns.JSON, user.toJson());
        return values;
    }

    public int queryById(int id) {
        return queryById(id, null);
    }

    /**
     * A null type drops the type condition; with type "4" only friend rows with that userId count.
     * Returns how many rows matched, not the rows themselves.
     */
    public int queryById(int id, String type) {
        Cursor cursor = null;
        try {
            if (type == null) {
                cursor = query(null, ContactsColumns.USER_ID + "=?", new String[]{String.valueOf(id)}, null);
            } else {
                cursor = query(null, ContactsColumns.USER_ID + "=? and "
                        + ContactsColumns.TYPE + "=?", new String[]{String.valueOf(id), type}, null);
            }
            return cursor.getCount();
        } finally {
            if (cursor != null)
                cursor.close();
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

    public int queryByName(String name) {
        Cursor cursor = null;
        try {
            cursor = query(null, ContactsColumns.USERNAME + "=?", new String[] {name}, null);
            return cursor.getCount();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns the first row with this userId, built through User.fromCursor, or null when there is
     * none.
     */
    public User queryByUserId(int userId) {
        User user = null;
        Cursor cursor = null;
        try {
            cursor = query(null, ContactsColumns.USER_ID + "=?", new String[] {String.valueOf(userId)}, null);
            if (cursor.moveToFirst()) {
                user = User.fromCursor(cursor);
            }
            return user;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public void insertIfNotFound(List<User> users, String type, int status) {
        for (User user : users) {
            insertIfNotFound(user, type, status);
        }
    }

    /**
     * The check is by username alone, so a user already present under any type is left untouched
     * rather than updated.
     */
    public void insertIfNotFound(User user, String type, int status) {
        if (queryByName(user.username) == 0) {
            insert(user, type, status);
        }
    }

    public void updateIfEqualsContactType(List<User> users, String type, int status) {
        for (User user : users) {
            updateIfEqualsContactType(user, type, status);
        }
    }

    /**
     * Updates only a row whose current type is CONTACT ("1"). For example, type "4" turns a plain
     * contact into a friend, while rows of other types stay as they are; nothing is inserted when
     * no row matches.
     */
    public void updateIfEqualsContactType(User user, String type, int status) {
        update(user, type, Type.CONTACT.mValue, status);
    }

    public void updateOrInsert(List<User> users, String type, int status) {
        for (User user : users) {
            updateOrInsert(user, type, status);
        }
    }

    /**
     * The update matches by username, so the row for that username is overwritten with the new
     * type, status and JSON; an insert follows only when no such row exists.
     */
    public void updateOrInsert(User user, String type, int status) {
        if (update(user, type, status) == 0) {
            insert(user, type, status);
        }
    }

    public Uri insert(User user, String type, int status) {
        return insert(getContentValues(user, type, status));
    }

    public int update(User user, String type, int status) {
        return update(getContentValues(user, type, status),
                ContactsColumns.USERNAME + "=?", new String[] {user.username});
    }

    /**
     * Adds the old type to the username condition, so the write applies only while the row still
     * has that type.
     */
    public int update(User user, String type, String old, int status) {
        return update(getContentValues(user, type, status),
                ContactsColumns.USERNAME + "=? and " + ContactsColumns.TYPE + "=?", new String[] {user.username, old});
    }

    /**
     * Loads every row in ascending _id order.
     */
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(), getContentUri(), null, null, null, BaseColumns._ID + " ASC");
    }

}

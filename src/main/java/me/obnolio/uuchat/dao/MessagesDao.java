/*
 * Persists chat messages with their session, sender, time, type, read flag and JSON, and answers
 * unread-count and latest-message lookups. Writes run through updateOrInsert, which updates by
 * messageId and inserts only when nothing matched. changeUnreadState sets the read column to 1 for
 * a session. The findUnreadNum queries count rows where that column still equals 0.
 */
package me.obnolio.uuchat.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.provider.BaseProvider;
import me.obnolio.uuchat.provider.SQLiteTable;
import me.obnolio.uuchat.provider.TableColumn.DataType;

public class MessagesDao extends BaseDao {

    public static final String TABLE_NAME = "messages";
    public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
            .addColumn(MessagesColumns.MESSAGE_ID, DataType.TEXT)
            .addColumn(MessagesColumns.SESSION_ID, DataType.TEXT)
            .addColumn(MessagesColumns.STATUS, DataType.INTEGER)
            .addColumn(MessagesColumns.JSON, DataType.TEXT)
            .addColumn(MessagesColumns.FROM_USER_ID, DataType.INTEGER)
            .addColumn(MessagesColumns.IS_READ, DataType.INTEGER)
            .addColumn(MessagesColumns.TYPE, DataType.INTEGER)
            .addColumn(MessagesColumns.TIME, DataType.INTEGER);

    public static class MessagesColumns implements BaseColumns {
        public static final String MESSAGE_ID = "messageId";
        public static final String SESSION_ID = "sessionId";
        public static final String TIME = "time";
        public static final String STATUS = "status";
        public static final String FROM_USER_ID = "fromUserId";
        public static final String JSON = "json";
        public static final String IS_READ = "isRead";
        public static final String TYPE = "type";
    }

    public MessagesDao(Context context) {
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
     * Full row used by both insert and update; TIME comes from the message's creation time and is
     * what findLatestMessage sorts on.
     */
    private ContentValues getContentValues(Message message, int status) {
        ContentValues values = new ContentValues();
        values.put(MessagesColumns.MESSAGE_ID, message.getMessageId());
        values.put(MessagesColumns.SESSION_ID, message.getSessionId());
        values.put(MessagesColumns.TIME, message.getCreatedAt());
        values.put(MessagesColumns.FROM_USER_ID, message.getUid());
        values.put(MessagesColumns.JSON, message.toJson());
        values.put(MessagesColumns.STATUS, status);
        values.put(MessagesColumns.TYPE, message.getType());
        values.put(MessagesColumns.IS_READ, message.isRead());
        return values;
    }

    /**
     * Holds only the read column, set to 1, so an update with it marks messages read without
     * touching their other columns.
     */
    private ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(MessagesColumns.IS_READ, 1);
        return values;
    }

    /**
     * Marks every message of the session read except rows whose type is 3, which keep their read
     * value; returns the number of rows changed.
     */
    public int changeUnreadState(String sessionId) {

        return update(getContentValues(), MessagesColumns.SESSION_ID + "=? and " + MessagesColumns.TYPE + "!=?",
                new String[] {sessionId, "3"});
    }

    /**
     * Counts rows of the session whose read column is 0; a null cursor yields 0, and the cursor is
     * closed either way.
     */
    public int findUnreadNum(String sessionId) {
        Cursor cursor = null;
        try {
            cursor = query(null, MessagesColumns.SESSION_ID + "=? and " + MessagesColumns.IS_READ + "=?",
                    new String[] {sessionId, "0"}, null);
            if (cursor == null) return 0;
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same count as above, but over all sessions.
     */
    public int findUnreadNum() {
        Cursor cursor = null;
        try {
            cursor = query(null, MessagesColumns.IS_READ + "=?",
                    new String[] {"0"}, null);
            if (cursor == null) return 0;
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public int deleteBySessionId(String sessionId) {
        return delete(MessagesColumns.SESSION_ID + "=?", new String[] {sessionId});
    }

    public Uri insert(Message message, int status) {
        return insert(getContentValues(message, status));
    }

    public int update(String messageId, Message message, int status) {
        return update(getContentValues(message, status),
                MessagesColumns.MESSAGE_ID + "=?", new String[] {messageId});
    }

    public void updateOrInsert(List<Message> messages, int status) {
        for (Message message : messages) {
            updateOrInsert(message, status);
        }
    }

    /**
     * Keyed by messageId: an existing message gets the new status and has all its other columns
     * rewritten; otherwise a new row is inserted.
     */
    public void updateOrInsert(Message message, int status) {
        if (update(message.getMessageId(), message, status) == 0)
            insert(message, status);
    }

    /**
     * Returns the newest message not sent by mUserId, or null if there is none.
     */
    public Message findLatestMessage(int mUserId) {
        Message message = null;
        Cursor cursor = null;
        try {
            // The sort string carries LIMIT 0,1 after TIME DESC, so at most one row comes back:
            // the one with the largest time.
            cursor = query(null, MessagesColumns.FROM_USER_ID + "!=?",
                    new String[] {"" + mUserId}, MessagesColumns.TIME + " DESC LIMIT 0,1");
            if (cursor.moveToFirst()) {
                message = Message.fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;

    }
}

/*
 * Stores chat sessions with an id, a caller-supplied selectionParams key, a modification time, a
 * status and JSON. Sessions are written through updateOrInsert, keyed by sessionId. They are read
 * back either all at once, most recently modified first, or singly by selectionParams. Every read
 * converts rows with Session.fromCursor and closes its cursor in finally.
 */
package me.obnolio.uuchat.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.provider.BaseProvider;
import me.obnolio.uuchat.provider.SQLiteTable;
import me.obnolio.uuchat.provider.TableColumn.DataType;

public class SessionsDao extends BaseDao {

    public static final String TABLE_NAME = "sessions";
    public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
            .addColumn(SessionsColumns.SESSION_ID, DataType.TEXT)
            .addColumn(SessionsColumns.SELECTION_PARAMS, DataType.TEXT)
            .addColumn(SessionsColumns.MOD_TIME, DataType.INTEGER)
            .addColumn(SessionsColumns.STATUS, DataType.INTEGER)
            .addColumn(SessionsColumns.JSON, DataType.TEXT);

    public SessionsDao(Context context) {
        super(context);
    }

    public static class SessionsColumns implements BaseColumns {
        public static final String SESSION_ID = "sessionId";
        public static final String SELECTION_PARAMS = "selectionParams";
        public static final String MOD_TIME = "modTime";
        public static final String STATUS = "status";
        public static final String JSON = "json";
    }

    public void deleteAll() {
        delete(null, null);
    }

    @Override
    protected Uri getContentUri() {
        return Uri.parse("content://" + BaseProvider.sAuthority + TABLE_NAME);
    }

    /**
     * Full row for insert and update; MOD_TIME is taken from session.getUpdatedAt() and drives the
     * ordering in findAll.
     */
    private ContentValues getContentValues(Session session, String selectionParams, int status) {
        ContentValues values = new ContentValues();
        values.put(SessionsColumns.SESSION_ID, session.getSessionId());
        values.put(SessionsColumns.MOD_TIME, session.getUpdatedAt());
        values.put(SessionsColumns.SELECTION_PARAMS, selectionParams);
        values.put(SessionsColumns.JSON, session.toJson());
        values.put(SessionsColumns.STATUS, status);
        return values;
    }

    /**
     * Looks a session up by the exact selectionParams string and returns the first match or null.
     * No sort order is given, so when several rows match, which one returns is not fixed.
     */
    public Session findBySelectionParams(String selectionParams) {
        Cursor cursor = null;
        Session session = null;
        try {
            cursor = query(null, SessionsColumns.SELECTION_PARAMS + "=?",
                    new String[] {selectionParams}, null);
            if (cursor.moveToFirst()) {
                session = Session.fromCursor(cursor);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return session;
    }

    /**
     * Returns all sessions, largest modTime first; an empty table yields an empty list.
     */
    public List<Session> findAll() {
        List<Session> sessions = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = query(null, null, null, SessionsColumns.MOD_TIME + " DESC");
            while (cursor.moveToNext()) {
                Session session = Session.fromCursor(cursor);
                sessions.add(session);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return sessions;
    }

    /**
     * Returns how many rows the delete reported for that sessionId.
     */
    public int deleteBySessionId(String sessionId) {
        return delete(SessionsColumns.SESSION_ID + "=?", new String[] {sessionId});
    }

    /**
     * On update, the stored selectionParams is replaced by the new one, so a later
     * findBySelectionParams with the old value no longer finds this session.
     */
    public void updateOrInsert(Session session, String selectionParams, int status) {
        if (update(session, selectionParams, status) == 0) {
            insert(session, selectionParams, status);
        }
    }

    public int update(Session session, String selectionParams, int status) {
        return update(getContentValues(session, selectionParams, status), SessionsColumns.SESSION_ID + "=?",
                new String[] {session.getSessionId()});
    }

    public Uri insert(Session session, String selectionParams, int status) {
        return insert(getContentValues(session, selectionParams, status));
    }

}

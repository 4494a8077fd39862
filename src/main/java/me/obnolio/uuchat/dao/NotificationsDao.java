/*
 * Stores notifications with id, type, time, status and JSON, and reads them back as a list.
 * updateOrInsert updates by notificationId and inserts only when no row matched. findAll walks a
 * cursor sorted by time and converts each row with Notification.fromCursor. Unlike the other daos
 * here, its deleteAll returns the count from delete.
 */
package me.obnolio.uuchat.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import me.obnolio.uuchat.model.Notification;
import me.obnolio.uuchat.provider.BaseProvider;
import me.obnolio.uuchat.provider.SQLiteTable;
import me.obnolio.uuchat.provider.TableColumn.DataType;

public class NotificationsDao extends BaseDao {

    public static final String TABLE_NAME = "notifications";
    public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
            .addColumn(NotificationsColumns.NOTIFICATION_ID, DataType.TEXT)
            .addColumn(NotificationsColumns.TYPE, DataType.INTEGER)
            .addColumn(NotificationsColumns.TIME, DataType.INTEGER)
            .addColumn(NotificationsColumns.STATUS, DataType.INTEGER)
            .addColumn(NotificationsColumns.JSON, DataType.TEXT);

    public static class NotificationsColumns implements BaseColumns {
        public static final String NOTIFICATION_ID = "notificationId";
        public static final String TYPE = "type";
        public static final String TIME = "time";
        public static final String JSON = "json";
        public static final String STATUS = "status";
    }

    public NotificationsDao(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return Uri.parse("content://" + BaseProvider.sAuthority + TABLE_NAME);
    }

    /**
     * Full row for both insert and update; TIME is the notification's own time field, which
     * findAll sorts on.
     */
    private ContentValues getContentValues(Notification notification, int status) {
        ContentValues values = new ContentValues();
        values.put(NotificationsColumns.NOTIFICATION_ID, notification.notificationId);
        values.put(NotificationsColumns.TYPE, notification.type);
        values.put(NotificationsColumns.TIME, notification.time);
        values.put(NotificationsColumns.JSON, notification.toJson());
        values.put(NotificationsColumns.STATUS, status);
        return values;
    }

    /**
     * Returns the newest first; an empty table gives an empty list rather than null, and the
     * cursor is closed even if conversion throws.
     */
    public List<Notification> findAll() {
        List<Notification> notifications = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = query(null, null, null, NotificationsColumns.TIME + " DESC");
            while (cursor.moveToNext()) {
                Notification notification = Notification.fromCursor(cursor);
                notifications.add(notification);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return notifications;
    }

    public Uri insert(Notification notification, int status) {
        return insert(getContentValues(notification, status));
    }

    /**
     * Matches on the notificationId argument and returns how many rows the update reported.
     */
    public int update(String notificationId, Notification notification, int status) {
        return update(getContentValues(notification, status), NotificationsColumns.NOTIFICATION_ID + "=?",
                new String[] {notificationId});
    }

    public void updateOrInsert(List<Notification> notifications, int status) {
        for (Notification notification : notifications) {
            updateOrInsert(notification, status);
        }
    }

    /**
     * For an existing id, every column, status included, is overwritten with the new notification;
     * otherwise a row is inserted.
     */
    public void updateOrInsert(Notification notification, int status) {
        if (update(notification.notificationId, notification, status) == 0)
            insert(notification, status);
    }

    /**
     * Passes a null selection with no arguments, so no condition excludes any row.
     */
    public int deleteAll() {
        return delete(null, null);
    }


}

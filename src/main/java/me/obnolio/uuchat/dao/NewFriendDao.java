/*
 * Stores new-friend entries in their own newfriends table, which has the same seven columns as
 * contacts. It reuses UsersDao for the work and overrides only the content URI and the clear-all.
 * NewFriendsColumns adds nothing, so its column names are those of UsersColumns.
 */
package me.obnolio.uuchat.dao;

import android.content.Context;
import android.net.Uri;

import java.util.List;

import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.provider.BaseProvider;
import me.obnolio.uuchat.provider.SQLiteTable;
import me.obnolio.uuchat.provider.TableColumn.DataType;

public class NewFriendDao extends UsersDao {

    public static final String TABLE_NAME = "newfriends";
    public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
            .addColumn(NewFriendsColumns.USER_ID, DataType.INTEGER)
            .addColumn(NewFriendsColumns.USERNAME, DataType.TEXT)
            .addColumn(NewFriendsColumns.CONTACT_NAME, DataType.TEXT)
            .addColumn(NewFriendsColumns.PHONE, DataType.TEXT)
            .addColumn(NewFriendsColumns.TYPE, DataType.TEXT)
            .addColumn(NewFriendsColumns.STATUS, DataType.INTEGER)
            .addColumn(NewFriendsColumns.JSON, DataType.TEXT);

    /**
     * Codes "6" and "7" for the type column, distinct from the "1" to "4" codes in ContactsDao.
     */
    public static enum Type {
        PENDING("6"),
        ACCEPTED("7");
        public String mValue;
        Type(String value) {
            mValue = value;
         }
    }

    public static class NewFriendsColumns extends UsersColumns {

    }

    public NewFriendDao(Context context) {
        super(context);
    }

    @Override
    public void deleteAll() {
        delete(null, null);
    }

    @Override
    protected Uri getContentUri() {
        return Uri.parse("content://" + BaseProvider.sAuthority + TABLE_NAME);
    }

    /**
     * Applies the inherited per-user update to each user, in list order.
     */
    public void update(List<User> users, String type, int status) {
        for (User user : users) {
            update(user, type, status);
        }
    }

}

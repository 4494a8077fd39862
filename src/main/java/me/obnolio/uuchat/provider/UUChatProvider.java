/*
 * Builds the database configuration for the app's seven DAO tables and passes it to
 * DatabaseFactory when the provider initialises.
 */
package me.obnolio.uuchat.provider;

import me.obnolio.uuchat.dao.CommentsDao;
import me.obnolio.uuchat.dao.MessagesDao;
import me.obnolio.uuchat.dao.NewFriendDao;
import me.obnolio.uuchat.dao.NotificationsDao;
import me.obnolio.uuchat.dao.SessionsDao;
import me.obnolio.uuchat.dao.StatusDao;
import me.obnolio.uuchat.dao.UsersDao;

/**
 * ContentProvider, 操作SQLite的统一入口
 */
public class UUChatProvider extends BaseProvider {

    @Override
    protected void onInit() {
        // Tables are added in this order, so DatabaseConfig.mTableNames lists the users table
        // first and the notifications table last.
        DatabaseConfig config = new DatabaseConfig.Builder()
                .setName("uuchat")
                .setVersion(1)
                .setAuthority("me.obnolio.uuchat.provider.UUChatProvider/")
                .addTatble(UsersDao.TABLE)
                .addTatble(NewFriendDao.TABLE)
                .addTatble(StatusDao.TABLE)
                .addTatble(CommentsDao.TABLE)
                .addTatble(SessionsDao.TABLE)
                .addTatble(MessagesDao.TABLE)
                .addTatble(NotificationsDao.TABLE)
                .create();
        // getContext() supplies the Context that DatabaseFactory.init receives together with the
        // finished config.
        DatabaseFactory.init(getContext(), config);
    }
}

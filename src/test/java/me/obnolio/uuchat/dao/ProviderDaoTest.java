/*
 * Exercises MessagesDao, UsersDao and SessionsDao against UUChatProvider, reading rows back both
 * through the daos and through raw content-resolver queries. Messages are kept once per message
 * id, and the later write wins. Marking a session read leaves its image message unread. A contact
 * keeps one row per username and keeps its friend type when a later update targets only contact
 * rows. Sessions are listed most recently updated first.
 */
package me.obnolio.uuchat.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.provider.BaseProvider;
import me.obnolio.uuchat.provider.UUChatProvider;

/**
 * The daos write rows through UUChatProvider, and the provider and the daos answer queries on
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderDaoTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /** Android creates the manifest's providers at start; Robolectric leaves that to the test. */
    @Before
    public void setUp() {
        Robolectric.buildContentProvider(UUChatProvider.class).create();
    }

    private Cursor query(String table, String selection, String... args) {
        // The content URI is the provider authority followed directly by the table name. Selection
        // and args pass through unchanged, and the caller must close the returned cursor.
        return mContext.getContentResolver().query(Uri.parse("content://" + BaseProvider.sAuthority + table),
                null, selection, args, null);
    }

    /**
     * Builds an unsaved message with a fixed uid and content derived from its id, so rows differ
     * only by id, session, type and time.
     */
    private static Message message(String messageId, String sessionId, int type, long createdAt) {
        Message message = new Message();
        message.setMessageId(messageId);
        message.setSessionId(sessionId);
        message.setUid("u1");
        message.setType(type);
        message.setContent("c" + messageId);
        message.setCreatedAt(createdAt);
        return message;
    }

    @Test
    public void messagesAreKeptOncePerIdAndReadStateSparesImages() {
        MessagesDao dao = new MessagesDao(mContext);
        dao.updateOrInsert(message("m1", "s1", Message.TYPE_TEXT, 1), 0);
        dao.updateOrInsert(message("m2", "s1", Message.TYPE_IMAGE, 2), 0);
        dao.updateOrInsert(message("m3", "s2", Message.TYPE_TEXT, 3), 0);
        // The same id m1 is written again with createdAt 4. Session s1 must still hold two rows,
        // m1 and m2, and m1 must carry 4, so this write updates the earlier row.
        dao.updateOrInsert(message("m1", "s1", Message.TYPE_TEXT, 4), 0);

        Cursor cursor = query(MessagesDao.TABLE_NAME, "sessionId=?", "s1");
        try {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            Message first = Message.fromCursor(cursor);
            assertEquals("m1", first.getMessageId());
            assertEquals(4, first.getCreatedAt());
        } finally {
            cursor.close();
        }

        // The expected counts: s1 has two unread, the text m1 and the image m2. changeUnreadState
        // marks one row, the text, so s1 drops to 1. The unread total over all sessions is 2, m2
        // and m3.
        assertEquals(2, dao.findUnreadNum("s1"));
        assertEquals(1, dao.changeUnreadState("s1"));
        assertEquals(1, dao.findUnreadNum("s1"));
        assertEquals(2, dao.findUnreadNum());
    }

    @Test
    public void friendRowKeepsItsTypeWhenTheContactListIsRefreshed() {
        UsersDao dao = new UsersDao(mContext);
        User contact = new User();
        contact.userId = 7;
        contact.username = "a1b2c3d4e5f60708";
        contact.phone = "13800000007";
        contact.contactName = "老王";
        dao.insertIfNotFound(contact, UsersDao.Type.CONTACT.mValue, 0);
        // Inserting the same contact twice must leave one row for the username.
        dao.insertIfNotFound(contact, UsersDao.Type.CONTACT.mValue, 0);
        assertEquals(1, dao.queryByName(contact.username));

        dao.updateOrInsert(contact, UsersDao.Type.FRIEND.mValue, 1);
        // The row now has friend type and status 1, so this contact-only update must change
        // nothing. The checks below still see friend type, status 1 and the contact name.
        dao.updateIfEqualsContactType(contact, UsersDao.Type.ADDED.mValue, 2);
        assertEquals(1, dao.queryFriendSize());
        assertEquals(1, dao.queryById(7, UsersDao.Type.FRIEND.mValue));
        assertEquals("老王", dao.queryByUserId(7).contactName);

        Cursor cursor = query(UsersDao.TABLE_NAME, "username=?", contact.username);
        try {
            cursor.moveToFirst();
            assertEquals(1, cursor.getCount());
            assertEquals(UsersDao.Type.FRIEND.mValue, cursor.getString(cursor.getColumnIndex("type")));
            assertEquals(1, cursor.getInt(cursor.getColumnIndex("status")));
        } finally {
            cursor.close();
        }
    }

    @Test
    public void sessionsComeBackNewestFirstAndByTheirSelection() {
        SessionsDao dao = new SessionsDao(mContext);
        Session older = new Session();
        older.setSessionId("s1");
        older.setUpdatedAt(100);
        Session newer = new Session();
        newer.setSessionId("s2");
        newer.setUpdatedAt(200);
        dao.updateOrInsert(older, "p1", 0);
        dao.updateOrInsert(newer, "p2", 0);
        // Storing s1 again with updatedAt 300 moves it ahead of s2 at 200, so findAll must list s1
        // first. There are still only two rows, because s1 updates its own row.
        older.setUpdatedAt(300);
        dao.updateOrInsert(older, "p1", 0);

        List<Session> all = dao.findAll();
        assertEquals(2, all.size());
        assertEquals("s1", all.get(0).getSessionId());
        assertEquals("s2", all.get(1).getSessionId());
        // p2 was the selection params stored with s2, so looking it up returns that session.
        assertEquals("s2", dao.findBySelectionParams("p2").getSessionId());
    }
}

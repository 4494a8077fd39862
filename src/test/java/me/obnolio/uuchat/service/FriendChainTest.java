/*
 * Drives two accounts through the service helper against the server and switches the logged-in
 * account with Chain.login between steps. One test carries a friendship from a profile fetch and
 * an application through agreement to the friend list, checking FriendNotice states and the local
 * User rows on the way. The other test creates a private session, sends a text, and reads it back
 * as the other user. Each helper call goes through Chain.ok, and the assertions read the object it
 * hands back.
 */
package me.obnolio.uuchat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.query.Select;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.obnolio.uuchat.model.FriendNotice;
import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.User;

/**
 * Two users, each on their own device (own local database): becoming friends, and chatting in a
 * private session.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendChainTest {

    /**
     * Built fresh before each test and closed after it.
     */
    private Chain mChain;

    @Before
    public void setUp() throws Exception {
        mChain = new Chain();
    }

    @After
    public void tearDown() {
        mChain.close();
    }

    @Test
    public void applyAgreeAndFriendListStoreTheFriendOnBothSides() throws Exception {
        // bob joins first. The steps up to login(bob) run as amy, the account joined last.
        Chain.Login bob = mChain.join("乙");
        Chain.Login amy = mChain.join("甲");

        // amy's device: the profile fetch stores bob, then the application marks him as asked
        mChain.ok(mChain.helper.getUser(mChain.withToken("uid", bob.uid())));
        // After the profile fetch bob is in amy's local table but not yet a friend.
        assertFalse(User.getUser(bob.uid()).isFriend());
        User asked = mChain.ok(mChain.helper.applyToBeFriend(mChain.withToken("targetUid", bob.uid())));
        // The notice is looked up by the username of the user that the apply call returned, and
        // must be in state 3 after this step.
        assertEquals(3, FriendNotice.getFriendNotice(asked.getUsername()).getState());

        // bob's device: amy is among the applicants, bob agrees, and the friend list holds her
        mChain.login(bob);
        // Running as bob, the applicant list must hold amy and nobody else.
        List<User> applicants = mChain.ok(mChain.helper.getApplicantList(mChain.withToken()));
        assertEquals(1, applicants.size());
        assertEquals(amy.uid(), applicants.get(0).getUid());
        User agreed = mChain.ok(mChain.helper.agreeToBeFriend(mChain.withToken("targetUid", amy.uid())));
        // After agreeing, bob's notice for amy must be in state 5.
        assertEquals(5, FriendNotice.getFriendNotice(agreed.getUsername()).getState());

        // First page, up to 20 friends.
        List<User> friends = mChain.ok(mChain.helper.getFriendList(
                mChain.withToken("pageNumber", 1, "pageSize", 20)));
        assertEquals(1, friends.size());
        assertEquals(amy.uid(), friends.get(0).getUid());
        // The local table is checked as well as the returned list, so storing the friend list on
        // bob's side is part of what the test proves.
        List<User> stored = User.getFriends();
        assertEquals(1, stored.size());
        assertEquals(amy.uid(), stored.get(0).getUid());
        assertTrue(User.getUser(amy.uid()).isFriend());
    }

    @Test
    public void sentMessageIsStoredAsSentAndReachesTheOtherSide() throws Exception {
        Chain.Login bob = mChain.join("乙");
        Chain.Login amy = mChain.join("甲");

        // Both flags are true here. The same pair, together with amy's and bob's uids, is the key
        // that Session.getSessionByKey looks up next.
        Session session = mChain.ok(mChain.helper.createSession(mChain.withToken("type", Session.TYPE_NORMAL,
                "targetUid", bob.uid(), "isApplyReal", true, "isTargetReal", true)));
        String sessionId = session.getSessionId();
        Session stored = Session.getSessionByKey(amy.uid(), bob.uid(), true, true, null);
        assertEquals(sessionId, stored.getSessionId());
        // Member rows for both sides are stored with the session.
        assertNotNull(Member.getMember(sessionId, amy.uid()));
        assertNotNull(Member.getMember(sessionId, bob.uid()));

        // the first answer is the local copy while sending, the second the one the server took
        long send = mChain.helper.createMessage(mChain.withToken("sessionId", sessionId,
                "type", Message.TYPE_TEXT, "content", "你好", "isReal", true));
        // createMessage returns a request id, and answers collects two answers for it. The cast
        // assumes the second answer is a SuccessEvent.
        Object sent = ((SuccessEvent) mChain.answers(send, 2).get(1)).getObj();
        assertEquals(Message.POST_SUCCESS, ((Message) sent).getPosting());
        // One row for the session means the local copy stored while sending was updated in place,
        // not joined by a second row, and it now carries the server's message id.
        List<Message> mine = new Select().from(Message.class).where("sessionId=?", sessionId).execute();
        assertEquals(1, mine.size());
        assertEquals(((Message) sent).getMessageId(), mine.get(0).getMessageId());
        assertEquals(Message.POST_SUCCESS, mine.get(0).getPosting());

        // From here on the steps run as bob.
        mChain.login(bob);
        List<Message> received = mChain.ok(mChain.helper.getMessageList(
                mChain.withToken("sessionId", sessionId, "lastMsgTime", 0L)));
        assertEquals(1, received.size());
        assertEquals(amy.uid(), received.get(0).getUid());
        assertEquals("你好", received.get(0).getTextContent());
        // bob's table holds one row with the same message id as amy's, still unread.
        List<Message> bobs = new Select().from(Message.class).where("sessionId=?", sessionId).execute();
        assertEquals(1, bobs.size());
        assertEquals(((Message) sent).getMessageId(), bobs.get(0).getMessageId());
        assertFalse(bobs.get(0).isRead());
    }
}

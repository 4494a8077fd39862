/*
 * Drives the message screen end to end against a Chain. One account opens a session with the other
 * and sends it a text, then the test logs in as the receiver and starts MessageActivity, whose
 * grid starts empty. It then feeds the activity push broadcasts through push(): a malformed
 * payload must store nothing. A well-formed one carrying the session id must produce one grid cell
 * with the sender's name and an unread count of 1, plus one unread stored Message. Clicking that
 * cell must start ChatActivity with the chat's uids and real-identity flags. The chain is closed
 * in finally, so a failed assertion still releases it.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.service.Chain;

/**
 * The chats of 消息 (MessageActivity, which MatchResultActivity opens, holding MessageFragment and
 * its SessionFragment): a message from someone new is announced by a push (Baidu's broadcast to
 * UUMessageReceiver), synced by SessionSyncService, listed with its unread count, and opens the
 * chat with that person.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionFragmentTest {

    @Test
    public void aPushedMessageListsItsChatWhichOpensIt() throws Exception {
        Chain chain = new Chain();
        try {
            Chain.Login bob = chain.join("乙");
            // The session and message below are expected to come from amy, since the stored
            // message's uid is later checked against amy.uid().
            Chain.Login amy = chain.join("甲");
            Session session = chain.ok(chain.helper.createSession(chain.withToken("type", Session.TYPE_NORMAL,
                    "targetUid", bob.uid(), "isApplyReal", true, "isTargetReal", true)));
            String sessionId = session.getSessionId();
            chain.answers(chain.helper.createMessage(chain.withToken("sessionId", sessionId,
                    "type", Message.TYPE_TEXT, "content", "你好", "isReal", true)), 2);
            // Switching to bob makes the activity run as the receiver of amy's message.
            chain.login(bob);

            final MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
            // Idling lets the fragment's first load finish before the empty grid and empty layout
            // are asserted.
            ShadowLooper.idleMainLooper();
            final GridView grid = (GridView) activity.findViewById(R.id.session_grid);
            assertEquals(0, grid.getAdapter().getCount());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());

            // a garbled push is dropped: nothing is synced
            push(chain, "{pushCode:");
            // Awaiting a condition that never holds uses up the whole 1000 ms, giving any sync the
            // garbled push might start time to store something before the check.
            Host.await(() -> false, 1000);
            assertNull(Session.getSession(sessionId));

            // A pushCode of 1 with the session id is the well-formed payload; the description
            // reads as sender name, colon, text.
            push(chain, new JSONObject().put("pushCode", 1).put("sessionId", sessionId)
                    .put("description", "甲: 你好").toString());
            // Polls up to 10 s because syncing runs outside the test's own call; cellText rebuilds
            // the cell on each poll, so it reflects the adapter's latest data.
            assertTrue(Host.await(() -> grid.getAdapter().getCount() == 1
                    && "1".equals(cellText(grid, R.id.unread_tv)) && "甲".equals(cellText(grid, R.id.name_tv)), 10000));
            View cell = grid.getAdapter().getView(0, null, grid);
            assertEquals(View.VISIBLE, cell.findViewById(R.id.unread_tv).getVisibility());
            List<Message> stored = new Select().from(Message.class).where("sessionId=?", sessionId).execute();
            assertEquals(1, stored.size());
            assertEquals(amy.uid(), stored.get(0).getUid());
            assertFalse(stored.get(0).isRead());

            // The click goes to session_box inside the cell, which is the view expected to open
            // the chat.
            cell.findViewById(R.id.session_box).performClick();
            Intent chat = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            // uid is the reader (bob) and targetUid is the sender (amy); both flags come from the
            // session, which was created with isApplyReal and isTargetReal true.
            assertEquals(bob.uid(), chat.getStringExtra("uid"));
            assertEquals(amy.uid(), chat.getStringExtra("targetUid"));
            assertTrue(chat.getBooleanExtra("isApplyReal", false));
            assertTrue(chat.getBooleanExtra("isTargetReal", false));
        } finally {
            chain.close();
        }
    }

    /** What Baidu's push service broadcasts for a pass-through message. */
    private static void push(Chain chain, String message) {
        // setPackage limits delivery to this app's receivers, and the raw payload string travels
        // in the "message" extra.
        chain.context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE)
                .setPackage(chain.context.getPackageName()).putExtra("message", message));
        // Idling runs the receiver on the main looper before push returns.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds a fresh view for position 0 on every call instead of reading the grid's laid-out
     * child, so it works before the grid has drawn anything.
     */
    private static String cellText(GridView grid, int id) {
        View cell = grid.getAdapter().getView(0, null, grid);
        return ((TextView) cell.findViewById(id)).getText().toString();
    }
}

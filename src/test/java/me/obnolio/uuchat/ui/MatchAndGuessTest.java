/*
 * Exercises the matching and guessing screens under Robolectric, with accounts, friendships and
 * messages set up through Chain's helper calls. Each flow builds a screen, clicks it, takes the
 * intent it started with NewSpaceActivityTest.next, and builds the next screen from that intent,
 * so the extras passed between screens are checked along the way. The matching sex is read back
 * from UserSettingUtil, whose values this class's comments pair as 1 for boys, 2 for girls and 3
 * for both. Replies that land later are polled with Host.await, and the last test expects
 * Host.runStartedServices to return 0.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.Chain;
import me.obnolio.uuchat.util.UserSettingUtil;

/**
 * Matching and guessing: the sex to meet set from the settings (one box always stays checked), the
 * match result opening the chat with the match, guessing the sender of an anonymous message, and
 * a guess sent with nobody chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchAndGuessTest {

    @Test
    public void theSexToMeetIsStoredAndNeverLeftEmpty() throws Exception {
        // Final so the polling lambdas below can read chain.context.
        final Chain chain = new Chain();
        try {
            chain.join("甲");
            // a newcomer meets both sexes
            chain.ok(chain.helper.GetMatchSex(chain.withToken()));
            assertEquals(3, UserSettingUtil.getMatchingSex(chain.context));
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            settings.findViewById(R.id.matchsex_bar).performClick();
            // Takes the intent for MatchSexActivity that the settings started, and the screen is
            // built from that intent.
            Intent next = NewSpaceActivityTest.next(Shadows.shadowOf(settings), MatchSexActivity.class);
            MatchSexActivity activity = Robolectric.buildActivity(MatchSexActivity.class, next).setup().get();
            CheckBox male = (CheckBox) activity.findViewById(R.id.male_cb);
            CheckBox female = (CheckBox) activity.findViewById(R.id.female_cb);
            assertTrue(male.isChecked() && female.isChecked());

            // girls only
            male.performClick();
            assertTrue(Host.await(() -> UserSettingUtil.getMatchingSex(chain.context) == 2, 10000));
            // unchecking the last box checks the other one: boys only
            female.performClick();
            assertTrue(male.isChecked());
            assertFalse(female.isChecked());
            assertTrue(Host.await(() -> UserSettingUtil.getMatchingSex(chain.context) == 1, 10000));

            // the server holds it too
            UserSettingUtil.storeMatchingSex(chain.context, 3);
            chain.ok(chain.helper.GetMatchSex(chain.withToken()));
            assertEquals(1, UserSettingUtil.getMatchingSex(chain.context));
        } finally {
            chain.close();
        }
    }

    @Test
    public void theMatchResultOpensTheChatWithTheMatch() throws Exception {
        Chain chain = new Chain();
        try {
            Chain.Login bob = chain.join("乙");
            // Joining as the second account makes it the current login, so the fetch below runs as
            // amy.
            Chain.Login amy = chain.join("甲");
            ArrayList<User> users = new ArrayList<User>();
            // The match result screen gets a list of users as an extra; here it holds only bob,
            // fetched from the server.
            users.add(chain.<User>ok(chain.helper.getUser(chain.withToken("uid", bob.uid()))));

            Intent intent = new Intent(chain.context, MatchResultActivity.class).putExtra("users", users);
            MatchResultActivity activity = Robolectric.buildActivity(MatchResultActivity.class, intent).setup().get();
            // The tips line names the match by nickname.
            assertEquals("你和乙相互喜欢了对方", ((TextView) activity.findViewById(R.id.tips_tv)).getText().toString());
            activity.findViewById(R.id.chat_tv).performClick();
            Intent chat = NewSpaceActivityTest.next(Shadows.shadowOf(activity), ChatActivity.class);
            // The chat intent carries the current account's uid and the match's uid.
            assertEquals(amy.uid(), chat.getStringExtra("uid"));
            assertEquals(bob.uid(), chat.getStringExtra("targetUid"));
        } finally {
            chain.close();
        }
    }

    @Test
    public void guessingTheAnonymousSenderRightOpensARealChat() throws Exception {
        Chain chain = new Chain();
        try {
            // amy and bob are friends; amy writes to bob without her name
            Chain.Login bob = chain.join("乙");
            Chain.Login amy = chain.join("甲");
            chain.ok(chain.helper.getUser(chain.withToken("uid", bob.uid())));
            // amy applies to be bob's friend; bob agrees below, after switching to his login.
            chain.ok(chain.helper.applyToBeFriend(chain.withToken("targetUid", bob.uid())));
            // isApplyReal false hides amy's side of the session, while bob's side stays real.
            Session session = chain.ok(chain.helper.createSession(chain.withToken("type", Session.TYPE_NORMAL,
                    "targetUid", bob.uid(), "isApplyReal", false, "isTargetReal", true)));
            final String sessionId = session.getSessionId();
            // The message is sent with isReal false, so it arrives without amy's name.
            chain.answers(chain.helper.createMessage(chain.withToken("sessionId", sessionId,
                    "type", Message.TYPE_TEXT, "content", "猜猜我是谁", "isReal", false)), 2);
            chain.login(bob);
            // The applicant list is fetched before agreeing, which leaves amy as bob's one friend,
            // the single row the guess list waits for.
            chain.ok(chain.helper.getApplicantList(chain.withToken()));
            chain.ok(chain.helper.agreeToBeFriend(chain.withToken("targetUid", amy.uid())));

            // bob taps the anonymous sender's face in the chat
            Intent intent = new Intent(chain.context, ChatActivity.class).putExtras(ChatActivity.buildBundle(sessionId));
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
            final ListView messages = (ListView) chat.findViewById(R.id.message_list);
            // Messages load asynchronously, so the list is polled until its one row is there.
            assertTrue(Host.await(() -> messages.getAdapter().getCount() == 1, 10000));
            // getView builds a row apart from the ListView, and the click goes to that row's
            // avatar view.
            messages.getAdapter().getView(0, null, messages).findViewById(R.id.avatar).performClick();
            Intent next = NewSpaceActivityTest.next(Shadows.shadowOf(chat), GuessWhoActivity.class);
            assertEquals(sessionId, next.getStringExtra("sessionId"));

            GuessWhoActivity guess = Robolectric.buildActivity(GuessWhoActivity.class, next).setup().get();
            final ListView friends = (ListView) guess.findViewById(R.id.friend_list);
            assertTrue(Host.await(() -> friends.getAdapter().getCount() == 1, 10000));
            View row = friends.getAdapter().getView(0, null, friends);
            assertEquals("甲", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
            // Picks amy before the guess is sent from the menu.
            row.findViewById(R.id.friend_picker_item).performClick();
            ShadowActivity shadow = Shadows.shadowOf(guess);
            shadow.clickMenuItem(R.id.yes_menu);
            assertTrue(Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
            AlertDialog right = ShadowAlertDialog.getLatestAlertDialog();
            // A right guess shows a dialog titled "猜对啦".
            assertEquals("猜对啦", Shadows.shadowOf(right).getTitle().toString());
            right.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();

            // Confirming opens a chat with amy on her real side.
            Intent realChat = NewSpaceActivityTest.next(shadow, ChatActivity.class);
            assertEquals(amy.uid(), realChat.getStringExtra("targetUid"));
            assertTrue(realChat.getBooleanExtra("isTargetReal", false));
            // The anonymous session is gone from the local store, and the guess screen finishes.
            assertNull(Session.getSession(sessionId));
            assertTrue(guess.isFinishing());
        } finally {
            chain.close();
        }
    }

    @Test
    public void aGuessWithNobodyChosenIsNotSent() throws Exception {
        Chain chain = new Chain();
        try {
            chain.join("甲");
            // The statusId "1" only gives the screen a status to guess about; nobody is chosen
            // before the send.
            Intent intent = new Intent(chain.context, GuessFriendActivity.class).putExtra("statusId", "1");
            GuessFriendActivity activity = Robolectric.buildActivity(GuessFriendActivity.class, intent).setup().get();
            Shadows.shadowOf(activity).clickMenuItem(android.view.Menu.FIRST + 3);
            // The toast asks for a contact and the screen stays open.
            assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
            // Host.runStartedServices returns 0 here, so no service was started to send the guess.
            assertEquals(0, Host.runStartedServices());
        } finally {
            chain.close();
        }
    }
}

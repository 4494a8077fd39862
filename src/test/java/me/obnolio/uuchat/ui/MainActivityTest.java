/*
 * Builds MainActivity under Robolectric after preparing server data with Chain, which acts as one
 * account at a time: join makes and logs in an account, login switches back to a saved Login, and
 * ok unwraps a helper call's reply. The tab checks read unread badges from the tab specs that
 * Robolectric's TabHost shadow keeps, and they look fragments up in the support fragment manager
 * by tab title. The menu checks build the options menu into a RoboMenu and pass its item back to
 * onOptionsItemSelected. Started screens are found by draining the activity shadow's queue, and
 * later replies are polled with Host.await.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.service.Chain;
import me.obnolio.uuchat.ui.fragment.HomeFragment;
import me.obnolio.uuchat.ui.fragment.MeFragment;
import me.obnolio.uuchat.util.AccountUtil;

/**
 * The main screen: its tab bar (遇见, 发现, 我) shows each tab's fragment, the tabs count what is
 * unread, the action bar's "+" opens the menu whose items open their screens, and an expired login sends the user to log in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tabsShowTheirFragmentsAndCountWhatIsUnread() throws Exception {
        Chain chain = new Chain();
        try {
            // The first account, kept as bob, posts the anonymous status that the second account
            // likes.
            Chain.Login bob = chain.join("乙");
            Status status = chain.ok(chain.helper.createStatus(
                    chain.withToken("type", Status.TYPE_ANONYMOUS, "content", "今天天气好")));
            // join switches the token to the new account, so the calls below run as that account.
            chain.join("甲");
            // liked from the list it is shown in, so it is stored on this phone
            chain.ok(chain.helper.getStatus(chain.withToken("statusId", status.getStatusId())));
            chain.ok(chain.helper.likeStatus(chain.withToken("statusId", status.getStatusId())));
            // Both sides of the session are real, and the two messages below go into it.
            Session session = chain.ok(chain.helper.createSession(chain.withToken("type", Session.TYPE_NORMAL,
                    "targetUid", bob.uid(), "isApplyReal", true, "isTargetReal", true)));
            String sessionId = session.getSessionId();
            // Two texts, so the home badge can be checked for "2" once they are fetched.
            for (String text : new String[] {"你好", "在吗"}) {
                chain.answers(chain.helper.createMessage(chain.withToken("sessionId", sessionId,
                        "type", Message.TYPE_TEXT, "content", text, "isReal", true)), 2);
            }

            // bob's phone knows the chat and the like, not yet the messages
            chain.login(bob);
            // As bob, only the session and the notification list are fetched here; the messages
            // wait, so the home badge can be seen changing from hidden to a count.
            chain.ok(chain.helper.getSession(chain.withToken("sessionId", sessionId)));
            chain.ok(chain.helper.getStatusNotificationList(chain.withToken()));

            // The activity is built only after the local data is in place, so its first badge
            // values reflect it.
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
            final TextView homeUnread = unread(tabHost, "遇见");
            TextView meUnread = unread(tabHost, "我");
            // No messages are stored yet, so the home badge is hidden, while the 我 tab counts the
            // one notification.
            assertEquals(View.GONE, homeUnread.getVisibility());
            assertEquals(View.VISIBLE, meUnread.getVisibility());
            assertEquals("1", meUnread.getText().toString());

            // the messages come in as the push receivers fetch them
            chain.ok(chain.helper.getMessageList(chain.withToken("sessionId", sessionId, "lastMsgTime", 0L,
                    "EXTRA_EXTENDED_ID", "GET_MESSAGES")));
            // The badge changes after the fetched messages are stored, so it is polled for up to
            // 10000 ms.
            assertTrue(Host.await(() -> homeUnread.getVisibility() == View.VISIBLE, 10000));
            assertEquals("2", homeUnread.getText().toString());

            assertTrue(tab(activity, "遇见") instanceof HomeFragment);
            // Index 2 is the 我 tab; idling lets the tab switch's fragment work run before the
            // checks.
            tabHost.setCurrentTab(2);
            ShadowLooper.idleMainLooper();
            assertTrue(tab(activity, "我") instanceof MeFragment);
            assertTrue(tab(activity, "我").isVisible());
            // Switching tabs detaches the fragment that was showing rather than removing it, so it
            // can still be found by its tag.
            assertTrue(tab(activity, "遇见").isDetached());
            assertEquals("我", activity.getActionBar().getTitle().toString());
            tabHost.setCurrentTab(0);
            ShadowLooper.idleMainLooper();
            assertTrue(tab(activity, "遇见").isVisible());
            // Back on the first tab the title is "哟哟", not the tab's "遇见" tag.
            assertEquals("哟哟", activity.getActionBar().getTitle().toString());
        } finally {
            // Closed in finally, so the chain is released even when an assertion fails.
            chain.close();
        }
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        Chain chain = new Chain();
        try {
            chain.join("甲");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View popMenu = activity.findViewById(R.id.pop_menu);
            // The pop-up menu starts hidden.
            assertEquals(View.GONE, popMenu.getVisibility());
            // the action bar's "+" opens the menu and closes it again
            Menu menu = new RoboMenu(activity);
            activity.onCreateOptionsMenu(menu);
            MenuItem plus = menu.getItem(0);
            assertEquals("+", plus.getTitle().toString());
            activity.onOptionsItemSelected(plus);
            assertEquals(View.VISIBLE, popMenu.getVisibility());
            // A second selection hides the menu again; idling runs any posted work before
            // visibility is checked.
            activity.onOptionsItemSelected(plus);
            ShadowLooper.idleMainLooper();
            assertEquals(View.GONE, popMenu.getVisibility());

            // Parallel arrays: clicking items[i] must start screens[i].
            int[] items = {R.id.new_status_express, R.id.new_space_express, R.id.new_tree_hole, R.id.new_part};
            Class<?>[] screens = {NewStatusActivity.class, NewSpaceActivity.class, NewTreeHoleActivity.class,
                    NewPartyActivity.class};
            for (int i = 0; i < items.length; i++) {
                // The menu is opened again on every pass, because each item click hides it.
                activity.onOptionsItemSelected(plus);
                activity.findViewById(items[i]).performClick();
                ShadowLooper.idleMainLooper();
                assertEquals(View.GONE, popMenu.getVisibility());
                // started consumes the intents it passes over, so one pass cannot match an intent
                // left by an earlier pass.
                assertNotNull(screens[i].getSimpleName(), started(activity, screens[i]));
            }
        } finally {
            chain.close();
        }
    }

    @Test
    public void anExpiredLoginLeadsToTheLoginScreen() throws Exception {
        Chain chain = new Chain();
        try {
            chain.join("甲");
            // Replaces the stored token with one the server rejects, while the uid from join
            // stays.
            AccountUtil.storeToken(chain.context, "expired");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The dialog appears only after a server reply refuses the token, so it is polled.
            assertTrue(Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("登录已过期，请重新登录", Shadows.shadowOf(dialog).getMessage().toString());
            // Confirming must clear both the token and the uid and start the login screen.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertNull(AccountUtil.getToken(activity));
            assertNull(AccountUtil.getUid(activity));
            assertNotNull(started(activity, LoginActivity.class));
        } finally {
            chain.close();
        }
    }

    /** The tab's indicator (Robolectric's TabHost keeps it on the tab spec, out of the TabWidget). */
    private static TextView unread(TabHost tabHost, String title) {
        // Shadow.extract returns Robolectric's shadow of the TabHost; each spec's tag is its tab
        // title.
        ShadowTabHost host = Shadow.extract(tabHost);
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getSpecByTag(title));
        return (TextView) spec.getIndicatorAsView().findViewById(R.id.unread_tv);
    }

    private static Fragment tab(MainActivity activity, String title) {
        // Each tab's fragment is tagged with its tab title, so lookups use titles like "遇见".
        return activity.getSupportFragmentManager().findFragmentByTag(title);
    }

    /** The next started screen of the class, passing over the others MainActivity starts. */
    private static Intent started(MainActivity activity, Class<?> screen) {
        Intent next;
        // getNextStartedActivity removes each intent it returns and gives null once the queue is
        // empty, so a screen that was never started yields null.
        while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            // Intents without a component, such as implicit ones, are skipped.
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }
}

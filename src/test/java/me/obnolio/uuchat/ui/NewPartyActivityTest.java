/*
 * Two end-to-end tests of group parties, each run against a Chain of logged-in users that is
 * closed in finally. The first test creates a party through the new-party screen, checks how the
 * publish item enables, and reads the stored party back from the local database. It then switches
 * user and signs up, reads the introduction and quits through the overflow menu. The second test
 * opens a party's detail before anything of the party is stored and taps join at once. Both tests
 * reuse the started-activity helpers of NewSpaceActivityTest.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.activeandroid.query.Select;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.GroupParty;
import me.obnolio.uuchat.service.Chain;

/**
 * Group parties: a party made from the main screen's menu (title, a start time picked in the
 * dialog, place) is published; another user signs up on its detail, reads its introduction and
 * quits again. Publishing stays off while the title is missing. A tap on join before the party has
 * come from the server does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class NewPartyActivityTest {

    @Test
    public void aNewPartyIsJoinedAndQuit() throws Exception {
        // Each join switches the chain to a new user, so every later request runs as the user who
        // joined last.
        Chain chain = new Chain();
        try {
            chain.join("发起人");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.new_part).performClick();
            // The main screen may start other activities first; the shared helper skips them and
            // fails the test if no NewPartyActivity was started.
            Intent next = NewSpaceActivityTest.next(Shadows.shadowOf(main), NewPartyActivity.class);
            final NewPartyActivity newParty = Robolectric.buildActivity(NewPartyActivity.class, next).setup().get();

            // tomorrow, at the hour shown
            newParty.findViewById(R.id.part_start_time_layout).performClick();
            AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
            // The date picker dialog's content view holds the DatePicker as its first child.
            DatePicker date = (DatePicker) ((ViewGroup) Shadows.shadowOf(picker).getView()).getChildAt(0);
            Calendar tomorrow = Calendar.getInstance();
            // Moving the date one day ahead puts the start in the future, which the later check on
            // getStartTime depends on.
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
                    tomorrow.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Running the main looper lets the work posted by the positive button fill the start
            // time text before it is read.
            ShadowLooper.idleMainLooper();
            assertFalse(((TextView) newParty.findViewById(R.id.part_start_time_txt)).getText().toString().isEmpty());

            // no title: nothing to publish
            assertFalse(issueEnabled(newParty));
            ((EditText) newParty.findViewById(R.id.part_title_txt)).setText("周末爬山");
            ((EditText) newParty.findViewById(R.id.part_location_txt)).setText("西湖");
            ((EditText) newParty.findViewById(R.id.part_note_txt)).setText("带水");
            // With a title set, rebuilding the menu now gives an enabled publish item.
            assertTrue(issueEnabled(newParty));
            Shadows.shadowOf(newParty).clickMenuItem(R.id.issue_item);
            assertTrue(Host.await(newParty::isFinishing, 10000));
            assertEquals("活动发布成功", ShadowToast.getTextOfLatestToast());
            // The published party is looked up by its title in the local database, which shows it
            // was stored after publishing.
            GroupParty created = new Select().from(GroupParty.class).where("title=?", "周末爬山").executeSingle();
            assertNotNull(created);
            assertTrue(created.getStartTime() > System.currentTimeMillis());

            // another user signs up on the detail the party list opens
            chain.join("报名者");
            // Only the party id travels in the intent; the detail screen fetches the rest itself.
            Intent intent = new Intent(chain.context, GroupPartyDetailActivity.class)
                    .putExtra("groupPartyId", created.getGroupPartyId());
            GroupPartyDetailActivity detail = Robolectric.buildActivity(GroupPartyDetailActivity.class, intent)
                    .setup().get();
            final TextView join = (TextView) detail.findViewById(R.id.join_tv);
            final TextView count = (TextView) detail.findViewById(R.id.list_size_tv);
            assertTrue(Host.await(() -> "报名".equals(join.getText().toString()), 10000));
            // Before anyone signs up the count is one, the organizer only.
            assertEquals("报名的人(1)", count.getText().toString());
            join.performClick();
            // After the tap, the label changes to the enter-chat text and the count goes up to
            // two.
            assertTrue(Host.await(() -> "进入群聊".equals(join.getText().toString())
                    && "报名的人(2)".equals(count.getText().toString()), 10000));

            // the introduction shows what was written
            detail.findViewById(R.id.user_box).performClick();
            ShadowActivity shadow = Shadows.shadowOf(detail);
            // Consumes the started intents up to the introduction screen, so later lookups on this
            // shadow start after it.
            Intent intro = NewSpaceActivityTest.next(shadow, GroupPartyDetailIntroActivity.class);
            Activity introduction = Robolectric.buildActivity(GroupPartyDetailIntroActivity.class, intro).setup().get();
            assertEquals("周末爬山", ((TextView) introduction.findViewById(R.id.topic_tv)).getText().toString());
            assertEquals("带水", ((TextView) introduction.findViewById(R.id.intro_tv)).getText().toString());

            // and quits through the overflow
            shadow.clickMenuItem(R.id.group_more_item);
            PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
            // The signed-up user's popup menu has no delete item.
            assertEquals(null, more.getMenu().findItem(R.id.party_delete_item));
            // The popup's own listener is called with the quit item, just as a tap on that entry
            // would call it.
            Shadows.shadowOf(more).getOnMenuItemClickListener()
                    .onMenuItemClick(more.getMenu().findItem(R.id.party_cancel_item));
            assertTrue(Host.await(() -> "报名".equals(join.getText().toString())
                    && "报名的人(1)".equals(count.getText().toString()), 10000));
        } finally {
            chain.close();
        }
    }

    @Test
    public void joinTappedBeforeThePartyArrivesDoesNothing() throws Exception {
        Chain chain = new Chain();
        try {
            chain.join("发起人");
            // Creates the party directly through the helper with a start time 86400000 ms (one
            // day) ahead, so nothing of it reaches the local database through a screen.
            GroupParty party = chain.ok(chain.helper.createGroupParty(chain.withToken("title", "周末爬山",
                    "startTime", System.currentTimeMillis() + 86400000L, "location", "西湖",
                    "isPhoneNumNeeded", false)));

            // another user opens it, as from its message in the group's chat; nothing of it is stored yet
            chain.join("报名者");
            Intent intent = new Intent(chain.context, GroupPartyDetailActivity.class)
                    .putExtra("groupPartyId", party.getGroupPartyId());
            GroupPartyDetailActivity detail = Robolectric.buildActivity(GroupPartyDetailActivity.class, intent)
                    .setup().get();
            final TextView join = (TextView) detail.findViewById(R.id.join_tv);
            // The tap comes right after setup, before the party's data has arrived from the
            // server.
            join.performClick();
            assertFalse(detail.isFinishing());
            // The screen stays open, and the sign-up label still shows once the party arrives, so
            // the early tap had no lasting effect.
            assertTrue(Host.await(() -> "报名".equals(join.getText().toString()), 10000));
        } finally {
            chain.close();
        }
    }

    /**
     * Builds a fresh RoboMenu and runs the activity's create and prepare callbacks on it, so the
     * result is the enabled state the activity would give its real menu at this moment.
     */
    private static boolean issueEnabled(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.issue_item).isEnabled();
    }
}

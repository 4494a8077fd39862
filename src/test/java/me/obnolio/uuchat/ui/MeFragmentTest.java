/*
 * Each test gets a new Chain in setUp, closed in tearDown, joins an account, then opens
 * MainActivity on its third tab with meTab and follows the screens it starts by taking their
 * intents with started. started drains the activity's queue and passes over other activities
 * MainActivity starts on its own, failing if the wanted one never came. Dialogs are driven through
 * ShadowAlertDialog's latest dialog, and options menus are built into a RoboMenu with create and
 * prepare called in turn. Results are checked on the phone, in ActiveAndroid tables and User
 * records, and on the server through Chain's helper calls, with later replies polled by
 * Host.await.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.activeandroid.query.Select;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.Chain;

/**
 * MainActivity's third tab, 我: the account's page, from which the user renames themself in
 * MyProfileActivity, opens the settings (which show the matching sex the server keeps, and clear
 * the stored chats) and the certification; and the complaint screen that the status pages open.
 */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    /**
     * A new Chain for each test, so no account or stored data carries over between tests.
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
    public void renamingInMyProfileReachesTheServerAndAnEmptyNameIsRefused() throws Exception {
        Chain.Login me = mChain.join("阿花");
        // The name shown on the 我 tab is the nickname the account joined with.
        MainActivity main = meTab();
        assertEquals("阿花", ((TextView) main.findViewById(R.id.nickname_txt1)).getText().toString());

        main.findViewById(R.id.avatar_bar).performClick();
        Intent profile = started(main, MyProfileActivity.class);
        MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class, profile).setup().get();
        // Runs the services started so far, so their work is done before the rename begins.
        Host.runStartedServices();

        // An empty name is refused on the phone: a toast, and the shown name stays unchanged.
        rename(activity, "");
        assertEquals("输入你的名字，大家才更容易找到你", ShadowToast.getTextOfLatestToast());
        assertEquals("阿花", ((TextView) activity.findViewById(R.id.nickname_txt)).getText().toString());

        rename(activity, "小花");
        // The success toast follows the server's reply, so it is polled.
        assertTrue(Host.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("小花", User.getUser(me.uid()).getNickname());
        // Fetched again from the server, so both the local User record and the server copy are
        // checked.
        User onServer = mChain.ok(mChain.helper.getUser(mChain.withToken("uid", me.uid())));
        assertEquals("小花", onServer.getNickname());
    }

    @Test
    public void settingsShowTheServersMatchingSexAndClearTheChats() throws Exception {
        Chain.Login bob = mChain.join("乙");
        mChain.join("阿花");
        // SetMatchSex takes its settings as a JSON string; ok returns null for this call.
        assertNull(mChain.ok(mChain.helper.SetMatchSex(mChain.withToken("params", "{\"matchingSex\":2}"))));
        Session session = mChain.ok(mChain.helper.createSession(mChain.withToken("type", Session.TYPE_NORMAL,
                "targetUid", bob.uid(), "isApplyReal", true, "isTargetReal", true)));
        mChain.answers(mChain.helper.createMessage(mChain.withToken("sessionId", session.getSessionId(),
                "type", Message.TYPE_TEXT, "content", "在吗", "isReal", true)), 2);
        // One message row is stored locally before clearing, so the later count of 0 shows the
        // clear worked.
        assertEquals(1, new Select().from(Message.class).count());

        MainActivity main = meTab();
        main.findViewById(R.id.set_bar).performClick();
        Intent settings = started(main, SettingActivity.class);
        final SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        // The settings show the server's value 2 as "女".
        assertEquals("女", ((TextView) activity.findViewById(R.id.matchsex_txt)).getText().toString());

        activity.findViewById(R.id.clear_data_btn).performClick();
        // Idling lets the confirmation dialog show before its button is read.
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The clear finishes after the click, so the toast is polled; then both the Message and
        // Session tables are empty.
        assertTrue(Host.await(() -> "缓存清除成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(0, new Select().from(Message.class).count());
        assertEquals(0, new Select().from(Session.class).count());
    }

    @Test
    public void certifyingAsksForAnAvatarAndThenShares() throws Exception {
        Chain.Login me = mChain.join("阿花");
        MainActivity main = meTab();
        // A new account shows as uncertified.
        assertEquals("未认证", ((TextView) main.findViewById(R.id.cert_tv)).getText().toString());

        main.findViewById(R.id.cert_bar).performClick();
        Intent cert = started(main, CertActivity.class);
        CertActivity activity = Robolectric.buildActivity(CertActivity.class, cert).setup().get();
        activity.findViewById(R.id.cert_tv).performClick();
        // With no avatar, certifying stops at a toast asking for one.
        assertEquals("请上传真实头像后再进行认证", ShadowToast.getTextOfLatestToast());

        // an uploaded avatar passes the review, and certifying goes on to share
        File avatar = File.createTempFile("avatar", ".jpg");
        Files.write(avatar.toPath(), new byte[] {1, 2, 3});
        mChain.ok(mChain.helper.updateUser(mChain.withToken("uid", me.uid(), "avatar", avatar)));
        // fetched again, as the main screen's own earlier fetch may be stored after the update
        mChain.ok(mChain.helper.getUser(mChain.withToken("uid", me.uid())));
        // A new CertActivity is built from the same intent, so it reads the user as updated.
        activity = Robolectric.buildActivity(CertActivity.class, cert).setup().get();
        activity.findViewById(R.id.cert_tv).performClick();
        // With an avatar, certifying shows a dialog instead of the toast.
        assertTrue(Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
    }

    @Test
    public void aComplaintIsSentOnlyWithAReasonPicked() throws Exception {
        mChain.join("阿花");
        // The account posts a status so there is something to complain about.
        Status status = mChain.ok(mChain.helper.createStatus(
                mChain.withToken("type", Status.TYPE_YOYO, "content", "广告")));

        // as StatusCommentActivity and TreeHoleDetailActivity open it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplaintActivity.class);
        intent.putExtra("model", 1);
        intent.putExtra("statusId", status.getStatusId());
        // The screen is built from the same extras those screens set.
        ComplaintActivity activity = Robolectric.buildActivity(ComplaintActivity.class, intent).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(activity);

        // Submit stays disabled until a reason is picked.
        assertFalse(optionsMenu(activity).findItem(R.id.submit_item).isEnabled());

        activity.findViewById(R.id.complaint2).performClick();
        // Idling lets the click's work run before the checkbox is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.checkbox2).isShown());
        // The menu is built again so the prepare step shows the new enabled state.
        assertTrue(optionsMenu(activity).findItem(R.id.submit_item).isEnabled());
        shadow.clickMenuItem(R.id.submit_item);

        // The screen finishes after the server accepts the complaint, and then the toast is read.
        assertTrue(Host.await(() -> activity.isFinishing(), 10000));
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }

    /** The options menu as the action bar builds and prepares it. */
    private static Menu optionsMenu(Activity activity) {
        // onCreateOptionsMenu and then onPrepareOptionsMenu, in the order the action bar calls
        // them, so the enabled state set while preparing shows up.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** MainActivity of the joined account, on its third tab. */
    private static MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The next activity of the class that the activity started (it starts others of its own too). */
    private static Intent started(Activity activity, Class<?> cls) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        Intent next;
        // Each call removes the intent it returns, so skipped intents are gone for later calls.
        while ((next = shadow.getNextStartedActivity()) != null) {
            if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        // Unlike a null return, this fails at once, naming the screen that never started.
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    private static void rename(MyProfileActivity activity, String nickname) {
        // The nickname bar opens an edit dialog; idling lets it show before the dialog is read.
        activity.findViewById(R.id.nickname_bar).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.edit_view)).setText(nickname);
        // The positive button submits the name, and idling runs what that click posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}

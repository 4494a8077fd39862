/*
 * Drives the login, settings and password screens under Robolectric against a server reached
 * through Chain, which registers a fresh phone number before each test. Each test types into
 * EditTexts and clicks buttons, then polls with Host.await for a toast, a finishing activity or a
 * started intent, because the server's replies arrive later. The helpers link one screen to the
 * next: awaitNext takes the intent a screen started and empties that screen's queue, and open
 * builds the activity that intent names, so one screen's output becomes the next screen's input.
 * The token and uid stored by AccountUtil show whether the app holds a login.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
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
import me.obnolio.uuchat.model.SmsCode;
import me.obnolio.uuchat.service.Chain;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.MD5Util;
import server.RestServer;

/**
 * Logging in on the login screen, changing the password from the settings, logging out there,
 * and resetting a forgotten password by sms from the login screen; each new password then logs
 * in. A wrong password shows the server's message and the login screen stays.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Upper bound in milliseconds for each Host.await poll; a reply slower than this makes the
     * assertion around it fail.
     */
    private static final long WAIT_MILLIS = 10000;

    private Chain mChain;
    private Context mContext;
    private String mPhone;

    /** A user who joined with the password "abc123", sent as the join screen sends it. */
    @Before
    public void setUp() throws Exception {
        mChain = new Chain();
        mContext = mChain.context;
        // Builds 139 followed by eight digits from the nanosecond clock, so repeated runs are
        // unlikely to reuse a registered number: the modulo keeps at most eight digits and %08d
        // zero-pads them, so a remainder of 1234 gives 13900001234.
        mPhone = "139" + String.format("%08d", System.nanoTime() % 100000000);
        // The registration code is requested before joining, and the join call reads it back for
        // the same phone through RestServer.smsCode.
        mChain.ok(mChain.helper.getSmsCode(Chain.params("phone", mPhone, "type", SmsCode.TYPE_REG)));
        // The password goes to the server hashed by MD5Util.toMd5_16, so typing the plain "abc123"
        // on the login screen later only works if that screen hashes it the same way.
        mChain.ok(mChain.helper.join(Chain.params("phone", mPhone, "password", MD5Util.toMd5_16("abc123"),
                "nickname", "小李", "sex", 1, "code", RestServer.smsCode(mPhone))));
        // Clears any stored account so each test starts with no token; the first test relies on
        // this when it asserts the token is still null after a wrong password.
        AccountUtil.clearAll(mContext);
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so the resources Chain opened are
        // released.
        mChain.close();
    }

    @Test
    public void theRightPasswordOpensTheMainScreenAndAWrongOneStays() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and take
        // clicks.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_edt, mPhone);
        type(login, R.id.pass_edt, "abc999");
        login.findViewById(R.id.login_btn).performClick();
        // The toast text comes from the server's reply, so it is polled rather than read right
        // after the click.
        assertTrue(Host.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), WAIT_MILLIS));
        // A failed login must start no activity, keep the login screen open and store no token.
        assertNull(Shadows.shadowOf(login).peekNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(AccountUtil.getToken(mContext));

        // Only the password is retyped; the phone number typed earlier is still in its field.
        type(login, R.id.pass_edt, "abc123");
        login.findViewById(R.id.login_btn).performClick();
        // awaitNext returns the first intent the screen started, so MainActivity here shows the
        // second attempt got through.
        assertEquals(MainActivity.class.getName(), awaitNext(login).getComponent().getClassName());
        assertNotNull(AccountUtil.getToken(mContext));
        assertNotNull(AccountUtil.getUid(mContext));
    }

    @Test
    public void aChangedPasswordLogsInAfterLoggingOutFromTheSettings() throws Exception {
        // The password change is reached from the settings, which need a logged-in account, so a
        // login comes first.
        logIn("abc123");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.reset_password_btn).performClick();
        // Opening the change screen from the settings' own intent keeps whatever extras the
        // settings put in it; with the code field hidden, the screen works from the old password,
        // while the reset test below hides the old-password field instead.
        Activity change = open(awaitNext(setting));
        assertEquals(View.GONE, change.findViewById(R.id.code_edt).getVisibility());
        type(change, R.id.old_pwd_edt, "abc123");
        type(change, R.id.new_pwd_edt, "xyz789");
        change.findViewById(R.id.submit_btn).performClick();
        // Finishing shows the server accepted the change; the toast is read only after that.
        assertTrue(Host.await(change::isFinishing, WAIT_MILLIS));
        assertEquals("密码已修改", ShadowToast.getTextOfLatestToast());

        // Runs any pending main-looper work, so the logout click is not swallowed by the previous
        // click's turn.
        ShadowLooper.idleMainLooper();
        setting.findViewById(R.id.logout_btn).performClick();
        // Logging out asks for confirmation first; the latest dialog's positive button confirms
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = awaitNext(setting);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Logging out must clear both the token and the uid.
        assertNull(AccountUtil.getToken(mContext));
        assertNull(AccountUtil.getUid(mContext));

        // The login screen is built from the intent the logout started, not created fresh.
        Activity login = open(next);
        type(login, R.id.phone_edt, mPhone);
        type(login, R.id.pass_edt, "xyz789");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(MainActivity.class.getName(), awaitNext(login).getComponent().getClassName());
    }

    @Test
    public void aForgottenPasswordIsResetBySmsAndThenLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The phone is typed before tapping the link, because the reset screen is expected to
        // receive it already filled in.
        type(login, R.id.phone_edt, mPhone);
        login.findViewById(R.id.forget_pwd_tv).performClick();
        Activity reset = open(awaitNext(login));
        assertEquals(mPhone, ((EditText) reset.findViewById(R.id.phone_edt)).getText().toString());
        assertEquals(View.GONE, reset.findViewById(R.id.old_pwd_edt).getVisibility());
        reset.findViewById(R.id.get_code_btn).performClick();
        // The code is read only after the send toast, so the server has handled the request first.
        assertTrue(Host.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), WAIT_MILLIS));
        type(reset, R.id.code_edt, RestServer.smsCode(mPhone));
        type(reset, R.id.new_pwd_edt, "pqr456");
        // Lets the last typing's turn finish, so the submit click is taken.
        ShadowLooper.idleMainLooper();
        reset.findViewById(R.id.submit_btn).performClick();
        assertTrue(Host.await(reset::isFinishing, WAIT_MILLIS));
        assertEquals("密码已重置，请登录", ShadowToast.getTextOfLatestToast());

        // logIn asserts that MainActivity opens, which proves the reset password is accepted.
        logIn("pqr456");
    }

    /** Logs in on the login screen, which stores the account and opens the main screen. */
    private void logIn(String password) throws Exception {
        // A new login screen each time, so no text from another test's screen is left in it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_edt, mPhone);
        type(login, R.id.pass_edt, password);
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(MainActivity.class.getName(), awaitNext(login).getComponent().getClassName());
    }

    /**
     * Sets the text directly, with no key events, then idles the main looper as the comment inside
     * explains.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        // ButterKnife takes the next click once the last one's turn on the main looper is over.
        ShadowLooper.idleMainLooper();
    }

    private static Intent awaitNext(Activity from) throws Exception {
        // Final because the polling lambda captures it.
        final ShadowActivity shadow = Shadows.shadowOf(from);
        // The message names the screen that started nothing within WAIT_MILLIS.
        assertTrue(from.getClass().getSimpleName() + " went nowhere",
                Host.await(() -> shadow.peekNextStartedActivity() != null, WAIT_MILLIS));
        Intent intent = shadow.getNextStartedActivity();
        // Emptying the queue means a later awaitNext on the same screen waits for a newly started
        // activity instead of returning an older one.
        shadow.clearNextStartedActivities();
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        // The intent names its target only by class name, so the class is loaded by reflection;
        // the cast is unchecked.
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Passing the intent lets the new activity read the extras the previous screen put in it.
        return Robolectric.buildActivity(c, intent).setup().get();
    }
}

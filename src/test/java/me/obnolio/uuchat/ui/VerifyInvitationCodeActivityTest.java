/*
 * Runs two end-to-end flows against the test server that Host.startServer starts. The first
 * registers an inviting member and has it invite a phone number. It then takes the code from the
 * returned sms text, types it into the verify screen and checks the intent for JoinPhoneActivity.
 * The second follows the apply button to the email screen and waits for its progress dialog to
 * close. Replies arrive asynchronously, so each step polls with Host.await instead of asserting at
 * once, and the invite reply is caught on the default EventBus by onEvent.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.SmsCode;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.util.AccountUtil;
import server.RestServer;

/**
 * Verifying an invitation code as a new user who came from InvitationCodeActivity: the code a
 * member got by inviting a phone number is checked with the server, and the join screen opens
 * with that phone number and the code; or an invitation code is applied for by email.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyInvitationCodeActivityTest {

    /**
     * Id that inviteFriend returned; onEvent uses it to pick the invite's reply out of the
     * SuccessEvents posted on the shared bus.
     */
    private long mInviteRequestId;
    /**
     * Sms text from the invite reply; it stays null until the reply arrives, which is what the
     * await below polls for.
     */
    private String mInviteSms;

    /**
     * EventBus calls this for each SuccessEvent posted while this test is registered; events
     * carrying another request id are ignored.
     */
    public void onEvent(SuccessEvent event) {
        if (event.getRequestId() == mInviteRequestId) {
            mInviteSms = (String) event.getObj();
        }
    }

    @Test
    public void aValidCodeOpensTheJoinScreenWithTheInvitedPhone() throws Exception {
        Host.startServer();
        Context context = RuntimeEnvironment.getApplication();
        // The inviter must be a logged-in account because the invite request sends the token that
        // join stores.
        join(context, "13700000021", "邀请人");

        // The member invites a phone number; the server's text for the sms ends with the code.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", AccountUtil.getToken(context));
        params.put("name", "小新");
        params.put("phone", "13700000022");
        // Registering before the request is sent means no one misses the reply. Unregistering in
        // finally keeps a failed await from leaving this test subscribed to the process-wide
        // default bus.
        EventBus.getDefault().register(this);
        try {
            mInviteRequestId = ServiceHelper.getInstance(context).inviteFriend(params);
            assertTrue(Host.await(() -> mInviteSms != null, 10000));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Keeps what follows the last full-width colon, so text ending in "：4821" gives "4821".
        // With no such colon, lastIndexOf gives -1, the start index becomes 0 and the whole text
        // would be used.
        String askCode = mInviteSms.substring(mInviteSms.lastIndexOf('：') + 1);

        ActivityController<VerifyInvitationCodeActivity> controller =
                Robolectric.buildActivity(VerifyInvitationCodeActivity.class).setup();
        VerifyInvitationCodeActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.invitation_code_edt)).setText(askCode);
        activity.findViewById(R.id.submit_btn).performClick();

        final ShadowActivity shadow = Shadows.shadowOf(activity);
        // Verification goes through the server, so the test polls for the started intent instead
        // of reading it right after the click.
        assertTrue(Host.await(() -> shadow.peekNextStartedActivity() != null, 10000));
        Intent next = shadow.getNextStartedActivity();
        assertEquals(JoinPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13700000022", next.getStringExtra("phoneNum"));
        assertEquals(askCode, next.getStringExtra("askCode"));
        // The verify screen closes itself once it hands off to the join screen.
        assertTrue(activity.isFinishing());
        // Runs the rest of the lifecycle so the activity is torn down before the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void applyingForACodeSendsTheEmail() throws Exception {
        Host.startServer();
        VerifyInvitationCodeActivity verify = Robolectric.buildActivity(VerifyInvitationCodeActivity.class).setup().get();
        verify.findViewById(R.id.apply_for_invitation_code_btn).performClick();
        // There is no wait here because the apply button starts its screen straight from the
        // click, with no server round trip.
        Intent next = Shadows.shadowOf(verify).getNextStartedActivity();
        assertEquals(ApplyForInvitationCodeActivity.class.getName(), next.getComponent().getClassName());

        // Built from the captured intent, so the email screen gets whatever extras the verify
        // screen passed.
        ApplyForInvitationCodeActivity activity = Robolectric.buildActivity(ApplyForInvitationCodeActivity.class, next)
                .setup().get();
        ((EditText) activity.findViewById(R.id.mail_edt)).setText("xiaoxin@example.com");
        activity.findViewById(R.id.apply_btn).performClick();
        // The most recent dialog after the click is the one the request opens, and it must be
        // showing at once.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the server's answer closes the dialog, with no error shown
        assertTrue(Host.await(() -> !dialog.isShowing(), 10000));
        // A null latest-toast text means no toast was shown, so no error message followed the
        // dialog.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Registers through the app's own requests, which store the new account's uid and token. */
    private static void join(final Context context, final String phone, String nickname) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("type", SmsCode.TYPE_REG);
        ServiceHelper.getInstance(context).getSmsCode(params);
        // RestServer keeps the code it would have texted; waiting for it makes sure the code
        // exists before join sends it back.
        assertTrue(Host.await(() -> RestServer.smsCode(phone) != null, 10000));

        params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("password", "123456");
        params.put("nickname", nickname);
        params.put("code", RestServer.smsCode(phone));
        ServiceHelper.getInstance(context).join(params);
        // The token is stored from the join reply; waiting for it lets the caller read
        // AccountUtil.getToken straight away.
        assertTrue(Host.await(() -> AccountUtil.getToken(context) != null, 10000));
    }
}

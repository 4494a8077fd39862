/*
 * A member invites a freshly generated phone number, and the invitation code is cut from the sms
 * text the server returns. JoinInvitationCodeActivity is opened with that phone. An unknown code
 * must toast 邀请码无效 and start nothing. The real code must then start JoinNicknameActivity for a
 * result with the phone and askCode extras.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.service.Chain;

/**
 * The sign-up step JoinPhoneActivity opens for an invited number: a code the server never issued
 * is refused, the code a member's invitation gave goes on to the nickname step with the phone and
 * the code.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinInvitationCodeActivityTest {

    @Test
    public void theInvitationsCodeGoesOnToTheNicknameStep() throws Exception {
        Chain chain = new Chain();
        try {
            chain.join("邀请人");
            // Eleven digits: 136 plus nanoTime modulo 10^8, zero-padded to eight, so each run
            // invites a new number.
            String phone = "136" + String.format("%08d", System.nanoTime() % 100000000L);
            String sms = chain.ok(chain.helper.inviteFriend(chain.withToken("name", "小新", "phone", phone)));
            // The code is whatever follows the last full-width colon in the sms; with no colon,
            // lastIndexOf gives -1 and the whole text is taken.
            String askCode = sms.substring(sms.lastIndexOf('：') + 1);

            Intent intent = new Intent(chain.context, JoinInvitationCodeActivity.class);
            intent.putExtra("phone", phone);
            JoinInvitationCodeActivity activity = Robolectric.buildActivity(JoinInvitationCodeActivity.class, intent)
                    .setup().get();
            final ShadowActivity shadow = Shadows.shadowOf(activity);
            EditText codeEdt = (EditText) activity.findViewById(R.id.invitation_code_edt);

            // ZZ99ZZ was never issued, so the server has to refuse it.
            codeEdt.setText("ZZ99ZZ");
            activity.findViewById(R.id.submit_btn).performClick();
            assertTrue(Host.await(() -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast()), 10000));
            // A null here shows that the refused code started no screen.
            assertNull(shadow.getNextStartedActivity());

            codeEdt.setText(askCode);
            activity.findViewById(R.id.submit_btn).performClick();
            // Peek rather than get, so the intent stays queued for the next line to take.
            assertTrue(Host.await(() -> shadow.peekNextStartedActivityForResult() != null, 10000));
            Intent next = shadow.getNextStartedActivityForResult().intent;
            assertEquals(JoinNicknameActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(phone, next.getStringExtra("phone"));
            assertEquals(askCode, next.getStringExtra("askCode"));
        } finally {
            chain.close();
        }
    }
}

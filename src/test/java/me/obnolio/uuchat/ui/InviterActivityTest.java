/*
 * Sets up an inviter who is not yet a friend. Amy invites a fresh phone number, that number
 * registers with an sms code, and the local database is reset so the app runs as the new account.
 * The inviter list fetched as that account goes to InviterActivity in its friends extra. Clicking
 * the single row's add text must toast success, and back as amy the new account must be her only
 * applicant.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Account;
import me.obnolio.uuchat.model.SmsCode;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.Chain;
import me.obnolio.uuchat.util.DBUtil;

/**
 * The inviters MainActivity shows a new user: a member invited the number, the user joined with
 * the sms code instead, so the inviter is no friend and the row's add button sends the inviter a
 * friend request.
 */
@RunWith(RobolectricTestRunner.class)
public class InviterActivityTest {

    @Test
    public void theAddButtonSendsTheInviterAFriendRequest() throws Exception {
        Chain chain = new Chain();
        try {
            Chain.Login amy = chain.join("甲");
            // Builds an eleven-digit number that differs per run: nanoTime modulo 10^8,
            // zero-padded to eight digits. For example, a value ending in 12345678 gives
            // 13712345678, so reruns don't reuse a registered phone.
            String phone = "137" + String.format("%08d", System.nanoTime() % 100000000L);
            chain.ok(chain.helper.inviteFriend(chain.withToken("name", "乙", "phone", phone)));

            // the invited number joins with an sms code, on its own device
            chain.ok(chain.helper.getSmsCode(Chain.params("phone", phone, "type", SmsCode.TYPE_REG)));
            // The code is the one the test server recorded for the sms it sent to this phone.
            Account bob = chain.ok(chain.helper.join(Chain.params("phone", phone, "password", "a1b2c3d4",
                    "nickname", "乙", "sex", 1, "code", server.RestServer.smsCode(phone))));
            // Amy's stored data is dropped and only bob's account is saved, so the inviter list
            // and the click below run as bob.
            DBUtil.reset(chain.context);
            DBUtil.saveAccount(bob);
            ArrayList<User> inviters = chain.ok(chain.helper.getInviterList(chain.withToken()));

            Intent intent = new Intent(chain.context, InviterActivity.class);
            Bundle bundle = new Bundle();
            // The list travels as a Serializable under friends, the key InviterActivity reads.
            bundle.putSerializable("friends", inviters);
            intent.putExtras(bundle);
            InviterActivity activity = Robolectric.buildActivity(InviterActivity.class, intent).setup().get();
            ListView list = (ListView) activity.findViewById(R.id.inviter_list);
            assertEquals(1, list.getAdapter().getCount());
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("甲", ((TextView) row.findViewById(R.id.name_txt)).getText().toString());
            TextView add = (TextView) row.findViewById(R.id.new_friend_txt);
            // The add text is enabled because the inviter and bob are not friends yet.
            assertTrue(add.isEnabled());

            add.performClick();
            assertTrue(Host.await(() -> "你的好友申请已经成功发送了哟~".equals(ShadowToast.getTextOfLatestToast()),
                    10000));
            // Logging back in as amy checks the request on the server, not just the toast.
            chain.login(amy);
            List<User> applicants = chain.ok(chain.helper.getApplicantList(chain.withToken()));
            assertEquals(1, applicants.size());
            assertEquals(bob.getUid(), applicants.get(0).getUid());
        } finally {
            chain.close();
        }
    }
}

/*
 * Checks three notification paths: status notices listed in NotificationActivity, space
 * join-request notices in SpaceNotificationActivity, and status-bar notifications raised by the
 * push receivers. Each test builds its data on the server through Chain, usually with two
 * accounts, and calls chain.login to switch to the account whose screen is built next. Row texts
 * come from freshly inflated adapter views through text, and asynchronous results are awaited with
 * Host.await for up to 10 s. Pushes reach the app as broadcasts built by baiduPush and getuiPush,
 * which idle the main looper so the receivers have run before any assertion.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.FriendNotice;
import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.SpaceNotification;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.StatusNotification;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.Chain;

/**
 * Notifications: the status notices (动态提醒, which MeFragment's 系统通知 row opens) that another
 * user's like and comment make; the space notices (圈子通知, opened from a join-request session)
 * where a request is approved; and the status-bar notifications the push receivers show.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Test
    public void aLikeAndACommentOnMyStatusAreListedReadAndCleared() throws Exception {
        Chain chain = new Chain();
        try {
            // join returns a Login whose uid later addresses this account. The last one joined, 甲,
            // is the account the following calls act as.
            Chain.Login bob = chain.join("乙");
            Chain.Login amy = chain.join("甲");
            Status status = chain.ok(chain.helper.createStatus(chain.withToken("type", Status.TYPE_YOYO,
                    "content", "周末去爬山", "uids", bob.uid())));
            String statusId = status.getStatusId();
            // As 乙, the account fetches the status, then likes and comments on it. Each action
            // should leave 甲 one status notice.
            chain.login(bob);
            chain.ok(chain.helper.getStatus(chain.withToken("statusId", statusId)));
            chain.ok(chain.helper.likeStatus(chain.withToken("statusId", statusId)));
            chain.ok(chain.helper.createComment(chain.withToken("statusId", statusId, "content", "我也去")));
            // Back as 甲, the owner, whose notices NotificationActivity lists.
            chain.login(amy);

            NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
            final ListView list = (ListView) activity.findViewById(R.id.notification_list);
            // Exactly two rows are expected, both from 乙: one for the like and one for the
            // comment. Their order is not fixed, so their texts are compared as a set below.
            assertTrue(Host.await(() -> list.getAdapter().getCount() == 2
                    && "乙".equals(text(list, 0, R.id.user_name_txt))
                    && "乙".equals(text(list, 1, R.id.user_name_txt)), 10000));
            Set<String> shown = new HashSet<String>();
            Collections.addAll(shown, text(list, 0, R.id.notification_txt), text(list, 1, R.id.notification_txt));
            // The like row shows fixed text, while the comment row shows the comment's own
            // content.
            assertEquals(new HashSet<String>(Arrays.asList("给你点赞了，ta很欣赏你哟~", "我也去")), shown);
            // Opening the list marks the notices read, so the unread count drops to 0.
            assertTrue(Host.await(() -> StatusNotification.getUnreadSizeCircle() == 0, 10000));

            // Tapping the row starts StatusCommentActivity for that status. getNextStartedActivity
            // consumes this start from the shadow's queue.
            list.getAdapter().getView(0, null, list).findViewById(R.id.notification_item).performClick();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(StatusCommentActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(statusId, next.getStringExtra("statusId"));

            // The menu item with id notification_item asks to clear every notice. Confirming
            // empties both the adapter and the StatusNotification table, and idleMainLooper lets
            // the posted list update run.
            Shadows.shadowOf(activity).clickMenuItem(R.id.notification_item);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(0, list.getAdapter().getCount());
            assertEquals(0, new Select().from(StatusNotification.class).count());

            // nothing left to clear: no dialog is asked for
            ShadowAlertDialog.reset();
            Shadows.shadowOf(activity).clickMenuItem(R.id.notification_item);
            // reset cleared the previous dialog, so null here means the second menu tap built no
            // dialog at all.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            chain.close();
        }
    }

    @Test
    public void aRecycledRowWhoseStatusIsNotStoredOpensNothing() throws Exception {
        Chain chain = new Chain();
        try {
            Chain.Login bob = chain.join("乙");
            Chain.Login amy = chain.join("甲");
            Status kept = chain.ok(chain.helper.createStatus(chain.withToken("type", Status.TYPE_YOYO,
                    "content", "留着的", "uids", bob.uid())));
            // Two statuses by 甲, both liked by 乙 below, give 甲 two notices; one of them loses its
            // local status.
            Status gone = chain.ok(chain.helper.createStatus(chain.withToken("type", Status.TYPE_YOYO,
                    "content", "删掉的", "uids", bob.uid())));
            chain.login(bob);
            for (Status status : Arrays.asList(kept, gone)) {
                chain.ok(chain.helper.getStatus(chain.withToken("statusId", status.getStatusId())));
                chain.ok(chain.helper.likeStatus(chain.withToken("statusId", status.getStatusId())));
            }
            chain.login(amy);
            // Fetching the notice list as 甲 stores both notices locally before one status row is
            // deleted.
            chain.ok(chain.helper.getStatusNotificationList(chain.withToken()));
            // the second status is no longer stored locally; its notification still is
            new Delete().from(Status.class).where("statusId=?", gone.getStatusId()).execute();

            NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
            final ListView list = (ListView) activity.findViewById(R.id.notification_list);
            assertTrue(Host.await(() -> list.getAdapter().getCount() == 2, 10000));
            // Row order is not fixed, so keptAt is the row of the kept status and 1 - keptAt is
            // the other one. For example, if item 0 holds the deleted status's notice, then keptAt
            // is 1 and the recycled view is redrawn for row 0.
            int keptAt = kept.getStatusId().equals(
                    ((StatusNotification) list.getAdapter().getItem(0)).getStatusId()) ? 0 : 1;
            View row = list.getAdapter().getView(keptAt, null, list);
            row.findViewById(R.id.notification_item).performClick();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(StatusCommentActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(kept.getStatusId(), next.getStringExtra("statusId"));

            // the same view recycled for the other row: its tap opens nothing
            View recycled = list.getAdapter().getView(1 - keptAt, row, list);
            recycled.findViewById(R.id.notification_item).performClick();
            // The start at 235 was already consumed, so null shows that this tap started nothing.
            assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        } finally {
            chain.close();
        }
    }

    @Test
    public void aJoinRequestPushedToTheLeaderIsApproved() throws Exception {
        Chain chain = new Chain();
        try {
            Chain.Login bob = chain.join("乙");
            Chain.Login amy = chain.join("甲");
            // 甲 creates a public space whose joins need approval, which makes 甲 the leader who
            // receives the request.
            Space space = chain.ok(chain.helper.getCreateSpace(chain.withToken("name", "读书会",
                    "privacy", Space.APACE_PRIVACY_PUBLIC, "joinAuditNeeded", Space.SPACE_JOIN_NEED_AUDIT)));
            String spaceSessionId = space.getSessionId();
            chain.login(bob);
            // 乙 applies to join; 甲 then fetches the space's session so it is stored locally.
            chain.ok(chain.helper.applyJionSpace(chain.withToken("sessionId", spaceSessionId)));
            chain.login(amy);
            chain.ok(chain.helper.getSession(chain.withToken("sessionId", spaceSessionId)));

            // the push service tells the leader, naming the session of the space's join requests
            String noticesId = "notices-" + spaceSessionId;
            // The pushed message names the notices session, the request id, the applicant's uid,
            // the target session and space, a description and a creation time.
            baiduPush(chain.context, new JSONObject().put("pushCode", 14).put("sessionId", noticesId)
                    .put("spaceNotificationId", "request-1").put("uid", bob.uid())
                    .put("targetSessionId", spaceSessionId).put("targetSpaceId", space.getSpaceId())
                    .put("description", "乙申请加入读书会").put("createdAt", System.currentTimeMillis()));
            // Waits until the receiver has stored one unread notice for that session, saved the
            // applicant as a user and created the notices session.
            assertTrue(Host.await(() -> SpaceNotification.getUnreadSize(noticesId) == 1
                    && User.getUser(bob.uid()) != null && Session.getSession(noticesId) != null, 10000));
            // the session of the join requests, which 聊天 lists as its 通知 cell
            assertEquals(Session.TYPE_GROUP_NOTIFICATION, Session.getSession(noticesId).getType());

            Intent intent = new Intent(chain.context, SpaceNotificationActivity.class).putExtra("sessionId", noticesId);
            SpaceNotificationActivity activity = Robolectric.buildActivity(SpaceNotificationActivity.class, intent)
                    .setup().get();
            final ListView list = (ListView) activity.findViewById(R.id.notification_list);
            // Opening the list marks the notice read, so the unread count reaches 0 once the row
            // is shown.
            assertTrue(Host.await(() -> list.getAdapter().getCount() == 1
                    && SpaceNotification.getUnreadSize(noticesId) == 0, 10000));
            assertEquals("乙", text(list, 0, R.id.name_tv));
            // The row text is built by the screen, not taken from the pushed description, which
            // reads differently.
            assertEquals("申请加入群读书会", text(list, 0, R.id.notification_tv));
            assertEquals("同意", text(list, 0, R.id.state_tv));

            // Tapping the 同意 label approves the request. Once the server answers, a freshly
            // inflated row shows 已同意 with the label disabled, and the stored notice holds
            // STATE_AGREED.
            list.getAdapter().getView(0, null, list).findViewById(R.id.state_tv).performClick();
            assertTrue(Host.await(() -> "已同意".equals(text(list, 0, R.id.state_tv)), 10000));
            assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.state_tv).isEnabled());
            assertEquals(SpaceNotification.STATE_AGREED,
                    SpaceNotification.getSpaceNotifications(noticesId).get(0).getState());
            // Reads the members from the server, first page of up to 100, to confirm that 乙 really
            // joined.
            List<Member> members = chain.ok(chain.helper.getMemberList(chain.withToken("sessionId", spaceSessionId,
                    "pageNum", 1, "pageSize", 100)));
            List<String> uids = new ArrayList<String>();
            for (Member member : members) {
                uids.add(member.getUid());
            }
            assertTrue(uids.contains(bob.uid()));
        } finally {
            chain.close();
        }
    }

    @Test
    public void clearingOneSessionsSpaceNoticesKeepsTheOthers() throws Exception {
        Chain chain = new Chain();
        try {
            chain.join("甲");
            // Stores one local notice each for two sessions, with ids "notices-a-1" and
            // "notices-b-1", and no server data.
            for (String sessionId : new String[] {"notices-a", "notices-b"}) {
                SpaceNotification notice = new SpaceNotification();
                notice.setSpaceNotificationId(sessionId + "-1");
                notice.setSessionId(sessionId);
                notice.save();
            }
            Intent intent = new Intent(chain.context, SpaceNotificationActivity.class).putExtra("sessionId", "notices-a");
            SpaceNotificationActivity activity = Robolectric.buildActivity(SpaceNotificationActivity.class, intent)
                    .setup().get();
            final ListView list = (ListView) activity.findViewById(R.id.notification_list);
            // Only the notice of the session in the intent, notices-a, is listed.
            assertTrue(Host.await(() -> list.getAdapter().getCount() == 1, 10000));

            // Clearing asks for confirmation. The positive button deletes the notices of this
            // session only, so notices-b keeps its one entry.
            Shadows.shadowOf(activity).clickMenuItem(R.id.notification_item);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(0, list.getAdapter().getCount());
            assertEquals(0, SpaceNotification.getSpaceNotifications("notices-a").size());
            assertEquals(1, SpaceNotification.getSpaceNotifications("notices-b").size());
        } finally {
            chain.close();
        }
    }

    @Test
    public void pushesShowNotificationsOnlyWhereTheyShould() throws Exception {
        Chain chain = new Chain();
        try {
            Chain.Login bob = chain.join("乙");
            Chain.Login amy = chain.join("甲");
            // As 甲: fetch 乙, apply to be friends, open a normal session with 乙 and send a text
            // message into it.
            chain.ok(chain.helper.getUser(chain.withToken("uid", bob.uid())));
            chain.ok(chain.helper.applyToBeFriend(chain.withToken("targetUid", bob.uid())));
            Session session = chain.ok(chain.helper.createSession(chain.withToken("type", Session.TYPE_NORMAL,
                    "targetUid", bob.uid(), "isApplyReal", true, "isTargetReal", true)));
            chain.answers(chain.helper.createMessage(chain.withToken("sessionId", session.getSessionId(),
                    "type", Message.TYPE_TEXT, "content", "你好", "isReal", true)), 2);
            // 乙 is logged in as the receiver of both pushes.
            chain.login(bob);
            NotificationManager manager = (NotificationManager) chain.context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Getui: a friend request is shown and the applicants are fetched
            getuiPush(chain.context, new JSONObject().put("pushCode", 2).put("description", "甲请求加你为好友"));
            // The friend request is expected under notification id 1, with its fixed title and the
            // pushed description as text.
            Notification request = Shadows.shadowOf(manager).getNotification(1);
            assertNotNull(request);
            assertEquals("好友申请", request.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("甲请求加你为好友", request.extras.getString(Notification.EXTRA_TEXT));
            // The same push also fetches the applicants, so the local friend-notice list stops
            // being empty.
            assertTrue(Host.await(() -> !FriendNotice.getFriendNoticeList().isEmpty(), 10000));

            // Baidu: a new message while the app is in front shows nothing
            JSONObject message = new JSONObject().put("pushCode", 1).put("sessionId", session.getSessionId())
                    .put("description", "甲: 你好");
            baiduPush(chain.context, message);
            // Nothing is expected under id 0, the id the message notification uses once it is
            // shown below.
            assertNull(Shadows.shadowOf(manager).getNotification(0));

            // The shadow ActivityManager is given a single process entry for this package with
            // IMPORTANCE_CACHED, so the app reads as in the background. The same message then
            // raises a notification.
            ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                    chain.context.getPackageName(), 0, null);
            background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            Shadows.shadowOf((ActivityManager) chain.context.getSystemService(Context.ACTIVITY_SERVICE))
                    .setProcesses(Collections.singletonList(background));
            baiduPush(chain.context, message);
            Notification shown = Shadows.shadowOf(manager).getNotification(0);
            assertNotNull(shown);
            assertEquals("新的消息", shown.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("甲: 你好", shown.extras.getString(Notification.EXTRA_TEXT));
            // and the message is fetched
            assertTrue(Host.await(() -> new Select().from(Message.class)
                    .where("sessionId=?", session.getSessionId()).count() == 1, 10000));
        } finally {
            chain.close();
        }
    }

    /**
     * Inflates a new row with no convertView on each call, so it reflects the adapter's current
     * data. The id must belong to a TextView, or the cast fails.
     */
    private static String text(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** What Baidu's push service broadcasts for a pass-through message. */
    private static void baiduPush(Context context, JSONObject message) {
        // setPackage restricts the broadcast to this app's receivers. The JSON travels as a string
        // under "message".
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(context.getPackageName())
                .putExtra("message", message.toString()));
        ShadowLooper.idleMainLooper();
    }

    /** What the Getui service broadcasts to the app for a pass-through message (action 10001). */
    private static void getuiPush(Context context, JSONObject payload) {
        // The payload is the JSON string's bytes in the platform's default charset, sent with the
        // action code and fixed task and message ids.
        context.sendBroadcast(new Intent("com.igexin.sdk.action.me.obnolio.uuchat")
                .setPackage(context.getPackageName()).putExtra("action", 10001)
                .putExtra("payload", payload.toString().getBytes()).putExtra("taskid", "task-1")
                .putExtra("messageid", "message-1"));
        ShadowLooper.idleMainLooper();
    }
}

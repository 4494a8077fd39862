/*
 * Runs ChatActivity against the local test server, with accounts registered through the app's own
 * SMS-code and join requests. Answers arrive asynchronously, so each check polls with Host.await.
 * One test sends a text and waits until it is stored, posted and listed. One pauses the screen
 * while its session is being created and checks the title after resume. One feeds a down touch and
 * then a cancel touch to the record button. The join helper reads the SMS code back from
 * RestServer and treats a change of the stored uid as success.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.util.AccountUtil;
import server.RestServer;

/**
 * Opening a chat with another user the way the profile screen does: the private session is created
 * on the server, and a text typed and sent is stored, accepted by the server and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void sendsATextInANewPrivateChat() throws Exception {
        // The server has to be running before the first request.
        Host.startServer();
        final Context context = RuntimeEnvironment.getApplication();
        // The target joins first, so the user joined second is the one logged in when the chat
        // opens.
        final String targetUid = join(context, "13900000001", "小白");
        final String uid = join(context, "13900000002", "小黑");

        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtras(ChatActivity.buildBundle(uid, targetUid, true, true));
        final ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // The title names the target once the session is there.
        assertTrue(Host.await(() -> "小白".equals(String.valueOf(activity.getActionBar().getTitle())), 10000));

        ((EditText) activity.findViewById(R.id.input_edt)).setText("你好");
        // The click sends what was typed.
        activity.findViewById(R.id.send_btn).performClick();

        // Polls the database for the row with this content until it is posted successfully, for up
        // to 10 s.
        assertTrue(Host.await(() -> {
            Message message = new Select().from(Message.class).where("content=?", "你好").executeSingle();
            return message != null && message.getPosting() == Message.POST_SUCCESS;
        }, 10000));
        final ListView list = (ListView) activity.findViewById(R.id.message_list);
        // The list must reach exactly one item that is already posted. A second row for the same
        // message would fail the count.
        assertTrue(Host.await(() -> list.getAdapter().getCount() == 1
                && ((Message) list.getAdapter().getItem(0)).getPosting() == Message.POST_SUCCESS, 10000));
        Message shown = (Message) list.getAdapter().getItem(0);
        assertEquals("你好", shown.getTextContent());
        assertEquals(uid, shown.getUid());
        // The input is cleared after sending.
        assertEquals("", ((EditText) activity.findViewById(R.id.input_edt)).getText().toString());
    }

    /** A chat paused (screen off) while its session is being created opens it once resumed. */
    @Test
    public void opensTheSessionCreatedWhilePaused() throws Exception {
        Intent intent = chatOfNewUsers("13900000003", "小红", "13900000004", "小绿");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        // Paused right after setup, before the session reply has arrived.
        controller.pause();
        // The reply is stored and handed out while the screen is paused.
        assertTrue(Host.await(() -> new Select().from(Session.class).exists(), 10000));
        // An always-false condition turns await into a one-second wait, and its result is ignored.
        // This gives the paused screen time to get the reply before it resumes.
        Host.await(() -> false, 1000);
        controller.resume();
        final ChatActivity activity = controller.get();
        // The title must appear within 5 s of resuming.
        assertTrue(Host.await(() -> "小红".equals(String.valueOf(activity.getActionBar().getTitle())), 5000));
    }

    /** A press on the record button that the system takes back stops the recording. */
    @Test
    public void aCancelledPressOnTheRecordButtonStopsTheRecording() throws Exception {
        Intent intent = chatOfNewUsers("13900000005", "小红", "13900000006", "小绿");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // The click switches to audio input. Idling the main looper runs what the click posted
        // before the touches begin.
        activity.findViewById(R.id.audio_message_btn).performClick();
        ShadowLooper.idleMainLooper();
        Button record = (Button) activity.findViewById(R.id.record);
        // A down touch followed by a cancel touch, with no up touch in between.
        press(record, MotionEvent.ACTION_DOWN);
        press(record, MotionEvent.ACTION_CANCEL);

        // After the cancel, the tip and the button both show their texts from before the press.
        assertEquals("按住说话", ((TextView) activity.findViewById(R.id.tips)).getText().toString());
        assertEquals("录音", record.getText().toString());
    }

    /**
     * Builds an event at the view's centre, with the same down time and event time, then
     * dispatches it. A view of zero size gets the point (0, 0).
     */
    private static void press(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2, view.getHeight() / 2, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled after dispatch. The looper is then idled so work posted by the
        // touch runs before the assertions.
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    /** Joins the target, then the user (who stays logged in), and gives the intent of their chat. */
    private static Intent chatOfNewUsers(String targetPhone, String targetName, String phone, String name)
            throws Exception {
        // Started once per test through this helper, before either account joins.
        Host.startServer();
        final Context context = RuntimeEnvironment.getApplication();
        final String targetUid = join(context, targetPhone, targetName);
        final String uid = join(context, phone, name);
        return new Intent(context, ChatActivity.class).putExtras(ChatActivity.buildBundle(uid, targetUid, true, true));
    }

    /** Registers through the app's own requests, which store the new account's uid and token. */
    private static String join(final Context context, final String phone, String nickname) throws Exception {
        // The uid before joining is kept, so success means a change from it, even when an earlier
        // join left a uid behind.
        final String before = AccountUtil.getUid(context);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("type", 1);
        ServiceHelper.getInstance(context).getSmsCode(params);
        // Waits until the server has recorded a code for this phone.
        assertTrue(Host.await(() -> RestServer.smsCode(phone) != null, 10000));

        params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("password", "123456");
        params.put("nickname", nickname);
        // The code is read back from the server and passed to join.
        params.put("code", RestServer.smsCode(phone));
        ServiceHelper.getInstance(context).join(params);
        // Waits until the stored uid is set and differs from the one before.
        assertTrue(Host.await(() -> {
            String uid = AccountUtil.getUid(context);
            return uid != null && !uid.equals(before);
        }, 10000));
        return AccountUtil.getUid(context);
    }
}

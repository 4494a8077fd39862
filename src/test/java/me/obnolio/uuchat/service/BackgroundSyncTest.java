/*
 * Drives three background paths end to end against the REST server and the local ActiveAndroid
 * database. Host starts the services that Robolectric leaves pending and idles the main looper
 * while answers arrive. Each test first joins users through Chain, so the stored token and the
 * local database belong to the last user joined or logged in. That is why requests sent with
 * withToken act as that user.
 */
package me.obnolio.uuchat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.activeandroid.query.Select;
import com.baidu.location.BDLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.location.MyLocationListener;
import me.obnolio.uuchat.model.Card;
import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.CommonUtil;
import me.obnolio.uuchat.util.LocationUtil;

/**
 * Work done in the background: a CONNECTIVITY_CHANGE broadcast makes NetWorkReceiver start
 * StatusSyncService, which uploads a status whose upload had failed (nothing starts while offline);
 * SessionSyncService, started as the push receivers start it for new messages, brings an unknown
 * group session with its members, their users and its messages into the local database; and a
 * position handed to MyLocationListener reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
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
    public void backOnlineAFailedStatusIsUploaded() throws Exception {
        // Joining stores the account whose uid and token the draft and its upload use.
        mChain.join("阿花");
        // a picture status as StatusSettingActivity saves it, whose upload failed
        Status draft = new Status();
        // The draft's id is a timestamp. The server's copy must carry another id, which is how the
        // wait below tells the two rows apart.
        String draftId = String.valueOf(System.currentTimeMillis());
        draft.setStatusId(draftId);
        draft.setContent("地铁里写的");
        draft.setImage(picture("subway.jpg").getPath());
        draft.setType(Status.TYPE_YOYO);
        draft.setState(Status.POST_FAILED);
        draft.setCreatedAt(System.currentTimeMillis());
        draft.setActive(true);
        draft.setUid(AccountUtil.getUid(mContext));
        draft.setContentType(Status.STATUS_CONTENT_TYPE_NORMAL);
        draft.setIsMyYoYo(true);
        // Saved as the failed draft that Status.getFailedStatus must still return after the
        // offline broadcast.
        draft.save();

        // the change is to no network at all
        Shadows.shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast to its receiver. No service may have been started, and the
        // draft must still be the failed status.
        ShadowLooper.idleMainLooper();
        assertEquals(0, Host.runStartedServices());
        assertEquals(draftId, Status.getFailedStatus().getStatusId());

        Shadows.shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, android.net.NetworkInfo.State.CONNECTED));
        // There is no idle here. Host.await runs started services and idles the looper on each
        // pass, until the condition holds or 10 seconds pass.
        mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // the server's copy replaces the draft
        assertTrue(Host.await(() -> uploaded() != null && !draftId.equals(uploaded().getStatusId()), 10000));
        Status uploaded = uploaded();
        assertEquals(Status.POST_SUCCESS, uploaded.getState());
        // The draft row is gone, and the stored image is now a server file path rather than the
        // cache file.
        assertEquals(null, Status.getStatus(draftId));
        assertTrue(uploaded.getImage().contains("/files/"));
        // Reading the status back from the server shows the text arrived there.
        Status onServer = mChain.ok(mChain.helper.getStatus(mChain.withToken("statusId", uploaded.getStatusId())));
        assertEquals("地铁里写的", onServer.getContent());
    }

    @Test
    public void newMessagesOfAnUnknownGroupAreSynced() throws Exception {
        Chain.Login carl = mChain.join("丙");
        Chain.Login bob = mChain.join("乙");
        // amy joins last, so her token is stored, and the group, its members and the message below
        // are her requests.
        Chain.Login amy = mChain.join("甲");
        Session group = mChain.ok(mChain.helper.createSession(mChain.withToken("type", Session.TYPE_GROUP,
                "name", "周末群")));
        String sessionId = group.getSessionId();
        // bob and carl are added through one comma-separated uid list.
        mChain.ok(mChain.helper.addMembers(mChain.withToken("sessionId", sessionId,
                "uids", bob.uid() + "," + carl.uid())));
        long send = mChain.helper.createMessage(mChain.withToken("sessionId", sessionId,
                "type", Message.TYPE_TEXT, "content", "周六爬山？", "isReal", true));
        // Waits until two answers to the send request have arrived before switching to bob's
        // device.
        mChain.answers(send, 2);

        // bob's device, where the push receivers start the sync for pushCode 1
        mChain.login(bob);
        // bob's freshly opened database must not know the group yet.
        assertEquals(null, Session.getSession(sessionId));
        Bundle bundle = new Bundle();
        bundle.putString("sessionId", sessionId);
        bundle.putString("action", SessionSyncService.HAS_NEW_MESSAGES);
        CommonUtil.launchService(mContext, SessionSyncService.class, bundle);

        // Waits for a message row of the session and for local users amy and carl, who reach bob's
        // database only as group members.
        assertTrue(Host.await(() -> new Select().from(Message.class).where("sessionId=?", sessionId).exists()
                && User.getUser(amy.uid()) != null && User.getUser(carl.uid()) != null, 10000));
        assertEquals("周末群", Session.getSession(sessionId).getName());
        assertNotNull(Member.getMember(sessionId, amy.uid()));
        assertNotNull(Member.getMember(sessionId, carl.uid()));
        List<Message> messages = new Select().from(Message.class).where("sessionId=?", sessionId).execute();
        // Exactly one message is synced, with amy as sender and the text she sent.
        assertEquals(1, messages.size());
        assertEquals(amy.uid(), messages.get(0).getUid());
        assertEquals("周六爬山？", messages.get(0).getTextContent());
    }

    @Test
    public void aLocationFixIsUploaded() throws Exception {
        Chain.Login bob = mChain.join("乙");
        // bob, the first user, stores a position at 31.0 N, 120.0 E; the request succeeds with no
        // result object.
        assertEquals(null, mChain.ok(mChain.helper.setLocations(mChain.withToken("latitude", 31.0, "longitude", 120.0))));
        Chain.Login amy = mChain.join("甲");

        // the fix, handed over as the Baidu location client does once locating has started
        BDLocation fix = new BDLocation();
        fix.setLatitude(30.0);
        fix.setLongitude(120.0);
        // The listener keeps the fix locally at once and starts one service to send it, which
        // runStartedServices runs.
        new MyLocationListener(mContext).onReceiveLocation(fix);
        assertEquals(30.0, LocationUtil.getLocationInfo(mContext).mLat, 0);
        assertEquals(1, Host.runStartedServices());

        // bob's cards tell how far amy is in km: 1 degree of latitude
        mChain.login(bob);
        String distance = null;
        // The upload may still be in flight, so the card list is fetched up to 50 times, 100 ms
        // apart, until amy's card appears with a distance.
        for (int i = 0; i < 50 && distance == null; i++) {
            List<Card> cards = mChain.ok(mChain.helper.getCardList(mChain.withToken("startTime", 0L)));
            for (Card card : cards) {
                if (amy.uid().equals(card.getUid())) {
                    distance = card.getDistance();
                }
            }
            if (distance == null) {
                Thread.sleep(100);
            }
        }
        // The two positions differ by one degree of latitude on the same meridian, about 111.2 km,
        // which the card gives as the string "111.2".
        assertEquals("111.2", distance);
    }

    /** The stored status with the draft's text that is no longer waiting for its upload. */
    private static Status uploaded() {
        // Matched by content and success state rather than by id, because the uploaded row carries
        // the server's id.
        return new Select().from(Status.class).where("content=? and state=?", "地铁里写的", Status.POST_SUCCESS)
                .executeSingle();
    }

    private File picture(String name) throws Exception {
        File file = new File(mContext.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // Compressing a 16 by 16 bitmap as JPEG at quality 90 gives a real image file in the cache
        // directory for the status to upload.
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }
}

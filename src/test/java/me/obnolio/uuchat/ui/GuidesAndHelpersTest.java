/*
 * Drives the intro screens and one-time overlay activities under Robolectric, building each one
 * directly with the extras it reads. The guide test checks the copied voice file, the three pages
 * and the running-times counter, then reopens the guide as a demo. The space-guide test uses a
 * Chain with two users: the enter button depends on who is logged in, and the guide finishes once
 * NewSpaceActivity activates the space. The chat-helper test checks that the overlay forwards to
 * the more-button tip only after the group's space is active.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.service.Chain;
import me.obnolio.uuchat.util.ConfigUtil;
import me.obnolio.uuchat.util.Setting;

/**
 * The guides and the one-time helper overlays (GuideActivityOld is reached by StartTest,
 * SpaceHelperPageActivity by its own test). Nothing in this version opens GuideActivity,
 * SpaceGuideActivity, ChatHelperActivity or PublishStatusHelperActivity, so each is opened
 * directly with the extras its code reads.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidesAndHelpersTest {

    @Test
    public void guideEntersTheAppOnceAndItsDemoOnlyCloses() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // its voice is copied out of the assets to be played
        byte[] voice = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "guide.amr").toPath());
        // The first six bytes must be the AMR file header read as US-ASCII; a missing file makes
        // readAllBytes throw, and a file under six bytes makes the String constructor throw.
        assertEquals("#!AMR\n", new String(voice, 0, 6, StandardCharsets.US_ASCII));
        // three pages; the last one shows the enter button in place of the indicator
        ViewPager pages = (ViewPager) guide.findViewById(R.id.view_pager);
        assertEquals(3, pages.getAdapter().getCount());
        // Index 2 is the last of the three pages, where the indicator gives way to the enter
        // button.
        pages.setCurrentItem(2);
        assertEquals(View.GONE, guide.findViewById(R.id.indicator).getVisibility());
        Button enter = (Button) guide.findViewById(R.id.enter_btn);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        // Entering from the real guide counts one run, so the stored running-times value reads 1
        // afterwards.
        assertEquals(1, (int) ConfigUtil.getRunningTimes(guide));
        Intent next = Shadows.shadowOf(guide).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // shown again as a demo, the button only closes it and counts no run
        ConfigUtil.setRunningTimes(guide, 3);
        Intent demo = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class)
                .putExtra("isDemo", true);
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class, demo).setup().get();
        again.findViewById(R.id.enter_btn).performClick();
        // lets ButterKnife take clicks again (its debounce is reset by a posted runnable)
        ShadowLooper.idleMainLooper();
        assertTrue(again.isFinishing());
        // A demo click starts no activity, so the started-intent queue is empty.
        assertEquals(null, Shadows.shadowOf(again).getNextStartedActivity());
        assertEquals(3, (int) ConfigUtil.getRunningTimes(again));
    }

    @Test
    public void spaceGuideLetsOnlyTheLeaderOpenTheSpaceAndClosesWhenItIsOpen() throws Exception {
        Chain chain = new Chain();
        try {
            Chain.Login bob = chain.join("乙");
            Chain.Login amy = chain.join("甲");
            Session group = chain.ok(chain.helper.createSession(chain.withToken("type", Session.TYPE_GROUP,
                    "name", "读书群")));
            String sessionId = group.getSessionId();
            // Both users are set up under one Chain; after this, switching logins is the only
            // thing that differs between the two guides opened below.
            chain.ok(chain.helper.addMembers(chain.withToken("sessionId", sessionId, "uids", bob.uid())));

            // a member who is not the leader can't
            chain.login(bob);
            // The session is fetched under the current login before each guide opens, so the same
            // sessionId extra gives bob a disabled button and amy an enabled one.
            chain.ok(chain.helper.getSession(chain.withToken("sessionId", sessionId)));
            SpaceGuideActivity notLeader = openSpaceGuide(sessionId);
            Button enter = (Button) notLeader.findViewById(R.id.enter_btn);
            assertFalse(enter.isEnabled());
            assertEquals("只有群主才能开通圈子哟~", enter.getText().toString());

            chain.login(amy);
            chain.ok(chain.helper.getSession(chain.withToken("sessionId", sessionId)));
            final SpaceGuideActivity guide = openSpaceGuide(sessionId);
            enter = (Button) guide.findViewById(R.id.enter_btn);
            assertTrue(enter.isEnabled());
            enter.performClick();
            Intent next = Shadows.shadowOf(guide).getNextStartedActivity();
            assertEquals(NewSpaceActivity.class.getName(), next.getComponent().getClassName());
            // The session id is passed on unchanged, so NewSpaceActivity works on the same group
            // the guide was opened for.
            assertEquals(sessionId, next.getStringExtra("sessionId"));

            // the space is opened on the next screen; the guide then closes
            NewSpaceActivity newSpace = Robolectric.buildActivity(NewSpaceActivity.class, next).setup().get();
            ((EditText) newSpace.findViewById(R.id.space_name_edt)).setText("读书会");
            // Tapping continue submits the name; the guide is a separate activity that must finish
            // on its own, so isFinishing is polled for up to 10000 ms.
            Shadows.shadowOf(newSpace).clickMenuItem(R.id.continue_item);
            assertTrue(Host.await(guide::isFinishing, 10000));
            // Both the space's name and the session's active flag are checked, so the space must
            // be saved and also marked on the group.
            Space space = Space.getSpace(sessionId);
            assertEquals("读书会", space.getName());
            assertTrue(Session.getSession(sessionId).isSpaceActived());
        } finally {
            chain.close();
        }
    }

    @Test
    public void chatHelperLeadsToTheMoreButtonTipOnlyForAnActiveSpace() throws Exception {
        Chain chain = new Chain();
        try {
            chain.join("甲");
            Session group = chain.ok(chain.helper.createSession(chain.withToken("type", Session.TYPE_GROUP,
                    "name", "读书群")));
            String sessionId = group.getSessionId();

            // the group is no space yet: a tap only closes the overlay
            ChatHelperActivity helper = openChatHelper(sessionId);
            helper.findViewById(R.id.root_view).performClick();
            assertTrue(helper.isFinishing());
            assertEquals(null, Shadows.shadowOf(helper).getNextStartedActivity());

            // Activating the space with private privacy flips the case: the same tap now has to
            // forward to ChatMoreBtnHelperActivity.
            chain.ok(chain.helper.putSpaceActive(chain.withToken("sessionId", sessionId, "name", "读书会",
                    "privacy", Space.APACE_PRIVACY_PRIVATE)));
            helper = openChatHelper(sessionId);
            helper.findViewById(R.id.root_view).performClick();
            assertTrue(helper.isFinishing());
            Intent next = Shadows.shadowOf(helper).getNextStartedActivity();
            assertEquals(ChatMoreBtnHelperActivity.class.getName(), next.getComponent().getClassName());
            // Forwarding also stores FIRST_USE_CHAT_MORE_HELPER as false in Setting; it is read
            // back as an Object and compared with Boolean.FALSE.
            assertEquals(Boolean.FALSE, Setting.newInstance(helper).getObject("FIRST_USE_CHAT_MORE_HELPER"));

            ChatMoreBtnHelperActivity tip = Robolectric.buildActivity(ChatMoreBtnHelperActivity.class, next)
                    .setup().get();
            tip.findViewById(R.id.root_view).performClick();
            assertTrue(tip.isFinishing());
        } finally {
            chain.close();
        }
    }

    @Test
    public void publishStatusHelperClosesOnATap() {
        PublishStatusHelperActivity helper = Robolectric.buildActivity(PublishStatusHelperActivity.class)
                .setup().get();
        // Checked before the tap, so the finishing seen afterwards comes from the click and not
        // from setup.
        assertFalse(helper.isFinishing());
        helper.findViewById(R.id.root_view).performClick();
        assertTrue(helper.isFinishing());
    }

    /**
     * Builds SpaceGuideActivity through setup with only the sessionId extra, so the returned
     * activity is created, started and resumed.
     */
    private static SpaceGuideActivity openSpaceGuide(String sessionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpaceGuideActivity.class)
                .putExtra("sessionId", sessionId);
        return Robolectric.buildActivity(SpaceGuideActivity.class, intent).setup().get();
    }

    /** ChatHelperActivity reads its "sessionId" extra as the session's key (a group's key is its id). */
    private static ChatHelperActivity openChatHelper(String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatHelperActivity.class)
                .putExtra("sessionId", key);
        return Robolectric.buildActivity(ChatHelperActivity.class, intent).setup().get();
    }
}

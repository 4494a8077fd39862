/*
 * End-to-end tests of spaces, each run against a Chain of users that is closed in finally and
 * switched by join or login. The first test walks the three creation screens, a search and join by
 * a second user, and the owner's member count, audit setting and privacy change. It checks the
 * last two on the server's copy of the space. The second test exercises the recommended spaces
 * list, where an untick decides which spaces a new user joins. The third test has an invited
 * friend accept from the spaces tab and watches the same grid cell update. The static helpers find
 * started activities by class and find a space's position in an adapter by session id;
 * NewPartyActivityTest reuses the activity helpers.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.service.Chain;
import me.obnolio.uuchat.ui.widget.pullTorefresh.PullToRefreshGridView;

/**
 * Spaces: a space made from the main screen's menu (name, then settings, then the invitation step
 * that creates it) is found by another user's search and joined; the owner then sees two members
 * in its detail, asks new members to be checked and makes it public. Continue stays off while the
 * name is empty. A newcomer joins the recommended spaces left ticked. A friend invited to a space
 * finds the invitation in the spaces tab and joins.
 */
@RunWith(RobolectricTestRunner.class)
public class NewSpaceActivityTest {

    /**
     * The search below types only part of this name, so the match is on a fragment rather than the
     * full name.
     */
    private static final String NAME = "周末骑行团";

    @Test
    public void aNewSpaceIsFoundJoinedAndMadePublic() throws Exception {
        Chain chain = new Chain();
        try {
            // The owner's Login is kept so chain.login can switch back to the owner after another
            // user has joined.
            Chain.Login owner = chain.join("圈主");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.new_space_express).performClick();
            Intent next = next(Shadows.shadowOf(main), NewSpaceActivity.class);

            // name and a default cover from the server turn continue on; an empty name turns it off
            final NewSpaceActivity newSpace = Robolectric.buildActivity(NewSpaceActivity.class, next).setup().get();
            final ShadowActivity shadow = Shadows.shadowOf(newSpace);
            EditText name = (EditText) newSpace.findViewById(R.id.space_name_edt);
            name.setText(NAME);
            // Awaited rather than asserted at once, because the default cover has to come from the
            // server before continue can turn on.
            assertTrue(Host.await(() -> continueEnabled(newSpace), 10000));
            name.setText("");
            assertFalse(continueEnabled(newSpace));
            name.setText(NAME);
            assertTrue(continueEnabled(newSpace));
            shadow.clickMenuItem(R.id.continue_item);
            next = next(shadow, NewSpaceSettingActivity.class);
            assertEquals(NAME, next.getStringExtra("name"));
            // The chosen server cover travels on as the defaultCover extra.
            assertNotNull(next.getStringExtra("defaultCover"));

            // searchable, and open to join without the owner's check
            NewSpaceSettingActivity setting = Robolectric.buildActivity(NewSpaceSettingActivity.class, next).setup().get();
            ((CheckBox) setting.findViewById(R.id.searchable_check)).setChecked(true);
            ((CheckBox) setting.findViewById(R.id.need_audit_check)).setChecked(false);
            Shadows.shadowOf(setting).clickMenuItem(R.id.continue_item);
            next = next(Shadows.shadowOf(setting), SpaceInviteFriendsActivity.class);

            final SpaceInviteFriendsActivity invite = Robolectric.buildActivity(SpaceInviteFriendsActivity.class, next)
                    .setup().get();
            // Commit is clicked with no friends picked; this is the step that creates the space on
            // the server.
            Shadows.shadowOf(invite).clickMenuItem(R.id.commit_item);
            assertTrue(Host.await(invite::isFinishing, 10000));
            assertEquals("圈子发布成功", ShadowToast.getTextOfLatestToast());
            Space created = new Select().from(Space.class).where("name=?", NAME).executeSingle();
            // Final so the await lambdas below can capture it.
            final String sessionId = created.getSessionId();

            // another user searches for it, opens its detail and joins
            chain.join("路人");
            SearchSpacesActivity search = Robolectric.buildActivity(SearchSpacesActivity.class).setup().get();
            // The search field and button live in the action bar's custom view, not in the content
            // layout.
            View bar = search.getActionBar().getCustomView();
            ((EditText) bar.findViewById(R.id.search_edt)).setText("骑行");
            bar.findViewById(R.id.search_bt).performClick();
            final ListView results = (ListView) search.findViewById(R.id.search_space_list);
            // Results arrive asynchronously, so the list is polled until the new space appears in
            // it.
            assertTrue(Host.await(() -> position(results.getAdapter(), sessionId) >= 0, 10000));
            int position = position(results.getAdapter(), sessionId);
            // getView with a null convertView inflates a fresh row for that position, whose layout
            // click opens the detail.
            View row = results.getAdapter().getView(position, null, results);
            row.findViewById(R.id.space_item_layout).performClick();
            next = next(Shadows.shadowOf(search), SpaceDetailActivity.class);
            assertEquals(sessionId, next.getStringExtra("sessionId"));

            final SpaceDetailActivity detail = Robolectric.buildActivity(SpaceDetailActivity.class, next).setup().get();
            final TextView join = (TextView) detail.findViewById(R.id.join_btn);
            assertTrue(Host.await(() -> "加入".equals(join.getText().toString()), 10000));
            assertEquals(NAME, ((TextView) detail.findViewById(R.id.space_title)).getText().toString());
            join.performClick();
            // Joining closes the detail screen.
            assertTrue(Host.await(detail::isFinishing, 10000));

            // the owner's space home leads to the detail, which counts both members
            chain.login(owner);
            Intent home = new Intent(chain.context, SpaceHomeActivity.class).putExtra("sessionId", sessionId);
            SpaceHomeActivity spaceHome = Robolectric.buildActivity(SpaceHomeActivity.class, home).setup().get();
            final ShadowActivity homeShadow = Shadows.shadowOf(spaceHome);
            homeShadow.clickMenuItem(R.id.set_item);
            final Intent[] found = new Intent[1];
            // find is retried inside the await because the menu click may start the detail only
            // after a server reply.
            assertTrue(Host.await(() -> (found[0] = find(homeShadow, GroupSpaceDetailActivity.class)) != null, 10000));
            GroupSpaceDetailActivity members = Robolectric.buildActivity(GroupSpaceDetailActivity.class, found[0])
                    .setup().get();
            final TextView memberCount = (TextView) members.findViewById(R.id.member_tv);
            // Two members: the owner and the user who joined through search.
            assertTrue(Host.await(() -> "圈子成员(2)".equals(memberCount.getText().toString()), 10000));

            // the owner's settings: new members now need the owner's check
            members.findViewById(R.id.setting_box).performClick();
            next = next(Shadows.shadowOf(members), GroupSpaceSettingActivity.class);
            GroupSpaceSettingActivity settings = Robolectric.buildActivity(GroupSpaceSettingActivity.class, next)
                    .setup().get();
            // The verify box is visible on the owner's settings.
            assertEquals(View.VISIBLE, settings.findViewById(R.id.verify_box).getVisibility());
            CheckBox verify = (CheckBox) settings.findViewById(R.id.verify_cb);
            // Unchecked at first, as the space was created with audit off.
            assertFalse(verify.isChecked());
            verify.performClick();
            // Polls the local Space record until the change made by the click has been stored.
            assertTrue(Host.await(() -> Space.getSpace(sessionId).getJoinAuditNeeded() == 1, 10000));

            // and makes it public
            Intent privacy = new Intent(chain.context, UpdateSpacePrivacyActivity.class)
                    .putExtra("privacy", Space.getSpace(sessionId).getPrivacy()).putExtra("sessionId", sessionId);
            final UpdateSpacePrivacyActivity update = Robolectric.buildActivity(UpdateSpacePrivacyActivity.class, privacy)
                    .setup().get();
            // The private check mark is visible at first, matching the privacy value passed in.
            assertEquals(View.VISIBLE, update.findViewById(R.id.private_chk).getVisibility());
            update.findViewById(R.id.public_layout).performClick();
            Shadows.shadowOf(update).clickMenuItem(R.id.continue_item);
            assertTrue(Host.await(update::isFinishing, 10000));
            assertEquals(Activity.RESULT_OK, Shadows.shadowOf(update).getResultCode());
            // Fetches the space from the server afresh, so these checks read the server's state
            // rather than the local copy.
            Space onServer = chain.ok(chain.helper.getSpace(chain.withToken("sessionId", sessionId)));
            assertEquals(Space.APACE_PRIVACY_PUBLIC, onServer.getPrivacy());
            assertEquals(2, onServer.getMembersCount());
            assertEquals(Space.SPACE_JOIN_NEED_AUDIT, onServer.getJoinAuditNeeded());
        } finally {
            chain.close();
        }
    }

    @Test
    public void aNewcomerJoinsTheRecommendedSpacesLeftTicked() throws Exception {
        Chain chain = new Chain();
        try {
            chain.join("圈主");
            // Both spaces are public and owned by the first user, so the newcomer sees them as
            // recommendations.
            Space kept = chain.ok(chain.helper.getCreateSpace(chain.withToken("name", "读书会", "privacy", Space.APACE_PRIVACY_PUBLIC)));
            Space dropped = chain.ok(chain.helper.getCreateSpace(chain.withToken("name", "跑步团", "privacy", Space.APACE_PRIVACY_PUBLIC)));

            // after registering, every recommended space comes ticked; one is unticked
            chain.join("新人");
            RecommendedSpacesActivity activity = Robolectric.buildActivity(RecommendedSpacesActivity.class)
                    .setup().get();
            // This list is a GridView, but it is found under the same id as the search screen's
            // list.
            final ListAdapter spaces = ((GridView) activity.findViewById(R.id.search_space_list))
                    .getAdapter();
            assertTrue(Host.await(() -> position(spaces, kept.getSessionId()) >= 0
                    && position(spaces, dropped.getSessionId()) >= 0, 10000));
            // Passing a null parent is enough for getView here; the click on the row toggles its
            // tick.
            View row = spaces.getView(position(spaces, dropped.getSessionId()), null, null);
            row.findViewById(R.id.space_item_layout).performClick();
            // An invisible check box marks the space as unticked.
            assertEquals(View.INVISIBLE, row.findViewById(R.id.check_box).getVisibility());
            ShadowActivity shadow = Shadows.shadowOf(activity);
            // This menu item submits the ticked spaces and moves on to the main screen.
            shadow.clickMenuItem(R.id.label_subscription_item);
            final Intent[] main = new Intent[1];
            // The main screen's start marks the end of the submission; the server checks below
            // depend on it having finished.
            assertTrue(Host.await(() -> (main[0] = find(shadow, MainActivity.class)) != null, 10000));

            Space joined = chain.ok(chain.helper.getSpace(chain.withToken("sessionId", kept.getSessionId())));
            // Only the space left ticked is joined; the unticked one stays unjoined.
            assertTrue(joined.isJoined());
            Space other = chain.ok(chain.helper.getSpace(chain.withToken("sessionId", dropped.getSessionId())));
            assertFalse(other.isJoined());
        } finally {
            chain.close();
        }
    }

    @Test
    public void anInvitedFriendJoinsFromTheInvitationCell() throws Exception {
        Chain chain = new Chain();
        try {
            // The friend joins first so its uid exists when the owner creates the space with it in
            // uids.
            Chain.Login friend = chain.join("被邀请人");
            chain.join("圈主");
            // Passing the friend's uid when creating the space is what gives the friend an
            // invitation.
            final String sessionId = chain.<Space>ok(chain.helper.getCreateSpace(chain.withToken("name", "读书会",
                    "privacy", Space.APACE_PRIVACY_PUBLIC, "uids", friend.uid()))).getSessionId();

            // 发现 -> 圈子 lists the invitation in a cell of its own, which opens the invitation
            chain.login(friend);
            // Logs in as the friend first, so the main screen below is built for the invited user.
            MainActivity main = FoundFragmentTest.foundTab();
            // Navigation item 1 is the spaces tab; idling the looper lets the tab switch finish
            // before its views are looked up.
            main.getActionBar().setSelectedNavigationItem(1);
            ShadowLooper.idleMainLooper();
            // The pull-to-refresh wrapper holds the actual GridView, which getRefreshableView
            // returns.
            final GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.pull_refresh_grid))
                    .getRefreshableView();
            assertTrue(Host.await(() -> position(grid.getAdapter(), sessionId) >= 0, 10000));
            Space listed = (Space) grid.getAdapter().getItem(position(grid.getAdapter(), sessionId));
            // Before joining, the listed space carries the invitation mark and the friend's
            // identity is visitor.
            assertEquals(Space.SPACE_STATE_MARK_INVITATION, listed.getSpaceStateMark());
            assertEquals(Space.SPACE_IDENTITY_STATE_VISITOR, listed.getIdentityState());
            View cell = grid.getAdapter().getView(position(grid.getAdapter(), sessionId), null, grid);
            // The cell's inviter button opens the invitation screen.
            cell.findViewById(R.id.check_inviter_btn).performClick();
            Intent next = next(Shadows.shadowOf(main), SpaceInvitationActivity.class);

            // joining turns the cell into the joined space's, without reopening the tab
            final SpaceInvitationActivity invitation = Robolectric.buildActivity(SpaceInvitationActivity.class, next)
                    .setup().get();
            invitation.findViewById(R.id.join_btn).performClick();
            // Each poll reads the grid's current adapter again, so the test sees the cell change
            // to the normal mark in place, without the tab being rebuilt.
            assertTrue(Host.await(() -> {
                int at = position(grid.getAdapter(), sessionId);
                return invitation.isFinishing() && at >= 0 && ((Space) grid.getAdapter().getItem(at))
                        .getSpaceStateMark() == Space.SPACE_STATE_MARK_NORMAL;
            }, 10000));
        } finally {
            chain.close();
        }
    }

    /** The options menu as the action bar builds it after invalidateOptionsMenu. */
    private static boolean continueEnabled(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        // The enabled flag comes from the activity's prepare step, which may turn the item off
        // again after create.
        return menu.findItem(R.id.continue_item).isEnabled();
    }

    /**
     * Linear scan that skips items that are not Space objects; returns the first index whose
     * session id matches, or -1 when none does or the adapter is empty.
     */
    private static int position(ListAdapter adapter, String sessionId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Space && sessionId.equals(((Space) item).getSessionId())) {
                return i;
            }
        }
        return -1;
    }

    /** The next started activity of the class, skipping others (the main screen starts its own). */
    static Intent find(ShadowActivity shadow, Class<?> c) {
        Intent next;
        // Each getNextStartedActivity call removes that intent from the queue, so intents skipped
        // here are gone for later calls.
        while ((next = shadow.getNextStartedActivity()) != null) {
            // Intents without a component cannot match and are skipped.
            if (next.getComponent() != null && c.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        // Null once the queue is drained without a match; callers poll with await or fail through
        // next.
        return null;
    }

    static Intent next(ShadowActivity shadow, Class<?> c) {
        Intent next = find(shadow, c);
        // The failure message names the expected class to show which step of the flow did not
        // start.
        assertNotNull("not started: " + c.getSimpleName(), next);
        return next;
    }
}

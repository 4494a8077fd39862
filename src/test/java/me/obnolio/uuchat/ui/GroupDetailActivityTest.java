/*
 * Drives the group and space member screens against the server reached through a Chain that is
 * made fresh for each test and closed after it. Accounts are joined, made friends through
 * friends() and placed in spaces through spaceJoinedBy(), and then screens are built with
 * Robolectric and tapped. Results are checked on screen, in the local Session and User records
 * and, after switching login to another member, in the server's own answers. The helpers find
 * members by uid (position, row), tap grid cells (click), answer the latest alert dialog (rename)
 * and drain started intents (started).
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.Chain;

/**
 * Groups: a group made from picked friends, renamed, muted, added to and left on its detail screen;
 * a member removed from a space's member grid; a group dissolved by its owner.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailActivityTest {

    /**
     * Shared by setUp, the tests, the helpers and tearDown; login switches on it change which
     * account later requests act as.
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
    public void groupFromPickedFriendsIsRenamedMutedAddedToAndLeft() throws Exception {
        // Join order matters: amy, joined last, is the active account when friends() begins, since
        // its first loop acts as her.
        Chain.Login bob = mChain.join("乙");
        Chain.Login cat = mChain.join("丙");
        Chain.Login amy = mChain.join("甲");
        friends(amy, bob, cat);

        // the chats tab's create item opens the picker; two friends make a group
        FriendPickerActivity picker = Robolectric.buildActivity(FriendPickerActivity.class).setup().get();
        final ListView friends = (ListView) picker.findViewById(R.id.friend_list);
        // Only bob and cat are listed; amy does not appear in her own picker.
        assertTrue(Host.await(() -> friends.getAdapter().getCount() == 2, 10000));
        pick(friends, bob.uid());
        pick(friends, cat.uid());
        Shadows.shadowOf(picker).clickMenuItem(R.id.commit_item);
        final Intent[] chat = new Intent[1];
        // A one-slot array lets the lambda keep the intent it finds, since a lambda cannot assign
        // a local variable.
        assertTrue(Host.await(() -> (chat[0] = started(picker, ChatActivity.class)) != null, 10000));
        final String sessionId = chat[0].getStringExtra("sessionId");
        assertNotNull(sessionId);
        // Three members: the two picked friends plus amy.
        assertEquals(3, Session.getSession(sessionId).getMembersFromDB().size());
        // unnamed, the group reads 群聊 in its chat's title and in its cell in 聊天
        ChatActivity chatScreen = Robolectric.buildActivity(ChatActivity.class, chat[0]).setup().get();
        assertTrue(Host.await(() -> "群聊".equals(String.valueOf(chatScreen.getActionBar().getTitle())), 10000));
        // A separate MessageActivity is built only to read its session grid, which must hold just
        // this group.
        final GridView sessions = (GridView) Robolectric.buildActivity(MessageActivity.class).setup().get()
                .findViewById(R.id.session_grid);
        assertTrue(Host.await(() -> sessions.getAdapter().getCount() == 1, 10000));
        assertEquals("群聊", ((TextView) sessions.getAdapter().getView(0, null, sessions)
                .findViewById(R.id.name_tv)).getText().toString());

        // the chat's detail item opens the group's detail screen
        ActivityController<GroupDetailActivity> controller = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent(mChain.context, GroupDetailActivity.class).putExtra("sessionId", sessionId)).setup();
        GroupDetailActivity detail = controller.get();
        final GridView grid = (GridView) detail.findViewById(R.id.member_grid);
        // Polling for bob shows that the member list has loaded before the footer is read.
        assertTrue(Host.await(() -> position(grid.getAdapter(), bob.uid()) >= 0, 10000));
        // the grid's cells have name views too: the group's name is the footer's
        final TextView name = (TextView) ((View) detail.findViewById(R.id.quit_btn).getParent())
                .findViewById(R.id.name_tv);
        assertEquals("群聊", name.getText().toString());

        // an empty name is refused on the spot, a new one is sent and shown
        detail.findViewById(R.id.name_box).performClick();
        rename("");
        assertEquals("群名称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("群聊", name.getText().toString());
        detail.findViewById(R.id.name_box).performClick();
        rename("周末群");
        assertTrue(Host.await(() -> "周末群".equals(name.getText().toString()), 10000));
        // The rename must reach the local Session record too, not only the footer text.
        assertEquals("周末群", Session.getSession(sessionId).getName());

        detail.findViewById(R.id.silent_cb).performClick();
        assertTrue(Host.await(() -> Session.getSession(sessionId).isSilent(), 10000));

        // the remove cell turns on removing, and a tap on cat removes him
        click(grid, position(grid.getAdapter(), "#remove#"));
        click(grid, position(grid.getAdapter(), cat.uid()));
        // Cat's cell must disappear while bob's stays, so only the tapped member is removed.
        assertTrue(Host.await(() -> position(grid.getAdapter(), cat.uid()) < 0, 10000));
        assertTrue(position(grid.getAdapter(), bob.uid()) >= 0);

        // the add cell opens the picker for this group, where bob, a member, can't be picked
        click(grid, position(grid.getAdapter(), "#remove#"));
        click(grid, position(grid.getAdapter(), "#add#"));
        Intent add = started(detail, FriendPickerActivity.class);
        // The picker is told which group it adds to through the sessionId extra.
        assertEquals(sessionId, add.getStringExtra("sessionId"));
        FriendPickerActivity addPicker = Robolectric.buildActivity(FriendPickerActivity.class, add).setup().get();
        final ListView candidates = (ListView) addPicker.findViewById(R.id.friend_list);
        // Both friends are listed again; bob's row is disabled as a member, while cat, just
        // removed, can be picked.
        assertTrue(Host.await(() -> candidates.getAdapter().getCount() == 2, 10000));
        assertFalse(row(candidates, bob.uid()).isEnabled());
        pick(candidates, cat.uid());
        Shadows.shadowOf(addPicker).clickMenuItem(R.id.commit_item);
        assertTrue(Host.await(addPicker::isFinishing, 10000));
        // The detail screen is paused and resumed before cat is expected back in the grid.
        controller.pause().resume();
        assertTrue(Host.await(() -> position(grid.getAdapter(), cat.uid()) >= 0, 10000));

        detail.findViewById(R.id.quit_btn).performClick();
        // Leaving needs the confirming dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.await(detail::isFinishing, 10000));
        // After leaving, amy's local copy of the session is inactive.
        assertFalse(Session.getSession(sessionId).isActive());

        // bob's device: the group goes on with bob and cat, named as amy named it
        mChain.login(bob);
        Session session = mChain.ok(mChain.helper.getSession(mChain.withToken("sessionId", sessionId)));
        assertEquals("周末群", session.getName());
        List<Member> members = mChain.ok(mChain.helper.getMemberList(mChain.withToken("sessionId", sessionId)));
        // Two members remain: bob and cat, with amy gone.
        assertEquals(2, members.size());
        // Muting is amy's own setting: the session fetched as bob is not silent.
        assertFalse(Session.getSession(sessionId).isSilent());
    }

    @Test
    public void spaceOwnerRemovesAMemberFromTheMemberGrid() throws Exception {
        Chain.Login bob = mChain.join("乙");
        Chain.Login amy = mChain.join("甲");
        // Amy, joined last, owns the space and is the active account again when spaceJoinedBy
        // returns.
        final String sessionId = spaceJoinedBy(bob, amy);
        final GridView grid = memberGrid(sessionId, bob);
        // drawn, bob's cell asks for bob, who is no friend and not stored yet
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Building each cell with no view to reuse is what makes bob's cell ask for his user
            // record.
            grid.getAdapter().getView(i, null, grid);
        }
        assertTrue(Host.await(() -> User.getUser(bob.uid()) != null, 10000));
        click(grid, position(grid.getAdapter(), "#remove#"));
        click(grid, position(grid.getAdapter(), bob.uid()));
        assertTrue(Host.await(() -> position(grid.getAdapter(), bob.uid()) < 0, 10000));
        assertTrue(position(grid.getAdapter(), amy.uid()) >= 0);

        // The server's member list, fetched as amy, confirms that only she remains.
        List<Member> left = mChain.ok(mChain.helper.getMemberList(mChain.withToken("sessionId", sessionId)));
        assertEquals(1, left.size());
        assertEquals(amy.uid(), left.get(0).getUid());
    }

    @Test
    public void spaceOwnerRemovesAMemberNotStoredYet() throws Exception {
        Chain.Login bob = mChain.join("乙");
        Chain.Login amy = mChain.join("甲");
        // Unlike the test above, no cell is drawn and User is not awaited, so bob may still be
        // unstored when removing starts.
        final GridView grid = memberGrid(spaceJoinedBy(bob, amy), bob);
        // removing is turned on before bob, no friend, is stored: his cell still draws and removes
        click(grid, position(grid.getAdapter(), "#remove#"));
        click(grid, position(grid.getAdapter(), bob.uid()));
        assertTrue(Host.await(() -> position(grid.getAdapter(), bob.uid()) < 0, 10000));
    }

    /** owner creates an open space that member joins; owner's device then holds its session and members */
    private String spaceJoinedBy(Chain.Login member, Chain.Login owner) throws Exception {
        // Created by whoever is logged in when this is called, so the caller's owner must be the
        // active account; the settings let anyone find and join it without review.
        Space space = mChain.ok(mChain.helper.getCreateSpace(mChain.withToken("name", "读书会",
                "privacy", Space.APACE_PRIVACY_PUBLIC, "joinAuditNeeded", Space.SPACE_JOIN_WITHOUT_AUDIT,
                "searchable", Space.SPACE_SEARCHABLE_YES)));
        final String sessionId = space.getSessionId();
        mChain.login(member);
        // The join goes out with the member's token.
        mChain.ok(mChain.helper.joinSpaces(mChain.withToken("spaceIds", space.getSpaceId())));
        // the owner's device learns of the session and its members as the session sync does
        mChain.login(owner);
        // Switching back to the owner and fetching the session and its members stores them on the
        // owner's side, as later screens read them locally.
        mChain.ok(mChain.helper.getSession(mChain.withToken("sessionId", sessionId)));
        mChain.ok(mChain.helper.getMemberList(mChain.withToken("sessionId", sessionId)));
        return sessionId;
    }

    /** Opens the members screen by the session id, as the space's detail screen does, once member shows. */
    private GridView memberGrid(String sessionId, Chain.Login member) throws Exception {
        GroupMemberActivity members = Robolectric.buildActivity(GroupMemberActivity.class,
                new Intent(mChain.context, GroupMemberActivity.class).putExtra("sessionId", sessionId)).setup().get();
        final GridView grid = (GridView) members.findViewById(R.id.member_grid);
        // Returns only once the given member's cell is present, so callers can tap it at once.
        assertTrue(Host.await(() -> position(grid.getAdapter(), member.uid()) >= 0, 10000));
        return grid;
    }

    @Test
    public void ownerDissolvesTheGroupFromItsManagementScreen() throws Exception {
        Chain.Login bob = mChain.join("乙");
        mChain.join("甲");
        // Created as 甲, joined last, so the owner's screen offers dissolving.
        Session created = mChain.ok(mChain.helper.createSession(mChain.withToken("type", Session.TYPE_GROUP, "name", "读书群")));
        final String sessionId = created.getSessionId();
        mChain.ok(mChain.helper.addMembers(mChain.withToken("sessionId", sessionId, "uids", bob.uid())));
        // The member list is fetched before the screen opens so that bob's cell is there without
        // waiting.
        mChain.ok(mChain.helper.getMemberList(mChain.withToken("sessionId", sessionId)));

        Intent intent = new Intent(mChain.context, GroupManagementActivity.class)
                .putExtra("session", Session.getSession(sessionId));
        GroupManagementActivity management = Robolectric.buildActivity(GroupManagementActivity.class, intent)
                .setup().get();
        GridView grid = (GridView) management.findViewById(R.id.member_grid);
        assertTrue(position(grid.getAdapter(), bob.uid()) >= 0);
        assertEquals("读书群", ((TextView) management.findViewById(R.id.group_name_txt)).getText().toString());
        Button quit = (Button) management.findViewById(R.id.quit_group_btn);
        // For the owner the quit button reads as dissolve.
        assertEquals("解散群聊", quit.getText().toString());

        quit.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The local session turns inactive first; the server is then asked for its own copy.
        assertTrue(Host.await(() -> !Session.getSession(sessionId).isActive(), 10000));
        Session shown = mChain.ok(mChain.helper.getSession(mChain.withToken("sessionId", sessionId)));
        assertFalse(shown.isActive());
    }

    private void rename(String name) {
        // Works on the newest alert dialog, so the name box must have been tapped just before;
        // idling the looper runs whatever the positive button posts.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_view)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** amy applies to each, each agrees, and amy's device stores the friend list. */
    private void friends(Chain.Login amy, Chain.Login... others) throws Exception {
        // Acting as amy, each user is fetched and then applied to in turn.
        for (Chain.Login other : others) {
            mChain.ok(mChain.helper.getUser(mChain.withToken("uid", other.uid())));
            mChain.ok(mChain.helper.applyToBeFriend(mChain.withToken("targetUid", other.uid())));
        }
        // Each friend logs in, loads applicants and agrees to amy; amy then logs back in and
        // fetches her list, page 1 of up to 20, which is the list the picker reads.
        for (Chain.Login other : others) {
            mChain.login(other);
            mChain.ok(mChain.helper.getApplicantList(mChain.withToken()));
            mChain.ok(mChain.helper.agreeToBeFriend(mChain.withToken("targetUid", amy.uid())));
        }
        mChain.login(amy);
        mChain.ok(mChain.helper.getFriendList(mChain.withToken("pageNumber", 1, "pageSize", 20)));
    }

    private static void pick(ListView list, String uid) {
        row(list, uid).performClick();
    }

    /**
     * Builds a fresh row for the matching user and returns its picker item view; throws
     * AssertionError when the uid is not among the adapter's users.
     */
    private static View row(ListView list, String uid) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (uid.equals(((User) adapter.getItem(i)).getUid())) {
                return adapter.getView(i, null, list).findViewById(R.id.friend_picker_item);
            }
        }
        throw new AssertionError(uid + " not listed");
    }

    /**
     * Counts only Member items, so other rows never match; returns -1 when no member has the uid.
     */
    private static int position(ListAdapter adapter, String uid) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Member && uid.equals(((Member) item).getUid())) {
                return i;
            }
        }
        return -1;
    }

    private static void click(GridView grid, int position) {
        // A missing cell fails here rather than as an index error inside the grid.
        assertTrue(position >= 0);
        // The clicked view is built fresh from the adapter, and the click carries the adapter's id
        // for that position.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position,
                grid.getAdapter().getItemId(position));
    }

    /** The next started screen of the given class, or null (screens may start others first). */
    private static Intent started(Activity activity, Class<?> screen) {
        // Intents of other classes, or with no component, are taken from the queue and dropped, so
        // a later call no longer sees them.
        Intent intent;
        while ((intent = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}

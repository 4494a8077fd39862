/*
 * Walks the friend screens the way the app's activities drive them. Chain handles registration,
 * login switches and direct helper calls, and Host.await polls for asynchronous answers. The long
 * test runs from search to an application, agreement on bob's side, the contacts tab and its menu,
 * then alias and removal on the profile. The second test seeds a Contact row and follows the
 * address-book invitation and the contact's profile. The third makes two users friends through
 * helper calls and picks the friend to open a chat. Started screens are found with next, and list
 * rows by uid with position.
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
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Contact;
import me.obnolio.uuchat.model.UIFriend;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.Chain;

/**
 * Friends: one user finds another by phone and applies, the other agrees on the new-friends screen,
 * the friend shows in the contacts tab (whose menu creates groups and searches), and the profile
 * sets an alias and deletes the friend, who leaves the tab; the address book invites a contact;
 * the picker opens a chat with one friend.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

    /**
     * Built fresh before each test and closed after it.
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
    public void searchApplyAgreeListAliasAndDelete() throws Exception {
        Chain.Login bob = mChain.join("乙");
        Chain.Login amy = mChain.join("甲");

        // amy searches bob's phone from the contacts tab's search screen
        SearchResultsActivity search = Robolectric.buildActivity(SearchResultsActivity.class).setup().get();
        // The search field and button live in the action bar's custom view.
        View bar = search.getActionBar().getCustomView();
        final ListView users = (ListView) search.findViewById(R.id.user_list);
        ((EditText) bar.findViewById(R.id.search_edt)).setText("13999999999");
        // A number that no user has comes first and must give the not-found toast.
        bar.findViewById(R.id.search_bt).performClick();
        assertTrue(Host.await(() -> "没有你想要找的用户".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The not-found search must not put bob in the list.
        assertEquals(-1, position(users.getAdapter(), bob.uid()));

        ((EditText) bar.findViewById(R.id.search_edt)).setText(bob.phone);
        bar.findViewById(R.id.search_bt).performClick();
        // Waits until a row with bob's uid appears in the results.
        assertTrue(Host.await(() -> position(users.getAdapter(), bob.uid()) >= 0, 10000));
        int found = position(users.getAdapter(), bob.uid());
        // getView builds a fresh row for that position. The click lands on its friend_item view,
        // which starts the profile.
        users.getAdapter().getView(found, null, users).findViewById(R.id.friend_item).performClick();
        // The profile intent is taken from the screens that the search screen started.
        Intent profileIntent = next(search, ProfileActivity.class);

        // the profile of a stranger offers to add him
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, profileIntent).setup().get();
        // For a stranger, anon_chat_btn carries the add-friend text.
        Button add = (Button) profile.findViewById(R.id.anon_chat_btn);
        assertEquals("加为好友", add.getText().toString());
        add.performClick();
        assertTrue(Host.await(() -> "你的好友申请已经成功发送了哟~".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The button stays disabled once the application is sent.
        assertFalse(add.isEnabled());

        // bob's device: the application waits on the new-friends screen and he agrees
        mChain.login(bob);
        // From here on the steps run as bob.
        NewFriendActivity newFriends = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        final ListView notices = (ListView) newFriends.findViewById(R.id.friend_list);
        // Waits for exactly one notice whose button still offers to agree.
        assertTrue(Host.await(() -> notices.getAdapter().getCount() == 1
                && "同意".equals(button(notices).getText().toString()), 10000));
        assertEquals("甲", ((TextView) notices.getAdapter().getView(0, null, notices)
                .findViewById(R.id.name_txt)).getText().toString());
        button(notices).performClick();
        // Once agreement succeeds, the button text changes to the agreed text.
        assertTrue(Host.await(() -> "已同意".equals(button(notices).getText().toString()), 10000));

        // amy's device: the contacts tab lists bob among the frequent contacts and under his letter
        mChain.login(amy);
        // The main screen opens as amy.
        MessageActivity main = Robolectric.buildActivity(MessageActivity.class).setup().get();
        final ListView contacts = (ListView) main.findViewById(R.id.contact_list);
        // Waits until bob shows up in the contacts tab.
        assertTrue(Host.await(() -> position(contacts.getAdapter(), bob.uid()) >= 0, 10000));
        // its menu creates a group on the chats' page and searches on the friends' page
        Menu menu = new RoboMenu(main);
        // Builds the options menu for the first page into a RoboMenu.
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertNotNull(menu.findItem(R.id.create_item));
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Idling lets the page change settle before the menu is built again.
        ShadowLooper.idleMainLooper();
        // A new RoboMenu, so no item is left over from the first build.
        menu = new RoboMenu(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertNotNull(menu.findItem(R.id.search_item));
        ListAdapter rows = contacts.getAdapter();
        // the header row, 常联系的人, bob, Y, bob
        assertEquals(5, rows.getCount());
        // The section rows are UIFriend items that carry their title as the nickname.
        assertEquals("常联系的人", ((UIFriend) rows.getItem(1)).getNickname());
        assertEquals("Y", ((UIFriend) rows.getItem(3)).getNickname());
        assertEquals(bob.uid(), ((UIFriend) rows.getItem(4)).getUid());
        // Clicking row 4 opens bob's profile.
        contacts.performItemClick(rows.getView(4, null, contacts), 4, rows.getItemId(4));
        profileIntent = next(main, ProfileActivity.class);
        // The profile gets bob as a serialized User under the friend extra.
        assertEquals(bob.uid(), ((User) profileIntent.getSerializableExtra("friend")).getUid());

        // the friend's profile: an alias, then delete
        profile = Robolectric.buildActivity(ProfileActivity.class, profileIntent).setup().get();
        final TextView name = (TextView) profile.findViewById(R.id.alias_txt);
        // The alias label starts out as bob's nickname.
        assertTrue(Host.await(() -> "乙".equals(name.getText().toString()), 10000));
        profile.findViewById(R.id.alias_bar).performClick();
        // The latest alert dialog is the alias dialog that the click opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_view)).setText("老乙");
        // The positive button saves the alias.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.await(() -> "老乙".equals(name.getText().toString()), 10000));
        // The alias is stored in the local User row too.
        assertEquals("老乙", User.getUser(bob.uid()).getAlias());

        // The more item opens a popup menu.
        Shadows.shadowOf(profile).clickMenuItem(R.id.profile_more_item);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The remove action is triggered by calling the popup's listener with its remove item.
        Shadows.shadowOf(popup).getOnMenuItemClickListener()
                .onMenuItemClick(popup.getMenu().findItem(R.id.remove_item));
        final ProfileActivity shown = profile;
        // The profile finishes once the removal is done.
        assertTrue(Host.await(shown::isFinishing, 10000));
        // The local row is no longer a friend.
        assertFalse(User.getUser(bob.uid()).isFriend());
        // The contacts tab drops bob as well.
        assertTrue(Host.await(() -> position(contacts.getAdapter(), bob.uid()) < 0, 10000));
        // The server's friend list is empty too.
        List<User> friends = mChain.ok(mChain.helper.getFriendList(
                mChain.withToken("pageNumber", 1, "pageSize", 20)));
        assertTrue(friends.isEmpty());
    }

    @Test
    public void addressBookContactIsInvitedAndOpensItsProfile() throws Exception {
        mChain.join("甲");
        // the address book as the upload reads it in (Robolectric has no contacts provider)
        String phone = "137" + String.format("%08d", System.nanoTime() % 100000000L);
        // Saved straight into the local Contact table.
        new Contact("丙", phone, "B").save();

        MessageActivity main = Robolectric.buildActivity(MessageActivity.class).setup().get();
        final ListView contacts = (ListView) main.findViewById(R.id.contact_list);
        // Waits for exactly three rows.
        assertTrue(Host.await(() -> contacts.getAdapter().getCount() == 3, 10000));
        // the header row, B, 丙 with no user behind the number
        UIFriend row = (UIFriend) contacts.getAdapter().getItem(2);
        assertEquals("丙", row.getName());
        // A contact with no user behind the number has state 3.
        assertEquals(3, row.getState());

        // The contact_item on the header row opens the address book.
        contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.contact_item).performClick();
        PhoneAddressActivity book = Robolectric.buildActivity(PhoneAddressActivity.class,
                next(main, PhoneAddressActivity.class)).setup().get();
        ListView list = (ListView) book.findViewById(R.id.friend_list);
        // The first row of the address book offers an invitation.
        TextView invite = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.req_friend_txt);
        assertEquals("邀请", invite.getText().toString());
        invite.performClick();
        assertTrue(Host.await(() -> "你的好友邀请已经成功发送了哟~".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After the invitation the first stored contact has state 1.
        assertEquals(1, Contact.getContacts().get(0).getState());
        // the number now joins by the invitation's code
        assertEquals(Boolean.TRUE, mChain.ok(mChain.helper.checkNeedAskCode(Chain.params("phone", phone))));

        // the tab opens a number with no user behind it on the contact's own profile
        contacts.performItemClick(contacts.getAdapter().getView(2, null, contacts), 2, 2);
        // The tab starts ContactProfileActivity for this row, not ProfileActivity.
        Intent intent = next(main, ContactProfileActivity.class);
        ContactProfileActivity profile = Robolectric.buildActivity(ContactProfileActivity.class, intent).setup().get();
        assertEquals("丙", String.valueOf(profile.getActionBar().getTitle()));
        assertEquals(phone, ((TextView) profile.findViewById(R.id.phone_txt)).getText().toString());
    }

    @Test
    public void pickingOneFriendOpensAChatWithHim() throws Exception {
        Chain.Login bob = mChain.join("乙");
        Chain.Login amy = mChain.join("甲");
        // After friends returns, amy is logged in and her friend list is stored.
        friends(amy, bob);

        FriendPickerActivity picker = Robolectric.buildActivity(FriendPickerActivity.class).setup().get();
        final ListView list = (ListView) picker.findViewById(R.id.friend_list);
        // Waits until the picker lists the one friend.
        assertTrue(Host.await(() -> list.getAdapter().getCount() == 1, 10000));
        list.getAdapter().getView(0, null, list).findViewById(R.id.friend_picker_item).performClick();
        // The selection is committed through the menu item.
        Shadows.shadowOf(picker).clickMenuItem(R.id.commit_item);

        Intent chat = next(picker, ChatActivity.class);
        // The chat opens as amy with bob as the target.
        assertEquals(amy.uid(), chat.getStringExtra("uid"));
        assertEquals(bob.uid(), chat.getStringExtra("targetUid"));
        assertTrue(chat.getBooleanExtra("isApplyReal", false));
        // The picker finishes once the chat starts.
        assertTrue(picker.isFinishing());
    }

    /** amy applies, bob agrees, and amy's device stores the friend list. */
    private void friends(Chain.Login amy, Chain.Login bob) throws Exception {
        // amy fetches bob's profile before applying, the same order as in FriendChainTest.
        mChain.ok(mChain.helper.getUser(mChain.withToken("uid", bob.uid())));
        mChain.ok(mChain.helper.applyToBeFriend(mChain.withToken("targetUid", bob.uid())));
        // bob loads his applicants, then agrees.
        mChain.login(bob);
        mChain.ok(mChain.helper.getApplicantList(mChain.withToken()));
        mChain.ok(mChain.helper.agreeToBeFriend(mChain.withToken("targetUid", amy.uid())));
        // Back as amy, loading the friend list stores bob locally.
        mChain.login(amy);
        mChain.ok(mChain.helper.getFriendList(mChain.withToken("pageNumber", 1, "pageSize", 20)));
    }

    /**
     * Returns the index of the first User or UIFriend item with this uid, or -1 when there is
     * none. Any other item counts as having no uid, so section headers never match. The uid must
     * not be null, because equals is called on it.
     */
    private static int position(ListAdapter adapter, String uid) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            String itemUid = item instanceof User ? ((User) item).getUid()
                    : item instanceof UIFriend ? ((UIFriend) item).getUid() : null;
            if (uid.equals(itemUid)) {
                return i;
            }
        }
        return -1;
    }

    private static TextView button(ListView notices) {
        // Builds a fresh view for row 0 on each call, so polling sees the adapter's current button
        // text.
        return (TextView) notices.getAdapter().getView(0, null, notices).findViewById(R.id.new_friend_txt);
    }

    /** The next started screen of the given class (screens may start others of their own first). */
    private static Intent next(Activity activity, Class<?> screen) {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so intents skipped here cannot be
        // found by a later call. Intents without a component are passed over.
        while ((intent = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        // Reached only when all recorded intents are used up without a match.
        throw new AssertionError(screen.getSimpleName() + " not started");
    }
}

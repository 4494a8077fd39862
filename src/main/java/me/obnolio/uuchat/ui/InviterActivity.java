/*
 * Lists the users who invited the signed-in user, as MainActivity hands them over ("friends", the
 * inviter list that GetInviterListProcessor has stored), in InviterAdapter rows: one who is already
 * a friend shows as agreed (state 1), anyone else with an add button (state 4) that sends a friend
 * request through applyToBeFriend. A tap on a row opens that user's profile.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.UIFriend;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.adapter.InviterAdapter;
import me.obnolio.uuchat.util.AccountUtil;

public class InviterActivity extends BaseActivity implements InviterAdapter.OnViewClickListener {

    @InjectView(R.id.inviter_list)
    ListView mInviterList;

    private InviterAdapter mInviterAdapter;

    /**
     * Read once in initData; every friend request sent from this screen carries it.
     */
    private String mToken;

    /**
     * Id that applyToBeFriend returned for the latest friend request. The event handlers compare
     * against it, so replies to other requests are ignored. A second tap before the reply replaces
     * it, and only that later request is then matched.
     */
    private long mApplyRequestId;

    @Override
    protected int getContentView() {
        return R.layout.activity_inviter;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("邀请你的人");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initData() {
        mToken = AccountUtil.getToken(this);
        mInviterAdapter = new InviterAdapter(this);
        mInviterAdapter.setOnViewClickListener(this);
        mInviterList.setAdapter(mInviterAdapter);

        // The extra is a serialized ArrayList of User. When it is missing, the list is simply
        // shown empty.
        ArrayList<User> inviters = (ArrayList<User>) getIntent().getSerializableExtra("friends");
        List<UIFriend> friends = new ArrayList<UIFriend>();
        if (inviters != null) {
            for (User user : inviters) {
                // With no contact, every value comes from the user. The sort key is the user's
                // own, or "#" when that is empty, and it gets no prefix. A friend is given state 1
                // (shown as agreed) and anyone else state 4 (add button).
                friends.add(new UIFriend(null, user, user.isFriend() ? 1 : 4, null));
            }
        }
        // The rows go to the adapter only after they are all built, in the order of the extra.
        mInviterAdapter.setList(friends);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewClick(UIFriend friend, View v) {
        switch (v.getId()) {
            // A tap anywhere on the row opens the profile, for friends and non-friends alike.
            case R.id.contact_item:
                launchProfileActivity(friend);
                break;
            case R.id.new_friend_txt:
                // The button is enabled only on state 4 rows, the inviters who are no friends yet.
                showDialog("好友申请发送中...");
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("token", mToken);
                params.put("targetUid", friend.getUid());
                mApplyRequestId = ServiceHelper.getInstance(this).applyToBeFriend(params);
                break;
            default:
                break;
        }
    }

    private void launchProfileActivity(UIFriend friend) {
        // The profile is opened with the stored User for this uid rather than with the row. If
        // that uid is not in the local users table, the tap does nothing.
        User user = User.getUser(friend.getUid());
        if (user != null) {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("friend", user);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Events are received only while the screen is in front, because onPause unregisters
        // again.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);
        // Only the reply to this screen's own request closes the progress dialog and shows the
        // toast.
        if (event.getRequestId() == mApplyRequestId) {
            dismissDialog();
            showToast("你的好友申请已经成功发送了哟~");
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        // On failure the dialog is closed but no toast is shown here, and the row keeps its add
        // button.
        if (event.getRequestId() == mApplyRequestId) {
            dismissDialog();
        }
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }
}

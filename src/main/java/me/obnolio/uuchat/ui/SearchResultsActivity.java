/*
 * Searches users by phone number from a search bar placed as the action bar's custom view, and
 * opens a profile for a tapped result. The search button and the keyboard search action both
 * reject the user's own number, then call searchFriends. That sends the request through
 * ServiceHelper, which returns an id. Replies arrive as EventBus events, and only those carrying
 * the latest id close the dialog or update the list. The activity receives events only between
 * onResume and onPause.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.adapter.SearchUsersAdapter;
import me.obnolio.uuchat.ui.widget.ClearEditText;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.MD5Util;
import me.maxwin.view.XListView;

public class SearchResultsActivity extends BaseActivity implements SearchUsersAdapter.OnUserItemClickListener,
        TextView.OnEditorActionListener {

    @InjectView(R.id.user_list)
    XListView mUserList;
    private SearchUsersAdapter mSearchUsersAdapter;
    /**
     * Id of the latest search; each new search overwrites it, so replies to earlier searches are
     * ignored.
     */
    private long mSearchUserRequestId;
    private String mToken;
    /**
     * Loaded in initData from the stored uid and read by both self-number checks.
     */
    private User mAccount;
    private List<User> mUsers;
    private ClearEditText mSearchEdt;

    @Override
    protected int getContentView() {
        return R.layout.activity_search_results;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        View searchView = LayoutInflater.from(this).inflate(R.layout.search_bar, null);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(-1, -2, Gravity.CENTER_VERTICAL
                | Gravity.RIGHT);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(searchView, params);
        // Set here and read later by onEditorAction and the search button handler.
        mSearchEdt = (ClearEditText) searchView.findViewById(R.id.search_edt);
        searchView.findViewById(R.id.search_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mSearchEdt.getText().toString();
                // Usernames are stored as the 16-char MD5 of the phone number
                if (mAccount.getUsername().equals(MD5Util.toMd5_16(phone))) {
                    showToast("别闹，这是你自己的手机号哇~");
                } else {
                    searchFriends(phone);
                }
            }
        });
        searchView.findViewById(R.id.back_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSearchEdt.setOnEditorActionListener(this);
        mSearchUsersAdapter = new SearchUsersAdapter(this);
        mSearchUsersAdapter.setOnUserItemClickListener(this);
        mUserList.setAdapter(mSearchUsersAdapter);
        // Pull-to-refresh and load-more are both off, so the list changes only on search replies.
        mUserList.setPullLoadEnable(false);
        mUserList.setPullRefreshEnable(false);
    }

    @Override
    protected void initData() {
        mToken = AccountUtil.getToken(this);
        // The account's username is what the self-number checks compare against.
        mAccount = User.getUser(AccountUtil.getUid(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String phone = mSearchEdt.getText().toString();
            // Returns true to consume the action only for the user's own number; every other path,
            // including a started search, returns false.
            if (mAccount.getUsername().equals(MD5Util.toMd5_16(phone))) {
                showToast("别闹，这是你自己的手机号哇~");
                return true;
            }
            searchFriends(phone);
        }
        return false;
    }

    private void searchFriends(String phone) {
        // The dialog stays up until a success or error event with the matching id dismisses it.
        showDialog("搜索中...");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("phone", phone);
        // The returned id is how the event handlers recognise this request's reply.
        mSearchUserRequestId = ServiceHelper.getInstance(this).searchUser(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause; replies that arrive while paused are not
        // delivered here.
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
        // Events for other request ids only reach the superclass call above.
        if (event.getRequestId() == mSearchUserRequestId) {
            dismissDialog();
            mUsers = (List<User>) event.getObj();
            // A null result leaves the list as it was; an empty one shows a toast and is still
            // passed to setData.
            if (mUsers != null) {
                if (mUsers.size() == 0) {
                    showToast("没有你想要找的用户");
                }
                mSearchUsersAdapter.setData(mUsers);
            }
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        if (event.getRequestId() == mSearchUserRequestId) {
            // On error only the dialog closes; the list keeps its previous results.
            dismissDialog();
        }
    }

    private void launchProfileActivity(User user) {
        Intent intent = new Intent(this, ProfileActivity.class);
        // Passes the locally stored User looked up by the result's uid, not the search result
        // object, under "friend".
        intent.putExtra("friend", User.getUser(user.getUid()));
        startActivity(intent);
    }

    private int getColorResources(int id) {
        return getResources().getColor(id);
    }

    @Override
    public void onUserClick(User user) {
        launchProfileActivity(user);
    }
}

/*
 * Lets the user pick one friend from the local friend list and send that pick as a guess for the
 * status and session named in the launching intent. A CursorLoader feeds friend rows from the
 * content provider into the adapter. Tapping a row records the selection through onViewClick and
 * swaps the large avatar, and the confirm menu item sends the guess. A guess reply goes back to
 * the caller through setResult, while a session reply opens the chat instead.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import butterknife.InjectView;

import com.bumptech.glide.Glide;

import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.dao.UsersDao;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.provider.BaseProvider;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.ui.adapter.GuessFriendAdapter;
import me.obnolio.uuchat.ui.widget.CircularImageView;
import me.obnolio.uuchat.util.AccountUtil;

public class GuessFriendActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        GuessFriendAdapter.OnViewClickListener {

    private static final int GROUP_ID = 0;
    private static final int ORDER = 0;
    /**
     * Menu.FIRST is 1, so the confirm item's id is 4. It only needs to differ from
     * android.R.id.home, which is handled beside it.
     */
    private static final int MENU_YES_ID = Menu.FIRST + 3;

    @InjectView(R.id.avatar_img)
    CircularImageView mAvatarImage;

    @InjectView(R.id.friend_list)
    ListView mFriendList;

    private GuessFriendAdapter mFriendAdapter;

    private User mAccount;
    private String mToken;

    /**
     * Null until a row is tapped, and set back to null when the adapter reports a null friend.
     * guessWho reads its uid, so the menu handler checks it first.
     */
    private User mSelectedFriend;
    private String mStatusId, mSessionId;
    private long mGuessWhoRequestId;

    @Override
    protected int getContentView() {
        return R.layout.activity_guess_friend;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("猜TA是谁");

        // The placeholder avatar is shown until a friend is selected.
        Glide.with(this).load(Integer.valueOf(R.drawable.ic_guess_who_avatar)).into(mAvatarImage);
    }

    @Override
    protected void initData() {
        mToken = AccountUtil.getToken(this);
        mAccount = User.getUser(AccountUtil.getUid(this));
        mStatusId = getIntent().getStringExtra("statusId");
        mSessionId = getIntent().getStringExtra("sessionId");

        mFriendAdapter = new GuessFriendAdapter(this);
        mFriendAdapter.setOnViewClickListener(this);
        mFriendList.setAdapter(mFriendAdapter);

        // Loader id 0 is the only loader; the callbacks below create it and consume its cursor.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(GROUP_ID, MENU_YES_ID, ORDER, "确认")
                .setIcon(R.drawable.ic_yes)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_YES_ID:
                // With nothing selected, only a toast appears and no request is sent.
                if (mSelectedFriend == null) {
                    showToast("请选择联系人");
                } else {
                    guessWho();
                }
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the users path of the app's provider for rows whose type equals the FRIEND
        // value, lowest _id first. A null projection returns all columns.
        Uri uri = Uri.parse("content://" + BaseProvider.sAuthority + "users");
        return new CursorLoader(this, uri, null, "type=?", new String[]{UsersDao.Type.FRIEND.mValue}, "_id ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each new cursor from the loader replaces the adapter's current one. onLoaderReset passes
        // null so the adapter stops using data the loader is releasing.
        mFriendAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mFriendAdapter.changeCursor(null);
    }

    @Override
    public void onViewClick(User friend, View view) {
        // A null friend clears the selection and also restores the placeholder avatar.
        if (friend != null) {
            mSelectedFriend = friend;
            Glide.with(this).load(friend.avatar).into(mAvatarImage);
        } else {
            mSelectedFriend = null;
            Glide.with(this).load(Integer.valueOf(R.drawable.ic_guess_who_avatar)).into(mAvatarImage);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFriendAdapter != null) {
            // Detaches the cursor from the adapter when the activity is torn down.
            mFriendAdapter.changeCursor(null);
        }
    }

    /**
     * 启动聊天界面
     */
    public void launchChatActivity(String selectionParams) {
        // Does not finish this activity; the session branch of onRequestSuccess does that after
        // calling it.
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("selectionParams", selectionParams);
        startActivity(intent);
    }

    @Override
    protected void onRequestSuccess(long requestId, int resultCode, Object response) {
        super.onRequestSuccess(requestId, resultCode, response);

        // Session replies are matched by response type, not by request id, so any session reply
        // reaching this activity opens a chat using the session id as selection params.
        if (response instanceof Session) {
            dismissDialog();

            Session session = (Session) response;

            if (session != null) {
                String selectionParams = session.getSessionId();
                launchChatActivity(selectionParams);
                finish();
            }
        } else if (requestId == mGuessWhoRequestId) {
            dismissDialog();
            User friend = (User) response;
            Intent intent = new Intent(this, ChatActivity.class);
            if (friend != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("friend", friend);
                intent.putExtras(bundle);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onRequestFailure(long requestId, int resultCode, int retCode, String retMessage) {
        super.onRequestFailure(requestId, resultCode, retCode, retMessage);
        dismissDialog();
    }

    /**
     * Precondition: mSelectedFriend is non-null, as the menu handler ensures. Ids go out as
     * strings, and statusId or sessionId is null if the intent lacked that extra.
     */
    private void guessWho() {
        showDialog("正在猜TA...");
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", mToken);
        params.put("userId", mAccount.userId + "");
        params.put("statusId", mStatusId);
        params.put("sessionId", mSessionId);
        params.put("targetUid", mSelectedFriend.getUid());
        mGuessWhoRequestId = ServiceHelper.getInstance(this).guessWho(params);
    }

    /**
     * 返回当前页面的子类型。
     */
    @Override
    protected String getSubClassName() {
        return this.getClass().getSimpleName();
    }
}

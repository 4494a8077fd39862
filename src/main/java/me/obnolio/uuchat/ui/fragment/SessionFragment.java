/*
 * Shows the stored chat sessions in a grid, grouped by SessionUtils.group for the current uid,
 * with empty_layout shown when there are none. Sessions are read off the main thread and handed to
 * the adapter on the main thread. Clicks open a chat or notification screen, and the popup menu
 * deletes sessions and then reloads. EventBus is registered only between onResume and onPause, so
 * session, space and message replies refresh the grid only while the fragment is visible, and
 * user-info replies redraw the visible cells once scrolling has stopped.
 */
package me.obnolio.uuchat.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import butterknife.InjectView;

import com.norratro.widget.adapter.ViewHolder;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.ChatActivity;
import me.obnolio.uuchat.ui.SpaceNotificationActivity;
import me.obnolio.uuchat.ui.adapter.SessionAdapter;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.CommonUtil;
import me.obnolio.uuchat.util.SessionUtils;
import me.obnolio.uuchat.util.TaskUtil;

public class SessionFragment extends BaseFragment implements SessionAdapter.OnViewClickListener, SessionAdapter.OnNeedUserListener {

    private static final String TAG = SessionFragment.class.getSimpleName();

    @InjectView(R.id.session_grid)
    GridView mSessionGrid;
    @InjectView(R.id.empty_layout)
    LinearLayout mEmptyView;
    private SessionAdapter mSessionAdapter;
    private String mToken;
    private String mUid;
    /**
     * Last scroll state reported by the grid; updateItemView runs only when it is idle.
     */
    private int mScrollState;

    /**
     * Id of the latest user fetch; replies to older overlapping fetches no longer match and are
     * ignored.
     */
    private long mGetFriendInfoRequestId;
    /**
     * False until the first onResume, which skips a reload because initData has already loaded the
     * grid; every later resume reloads.
     */
    private boolean mFlag = false;

    @Override
    protected int getContentView() {
        return R.layout.fragment_session;
    }

    @Override
    protected void initView() {
        mSessionGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    protected void initData() {
        mUid = AccountUtil.getUid(getActivity());
        mToken = AccountUtil.getToken(getActivity());
        mSessionAdapter = new SessionAdapter(getActivity());
        mSessionAdapter.setOnViewClickListener(this);
        mSessionAdapter.setOnNeedUserListener(this);
        mSessionGrid.setAdapter(mSessionAdapter);
        mSessionGrid.setEmptyView(mEmptyView);

        loadSessions();
    }

    private void loadSessions() {

        TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<ArrayList<Session>>>() {
            @Override
            protected List<ArrayList<Session>> doInBackground(Void... params) {
                List<Session> sessionList = Session.getSessionList();
                // The grouping runs in the background together with the database read.
                return SessionUtils.group(sessionList, mUid);
            }

            @Override
            protected void onPostExecute(List<ArrayList<Session>> result) {
                super.onPostExecute(result);
                // A null or empty result clears the adapter, which lets the grid show mEmptyView.
                if (result == null || result.isEmpty()) {
                    mSessionAdapter.clear();
                } else {
                    mSessionAdapter.replaceAll(result);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        EventBus.getDefault().register(this);
        if (mFlag) {
            loadSessions();
        }
        if (!mFlag) {
            mFlag = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onItemClick(View v, ViewHolder holder, final Session session1, final Session session2) {
        switch (v.getId()) {
            case R.id.more_btn:
                showPopupMenu(v, session1, session2);
                break;
            case R.id.session_box: {
                Bundle bundle = null;
                if (session1.getType() == Session.TYPE_GROUP_NOTIFICATION) {
                    CommonUtil.launchActivity(getActivity(), SpaceNotificationActivity.class, "sessionId", session1.getSessionId());
                } else {
                    if (session1.getType() == Session.TYPE_NORMAL) {
                        // A normal session's key holds fields separated by '|'. For example,
                        // "a|b|true|false" gives buildBundle("a", "b", true, false), and a fifth
                        // field is passed on as well. Boolean.valueOf makes any field other than
                        // "true" in any case false, and any other field count leaves bundle null.
                        String[] params = session1.getKey().split("\\|");
                        if (params.length == 4) {
                            bundle = ChatActivity.buildBundle(params[0], params[1],
                                    Boolean.valueOf(params[2]), Boolean.valueOf(params[3]));
                        } else if (params.length == 5) {
                            bundle = ChatActivity.buildBundle(params[0], params[1],
                                    Boolean.valueOf(params[2]), Boolean.valueOf(params[3]), params[4]);
                        }
                    } else {
                        // Other types open by session id, adding the latest message's isReal when
                        // there is a message.
                        Message message = session1.getLatestMessage(mUid);
                        if (message == null) {
                            bundle = ChatActivity.buildBundle(session1.getSessionId());

                        } else {
                            bundle = ChatActivity.buildBundle(session1.getSessionId(), message.isReal());
                        }
                    }
                    CommonUtil.launchActivity(getActivity(), ChatActivity.class, bundle);
                }
                break;
            }
        }
    }

    private void showPopupMenu(View view, final Session session1, final Session session2) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        // The menu resource depends on whether a second session exists.
        if (session2 == null) {
            popup.getMenuInflater().inflate(R.menu.session_item_action_menu, popup.getMenu());
        } else {
            popup.getMenuInflater().inflate(R.menu.session_item_action_menu1, popup.getMenu());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Notification and group sessions are deleted whichever item was picked.
                if (session1.getType() == Session.TYPE_GROUP_NOTIFICATION) {
                    session1.deleteSessionAndNotifications();
                    loadSessions();
                } else if (session1.getType() == Session.TYPE_GROUP) {
                    session1.deleteSession();
                    loadSessions();
                } else {
                    // members[0]'s isReal decides which session is deleted. remove_item_real
                    // deletes session1 when members[0] is real and session2 otherwise, and
                    // remove_item_anony does the reverse.
                    Member[] members = SessionUtils.getApplyAndTarget(session1.getMembersFromDB(), mUid);
                    switch (item.getItemId()) {
                        case R.id.remove_item:
                            session1.deleteSession();
                            break;
                        case R.id.remove_item_real:
                            if (session2 == null) {
                                showToast("删除会话失败");
                            } else if (members[0].isReal()) {
                                session1.deleteSession();
                            } else {
                                session2.deleteSession();
                            }
                            break;
                        case R.id.remove_item_anony:
                            if (session2 == null) {
                                showToast("删除会话失败");
                            } else if (members[0].isReal()) {
                                session2.deleteSession();
                            } else {
                                session1.deleteSession();
                            }
                            break;
                    }
                    // The grid is reloaded after any item, including the cases that only show a
                    // toast.
                    loadSessions();
                }
                return true;
            }
        });
        popup.show();
    }

    @Override
    public void onEventMainThread(SuccessEvent event) {
        // The base handler runs first; then any of the three tags reloads the whole grid from the
        // database.
        super.onEventMainThread(event);
        if ("GET_SESSION".equals(event.getExtendedId())) {
            loadSessions();
        } else if ("GET_SPACE".equals(event.getExtendedId())) {
            loadSessions();
        } else if ("GET_MESSAGES".equals(event.getExtendedId())) {
            loadSessions();
        } else if (event.getRequestId() == mGetFriendInfoRequestId) {
            // While the grid is scrolling the redraw is skipped.
            if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                updateItemView();
            }
        }
    }

    private void updateItemView() {
        // Rebinds each visible cell in place by passing its existing child view to getView.
        // Children are indexed from the first visible position, so positions 5 to 8 use children 0
        // to 3.
        int start = mSessionGrid.getFirstVisiblePosition();
        int last = mSessionGrid.getLastVisiblePosition();
        for (int i = start; i <= last; i++) {
            View view = mSessionGrid.getChildAt(i - start);
            mSessionAdapter.getView(i, view, mSessionGrid);
        }
    }

    @Override
    public void onNeedUser(String uid) {
        getFriendInfo(uid);
    }

    public void getFriendInfo(String uid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", mToken);
        params.put("uid", uid);
        mGetFriendInfoRequestId = ServiceHelper.getInstance(getActivity()).getUser(params);
    }
}

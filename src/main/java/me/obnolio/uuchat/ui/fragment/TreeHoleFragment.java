/*
 * Shows the anonymous tree-hole feed, where a network request fetches a page of statuses and, on
 * success, the list is rebuilt by re-reading the newest type-5 rows from the local ActiveAndroid
 * store rather than from the event payload. Replies arrive through EventBus on the main thread and
 * are matched to their calls by stored request ids or by extended-id keys, so initData registers
 * before any request is sent and onDestroy unregisters. Pull-to-refresh restarts from startTime 0,
 * while load-more pages from the creation time of the last shown status. Likes and deletes go out
 * through ServiceHelper, and in-flight likes are tracked per status so a repeat tap is ignored
 * until the first call is answered.
 */
package me.obnolio.uuchat.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import butterknife.InjectView;

import com.activeandroid.query.Select;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.processor.RequestKey;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.RefreshEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.ChatActivity;
import me.obnolio.uuchat.ui.TreeHoleDetailActivity;
import me.obnolio.uuchat.ui.adapter.TreeHoleAdapter1;
import me.obnolio.uuchat.ui.widget.TreeHoleItem;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.CommonUtil;
import me.obnolio.uuchat.util.DialogUtil;
import me.obnolio.uuchat.util.LogUtil;
import me.obnolio.uuchat.util.TaskUtil;
import me.maxwin.view.XListView;

/**
 * The XListView pull gestures and the adapter's item clicks are wired to this instance in
 * initView.
 */
public class TreeHoleFragment extends BaseFragment implements
        ActionBar.OnNavigationListener, XListView.IXListViewListener,
        TreeHoleAdapter1.OnTreeHoleViewClickListener {

    /**
     * A SuccessEvent carrying this extended id, and not claimed by an earlier branch, makes the
     * fragment reload as many rows as it currently shows.
     */
    public static final String TREE_HOLE_FRAGMENT_REFRESH_EXTENDED_ID = "TREE_HOLE_FRAGMENT_REFRESH_EXTENDED_ID";
    /**
     * Also used as the page name for MobclickAgent page timing in onResume and onPause.
     */
    private static final String TAG = TreeHoleFragment.class.getSimpleName();
    /**
     * 每次拉取数据的数量
     */
    private static int mPageSize = 20;
    /**
     * 是否是刷新状态
     */
    private static boolean mIsRefreshing = false;
    /**
     * Assigned by the generated injector and set back to null by its reset.
     */
    @InjectView(R.id.status_list)
    XListView mStatusList;
    private TreeHoleAdapter1 mStatusAdapter;
    /**
     * Replaced wholesale by each local reload and edited in place by create and delete events.
     */
    private List<Status> mStatus = new ArrayList<>();
    /**
     * Holds the item view of each in-flight like, under the same key as mPendingRequests, so an
     * ErrorEvent can reach that view again.
     */
    private Map<String, TreeHoleItem> mStatusItems = new HashMap<>();

    /**
     * 待执行的任务
     */
    private Map<String, Integer> mPendingRequests = new HashMap<>();

    private String mToken;
    private User mAccount;
    /**
     * 0 asks for the first page; otherwise it holds the createdAt of the last shown status.
     */
    private long startTime;
    /**
     * Set before a delete is sent, or from a delete RefreshEvent, and read by removeStatus to pick
     * the entries to drop.
     */
    private String mDeleteStatusId;
    /**
     * Count of newest local rows to reload after a fetch or a change.
     */
    private int mStatusSize;
    /**
     * Each new fetch overwrites this id, so only the latest fetch's reply is matched as a list
     * result.
     */
    private long mGetStatusRequestId;
    private long mDeleteStatusRequestId;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // The adapter exists only after initView, so the first resume may come before there is
        // anything to redraw.
        if (mStatusAdapter != null) {
            mStatusAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_status;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initView() {
        mStatusAdapter = new TreeHoleAdapter1(getActivity());
        mStatusAdapter.setOnViewClickListener(this);
        mStatusList.setAdapter(mStatusAdapter);
        mStatusList.setXListViewListener(this);
    }

    @Override
    protected void initData() {
        // Registered before the first request goes out so its reply events are delivered here.
        EventBus.getDefault().register(this);
        mToken = AccountUtil.getToken(getActivity());
        mAccount = User.getUser(AccountUtil.getUid(getActivity()));
        // Starts the network fetch, then fills the list from rows already stored; load-more stays
        // off until that local read finds rows.
        loadFirst();
        mStatusList.setPullLoadEnable(false);
        refreshStatus(mPageSize);
    }

    /**
     * Reads the newest `size` type-5 statuses from the local store on a background thread. The
     * result is returned and stored in mStatus by onPostExecute on the main thread.
     */
    private void refreshStatus(final int size) {
        TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<Status>>() {
            @Override
            protected List<me.obnolio.uuchat.model.Status> doInBackground(Void... params) {
                // 类型 5：树洞
                return new Select().from(me.obnolio.uuchat.model.Status.class)
                        .where("type=? and isActive=?", me.obnolio.uuchat.model.Status.TYPE_ANONYMOUS, true).orderBy("createdAt desc")
                        .limit(size).execute();
            }

            @Override
            protected void onPostExecute(List<me.obnolio.uuchat.model.Status> status) {
                super.onPostExecute(status);
                mStatus = status;
                // A null or empty read clears the adapter and leaves load-more off.
                if (mStatus != null && !mStatus.isEmpty()) {
                    mStatusAdapter.setList(mStatus);
                    mStatusList.setPullLoadEnable(true);
                } else {
                    mStatusAdapter.clear();
                }
            }
        }, new Void[0]);
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Scrolls to the top and disables load-more before restarting from the first page; returns
        // false.
        mStatusList.setSelection(0);
        mStatusList.setPullLoadEnable(false);
        loadFirst();
        return false;
    }

    private void getStatusList(long startTime) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        LogUtil.i(mToken);
        params.put("token", mToken);
        // Type 5 matches the local filter used by refreshStatus and the create-event lookup.
        params.put("listType", 5);
        params.put("startTime", startTime);
        params.put("pageSize", mPageSize);
        mGetStatusRequestId = ServiceHelper.getInstance(getActivity())
                .getStatusList(params);
    }

    public void launchCommentActivity(Status status) {
        Intent intent = new Intent(getActivity(), TreeHoleDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("statusId", status.getStatusId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onEventMainThread(SuccessEvent event) {
        // Branch order decides which check claims an event: the list fetch first, then pending
        // likes, then the delete, then the refresh key.
        if (event.getRequestId() == mGetStatusRequestId) {
            mStatusList.stopRefresh();
            mStatusList.stopLoadMore();
            ArrayList<Status> statusList = (ArrayList<Status>) event.getObj();
            if (statusList == null || statusList.size() == 0) {
                mIsRefreshing = false;
                mStatusList.setPullLoadEnable(false);
            } else {
                // A short page means no more data; with mPageSize 20, a reply of 20 keeps
                // load-more on while 7 turns it off.
                if (statusList.size() < mPageSize) {
                    mStatusList.setPullLoadEnable(false);
                } else {
                    mStatusList.setPullLoadEnable(true);
                }
                // A refresh reloads just the reply's size; for a load-more page, 20 shown plus 7
                // received gives mStatusSize 27.
                if (mIsRefreshing) {
                    mIsRefreshing = false;
                    mStatusSize = statusList.size();
                } else {
                    mStatusSize = mStatusAdapter.getCount() + statusList.size();
                }
                refreshStatus(mStatusSize);
            }
        } else if (mPendingRequests.containsKey(event.getExtendedId())) {
            // A successful like or dislike only clears its key, keeping the item state already set
            // on tap.
            mPendingRequests.remove(event.getExtendedId());
        } else if (event.getRequestId() == mDeleteStatusRequestId) {
            removeStatus();
        } else if (TREE_HOLE_FRAGMENT_REFRESH_EXTENDED_ID
                .equals(event.getExtendedId())) {
            refreshUI();
        }
    }

    private void removeStatus() {
        // Every entry with the id is dropped; i is stepped back so the entry shifted into slot i
        // is not skipped.
        for (int i = 0; i < mStatus.size(); i++) {
            Status status = mStatus.get(i);
            if (status.getStatusId().equals(mDeleteStatusId)) {
                mStatus.remove(i);
                i--;
            }
        }
        // Decremented once however many entries matched.
        mStatusSize--;
        mStatusAdapter.setList(mStatus);
        dismissDialog();
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        if (event.getRequestId() == mGetStatusRequestId) {
            mIsRefreshing = false;
            mStatusList.stopRefresh();
            mStatusList.stopLoadMore();
        } else if (mPendingRequests.containsKey(event.getExtendedId())) {
            // For a failed like, setLiked is called again on the view stored when the request was
            // sent, before the key is cleared.
            if (mPendingRequests.get(event.getExtendedId()) == RequestKey.LIKE_STATUS.ordinal()) {
                TreeHoleItem si = mStatusItems.get(event.getExtendedId());
                si.setLiked();
            }
            mPendingRequests.remove(event.getExtendedId());
        } else if (event.getRequestId() == mDeleteStatusRequestId) {
            dismissDialog();
        }
    }

    public void onEventMainThread(RefreshEvent event) {
        // Tags are RequestKey ordinals; a delete done elsewhere is applied to this list without a
        // network call.
        if (event.getTag() == RequestKey.DELETE_STATUS.ordinal()) {
            mDeleteStatusId = event.getId();
            // 再删除UI上的状态
            removeStatus();
        } else if (event.getTag() == RequestKey.CREATE_STATUS.ordinal()) {
            // The new status is read back from the local store by id and type 5 and put at the
            // top; if it is not found the list is reset unchanged.
            Status status = new Select().from(Status.class)
                    .where("statusId=? and type=?", event.getId(), 5)
                    .executeSingle();
            if (status != null) {
                mStatus.add(0, status);
            }
            mStatusAdapter.setList(mStatus);
        }
    }

    private void refreshUI() {
        // Reloads exactly the rows now shown, so paging depth survives the reload.
        mStatusSize = mStatusAdapter.getCount();
        refreshStatus(mStatusSize);
    }

    @Override
    public void onRefresh() {
        loadFirst();
    }

    @Override
    public void onLoadMore() {
        loadNext();
    }

    private void loadFirst() {
        startTime = 0;
        // mIsRefreshing is static, so this flag is shared by every instance of the fragment.
        mIsRefreshing = true;
        getStatusList(startTime);
    }

    private void loadNext() {
        // With nothing shown there is no last createdAt to page from, so no request is sent.
        if (mStatus == null || mStatus.size() == 0) {
            return;
        }
        startTime = mStatus.get(mStatus.size() - 1).getCreatedAt();
        getStatusList(startTime);
    }

    @Override
    public void onViewClick(TreeHoleItem statusItem, Status status, View view,
            int mPosition) {
        switch (view.getId()) {
            case R.id.like_chk:
                // The key joins the status id and the LIKE_STATUS ordinal and is also sent as the
                // extended id, so the reply event can be matched back here.
                String key = status.getStatusId() + "_" + RequestKey.LIKE_STATUS.ordinal();
                if (!mPendingRequests.containsKey(key)) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("token", mToken);
                    params.put("statusId", status.getStatusId());
                    params.put("EXTRA_EXTENDED_ID", key);
                    // The current liked state chooses the call: a liked status is disliked,
                    // otherwise liked.
                    boolean isLike = status.isLiked();
                    if (isLike) {
                        ServiceHelper.getInstance(getActivity()).dislikeStatus(params);
                    } else {
                        ServiceHelper.getInstance(getActivity()).likeStatus(params);
                    }
                    mPendingRequests.put(key, RequestKey.LIKE_STATUS.ordinal());
                    mStatusItems.put(key, statusItem);

                    // The item view is updated right away, before any reply arrives.
                    statusItem.setLiked();
                }
                break;
            case R.id.more_img:
                showPopupMenu(view, status);
                break;
            case R.id.chat_img:
                // Chatting with one's own post is refused with a toast.
                if (mAccount.getUid().equals(status.getUid())) {
                    showToast("不能和自己聊天");
                    return;
                }
                CommonUtil.launchActivity(getActivity(), ChatActivity.class,
                        ChatActivity.buildBundle(mAccount.getUid(), status.getUid(), false, false, status.getStatusId()));
                break;
            case R.id.words_txt:
            case R.id.comment_txt:
            // Text, comment and whole-item taps all open the detail screen for this status.
            case R.id.tree_hole_item:
                launchCommentActivity(status);
                break;
            default:
                break;
        }
    }

    private void showPopupMenu(View view, final Status status) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.inflate(R.menu.status_item_action_menu);
        // Every entry but delete is removed, so the only action left in the menu leads to the
        // delete confirmation.
        Menu menu = popup.getMenu();
        menu.removeItem(R.id.share_item);
        menu.removeItem(R.id.collect_item);
        menu.removeItem(R.id.delete_collect_item);
        menu.removeItem(R.id.save_item);
        menu.removeItem(R.id.downlaod_item);
        menu.removeItem(R.id.filter_item);
        menu.removeItem(R.id.complaint_item);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            // The clicked item is not checked; any click opens the delete confirmation.
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                new DialogUtil(getActivity()).buildDialog("提示",
                        "你确定要删除该树洞吗？", "确定", "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HashMap<String, Object> params = new HashMap<>();
                                // Stored first so removeStatus knows which entries to drop when
                                // the success event arrives; the progress dialog is closed there
                                // or on error.
                                mDeleteStatusId = status.getStatusId();
                                showDialog("正在删除树洞，请稍等...");
                                // 先删除网络上的状态，再删除UI上的状态
                                params.put("token", mToken);
                                params.put("statusId", status.getStatusId());
                                mDeleteStatusRequestId = ServiceHelper.getInstance(getActivity()).deleteStatus(params);
                            }
                        }, null);
                return true;
            }
        });
        popup.show();
    }
}

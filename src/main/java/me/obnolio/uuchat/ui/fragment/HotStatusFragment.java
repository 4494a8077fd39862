/*
 * Shows a pull-to-refresh list of hot statuses. Server calls go out through ServiceHelper, and
 * their results come back as EventBus SuccessEvent or ErrorEvent, matched either by the stored
 * request id or by an extended id key. After a list result arrives, refreshStatus re-reads rows
 * from the local Status table in a background task and gives the active ones to the adapter. The
 * static mIsRefreshing flag, set by loadFirst, decides whether a result is treated as a refresh or
 * a next page. A Timer posts to a handler every 4 seconds to advance the banner pager.
 */
package me.obnolio.uuchat.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import butterknife.InjectView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Banner;
import me.obnolio.uuchat.model.Sharing;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.processor.RequestKey;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.ProfileActivity;
import me.obnolio.uuchat.ui.SearchSpacesActivity;
import me.obnolio.uuchat.ui.SpaceHomeActivity;
import me.obnolio.uuchat.ui.WebActivity;
import me.obnolio.uuchat.ui.adapter.HotStatusAdapter;
import me.obnolio.uuchat.ui.adapter.OnViewClickListener;
import me.obnolio.uuchat.ui.adapter.SpaceBannerPagerAdapter;
import me.obnolio.uuchat.ui.widget.CirclePageIndicator;
import me.obnolio.uuchat.ui.widget.IStatusItem;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.DensityUtil;
import me.obnolio.uuchat.util.LogUtil;
import me.obnolio.uuchat.util.Setting;
import me.obnolio.uuchat.util.ShareBuilder;
import me.obnolio.uuchat.util.TaskUtil;
import me.obnolio.uuchat.util.WeakHandler;
import me.maxwin.view.XListView;

// 热门 status
public class HotStatusFragment extends BaseFragment implements XListView.IXListViewListener,
        HotStatusAdapter.OnStatusViewClickListener, HotStatusAdapter.OnNeedReqListener, OnViewClickListener {

    private static final String TAG = HotStatusFragment.class.getSimpleName();

    // 获取数据条数，每次请求的请求参数
    private static int mPageSize = 20;
    // 用于判断当前是加载更多还是刷新，加载更多为false，刷新为true，在刷新的时候设置为true
    private static boolean mIsRefreshing;

    /**
     * Filled by the injector's inject and set back to null by its reset.
     */
    @InjectView(R.id.status_list)
    XListView mStatusList;
    /**
     * Replaced by refreshStatus on the main thread once its background query has returned.
     */
    private List<Status> mStatus = new ArrayList<Status>();
    /**
     * The rows of mStatus whose isActive is true, in the same order; this is what the adapter
     * shows and what removeStatus edits.
     */
    private List<Status> mActiveStatus = new ArrayList<Status>();
    // 请求对应的事件
    private Map<String, Integer> mPendingRequests = new HashMap<String, Integer>();
    /**
     * Row views waiting for a response, stored under the same keys as mPendingRequests; entries
     * are added and removed in pairs.
     */
    private Map<String, IStatusItem> mStatusItems = new HashMap<String, IStatusItem>();
    private User mAccount;
    private String mToken;
    private HotStatusAdapter mStatusAdapter;
    /**
     * Set by onNeedBuru just before removeStatus reads it.
     */
    private String mDeleteStatusId;
    /**
     * Only the latest status request is matched here, because each getStatusList call overwrites
     * this id.
     */
    private long mGetStatusRequestId;
    /**
     * Number of rows the next refreshStatus reads from the local table: the count actually read,
     * the size of a refresh result, or the current size plus a new page.
     */
    private int mStatusSize;
    /**
     * Paging cursor sent as startTime: 0 for the first page, otherwise the createdAt of the last
     * row in mStatus.
     */
    private long startTime;
    private long mAgreeToJion;
    private long mGetBannerListRequestId;
    /**
     * First visible list position from the previous scroll callback, compared against to tell the
     * scroll direction.
     */
    private int mPreviousVisibleItem;
    private long mGetSpaceRequestId;
    private long mShareRequestId;
    private ViewPager mViewPager;
    private RelativeLayout mBannerLayout;
    private int mWidth;
    private SpaceBannerPagerAdapter mSpaceBannerPagerAdapter;
    private CirclePageIndicator mIndicator;
    private int currentItem;
    private Timer timer;
    MyTimerTask myTimerTask;
    private View mListHeader;

    @Override
    protected int getContentView() {
        return R.layout.fragment_hot_status;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its lists and pending request ids, when the activity is
        // recreated, so responses that arrive later still match.
        setRetainInstance(true);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initView() {
        // Guards against registering the same subscriber twice if initView runs again on the
        // retained instance; onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The fragment acts as both the row-click listener and the listener that asks for missing
        // data such as user info.
        mStatusAdapter = new HotStatusAdapter(getActivity(), mStatusList);
        mStatusAdapter.setOnViewClickListener(this);
        mStatusAdapter.setOnNeedReqListener(HotStatusFragment.this);
        mStatusList.setAdapter(mStatusAdapter);
        mStatusList.setXListViewListener(this);

        mStatusList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // A growing first index means the list scrolled down, which hides the action bar;
                // a shrinking one shows it; an equal index leaves it as is. For example, going
                // from position 3 to 4 hides it.
                if (firstVisibleItem > mPreviousVisibleItem) {
                    getActivity().getActionBar().hide();
                } else if (firstVisibleItem < mPreviousVisibleItem) {
                    getActivity().getActionBar().show();
                }
                mPreviousVisibleItem = firstVisibleItem;
            }
        });
    }

    @Override
    protected void initData() {
        // Token and account are read before loadFirst, because getStatusList puts mToken into the
        // request.
        mToken = AccountUtil.getToken(getActivity());
        mAccount = User.getUser(AccountUtil.getUid(getActivity()));
        // The server request and a local read of up to mPageSize cached rows start together, so
        // cached rows can appear before the response.
        loadFirst();
        refreshStatus(mPageSize);
    }

    // 初始化banner头部
    private void initHeaderView() {
        // Inflated without a parent, so it is given AbsListView layout params below because it
        // becomes a list header.
        mListHeader = LayoutInflater.from(getActivity()).inflate(
                R.layout.space_banner, null);
        mViewPager = (ViewPager) mListHeader.findViewById(R.id.banner_view_pager);
        mListHeader.findViewById(R.id.search_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 搜索圈子
                Intent intent = new Intent(getActivity(),SearchSpacesActivity.class);
                startActivity(intent);
            }
        });
        mBannerLayout = (RelativeLayout) mListHeader.findViewById(R.id.banner_layout);
        mIndicator = (CirclePageIndicator) mListHeader.findViewById(R.id.indicator);
        mWidth = DensityUtil.getScreenWidth(getActivity());
        // Height follows a 224:720 ratio of the screen width, using integer division; for example,
        // width 1080 gives 1080*224/720 = 336 pixels.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(mWidth, mWidth * 224 / 720);
        mBannerLayout.setLayoutParams(params);
        mSpaceBannerPagerAdapter = new SpaceBannerPagerAdapter(getActivity());
        mViewPager.setAdapter(mSpaceBannerPagerAdapter);
        mSpaceBannerPagerAdapter.setOnViewClickListener(HotStatusFragment.this);
        mStatusList.addHeaderView(mListHeader);
    }

    @Override
    public void onViewClick(String id) {
        // 根据bannerId 开启一个网页
        Banner banner = new Select().from(Banner.class)
                .where("bannerId=?", id).executeSingle();
        if (banner != null) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("url", banner.getHerf());
            intent.putExtra("name", banner.getName());
            startActivity(intent);
        }
    }

    // 开启定时器
    public void initTask() {
        // 每隔4s循环执行run方法
        if (myTimerTask != null) {
            myTimerTask.cancel();
            myTimerTask = null;
        }
        myTimerTask = new MyTimerTask();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(myTimerTask, 0, 4000);
    }

    // 结束定时器
    public void cancleTask() {
        if (myTimerTask != null) {
            myTimerTask.cancel();
            myTimerTask = null;
        }
        // Leaves a new unscheduled task in the field; a cancelled Timer cannot be reused, so
        // initTask always builds a new one.
        myTimerTask = new MyTimerTask();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    class MyTimerTask extends TimerTask {
        public MyTimerTask() {

        }

        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only posts a message and leaves the page
            // change to the handler.
            handler.sendEmptyMessage(0);
        }
    }

    // viewpage切换
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Log.i("111", "currentItem  " + currentItem);
            // Wraps from the last page back to page 0, otherwise moves one page on; with 3 pages
            // the order is 0, 1, 2, 0.
            if (mViewPager.getCurrentItem() == mSpaceBannerPagerAdapter.getCount() - 1) {
                currentItem = 0;
            } else {
                currentItem = mViewPager.getCurrentItem() + 1;
            }
            mViewPager.setCurrentItem(currentItem);
            return true;
        }
    });

    // 获取banner列表
    @SuppressWarnings("unused")
    private void getBannerList() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        // The id is kept so that the success branch can recognize this response, which it then
        // ignores.
        mGetBannerListRequestId = ServiceHelper.getInstance(getActivity())
                .getBannerList(params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView; because the instance is retained, this runs
        // only when the fragment itself is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner timer while the fragment is paused.
        cancleTask();
    }

    // 刷新列表
    private void refreshStatus(final int size) {
        // The query runs in the background, and onPostExecute applies the result to the fields and
        // adapter on the main thread.
        TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<Status>>() {

            @Override
            protected List<me.obnolio.uuchat.model.Status> doInBackground(Void... params) {
                // Runs off the main thread and returns the query result; onPostExecute stores it
                // in the fields.
                return me.obnolio.uuchat.model.Status.getHotStatuses(size);
            }

            @Override
            protected void onPostExecute(List<me.obnolio.uuchat.model.Status> status) {
                super.onPostExecute(status);
                mStatus = status;
                mActiveStatus = getActiveStatus(mStatus);
                // Uses the count actually read, which can be less than size when the table holds
                // fewer rows.
                mStatusSize = mStatus.size();
                // With no active rows, the adapter is emptied and load-more is turned off.
                if (mActiveStatus == null || mActiveStatus.isEmpty()) {
                    mStatusAdapter.clear();
                    mStatusList.setPullLoadEnable(false);
                } else {
                    mStatusAdapter.setList(mActiveStatus);
                    mStatusList.setPullLoadEnable(true);
                }
            }
        }, new Void[] {});
    }

    private List<Status> getActiveStatus(List<Status> status) {
        // Builds a new list and leaves the input unchanged; an empty input gives an empty list.
        List<Status> ActiveStatus = new ArrayList<Status>();
        for (Status s : status) {
            if (s.isActive()) {
                ActiveStatus.add(s);
            }
        }
        return ActiveStatus;
    }

    // 请求服务器获取列表
    private void getStatusList(long startTime) {
        // Pages are requested by createdAt cursor and mPageSize; the returned id replaces
        // mGetStatusRequestId, so only this request's response reaches the list branch.
        HashMap<String, Object> params = new HashMap<String, Object>();
        LogUtil.i(mToken);
        params.put("token", mToken);
        params.put("startTime", startTime);
        params.put("pageSize", mPageSize);
        mGetStatusRequestId = ServiceHelper.getInstance(getActivity()).getHotStatusList(params);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onEventMainThread(SuccessEvent event) {
        if (event.getRequestId() == mGetStatusRequestId) {
            dismissDialog();
            mStatusList.stopRefresh();
            mStatusList.stopLoadMore();
            ArrayList<Status> statusList = (ArrayList<Status>) event.getObj();
            // An empty page turns off load-more and ends refresh mode, leaving the shown rows
            // unchanged.
            if (statusList == null || statusList.size() == 0) {
                mStatusList.setPullLoadEnable(false);
                mIsRefreshing = false;
                return;
            } else {
                mStatusList.setPullLoadEnable(true);
                if (mIsRefreshing) {
                    // 清除记录的最新status id
                    Setting.newInstance(getActivity()).setString("newStatusId", null);
                    mIsRefreshing = false;
                    mStatusSize = statusList.size();
                    // A short refresh page means nothing older is left; for example, 12 results
                    // against a page size of 20 turns off load-more.
                    if (mStatusSize < mPageSize) {
                        mStatusList.setPullLoadEnable(false);
                    }
                    // The local table is re-read only when the list is empty or the newest id
                    // differs from the current first row; when the ids match, nothing new has
                    // arrived at the top.
                    if (mStatus.size() == 0
                            || !statusList.get(0).getStatusId()
                                    .equals(mStatus.get(0).getStatusId())) {
                        refreshStatus(mStatusSize);
                    }
                } else {
                    // Load-more shows the current rows plus the new page, so 20 + 20 means 40 rows
                    // are read from the local table.
                    mStatusSize = mStatus.size() + statusList.size();
                    refreshStatus(mStatusSize);
                }
            }
        } else if (mPendingRequests.containsKey(event.getExtendedId())) {
            if (mPendingRequests.get(event.getExtendedId()) == RequestKey.GET_USER.ordinal()) {
                IStatusItem iStatusItem = mStatusItems.get(event.getExtendedId());
                if (iStatusItem != null) {
                    iStatusItem.setUser();
                } else {
                    refreshUI();
                }
            }
        } else if (event.getRequestId() == mAgreeToJion) {
            // A successful join returns the Space, which then opens its home screen.
            Space space = (Space) event.getObj();
            dismissDialog();
            if (space == null) {
                return;
            }
            launchDetailActivity(space);
        } else if (event.getRequestId() == mGetSpaceRequestId) {
            dismissDialog();
            Space space = (Space) event.getObj();
            if (space == null) {
                return;
            }
            launchDetailActivity(space);
        } else if (event.getRequestId() == mGetBannerListRequestId) {
            // banner列表结果不做处理
        } else if (event.getRequestId() == mShareRequestId) {
            dismissDialog();
            // Builds the share dialog from the title, description, image and link that the server
            // returned.
            Sharing sharing = (Sharing) event.getObj();
            ShareBuilder.buildShare(sharing.getTitle(), sharing.getDesc(),
                    sharing.getImgUrl(), sharing.getShareUrl(),null)
                    .show(getActivity());
        }

        // Cleanup runs whatever branch matched, so the same key can be requested again once its
        // response has arrived.
        if (mPendingRequests.containsKey(event.getExtendedId())) {
            mPendingRequests.remove(event.getExtendedId());
            mStatusItems.remove(event.getExtendedId());
        }

    }

    // 刷新UI
    private void refreshUI() {
        refreshStatus(mStatusSize);
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        // On a failed list request the refresh and load-more indicators are stopped and refresh
        // mode ends, so the next response is not taken for a refresh.
        if (event.getRequestId() == mGetStatusRequestId) {
            dismissDialog();
            mStatusList.stopRefresh();
            mStatusList.stopLoadMore();
            mIsRefreshing = false;
        } else if (event.getRequestId() == mAgreeToJion) {
            // Each request type that showed a progress dialog dismisses it on error as well.
            dismissDialog();
        } else if (event.getRequestId() == mGetSpaceRequestId) {
            dismissDialog();
        } else if (event.getRequestId() == mShareRequestId) {
            dismissDialog();
        }
        if (mPendingRequests.containsKey(event.getExtendedId())) {
            mPendingRequests.remove(event.getExtendedId());
            mStatusItems.remove(event.getExtendedId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows from the adapter's current list; the null check covers the case where the
        // adapter has not been created yet.
        if (mStatusAdapter != null) {
            mStatusAdapter.notifyDataSetChanged();
        }
    }

    // 刷新
    @Override
    public void onRefresh() {
        loadFirst();
    }

    // 加载更多
    @Override
    public void onLoadMore() {
        loadNext();
    }

    private void loadFirst() {

        // The flag is set before the request is sent, so the response is handled as a refresh.
        startTime = 0;
        mIsRefreshing = true;
        getStatusList(startTime);
    }

    private void loadNext() {
        // Does nothing while no rows are loaded, because the cursor comes from the last row.
        if (mStatus != null && mStatus.size() != 0) {
            // Inactive rows in mStatus still move the cursor, even though they are not shown.
            startTime = mStatus.get(mStatus.size() - 1).getCreatedAt();
            getStatusList(startTime);
        }
    }

    @Override
    public void onNeedUserInfo(IStatusItem statusItem, String userId) {
        // The key is the user id plus the GET_USER ordinal. While a lookup is pending, later rows
        // asking for the same user are neither sent nor stored, so only the first row gets
        // setUser.
        String key = userId + "_" + RequestKey.GET_USER.ordinal();
        if (!mPendingRequests.containsKey(key)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("token", mToken);
            params.put("uid", userId);
            params.put("EXTRA_EXTENDED_ID", key);
            // No request id is kept; the response is matched through EXTRA_EXTENDED_ID, which
            // comes back as the event's extended id.
            ServiceHelper.getInstance(getActivity()).getUser(params);
            mPendingRequests.put(key, RequestKey.GET_USER.ordinal());
            mStatusItems.put(key, statusItem);
        }
    }

    @Override
    public void onNeedBuru(String statusId) {
        // The id must be stored before removeStatus reads it. The local row is deleted first, so
        // later re-reads leave it out, and then the server is told.
        mDeleteStatusId = statusId;
        new Delete().from(Status.class).where("statusId=?", statusId).execute();
        removeStatus();
        buruStatus(statusId);

    }

    private void buruStatus(String statusId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        // This extended id is never put into mPendingRequests, so its response is not handled by
        // this fragment.
        params.put("EXTRA_EXTENDED_ID", "REAL_STATUS_FRAGMENT_REFRESH");
        params.put("statusId", statusId);
        ServiceHelper.getInstance(getActivity()).viewCounts(params);
    }

    // 从列表中移除动态
    private void removeStatus() {
        // Only mActiveStatus is edited here; mStatus still holds the row until the next
        // refreshStatus re-reads the table.
        for (int i = 0; i < mActiveStatus.size(); i++) {
            Status s = mActiveStatus.get(i);
            if (s.getStatusId().equals(mDeleteStatusId)) {
                mActiveStatus.remove(i);
            }
        }
        mStatusAdapter.setList(mActiveStatus);
        dismissDialog();
    }

    @Override
    public void onStatusViewClick(Status status, View view, int mPosition) {
        // Dispatches on the id of the clicked child view, and any other id is ignored.
        switch (view.getId()) {
            case R.id.share_tv:
                shareVideoStatus(status.getStatusId());
                break;
            case R.id.status_user_img:
                // Anonymous authors do not open a profile.
                if (!status.isAnonymous()) {
                    launchProfileActivity(status.getAuthor());
                }
                break;
            case R.id.join_in_btn:
                goSpaceHome(status);
                break;
        }
    }

    private void goSpaceHome(Status status) {
        // Works only when the space is cached locally. A joined space with a session id opens at
        // once; a joined space without one is fetched first. An unjoined space sends a join
        // request with the status's session id. Both responses end in launchDetailActivity.
        Space space = Space.getSpaceById(status.getSpaceId());
        if (space != null) {
            if (space.isJoined()) {
                // 跳转到SpaceHomeActivity
                if (TextUtils.isEmpty(space.getSessionId())) {
                    getSpace(space.getSpaceId());
                } else {
                    launchDetailActivity(space);
                }
            } else {
                showDialog("加入圈子中...");
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("token", mToken);
                params.put("sessionId", status.getSessionId());
                params.put("EXTRA_EXTENDED_ID", "SPACE_FRAGMENT_REFRESH");
                mAgreeToJion = ServiceHelper.getInstance(getActivity()).agreeToJionSpace(params);
            }
        }
    }

    private void setStatusLike(IStatusItem statusItem, Status status) {
        // The key is the status id plus the LIKE_STATUS ordinal, and repeated taps are ignored
        // while a like or dislike is pending.
        String key = status.getStatusId() + "_" + RequestKey.LIKE_STATUS.ordinal();

        if (!mPendingRequests.containsKey(key)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("token", mToken);
            params.put("statusId", status.getStatusId());
            params.put("EXTRA_EXTENDED_ID", key);

            boolean isLike = status.isLiked();
            if (isLike) {
                ServiceHelper.getInstance(getActivity()).dislikeStatus(params);
            } else {
                ServiceHelper.getInstance(getActivity()).likeStatus(params);
            }

            mPendingRequests.put(key, RequestKey.LIKE_STATUS.ordinal());
            mStatusItems.put(key, statusItem);
            // The row shows the new state at once, without waiting for the response; the response
            // only clears the pending key.
            statusItem.setLiked();
        }
    }
    
    private void launchProfileActivity(User author) {
        if (author != null) {
            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            intent.putExtra("friend", author);
            startActivity(intent);
        }
    }

    // 分享视频动态
    private void shareVideoStatus(String resId) {
        int shareType = 1;
        sharing(shareType, resId);
    }

    private void sharing(int shareType, String resId) {
        // The progress dialog stays open until the success or error event for mShareRequestId
        // dismisses it.
        showDialog("获取分享信息...");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("shareType", shareType);
        params.put("resourceId", resId);
        mShareRequestId = ServiceHelper.getInstance(getActivity()).share(params);
    }

    private void getSpace(String spaceId) {
        showDialog("获取圈子数据");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("sessionId", spaceId);
        // The space id is sent under the sessionId key, and the response is handled by the
        // mGetSpaceRequestId branch, which opens the space.
        mGetSpaceRequestId = ServiceHelper.getInstance(getActivity()).getSpace(params);
    }

    public void launchDetailActivity(Space space) {
        Intent intent = new Intent(getActivity(), SpaceHomeActivity.class);
        // SpaceHomeActivity receives the space id under the "sessionId" extra.
        intent.putExtra("sessionId", space.getSpaceId());
        startActivity(intent);
    }
}

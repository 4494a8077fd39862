/*
 * Shows a list of statuses under a banner header, reading rows from the local database and
 * refreshing them from the server. initData reads the token and account, asks the server for the
 * first page, and loads cached statuses and banners in background tasks. Server replies arrive
 * through the EventBus handlers, which match each event against the request ids stored here and
 * then reload rows from the database with a count taken from the reply. A Timer posts to a handler
 * every four seconds to step the banner pager, and onPause stops it. Per-user lookups are tracked
 * in two maps keyed by user id and request kind, and both handlers clear a key when its reply
 * arrives.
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
import me.obnolio.uuchat.util.Setting;
import me.obnolio.uuchat.util.ShareBuilder;
import me.obnolio.uuchat.util.TaskUtil;
import me.obnolio.uuchat.util.WeakHandler;
import me.maxwin.view.XListView;

/**
 * Acts as its own list listener, row click listener, request-needed listener and banner click
 * listener, so all of these callbacks land on this one instance.
 */
public class FavoratesFragment extends BaseFragment implements
		XListView.IXListViewListener, HotStatusAdapter.OnStatusViewClickListener,
		HotStatusAdapter.OnNeedReqListener, OnViewClickListener {

	private static final String TAG = FavoratesFragment.class.getSimpleName();
	private String mToken;
	/**
	 * Number of statuses asked for per request; a first-page reply shorter than this turns
	 * load-more off.
	 */
	private static int mPageSize = 20;
	/**
	 * Static, so it is shared by every instance. It is true from loadFirst until the next
	 * status-list response, and it selects the replace branch over the append branch.
	 */
	private static boolean mIsRefreshing;
	/**
	 * Paging cursor sent to the server: zero for the first page, otherwise the createdAt of the
	 * last row in mStatus.
	 */
	private long startTime;
	/**
	 * Every row last read from the database, whether active or not.
	 */
	private List<Status> mStatus = new ArrayList<Status>();
	/**
	 * The rows of mStatus whose isActive is true; this is the list the adapter shows.
	 */
	private List<Status> mActiveStatus = new ArrayList<Status>();
	private HotStatusAdapter mStatusAdapter;
	/**
	 * Keyed by user id, an underscore and the request kind's ordinal, with that ordinal as the
	 * value; a key stays here while its request is in flight, so no second request goes out for
	 * it.
	 */
	private Map<String, Integer> mPendingRequests = new HashMap<String, Integer>();
	/**
	 * Ids returned by ServiceHelper for the latest request of each kind; the event handlers
	 * compare each event's request id with these to route it.
	 */
	private long mGetStatusRequestId;
	private long mGetSpaceRequestId;
	private long mAgreeToJion;
	private long mShareRequestId;
	private User mAccount;
	/**
	 * Same keys as mPendingRequests; holds the row item that asked for the user, so setUser can be
	 * called on it when the reply arrives.
	 */
	private Map<String, IStatusItem> mStatusItems = new HashMap<String, IStatusItem>();
	@InjectView(R.id.status_list)
	XListView mStatusList;
	private View mListHeader;
	private ViewPager mViewPager;
	private RelativeLayout mBannerLayout;
	private SpaceBannerPagerAdapter mSpaceBannerPagerAdapter;
	private int mWidth;
	private Timer timer;
	MyTimerTask myTimerTask;
	/**
	 * Row count to read back from the database on the next reload; it grows by the reply size on
	 * each load-more.
	 */
	private int mStatusSize;
	private int currentItem;
	private CirclePageIndicator mIndicator;
	private long mGetBannerListRequestId;
	/**
	 * Id of the status being removed; removeStatus compares against it.
	 */
	private String mDeleteStatusId;

	@Override
	protected int getContentView() {
		return R.layout.fragment_hot_status;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retain this instance across configuration changes.
		setRetainInstance(true);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initView() {
		// The check keeps a repeated initView from registering twice, which EventBus rejects.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		mStatusAdapter = new HotStatusAdapter(getActivity(), mStatusList);
		mStatusAdapter.setOnViewClickListener(this);
		mStatusAdapter.setOnNeedReqListener(this);
		mStatusList.setAdapter(mStatusAdapter);
		mStatusList.setXListViewListener(this);

		initHeaderView();
	}

	@Override
	protected void initData() {
		mToken = AccountUtil.getToken(getActivity());
		mAccount = User.getUser(AccountUtil.getUid(getActivity()));
		// The first-page request is sent before the database reads, so mIsRefreshing is already
		// set when its reply comes; meanwhile the cached rows are shown.
		loadFirst();
		refreshStatus(mPageSize);
		refreshBanner();
	}

	private void initHeaderView() {
		mListHeader = LayoutInflater
				.from(getActivity()).inflate(
						R.layout.space_banner, null);
		mViewPager = (ViewPager) mListHeader
				.findViewById(R.id.banner_view_pager);
		mListHeader.findViewById(R.id.search_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SearchSpacesActivity.class);
				startActivity(intent);
			}
		});
		mBannerLayout = (RelativeLayout) mListHeader
				.findViewById(R.id.banner_layout);
		mIndicator = (CirclePageIndicator)mListHeader
				.findViewById(R.id.indicator);
		mWidth = DensityUtil.getScreenWidth(getActivity());
		// The banner height is 224/720 of the screen width; for example, 1080 px gives
		// 1080*224/720 = 336 px, and integer division rounds down.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(mWidth, mWidth * 224 / 720);
		mBannerLayout.setLayoutParams(params);
		mSpaceBannerPagerAdapter = new SpaceBannerPagerAdapter(getActivity());
		mViewPager.setAdapter(mSpaceBannerPagerAdapter);
		mSpaceBannerPagerAdapter.setOnViewClickListener(this);
		mStatusList.addHeaderView(mListHeader);
	}
	
	/**
	 * Reads all banners newest first off the main thread and hands them to the pager adapter;
	 * auto-scroll and the indicator are set up only when there are at least two.
	 */
	private void refreshBanner() {
			TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<Banner>>() {

				@Override
				protected List<Banner> doInBackground(Void... params) {
					List<Banner> banners = new Select()
					.from(Banner.class).orderBy("createdAt desc").execute();
					return banners;
				}

				@Override
				protected void onPostExecute(List<Banner> banners) {
					super.onPostExecute(banners);
					if (banners == null || banners.isEmpty()) {
						mSpaceBannerPagerAdapter.clear();
					} else {
						mSpaceBannerPagerAdapter.setList(banners);
					}
					
					if (banners.size() > 1) {
						initTask();
						mIndicator.setViewPager(mViewPager);
					}
				}
			});
	}

	@Override
	public void onViewClick(String id) {
		Banner banner = new Select()
		.from(Banner.class).where("bannerId=?", id).executeSingle();
		if (banner != null) {
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("url", banner.getHerf());
			intent.putExtra("name", banner.getName());
			startActivity(intent);
		}
	}
	
	/**
	 * Replaces any existing timer and task with new ones, so repeated calls do not stack
	 * scrolling; a cancelled TimerTask cannot be scheduled again, hence the new instance. The
	 * first tick fires at once, then one every 4000 ms.
	 */
	public void initTask() {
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

	/**
	 * Stops auto-scroll; Timer.cancel also drops any queued runs.
	 */
	public void cancleTask() {
		if (myTimerTask != null) {
			myTimerTask.cancel();
			myTimerTask = null;
		}
		myTimerTask = new MyTimerTask();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only here, so events keep arriving while the fragment is paused.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		cancleTask();
	}
	class MyTimerTask extends TimerTask{  
		  
        public MyTimerTask(){  
              
        }
        
        @Override  
        public void run() {  
        	// Timer runs this on its own thread, so it only posts a message and leaves moving the
        	// pager to the handler.
        	handler.sendEmptyMessage(0);
        }  
    }  
  
    //一个Handler用来接收Message对象，进而切图   
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.i("111", "currentItem  "+currentItem);
			// Wraps from the last page back to page 0; with three banners the pages go 0, 1, 2, 0.
			if (mViewPager.getCurrentItem() == mSpaceBannerPagerAdapter.getCount() - 1) {
				currentItem = 0;
			} else {
				currentItem = mViewPager.getCurrentItem() + 1;
			}
			mViewPager.setCurrentItem(currentItem);
			return true;
		}
	});
	/**
	 * Reloads up to the given number of rows from the database and resets the adapter; load-more
	 * is enabled only when at least one active row remains.
	 */
	private void refreshStatus(int pageSize) {
		final int size = pageSize;
		TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<Status>>() {

			@Override
			protected List<me.obnolio.uuchat.model.Status> doInBackground(Void... params) {
				// The rows are read off the main thread; the fields are assigned in onPostExecute,
				// which runs on the main thread.
				return me.obnolio.uuchat.model.Status.getHotStatuses(size);
			}
			
			@Override
			protected void onPostExecute(List<me.obnolio.uuchat.model.Status> result) {
				super.onPostExecute(result);
				// mStatus keeps inactive rows too, so loadNext's cursor and the first-id check in
				// the refresh branch use the full list.
				mStatus = result;
				mActiveStatus = getActiveStatus(mStatus);
				mStatusSize = mStatus.size();
				if (mActiveStatus == null || mActiveStatus.isEmpty()) {
					mStatusAdapter.clear();
					mStatusList.setPullLoadEnable(false);
				} else {
					mStatusAdapter.setList(mActiveStatus);
					mStatusList.setPullLoadEnable(true);
				}
			}
		});
	}
	
	/**
	 * Builds a new list and leaves the input unchanged; an empty input gives an empty list.
	 */
	private List<Status> getActiveStatus(List<Status> status) {
		List<Status> ActiveStatus = new ArrayList<Status>();
		for (Status s : status) {
			if (s.isActive()) {
				ActiveStatus.add(s);
			}
		}
		return ActiveStatus;
	}

	/**
	 * Returns at once; the reply comes as a SuccessEvent or ErrorEvent carrying this id. Only the
	 * latest id is kept, so an earlier page request's reply no longer matches.
	 */
	private void getStatusList(long startTime) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mToken);
		params.put("startTime", startTime);
		params.put("pageSize", mPageSize);
		mGetStatusRequestId = ServiceHelper.getInstance(getActivity())
				.getHotStatusList(params);
	}

	@Override
	public void onEventMainThread(SuccessEvent event) {
		if (event.getRequestId() == mGetStatusRequestId) {
			dismissDialog();
			mStatusList.stopRefresh();
			mStatusList.stopLoadMore();
			ArrayList<Status> statusList = (ArrayList<Status>) event.getObj();
			// An empty reply turns load-more off and ends a refresh without touching the shown
			// list.
			if (statusList == null || statusList.size() == 0) {
				mStatusList.setPullLoadEnable(false);
				mIsRefreshing = false;
				return;
			} else {
				mStatusList.setPullLoadEnable(true);
			}
			// Refresh branch: the reply is the first page. The database is reloaded only when the
			// cache is empty or the reply's first id differs from the first cached row; if the top
			// ids match, the list is left as it is.
			if (mIsRefreshing) {
				Setting.newInstance(getActivity()).setString("newStatusId", null);
				mIsRefreshing = false;
				mStatusSize = statusList.size();
				if (mStatusSize < mPageSize) {
					mStatusList.setPullLoadEnable(false);
				}
				if (mStatus.size() == 0 || !statusList.get(0).getStatusId().equals(mStatus.get(0).getStatusId())) {
					refreshStatus(mStatusSize);
				}
				} else {
					// Load-more branch: reads back the current rows plus the reply's count, so 20
					// cached rows and 20 received rows give a reload of 40.
					mStatusSize =  mStatus.size() + statusList.size();
					refreshStatus(mStatusSize);
				}
		} else if (mPendingRequests.containsKey(event.getExtendedId())) {
			// For a user lookup, the waiting row redraws its user; if no row is stored for the
			// key, the whole list is reloaded instead.
			if (mPendingRequests.get(event.getExtendedId()) == RequestKey.GET_USER
					.ordinal()) {
				IStatusItem iStatusItem = mStatusItems.get(event
						.getExtendedId());
				if (iStatusItem != null) {
					iStatusItem.setUser();
				} else {
					refreshUI();
				}
			}
		} else if (event.getRequestId() == mAgreeToJion) {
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
			refreshBanner();
		} else if (event.getRequestId() == mShareRequestId) {
			dismissDialog();
			Sharing sharing = (Sharing) event.getObj();
			ShareBuilder.buildShare(sharing.getTitle(),
					sharing.getDesc(), sharing.getImgUrl(),
					sharing.getShareUrl(), null)
					.show(getActivity());
		}
		// Runs after every branch, so a finished user lookup frees its key and a later
		// onNeedUserInfo can ask again.
		if (mPendingRequests.containsKey(event.getExtendedId())) {
			mPendingRequests.remove(event.getExtendedId());
			mStatusItems.remove(event.getExtendedId());
		}
	}

	private void refreshUI() {
		refreshStatus(mStatusSize);
	}

	@Override
	public void onEventMainThread(ErrorEvent event) {
		// Ends the pull-to-refresh and load-more spinners and clears the refresh flag, so the next
		// reply is treated by the right branch.
		if (event.getRequestId() == mGetStatusRequestId) {
			dismissDialog();
			mStatusList.stopRefresh();
			mStatusList.stopLoadMore();
			mIsRefreshing = false;
		} else if (event.getRequestId() == mAgreeToJion) {
			dismissDialog();
		} else if (event.getRequestId() == mGetSpaceRequestId) {
			dismissDialog();
		} else if (event.getRequestId() == mShareRequestId) {
			dismissDialog();
		}
		// An error frees the key as well, so the lookup can be retried.
		if (mPendingRequests.containsKey(event.getExtendedId())) {
			mPendingRequests.remove(event.getExtendedId());
			mStatusItems.remove(event.getExtendedId());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mStatusAdapter != null) {
			// Redraws the rows from the adapter's current list without reading the database.
			mStatusAdapter.notifyDataSetChanged();
		}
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
		mIsRefreshing = true;
		getStatusList(startTime);
	}

	private void loadNext() {
		// With no rows there is no cursor, so no request is sent.
		if (mStatus == null || mStatus.size() == 0) {
			return;
		}
		// The cursor is the last row of mStatus, inactive rows included.
		startTime = mStatus.get(mStatus.size() - 1).getCreatedAt();
		getStatusList(startTime);
	}

	@Override
	public void onNeedUserInfo(IStatusItem statusItem, String userId) {
		// For user 42 the key is "42_" followed by the GET_USER ordinal; the same key is sent as
		// EXTRA_EXTENDED_ID, so the reply's extended id matches it.
		String key = userId + "_" + RequestKey.GET_USER.ordinal();
		if (!mPendingRequests.containsKey(key)) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", mToken);
			params.put("uid", userId);
			params.put("EXTRA_EXTENDED_ID", key);
			ServiceHelper.getInstance(getActivity()).getUser(params);
			mPendingRequests.put(key, RequestKey.GET_USER.ordinal());
			mStatusItems.put(key, statusItem);
		}
	}

	@Override
	public void onNeedBuru(String statusId) {
		mDeleteStatusId = statusId;
		new Delete().from(Status.class)
		.where("statusId=?", statusId).execute();
		removeStatus();
		buruStatus(statusId);
	}

	private void buruStatus(String statusId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mToken);
		params.put("EXTRA_EXTENDED_ID", "REAL_STATUS_FRAGMENT_REFRESH");
		params.put("statusId", statusId);
		ServiceHelper.getInstance(getActivity()).viewCounts(params);
	}

	/**
	 * Takes entries whose id equals mDeleteStatusId out of mActiveStatus and resets the adapter;
	 * mStatus is not changed.
	 */
	private void removeStatus() {
		for (int i = 0; i < mActiveStatus.size(); i++) {
			Status status = mActiveStatus.get(i);
			if (status.getStatusId().equals(mDeleteStatusId)) {
				mActiveStatus.remove(i);
			}
		}
		mStatusAdapter.setList(mActiveStatus);
		dismissDialog();
	}

	@Override
	public void onStatusViewClick(Status status, View view, int mPosition) {
		// Dispatches on the id of the clicked child view; clicks on any other view are ignored.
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
			// Only spaces found in the local database are handled. A joined space with a session
			// id opens directly, and a joined one without it is fetched first. Otherwise a join
			// request is sent, and the matching success event opens the space.
			Space space = Space.getSpaceById(status.getSpaceId());
			if (space != null) {
				if (space.isJoined()) {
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
				params.put("EXTRA_EXTENDED_ID",
						"SPACE_FRAGMENT_REFRESH");
				mAgreeToJion = ServiceHelper
						.getInstance(getActivity()).agreeToJionSpace(
								params);
				}
			}
			break;
		default:
			break;
		}
	}

	private void launchProfileActivity(User author) {
		if (author != null) {
			Intent intent = new Intent(getActivity(), ProfileActivity.class);
			intent.putExtra("friend", author);
			startActivity(intent);
		}
	}
	
	private void shareVideoStatus(String resId) {
		int shareType = 1;
		sharing(shareType, resId);
	}
	
	/**
	 * The progress dialog stays up until the matching success or error event dismisses it.
	 */
	private void sharing(int shareType, String resId) {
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
		// The space id is sent under the sessionId key.
		params.put("sessionId", spaceId);
		mGetSpaceRequestId = ServiceHelper.getInstance(getActivity()).getSpace(
				params);
	}

	/**
	 * Passes the space id to SpaceHomeActivity as the sessionId extra.
	 */
	public void launchDetailActivity(Space space) {
		Intent intent = new Intent(getActivity(), SpaceHomeActivity.class);
		intent.putExtra("sessionId", space.getSpaceId());
		startActivity(intent);
	}

}

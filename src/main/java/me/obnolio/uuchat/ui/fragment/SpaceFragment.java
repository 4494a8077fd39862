/*
 * Shows the user's joined spaces in a pull-to-refresh grid, with a banner pager as the grid's
 * header. Server calls go out through ServiceHelper, and their results come back on the EventBus
 * as SuccessEvent or ErrorEvent, matched by stored request ids or extended-id strings. A finished
 * space-list request does not fill the adapter itself. It resizes mListSize, and refreshSpace then
 * re-reads that many rows from the local Space table. Banners take the same route: getBannerList
 * asks the server, and refreshBanner re-reads the Banner table. The banner auto-advance timer is
 * started in onResume and refreshBanner, and cancelled in onPause.
 */
package me.obnolio.uuchat.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Banner;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.processor.RequestKey;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.RefreshEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.ProfileActivity;
import me.obnolio.uuchat.ui.SearchSpacesActivity;
import me.obnolio.uuchat.ui.SpaceHomeActivity;
import me.obnolio.uuchat.ui.SpaceInvitationActivity;
import me.obnolio.uuchat.ui.WebActivity;
import me.obnolio.uuchat.ui.adapter.OnViewClickListener;
import me.obnolio.uuchat.ui.adapter.SpaceAdapter;
import me.obnolio.uuchat.ui.adapter.SpaceBannerPagerAdapter;
import me.obnolio.uuchat.ui.widget.CirclePageIndicator;
import me.obnolio.uuchat.ui.widget.SpaceItem;
import me.obnolio.uuchat.ui.widget.pullTorefresh.PullToRefreshBase;
import me.obnolio.uuchat.ui.widget.pullTorefresh.PullToRefreshGridView;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.ConfigUtil;
import me.obnolio.uuchat.util.DensityUtil;
import me.obnolio.uuchat.util.FixedSpeedScroller;
import me.obnolio.uuchat.util.NetUtil;
import me.obnolio.uuchat.util.TaskUtil;
import me.obnolio.uuchat.util.TimerTaskUtil;
import me.obnolio.uuchat.util.WeakHandler;

public class SpaceFragment extends BaseFragment
		implements ActionBar.OnNavigationListener, SpaceAdapter.OnSpaceViewClickListener,
		SpaceAdapter.OnNeedReqListener, OnViewClickListener {
	/**
	 * Used as the page name for MobclickAgent page start and end.
	 */
	private static final String TAG = SpaceFragment.class.getSimpleName();

	/**
	 * A SuccessEvent that carries this extended id makes the fragment re-read as many rows as it
	 * currently shows.
	 */
	public static final String SPACE_FRAGMENT_REFRESH_EXTENDED_ID = "SPACE_FRAGMENT_REFRESH";

	@InjectView(R.id.pull_refresh_grid)
	PullToRefreshGridView mSpaceList;
	private SpaceAdapter mSpaceAdapter;

	private String mToken;
	private int mListType;
	/**
	 * Page size sent to the server and also the row limit of the first local read; a reply shorter
	 * than this turns pull-up loading off.
	 */
	public static final int PAGE_SIZE = 20;

	/**
	 * Ids returned by ServiceHelper, kept so onEventMainThread and the ErrorEvent handler can tell
	 * which reply an event belongs to.
	 */
	private long mGetSpaceListRequestId;
	private long mGetRecommendSpaceListRequestId;
	private long mApplyRequestId;

	private long mGetBannerListRequestId;
	private RelativeLayout mBannerLayout;
	private ViewPager mViewPager;
	private CirclePageIndicator mIndicator;
	private SpaceBannerPagerAdapter mSpaceBannerPagerAdapter;

	/**
	 * Number of local rows to read on the next refreshSpace call; it grows with each page loaded.
	 */
	private int mListSize;
	/**
	 * Keyed by "userId_ordinal", with the RequestKey ordinal as the value; it stops duplicate user
	 * requests, and an entry is removed when a success or error event carries its key.
	 */
	private Map<String, Integer> mPendingRequests = new HashMap<String, Integer>();

	/**
	 * True from loadFirst until the list reply or its error arrives; it is static, so all
	 * SpaceFragment instances share it.
	 */
	private static boolean mIsRefreshing;

	private int mWidth;
	private long startTime;
	private int mPreviousVisibleItem;
	private String mDeleteSessionId;
	private User mAccount;
	private View mListHeader;
	private Space mSpace;
	private TextView tv;

	/**
	 * Rows from the last refreshSpace read. They feed the adapter, give loadNext its cursor and
	 * are edited in place by the RefreshEvent handler and remove.
	 */
	private List<Space> mJionedSpaces = new ArrayList<Space>();
	private GridViewWithHeaderAndFooter mGridView;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);

		// mFlag is still false on the first resume, so that pass skips the re-read; each later
		// resume re-reads as many rows as the adapter holds.
		if (mFlag && mSpaceAdapter != null) {
			refreshSpace(mSpaceAdapter.getCount());
		}

		// Banners are fetched only while the network is available; the reply triggers
		// refreshBanner.
		if (NetUtil.getNetworkState(getActivity())) {
			getBannerList();
		}

		if (!mFlag) {
			mFlag = true;
		}

		// Restarts auto-advance with 4000 only when banners are loaded; onPause cancels it.
		if (mSpaceBannerPagerAdapter != null
				&& mSpaceBannerPagerAdapter.getCount() != 0) {
			this.mTimerTaskUtil.initTask(4000L);
		}
	}

	/**
	 * False until the first onResume has run.
	 */
	private boolean mFlag = false;

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		this.mTimerTaskUtil.cancleTask();
	}

	/**
	 * Page the handler moves the banner pager to next.
	 */
	private int currentItem;
	// Advances the banner pager by one page, wrapping back to the first page
	@SuppressLint("HandlerLeak")
	private WeakHandler handler = new WeakHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// With 3 banners, page 2 is the last, so the next page is 0; from page 1 the next page
			// is 2.
			if (mViewPager.getCurrentItem() == mSpaceBannerPagerAdapter
					.getCount() - 1) {
				currentItem = 0;
			} else {
				currentItem = mViewPager.getCurrentItem() + 1;
			}
			mViewPager.setCurrentItem(currentItem);
			return true;
		}
	});

	MyTimerTask myTimerTask;
	private Timer timer;
	private TimerTaskUtil mTimerTaskUtil = new TimerTaskUtil(handler);

	/**
	 * Posts an empty message, so the page change runs on the handler's thread rather than the
	 * timer thread.
	 */
	class MyTimerTask extends TimerTask {

		public MyTimerTask() {
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initData.
		EventBus.getDefault().unregister(this);
	}

	public SpaceFragment() {
		super();
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_space;
	}

	@Override
	@SuppressLint("InflateParams")
	protected void initView() {

		mSpaceAdapter = new SpaceAdapter(getActivity());
		mSpaceAdapter.setOnViewClickListener(this);
		mSpaceAdapter.setOnNeedReqListener(this);

		// getLoadingLayoutProxy(false, true) selects only the end (pull-up) loading layout, so
		// these labels apply to the load-more footer.
		mSpaceList.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.xlistview_footer_hint_normal));
		mSpaceList.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.xlistview_header_hint_loading));
		mSpaceList.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.xlistview_footer_hint_ready));

		// The inner grid that holds the header and the adapter; initHeaderView adds the header
		// here before setAdapter runs.
		mGridView = mSpaceList.getRefreshableView();

		int padding = getResources().getDimensionPixelOffset(
				R.dimen.margin_small);
		mGridView.setPadding(0, padding, 0, padding);

		initHeaderView();

		mGridView.setAdapter(mSpaceAdapter);

		// 下拉刷新-上拉加载
		mSpaceList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridViewWithHeaderAndFooter>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
						loadFirst();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
						loadNext();
					}
				});
	}

	/**
	 * Swaps ViewPager's private mScroller field by reflection for a FixedSpeedScroller; if the
	 * field lookup or assignment throws, the default scroller stays.
	 */
	private void setViewPagerScrollSpeed() {
		Field mScroller;
		try {
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					mViewPager.getContext());
			mScroller.set(mViewPager, scroller);
		} catch (Exception e) {
		}
	}

	private void initHeaderView() {
		mListHeader = LayoutInflater.from(getActivity()).inflate(
				R.layout.space_banner, null);
		mViewPager = (ViewPager) mListHeader.findViewById(R.id.banner_view_pager);
		
		mListHeader.findViewById(R.id.search_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchSpacesActivity.class);
				startActivity(intent);
			}
		});

		mBannerLayout = (RelativeLayout) mListHeader
				.findViewById(R.id.banner_layout);
		mIndicator = (CirclePageIndicator) mListHeader
				.findViewById(R.id.indicator);
		mWidth = DensityUtil.getScreenWidth(getActivity());
		// Banner height keeps a 720:224 ratio to screen width, e.g. 1080 px wide gives 1080 * 224
		// / 720 = 336 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				mWidth, mWidth * 224 / 720);
		mBannerLayout.setLayoutParams(params);

		mSpaceBannerPagerAdapter = new SpaceBannerPagerAdapter(getActivity());
		mViewPager.setAdapter(mSpaceBannerPagerAdapter);
		mSpaceBannerPagerAdapter.setOnViewClickListener(this);

		mGridView.addHeaderView(mListHeader);
	}

	@Override
	protected void initData() {
		EventBus.getDefault().register(this);

		// On the first run the cached Space rows are deleted and the flag is cleared, so this
		// happens once.
		if (ConfigUtil.isSpaceFirstRuning(getActivity())) {
			// 清空数据
			new Delete().from(Space.class).execute();
			ConfigUtil.setSpaceFirstRuning(getActivity(), false);
		}

		mToken = AccountUtil.getToken(getActivity());
		mAccount = User.getUser(AccountUtil.getUid(getActivity()));

		// Shows cached banners, asks the server for the first page, and meanwhile shows up to
		// PAGE_SIZE cached spaces.
		refreshBanner();
		loadFirst();
		refreshSpace(PAGE_SIZE);
	}

	/**
	 * Reads at most size rows of active spaces with identity state 2, 1 or 6, newest mark first.
	 * It returns the rows, and onPostExecute stores them in mJionedSpaces.
	 */
	private void refreshSpace(final int size) {
		TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<Space>>() {
			@Override
			protected List<Space> doInBackground(Void... params) {

				return new Select()
						.from(Space.class)
						.where("isActive=?  and identityState in (?,?,?)",
								true,
								2,
								1,
								6)
						.orderBy("spaceStateMark desc,updatedAt desc")
						.limit(size).execute();
			}

			// Runs on the main thread. An empty or null result clears the adapter and allows only
			// pull-down.
			protected void onPostExecute(List<Space> status) {
				super.onPostExecute(status);
				mJionedSpaces = status;
				if (mJionedSpaces != null && !mJionedSpaces.isEmpty()) {
					mSpaceAdapter.setRecommend(false);
					mSpaceAdapter.setList(mJionedSpaces);
					mListSize = mJionedSpaces.size();
				} else {
					mSpaceAdapter.clear();
					mSpaceList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}

		});

	};

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Navigation items are not handled here.
		return false;
	}

	/**
	 * Asks for the "my" list type. startTime 0 means the first page; otherwise it is the updatedAt
	 * of the last shown space.
	 */
	private void getSpaceList(long startTime) {
		mListType = Space.TEAM_LIST_TYPE_MY;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mToken);
		params.put("listType", mListType);
		params.put("startTime", startTime);
		params.put("pageSize", PAGE_SIZE);

		mGetSpaceListRequestId = ServiceHelper.getInstance(getActivity())
				.getSpaceList(params);
	}

	private void getBannerList() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mToken);

		mGetBannerListRequestId = ServiceHelper.getInstance(getActivity())
				.getBannerList(params);
	}

	public void launchDetailActivity(Space space) {
		Intent intent = new Intent(getActivity(), SpaceHomeActivity.class);
		intent.putExtra("sessionId", space.getSessionId());
		startActivity(intent);
	}

	@Override
	public void onEventMainThread(SuccessEvent event) {
		// Only the first matching branch runs, so request-id matches are checked before the
		// extended-id strings.
		if (event.getRequestId() == mGetSpaceListRequestId) {
			mSpaceList.onRefreshComplete();
			ArrayList<Space> list = (ArrayList<Space>) event.getObj();
			// No rows came back: pull-up is turned off and the shown list stays as it is.
			if (list == null || list.size() == 0) {// 没有更多数据
				mSpaceList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				return;
			}

			// A full page keeps pull-up enabled; e.g. 12 rows back (fewer than 20) leaves only
			// pull-down.
			if (list.size() < PAGE_SIZE) {
				mSpaceList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mSpaceList.setMode(PullToRefreshBase.Mode.BOTH);
			}

			// After loadFirst the window resets to PAGE_SIZE. After loadNext it grows, e.g. 20
			// shown + 20 received = 40 rows re-read.
			if (mIsRefreshing) {
				mIsRefreshing = false;
				mListSize = PAGE_SIZE;
			} else {
				mListSize = mSpaceAdapter.getCount() + list.size();
			}

			refreshSpace(mListSize);
		} else if (SPACE_FRAGMENT_REFRESH_EXTENDED_ID.equals(event
				.getExtendedId())) {
			refreshUI();
		} else if (("SPACE_HAS_NEW_STATUS".equals(event.getExtendedId()))
				|| "SPACE_ACTIVED".equals(event.getExtendedId())
				|| "NEW_SPACE_INVITATION".equals(event.getExtendedId())
				|| "SPACE_AGREE_JOIN".equals(event.getExtendedId())
				|| "SPACE_APPLY_ACCEPTED".equals(event.getExtendedId())) {
			// These extended ids restart the list from the first page.
			loadFirst();
		} else if (event.getRequestId() == mGetRecommendSpaceListRequestId) {
			// 结束刷新
			mSpaceList.onRefreshComplete();

			ArrayList<Space> recommendSpaces = (ArrayList<Space>) event
					.getObj();
			// A recommend-list reply re-reads the current rows only when it holds at least two
			// spaces.
			if (recommendSpaces != null && recommendSpaces.size() >= 2) {
				refreshUI();
			}
		} else if (event.getRequestId() == mApplyRequestId) {
			mSpace = (Space) event.getObj();
			dismissDialog();
			showToast("申请成功，请耐心等待圈主审批");
		} else if (event.getRequestId() == mGetBannerListRequestId) {
			refreshBanner();
		} else if (mPendingRequests.containsKey(event.getExtendedId())
				&& mPendingRequests.get(event.getExtendedId()) == RequestKey.GET_USER
						.ordinal()) {
			refreshUI();
		}

		// The pending entry is dropped for any event that carries its key, whichever branch ran
		// above.
		if (mPendingRequests.containsKey(event.getExtendedId())) {
			mPendingRequests.remove(event.getExtendedId());
		}
	}

	private void refreshBanner() {
		TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<Banner>>() {

			@Override
			protected List<Banner> doInBackground(Void... params) {
				// Reads every banner, newest createdAt first.
				List<Banner> banners = new Select().from(Banner.class)
						.orderBy("createdAt desc").execute();
				return banners;
			}

			protected void onPostExecute(List<Banner> banners) {
				super.onPostExecute(banners);
				if (banners != null && !banners.isEmpty()) {
					mSpaceBannerPagerAdapter.setList(banners);
				} else {
					mSpaceBannerPagerAdapter.clear();
				}
				// The timer and the page indicator are set up only when there is more than one
				// banner.
				if (banners.size() > 1) {
					mTimerTaskUtil.initTask(4000L);
					mIndicator.setViewPager(mViewPager);
				}
			};

		});

	}

	@Override
	public void onEventMainThread(ErrorEvent event) {
		if (event.getRequestId() == mGetSpaceListRequestId) {
			// Clearing the flag here means a later reply after loadNext grows the window instead
			// of resetting it.
			mIsRefreshing = false;
			mSpaceList.onRefreshComplete();
		} else if (event.getRequestId() == mApplyRequestId) {
			dismissDialog();
		} else if (event.getRequestId() == mGetRecommendSpaceListRequestId) {
			mSpaceList.onRefreshComplete();
		}

		if (mPendingRequests.containsKey(event.getExtendedId())) {
			mPendingRequests.remove(event.getExtendedId());
		}
	}

	public void onEventMainThread(RefreshEvent event) {
		// A like-status change re-reads the same number of rows.
		if (event.getTag() == RequestKey.LIKE_STATUS.ordinal()) {
			refreshSpace(mSpaceAdapter.getCount());
		} else if (event.getTag() == RequestKey.CREATE_SPACE.ordinal()
				|| event.getTag() == RequestKey.PUT_SPACE_ACTIVE.ordinal()) {
			// In recommend mode the first PAGE_SIZE rows are re-read; otherwise only the new or
			// activated space is looked up and put at the top.
			if (mSpaceAdapter.isRecommend()) {
				refreshSpace(PAGE_SIZE);
			} else {
				// This query runs on the calling thread and uses the same active and identityState
				// filter as refreshSpace.
				Space space = new Select().from(Space.class)
						.where("isActive=? and spaceId=?  and identityState in (?,?,?)", true,
								event.getId(),
								2,
								1,
								6)
						.executeSingle();
				if (space != null) {
					mJionedSpaces.add(0, space);
					mListSize++;
				}
				mSpaceAdapter.setList(mJionedSpaces);
			}
		}
	}

	private void refreshUI() {
		// Re-reads exactly as many rows as the adapter currently shows.
		mListSize = mSpaceAdapter.getCount();
		refreshSpace(mListSize);
	}

	private void remove() {
		boolean inList = false;
		// Removes every entry with mDeleteSessionId; i-- makes the loop check the element that
		// shifted into slot i.
		for (int i = 0; i < mJionedSpaces.size(); i++) {
			Space space = mJionedSpaces.get(i);
			if (space.getSessionId().equals(mDeleteSessionId)) {
				inList = true;
				mJionedSpaces.remove(i);
				i--;
			}
		}

		if (inList) {
			mListSize--;
			mSpaceAdapter.setList(mJionedSpaces);
		}
		dismissDialog();
	}

	private void loadFirst() {
		// startTime 0 requests the first page, and the flag makes the reply reset the window to
		// PAGE_SIZE.
		startTime = 0;
		mIsRefreshing = true;
		getSpaceList(startTime);
	}

	private void loadNext() {
		// With no spaces shown there is no cursor, so no request is sent.
		if (mJionedSpaces != null && !mJionedSpaces.isEmpty()) {
			startTime = mJionedSpaces.get(mJionedSpaces.size() - 1)
					.getUpdatedAt();
			mListType = Space.TEAM_LIST_TYPE_MY;
			getSpaceList(startTime);
		}
	}

	@Override
	public void onViewClick(SpaceItem spaceItem, Space space, View view,
			int mPosition) {
		// Dispatches on the id of the clicked child view; other ids are ignored.
		switch (view.getId()) {
		case R.id.space_item_layout:
			launchDetailActivity(space);
			break;
		case R.id.space_user_img:
			launchProfileActivity(space.getInviterUid());
			break;
		case R.id.check_inviter_btn:
			launchCheckInvterActivity(space);
			break;
		default:
			break;
		}

	}

	private void launchProfileActivity(String id) {
		// The profile opens only if the inviter is found through User.getUser; otherwise the click
		// does nothing.
		User user = User.getUser(id);
		if (user != null) {
			Intent intent = new Intent(getActivity(), ProfileActivity.class);
			intent.putExtra("friend", user);
			startActivity(intent);
		}
	}

	private void launchCheckInvterActivity(Space space) {
		Intent intent = new Intent(getActivity(),
				SpaceInvitationActivity.class);
		intent.putExtra("sessionId", space.getSessionId());
		intent.putExtra("spaceId", space.getSpaceId());
		startActivity(intent);
	}

	private void applyJion(Space space) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mToken);
		params.put("sessionId", space.getSessionId());
		// The dialog opened here is closed by the success or error event that matches
		// mApplyRequestId.
		mSpace = space;
		showDialog("参加中...");

		mApplyRequestId = ServiceHelper.getInstance(getActivity())
				.applyJionSpace(params);
	}

	@Override
	public void onNeedUserInfo(String userId) {
		// E.g. user "abc" gives "abc_" followed by the GET_USER ordinal. While that key is
		// pending, more calls for the same user send nothing.
		String key = userId + "_" + RequestKey.GET_USER.ordinal();
		if (!mPendingRequests.containsKey(key)) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", mToken);
			params.put("uid", userId);
			// The key goes with the request as EXTRA_EXTENDED_ID; onEventMainThread matches each
			// event's extended id against mPendingRequests keys.
			params.put("EXTRA_EXTENDED_ID", key);

			ServiceHelper.getInstance(getActivity()).getUser(params);

			mPendingRequests.put(key, RequestKey.GET_USER.ordinal());
		}
	}

	@Override
	public void onViewClick(String id) {
		// Looks up the clicked banner on the calling thread and opens its href in WebActivity; an
		// unknown id does nothing.
		Banner banner = new Select().from(Banner.class)
				.where("bannerId=?", id).executeSingle();
		if(banner != null){
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("url", banner.getHerf());
			intent.putExtra("name", banner.getName());
			startActivity(intent);
		}
	}

}

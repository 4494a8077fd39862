/*
 * Shows the photo album of one circle, or of one other user when a targetUid extra is given, in a
 * pull-to-refresh XListView. Paging requests go out through ServiceHelper.getStatusList. Their
 * answers come back as a SuccessEvent or ErrorEvent over EventBus and are matched by
 * mGetStatusRequestId, while mIsRefreshing tells whether an answer ends a refresh or a load-more.
 * After a successful answer, the shown content is re-read in a background task through
 * Status.getPhotoStatuses, and its result rebuilds mImageUrls for ImagePagerActivity. EventBus is
 * registered only between onResume and onPause, so answers are handled only while this screen is
 * in the foreground.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;

import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.adapter.SpacePhotoAdapter;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.ActionBarUtil;
import me.obnolio.uuchat.util.TaskUtil;
import me.maxwin.view.XListView;

/**
 * 某个群组的所有图片，包括自己发布的和他人发布的
 */
public class GroupSpacePhotosActivity extends BaseActivity  implements
		XListView.IXListViewListener, SpacePhotoAdapter.OnImageClickListener {
	
	/** 每页状态数 */
	private static final int PAGE_SIZE = 0x14;

	@InjectView(R.id.photos_lv)
	XListView mPhotosLv;

	private SpacePhotoAdapter mPhotoAdapter;
	private String mToken;
	
	/** 当前会话id(groupId or Uid) */
    private String mSessionId;
    private String mTargetUid;
    
    /**
     * URLs in the same order as the statuses handed to the adapter, so an adapter position can be
     * passed straight to ImagePagerActivity as IMAGE_POSITION.
     */
    private ArrayList<String> mImageUrls = new ArrayList<String>();
	/** 是否正在刷新 */
    private boolean mIsRefreshing = false;
    /**
     * False until the first onResume, so the album is reloaded on every later resume, for example
     * after returning from NewStatusActivity, but not twice at startup.
     */
    private boolean mFlag = false;
    
    /** actionbar */
    private ActionBar mActionBar;
	@Override
	protected int getContentView() {
		return R.layout.activity_group_space_photos;
	}

	@Override
	protected void initView() {
		initActionBar();
		initListView();
	}

	/**
	 * init listview
	 */
	private void initListView() {
		mPhotosLv.setXListViewListener(this);
	}

	/**
	 * init actionbar
	 */
	private void initActionBar() {
		// 初始化 actionbar
		mActionBar = getActionBar();
		// 使应用程序图标可用作 Up 操作的操作
		mActionBar.setDisplayHomeAsUpEnabled(true);
        // 使活动的用户界面显示的不是应用程序标识
        mActionBar.setDisplayShowHomeEnabled(false);
        // 不使用 logo 作为应用程序标识
        mActionBar.setDisplayUseLogoEnabled(false);
        // 设置显示标题
        mActionBar.setDisplayShowTitleEnabled(true);

        // 设置标题
        mActionBar.setTitle("圈子相册");
        
        // 设置 actionbar home up 的 drawable
		ActionBarUtil.setActionBarHomeUpDrawable(this, R.drawable.ic_home_up_black);

		// 设置 actionbar title 的 text color 
        ActionBarUtil.setActionBarTitleColor(this, getColorResources(R.color.color6_black_normal));
	}

	private int getColorResources(int color){
		return getResources().getColor(color);
	}
	
	@Override
	protected void initData() {
		// 获取Token
		mToken = AccountUtil.getToken(this);
		// 获取 sessionId 圈子ID(群Id或者其它)
        Intent intent = getIntent();
        mSessionId = intent.getStringExtra("sessionId");
        // 获取其它用户的Uid
        mTargetUid = intent.getStringExtra("targetUid");
		// init adapter and set data
		mPhotoAdapter = new SpacePhotoAdapter(this);
		// 设置图片的点击监听
		mPhotoAdapter.setOnImageClickListener(this);
		mPhotosLv.setAdapter(mPhotoAdapter);
		// 加载相册第一页
		if (mTargetUid == null) {
			// With no target user, the first page comes from the background query alone, and flag
			// true lets its size decide whether load-more is offered.
			loadGroupPhotos(PAGE_SIZE, true);
		} else {
			// With a target user, the first page is requested from the service with startTime 0;
			// the answer arrives later in onEventMainThread.
			loadFirst();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 注册Eventbus
		EventBus.getDefault().register(this);
		if (mIsRefreshing) {
			// 重新发出暂停期间未收到结果的刷新请求
			loadFirst();
		}
		if (mFlag && mTargetUid == null) {
			// 加载相册第一页
			loadGroupPhotos(PAGE_SIZE, true);
		}

		if (!mFlag) {
			mFlag = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 注销Eventbus
		EventBus.getDefault().unregister(this);
	}

	/**
	 * update photo ui
	 */
	private void updatePhotoUI(List<Status> statusList) {
		// A null or empty result leaves the current items in place instead of blanking the list.
		if (statusList != null && !statusList.isEmpty()) {
			mPhotoAdapter.replaceAll(statusList);
			// The list is refilled from the same statusList the adapter receives, keeping
			// URL indexes aligned with adapter positions.
			mImageUrls.clear();
			for (Status status : statusList) {
				mImageUrls.add(status.getImage());
			}
		}
	}

	/**
	 * 加载相册数据
	 */
	private void loadGroupPhotos(final int pageSize, final boolean flag) {
		TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<Status>>() {
			@Override
			protected List<me.obnolio.uuchat.model.Status> doInBackground(Void... params) {
				if (mSessionId == null) {
					return null;
				}
				/**获取相册数据*/
				return me.obnolio.uuchat.model.Status.getPhotoStatuses(pageSize,
						me.obnolio.uuchat.model.Status.TYPE_SPACE, mSessionId);
			}

			@Override
			protected void onPostExecute(List<me.obnolio.uuchat.model.Status> statusList) {
				super.onPostExecute(statusList);
				// 当flag为true时候，设置listview的加载更多
				if (flag) {
					// 如果加载的相册数据少于设置的 PAGE_SIZE，则不需要加载更多时候，否则加载更多
					if (statusList == null || statusList.size() < PAGE_SIZE) {
						// A short page means the end has been reached, for example 7 results
						// against a page size of 20 turns load-more off; exactly 20 keeps it on.
						mPhotosLv.setPullLoadEnable(false);
					} else {
						mPhotosLv.setPullLoadEnable(true);
					}
				}
				// 更新UI---代码块
				updatePhotoUI(statusList);
			}
		}, new Void[] {});
	}
	
	/**
	 * 加载首页，最新的一页数据
	 */
	private void loadFirst() {
		// A startTime of 0 asks for the newest page; loadNext instead passes the createdAt of the
		// last shown item, or asks for the newest page when none is shown.
		long startTime = 0;
		getStatusList(startTime);
	}
	
	/**
	 * 加载下一页数据
	 */
	private void loadNext() {
		if (mPhotoAdapter.getData().size() == 0) {
			// 没有已显示的数据时，加载首页
			loadFirst();
			return;
		}
		//获取adapter的data数据，获取最后的一条数据
		Status item = mPhotoAdapter.getData().get(mPhotoAdapter.getData().size() - 1);
		//最后一条数据的创建时间
		long startTime = item.getCreatedAt();
		//获取后一页的数据
		getStatusList(startTime);
	}

	/**
	 * Only the most recent request is remembered, so an answer to an earlier, superseded request
	 * is ignored by both event handlers.
	 */
	private long mGetStatusRequestId;

	/**
	 * 获取相册分页数据
	 * @param startTime
	 */
    private void getStatusList(long startTime) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        // listType 7 pages a circle by sessionId and listType 8 pages one user by targetUid,
        // matching the two ways the screen is opened.
        if (mTargetUid == null) {
        	 params.put("sessionId", mSessionId);
             params.put("listType", 7);
		} else {
			 params.put("targetUid", mTargetUid);
             params.put("listType", 8);
		}
       
        params.put("startTime", startTime);
        params.put("pageSize", PAGE_SIZE);
        mGetStatusRequestId =  ServiceHelper.getInstance(this).getStatusList(params);
    }
	
    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Below API 18, reset the condensed title as a plain string
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                && item.getTitleCondensed() != null) {
            // Below API 18 the condensed title is replaced by its plain String form before the
            // framework handles the item.
            item.setTitleCondensed(item.getTitleCondensed().toString());
        }
        return super.onMenuItemSelected(featureId, item);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up按钮事件
				finish();
				break;
			case R.id.upload_item:
				launchNewStatusActivity();
				break;
		}
		
		// The superclass is called for every item, including after finish() or launching the
		// upload screen.
		return super.onOptionsItemSelected(item);
	}

	private void launchNewStatusActivity() {
		Intent intent = new Intent(this, NewStatusActivity.class);
		intent.putExtra("sessionId", mSessionId);
		startActivity(intent);
	}

	@Override
	protected String getSubClassName() {
		return getClass().getSimpleName();
	}

	@Override
	// 刷新数据
	public void onRefresh() {
		// Set before the request so the matching SuccessEvent or ErrorEvent takes the refresh
		// branch.
		mIsRefreshing = true;
		// 加载首页数据
		loadFirst();
	}

	@Override
	// 分页加载更多
	public void onLoadMore() {
		// 如果正在刷新状态，则停止加载更多
		if (mIsRefreshing) {
			// A refresh and a load-more share one request id and one flag, so a load-more started
			// during a refresh is cancelled rather than sent.
			mPhotosLv.stopLoadMore();
		} else {
			// 否则加载更多,继续后台数据请求
			loadNext();
		}
	}

	@Override
	public void onEventMainThread(SuccessEvent event) {
		super.onEventMainThread(event);
		// Events for other requests pass through to the superclass only.
		if (event.getRequestId() == mGetStatusRequestId) {
			@SuppressWarnings("unchecked")
			ArrayList<Status> statusList = (ArrayList<Status>) event.getObj();
			// 如果是刷新数据，执行的 Listview.onRefresh()
			if (mIsRefreshing) {
				mPhotosLv.stopRefresh();
				mIsRefreshing = false;
				// 如果返回null，说明没有数据
				if (statusList == null) {
					// 不需要显示数据
					mPhotoAdapter.clear();
				} else {
					// 如果加载的动态数少于设置的 PAGE_SIZE，则不需要加载更多
					if (statusList.size() < PAGE_SIZE) {
						mPhotosLv.setPullLoadEnable(false);
					} else {
						mPhotosLv.setPullLoadEnable(true);
					}
					// The answer itself is not shown here; flag false keeps the load-more state
					// just set, and the adapter is refilled by the background query.
					loadGroupPhotos(statusList.size(), false);
				}
			} else {
				// 停止加载更多动作
				mPhotosLv.stopLoadMore();
				// An empty answer while paging means there is nothing older, so pull-to-load is
				// switched off.
				if (statusList == null) {
					mPhotosLv.setPullLoadEnable(false);
				}  else {
					if (statusList.size() < PAGE_SIZE) {
						mPhotosLv.setPullLoadEnable(false);
					} else {
						mPhotosLv.setPullLoadEnable(true);
					}
					loadGroupPhotos(mPhotoAdapter.getData().size() + statusList.size(), false);
				}
			}
		}
	}
	
	@Override
	public void onEventMainThread(ErrorEvent event) {
		super.onEventMainThread(event);
		// Only the spinner for the pending action is stopped; the list keeps what it showed.
		if (event.getRequestId() == mGetStatusRequestId) {
			// 如果是刷新数据
			if (mIsRefreshing) {
				mPhotosLv.stopRefresh();
				mIsRefreshing = false;
			} else {
				mPhotosLv.stopLoadMore();
			}
		}
	}

	@Override
	public void onImageClick(View v, int pos) {
		// 启动图片预览Activity
        Intent intent = new Intent(this, ImagePagerActivity.class);
        // Opens the pager at the tapped position over all loaded image URLs.
        intent.putStringArrayListExtra("IMAGE_URLS",
        		mImageUrls);
        intent.putExtra("IMAGE_POSITION", pos);
        startActivity(intent);
	}
}

/*
 * Lists the files already downloaded. They are loaded from FileDownloadInfo on a background
 * AsyncTask and handed to MyDownloadAdapter, and the XListView's pull gestures are switched off.
 * While any download is still running, a header row is shown that opens DownloadingListActivity.
 * Tapping an item opens the status it came from, if its source id names a locally stored status.
 * Server replies arrive over EventBus while the screen is resumed and are matched on stored
 * request ids.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.FileDownloadInfo;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.adapter.MyDownloadAdapter;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.TaskUtil;
import me.maxwin.view.XListView;

public class MyDownloadActivity extends BaseActivity implements MyDownloadAdapter.OnViewClickListener, XListView.IXListViewListener {
	
	@InjectView(R.id.my_download_list) XListView listView;
	
	private MyDownloadAdapter mMydownloadAdapter;
	private View mDownloadingView;
	
	private User mAccount;
	private String mToken;
	/**
	 * Assigned on the background thread inside getDownloadList.
	 */
	private List<FileDownloadInfo> mFileDownloadInfos;
	private List<Space> mRecommendSpaces;
	
	private long mGetUsersReqId, mGetRecommendSpaceListRequestId;

	@Override
	protected int getContentView() {
		return R.layout.activity_my_download;
	}

	@Override
	protected void initView() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		actionBar.setTitle("我的下载");
		
		mMydownloadAdapter = new MyDownloadAdapter(this);
		mMydownloadAdapter.setOnViewClickListener(this);
		listView.setAdapter(mMydownloadAdapter);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		
		// Inflated once so refreshDownloading can add and remove the same header instance.
		mDownloadingView = LayoutInflater.from(this).inflate(R.layout.yoyo_footer, null);
	}

	@Override
	protected void initData() {
		mToken = AccountUtil.getToken(this);
		String uid = AccountUtil.getUid(this);
		mAccount = User.getUser(uid);
		
		getDownloadList();
		refreshDownloading();
	}
	
	private void refreshDownloading() {
		// Passes the same argument 1 that getDownloadList gives to getDownloadedInfos.
		int downloadingCount = FileDownloadInfo.getDownloadingCount(1);
		if(downloadingCount != 0) {
			// Removing before adding keeps the header from being added twice when this runs again;
			// with nothing running it is only removed.
			listView.removeHeaderView(mDownloadingView);
			listView.addHeaderView(mDownloadingView);
			mDownloadingView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 跳转到下载列表
					Intent intent = new Intent(MyDownloadActivity.this, 
							DownloadingListActivity.class);
					startActivity(intent);
				}
			});
		}else {
			listView.removeHeaderView(mDownloadingView);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected String getSubClassName() {
		return this.getClass().getSimpleName();
	}
	
	private void getDownloadList() {
		// The query runs in doInBackground off the main thread; onPostExecute fills the adapter on
		// the main thread, or clears it when the result is null.
		TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<FileDownloadInfo>>(){
			@Override
			protected List<FileDownloadInfo> doInBackground(Void... params) {
				mFileDownloadInfos = FileDownloadInfo.getDownloadedInfos(1);
				return mFileDownloadInfos;
			}
			
			@Override
			protected void onPostExecute(List<FileDownloadInfo> downloadInfos) {
				super.onPostExecute(downloadInfos);
				if(downloadInfos != null) {
					mMydownloadAdapter.setList(downloadInfos);
				}else {
					mMydownloadAdapter.clear();
				}
			}
			
		}, new Void[]{});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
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
		// A successful space list reply is ignored; a user list reply only redraws the adapter
		// rows.
		if(event.getRequestId() == mGetRecommendSpaceListRequestId) {
		}else if (event.getRequestId() == mGetUsersReqId) {
			mMydownloadAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onEventMainThread(ErrorEvent event) {
		super.onEventMainThread(event);
		// Only a failed space list request closes a dialog here.
		if(event.getRequestId() == mGetRecommendSpaceListRequestId) {
			dismissDialog();
		}
	}
	
	/**
	 * Collects, comma-separated, the uids of spaces with no author attached, e.g. two authorless
	 * spaces with uids a and b give "a,b"; a null or empty list returns null.
	 */
	private String convertToUids(List<Space> spaces) {
		String res = null;
		if(spaces != null && !spaces.isEmpty()) {
			StringBuffer sb = new StringBuffer();
			int size = spaces.size();
			for(int i = 0; i < size; i++) {
				Space space = spaces.get(i);
				User user = space.getAuthor();
				if(user == null) {
					sb.append(sb.length() > 0 ? "," : "").append(space.getUid());
				}
			}
			res = sb.toString();
		}
		return res;
	}

	/**
	 * Builds the uid string off the main thread and requests those users only when the string is
	 * non-empty.
	 */
	private void checkUser(final List<Space> spaces) {
		TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				return convertToUids(spaces);
			}
			
			@Override
			protected void onPostExecute(String uids) {
				super.onPostExecute(uids);
				if(!TextUtils.isEmpty(uids)) {
					getUsers(uids);
				}
			}
		}, new Void[]{});
	}
	
	/**
	 * Reads the token from AccountUtil again rather than mToken; the stored id lets the success
	 * handler refresh the rows when the users arrive.
	 */
	private void getUsers(String uids) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", AccountUtil.getToken(this));
		params.put("uids", uids);
		mGetUsersReqId = ServiceHelper.getInstance(this).getUserList(params);
	}
	
	@Override
	public void onViewClick(FileDownloadInfo downloadInfo,  View view, int position) {
		// With no source id, or no stored status for it, the click does nothing.
		me.obnolio.uuchat.model.Status status = null;
		if(!TextUtils.isEmpty(downloadInfo.getSrcId())) {
			status = me.obnolio.uuchat.model.Status.getStatus(downloadInfo.getSrcId());
		}
		if(status == null) {
			return;
		}
		Intent intent = new Intent(this, StatusCommentActivity.class);
		intent.putExtra("statusId", status.getStatusId());
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mToken);
		params.put("listType", 4);
		mGetRecommendSpaceListRequestId = ServiceHelper.getInstance(this).getSpaceList(params);
	}

	@Override
	public void onLoadMore() {
		
	}
}

/*
 * Shows statuses of the HOT list type, with location sent alongside each page request. Rows come
 * from the local status provider through a cursor loader, and requests go out through
 * ServiceHelper. initData attaches a location listener, starts locating and starts the loader, but
 * sends no list request itself; requests start from onRefresh or onLoadMore. A successful
 * non-empty page raises the loader's row limit and restarts it. A failed list request steps the
 * page back so the same page can be asked for again.
 */
package me.obnolio.uuchat.ui.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.content.Intent;
import android.support.v4.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.dao.StatusDao;
import me.obnolio.uuchat.location.LocationHelper;
import me.obnolio.uuchat.location.LocationInfo;
import me.obnolio.uuchat.location.MyLocationListener;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.provider.BaseProvider;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.ui.ChatActivity;
import me.obnolio.uuchat.ui.CommentActivity;
import me.obnolio.uuchat.ui.NotificationActivity;
import me.obnolio.uuchat.ui.adapter.StatusAdapter;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.ConfigUtil;
import me.obnolio.uuchat.util.DensityUtil;
import me.obnolio.uuchat.util.LocationUtil;
import me.obnolio.uuchat.util.StringUtil;
import me.maxwin.view.XListView;

public class NearbyFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, StatusAdapter.OnViewClickListener,
		XListView.IXListViewListener, StatusAdapter.OnViewShowListener {
	
	private static final String TAG = NearbyFragment.class.getSimpleName();
	
	private String mToken;
	
	@InjectView(R.id.status_list)
	XListView mStatusList;
	
	private User mAccount;
	
	private StatusAdapter mStatusAdapter;
	
	/**
	 * Id of the latest list request; responses carrying any other id are ignored by
	 * onRequestSuccess.
	 */
	private long mGetStatusRequestId;
	
	private String mListType = StatusDao.ListType.HOT.mValue;
	/**
	 * Decimal-string page number, reset to "1" by loadFirst and moved by loadNext and
	 * onRequestFailure.
	 */
	private String mCurrentPage = "1";
	/**
	 * Stays null until the first matching response. After that it is "true" after a non-empty page
	 * and "false" after an empty one.
	 */
	private String mHasNext;
	
	/**
	 * Row limit of the cursor query. It starts at 20 and grows by each non-empty page's size; for
	 * example, pages of 20 and then 15 results take it from 20 to 40 to 55.
	 */
	private int mStatusSize = 20;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
	@Override
	protected int getContentView() {
		return R.layout.fragment_status;
	}

	@Override
	protected void initView() {
		mStatusAdapter = new StatusAdapter(getActivity());
		mStatusAdapter.setOnViewClickListener(this);
		mStatusAdapter.setOnViewShowListener(this);
		mStatusList.setAdapter(mStatusAdapter);
		mStatusList.setXListViewListener(this);
		mStatusList.setPullLoadEnable(false);
	}

	@Override
	protected void initData() {
		mToken = AccountUtil.getToken(getActivity());
		mAccount = User.getUser(AccountUtil.getUid(getActivity()));
		// The listener is set before startLocation so that the first location fix already has a
		// handler.
		LocationHelper.getInstance(getActivity())
			.setLocationListener(new MyLocationListener(getActivity()));
		LocationHelper.getInstance(getActivity()).startLocation();
		// Unlike loadFirst, this only starts the loader, so at first the list shows whatever HOT
		// rows are already stored.
		getLoaderManager().initLoader(0, null, this);
	}
	
	private void getStatusList(String currentPage) {
		// Coordinates are added only when a stored location exists; without one the request still
		// goes out, with no lng or lat.
		LocationInfo info = LocationUtil.getLocationInfo(getActivity());
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mToken);
		params.put("userId", "" + mAccount.userId);
		// GetStatusListProcessor reads listType as an Integer.
		params.put("listType", StringUtil.toInt(mListType));
		params.put("page", currentPage);
		if (info != null) {
			params.put("lng", "" + info.mLng);
			params.put("lat", "" + info.mLat);
		}
		mGetStatusRequestId = ServiceHelper.getInstance(getActivity()).getStatusList(params);
	}
	
	/**
	 * Reads stored HOT statuses newest first. The row cap is appended to the sort order, because
	 * CursorLoader takes no limit argument.
	 */
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = Uri.parse("content://" + BaseProvider.sAuthority +  "status");
		return new CursorLoader(getActivity(), uri, null, "listType=?", 
				new String[] { mListType == null ? "" : mListType }, "time DESC LIMIT 0," + mStatusSize);
	}
	
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The adapter takes the fresh cursor and redraws.
		mStatusAdapter.changeCursor(data);
	}
	
	public void onLoaderReset(Loader<Cursor> loader) {
		// The cursor is cleared from the adapter before the loader releases it.
		mStatusAdapter.changeCursor(null);
	}
	
	@Override
	public void onViewClick(Status status, View view) {
		switch (view.getId()) {
			case R.id.comment_txt :
				onEvent("uu_discovery_status_comment");
				launchCommentActivity(status);
				break;
			case R.id.layout :
				onEvent("uu_discovery_status1");
				launchCommentActivity(status);
				break;
			case R.id.like_chk :
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("token", mToken);
				params.put("userId", "" + mAccount.userId);
				params.put("status", status);
				params.put("statusId", status.getStatusId());
				// The server toggled with newLike; the current requests go one way each.
				if (status.isLiked()) {
					ServiceHelper.getInstance(getActivity()).dislikeStatus(params);
				} else {
					ServiceHelper.getInstance(getActivity()).likeStatus(params);
				}
				break;
			case R.id.guess_img :
				onEvent("uu_discovery_guess");
				// Guessing one's own status only shows a toast; the method returns before any chat
				// is opened.
				if (status.getUid().equals(mAccount.getUid())) {
					showToast("这是你自己发的动态，不用猜哟~");
					return;
				}
				// The guess chat is opened for the status author with the status id attached.
				launchChatActivity(ChatActivity.buildBundle(mAccount.getUid(), status.getUid(),
						false, false, status.getStatusId()));
				break;
			default :
				break;
		}
	}
	
	public void launchCommentActivity(Status status) {
		Intent intent = new Intent(getActivity(), CommentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("status", status);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	public void launchChatActivity(Bundle bundle) {
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	public void launchNotificationActivity() {
		Intent intent = new Intent(getActivity(), NotificationActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mStatusAdapter != null) {
			mStatusAdapter.swapCursor(null);
		}
	}
	
	@Override
	public void onRequestSuccess(long requestId, int resultCode,
			Object response) {
		// A late response from an older list request carries a stale id and is skipped here.
		if (requestId == mGetStatusRequestId) {
			mStatusList.stopRefresh();
			mStatusList.stopLoadMore();
			ArrayList<Status> results = (ArrayList<Status>) response;
			// The processor hands over the page alone; as in RealStatusFragment, a non-empty page
			// means more may follow.
			mHasNext = String.valueOf(results != null && results.size() > 0);
			if (StringUtil.toBoolean(mHasNext)) {
				mStatusList.setPullLoadEnable(true);
			} else {
				mStatusList.setPullLoadEnable(false);
			}
			if (results != null && results.size() > 0) {
				// A non-empty page raises the row cap and reloads from the provider; an empty page
				// only disables pull-load.
				mStatusSize += results.size();
				getLoaderManager().restartLoader(0, null, this);
			}
		}
	}
	
	/**
	 * This runs for any failed request, not only list requests. For a failed list request it
	 * moves the page back by one, never below 1, so the next load-more asks for the same page again.
	 */
	@Override
	public void onRequestFailure(long requestId, int resultCode, int retCode, String retMessage) {
		mStatusList.stopRefresh();
		mStatusList.stopLoadMore();
		int currentPage = StringUtil.toInt(mCurrentPage);
		if (requestId == mGetStatusRequestId && currentPage > 1) {
			mCurrentPage = String.format("%1$d", currentPage - 1);
		}
	}

	@Override
	public void onRefresh() {
		loadFirst();
	}

	@Override
	public void onLoadMore() {
		boolean hasNext = StringUtil.toBoolean(mHasNext);
		// Another page is requested only when the previous one had results.
		if (hasNext) {
			loadNext();
		}
	}
	
	private void loadFirst() {
		mStatusSize = 20;
		mCurrentPage = "1";
		getStatusList(mCurrentPage);
	}
	
	private void loadNext() {
		int currentPage = StringUtil.toInt(mCurrentPage);
		// The page is incremented before sending, for example from "1" to "2"; if the request
		// fails, it is stepped back to "1".
		mCurrentPage = String.format("%1$d", currentPage + 1);
		getStatusList(mCurrentPage);
	}
	
	@Override
	@SuppressLint("InflateParams")
	public void onViewShow(View anchorView) {
		// The guess hint flag is cleared as soon as the hint is shown.
		ConfigUtil.setStatusGuessFirstRuning(getActivity(), false);
		float density = DensityUtil.getDensity(getActivity());
		final PopupWindow window = new PopupWindow(getActivity());
		View contentView = LayoutInflater.from(getActivity())
				.inflate(R.layout.status_guess_case, null);
		TextView ok = (TextView) contentView.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The OK button only dismisses the window if it has not already closed.
				if (window.isShowing()) {
					window.dismiss();
				}
			}
		});
		window.setHeight(LayoutParams.WRAP_CONTENT);
		window.setWidth(LayoutParams.WRAP_CONTENT);
		window.setContentView(contentView);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		// The vertical offset is 128 dp in pixels, negated to lift the popup; for example, a
		// density of 1.5 gives -192 px.
		window.showAsDropDown(anchorView, 0, -(int) (128 * density));
	}
	
}

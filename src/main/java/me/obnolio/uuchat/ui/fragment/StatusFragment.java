/*
 * Shows a status feed whose category is chosen from the action bar's drop-down list. The list
 * always shows rows that a CursorLoader reads from the local status provider, filtered by category
 * and capped at a row limit. The server is only asked for pages, through ServiceHelper. When a
 * page request succeeds with results, the row limit grows by that many rows and the loader
 * restarts, so the list re-reads the provider and can show more. Pull-to-refresh and load-more
 * drive the page counter. Row clicks from StatusAdapter open comments, send a like or start a
 * chat, and a one-time hint popup is pinned to the first guess image.
 */
package me.obnolio.uuchat.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.content.Intent;
import android.support.v4.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.SpinnerAdapter;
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

public class StatusFragment extends BaseFragment implements ActionBar.OnNavigationListener, LoaderManager.LoaderCallbacks<Cursor>, StatusAdapter.OnViewClickListener, XListView.IXListViewListener, StatusAdapter.OnViewShowListener {

    /**
     * Used as the page name in analytics, so onPageStart and onPageEnd pair up for this fragment.
     */
    private static final String TAG = StatusFragment.class.getSimpleName();

    private static final int GROUP_ID = 0;
    private static final int ORDER = 0;
    /**
     * Both item ids share one group; only the alarm id is handled in onOptionsItemSelected.
     */
    private static final int MENU_ALARM_ID = 0;
    private static final int MENU_STATUS_ID = 1;

    @InjectView(R.id.status_list)
    XListView mStatusList;

    /**
     * Whether more pages may follow, kept as a string; StringUtil.toBoolean decides whether
     * load-more is enabled and acted on.
     */
    private String mHasNext;
    private String mToken;
    private User mAccount;
    private StatusAdapter mStatusAdapter;
    /**
     * The page last requested, held as a string because it is sent as a request parameter.
     * loadNext raises it and a failed page request lowers it again.
     */
    private String mCurrentPage = "1";
    /**
     * Row limit for the loader query. loadFirst resets it to 20 and every non-empty page adds its
     * size.
     */
    private int mStatusSize = 20;
    /**
     * Stays null until the first navigation callback; until then onCreateLoader filters on an
     * empty string.
     */
    private String mListType;
    /**
     * Id of the latest page request, so onRequestSuccess can ignore replies to other requests.
     */
    private long mGetStatusRequestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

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
    @SuppressLint("InflateParams")
    protected void initView() {
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        // List navigation mode replaces the title with a drop-down built from R.array.sections;
        // each selection arrives in onNavigationItemSelected.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_light_bg));
        SpinnerAdapter spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.sections, android.R.layout.simple_spinner_dropdown_item);
        actionBar.setListNavigationCallbacks(spinnerAdapter, this);
        // The fragment receives both the row clicks and the one-time show callback.
        mStatusAdapter = new StatusAdapter(getActivity());
        mStatusAdapter.setOnViewClickListener(this);
        mStatusAdapter.setOnViewShowListener(this);
        mStatusList.setAdapter(mStatusAdapter);
        mStatusList.setXListViewListener(this);
    }

    @Override
    protected void initData() {
        mToken = AccountUtil.getToken(getActivity());
        mAccount = User.getUser(AccountUtil.getUid(getActivity()));
        // Location updates start here so that later page requests can carry coordinates;
        // getStatusList sends them only once LocationUtil has a value.
        LocationHelper.getInstance(getActivity()).setLocationListener(new MyLocationListener(getActivity()));
        LocationHelper.getInstance(getActivity()).startLocation();
        // Loader id 0 is the same id that is restarted after navigation and after each successful
        // page, so one loader backs the list.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem alarm = menu.add(GROUP_ID, MENU_ALARM_ID, ORDER, "提醒").setIcon(R.drawable.ic_alarm);
        alarm.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        MenuItem status = menu.add(GROUP_ID, MENU_STATUS_ID, ORDER + 1, "发动态").setIcon(R.drawable.ic_action_publish_on);
        status.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The publish item id is not handled here and falls through to the superclass.
        switch (item.getItemId()) {
            case MENU_ALARM_ID:
                launchNotificationActivity();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Position 0 is logged as one event and every other position as another.
        if (itemPosition == 0) {
            onEvent("uu_discovery_title_circle");
        } else {
            onEvent("uu_discovery_title_nearby");
        }
        mListType = convertToListType(itemPosition);
        // The list returns to the top and load-more stays off until a reply says there are more
        // pages. Then page 1 is requested and the loader restarts for the new category with the
        // reset row limit, which keeps the list and the page counter in step.
        mStatusList.setSelection(0);
        mStatusList.setPullLoadEnable(false);
        loadFirst();
        getLoaderManager().restartLoader(0, null, this);
        return false;
    }

    private void getStatusList(String currentPage) {
        // Token, user id, category and page are always sent; longitude and latitude are added only
        // when a location is known.
        LocationInfo locationInfo = LocationUtil.getLocationInfo(getActivity());
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("userId", mAccount.userId + "");
        // GetStatusListProcessor reads listType as an Integer.
        params.put("listType", StringUtil.toInt(mListType));
        params.put("page", currentPage);
        if (locationInfo != null) {
            params.put("lng", locationInfo.mLng + "");
            params.put("lat", locationInfo.mLat + "");
        }
        mGetStatusRequestId = ServiceHelper.getInstance(getActivity()).getStatusList(params);
    }

    /**
     * Maps drop-down positions 0 to 5 onto StatusDao.ListType values, and any other position falls
     * back to CIRCLE; 4 gives CERTIFICATE and 9 gives CIRCLE.
     */
    private String convertToListType(int itemPosition) {
        String mValue = null;
        switch (itemPosition) {
            case 0:
                mValue = StatusDao.ListType.CIRCLE.mValue;
                break;
            case 1:
                mValue = StatusDao.ListType.HOT.mValue;
                break;
            case 2:
                mValue = StatusDao.ListType.EXPRESS.mValue;
                break;
            case 3:
                mValue = StatusDao.ListType.GOSSIP.mValue;
                break;
            case 4:
                mValue = StatusDao.ListType.CERTIFICATE.mValue;
                break;
            case 5:
                mValue = StatusDao.ListType.COQUETRY.mValue;
                break;
            default:
                mValue = StatusDao.ListType.CIRCLE.mValue;
                break;
        }
        return mValue;
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = Uri.parse("content://" + BaseProvider.sAuthority + "status");
        // The row limit rides in the sort clause as "time DESC LIMIT 0,N", so with N at 40 the
        // newest 40 rows of the category are returned.
        return new CursorLoader(getActivity(), uri, null, "listType=?", new String[]{mListType == null ? "" : mListType}, "time DESC LIMIT 0," + mStatusSize);
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // changeCursor swaps in the new cursor and closes the previous one.
        mStatusAdapter.changeCursor(data);
    }

    /**
     * The loader is about to close its cursor, so the adapter lets go of it first.
     */
    public void onLoaderReset(Loader<Cursor> loader) {
        mStatusAdapter.changeCursor(null);
    }

    /**
     * One handler serves every clickable part of a row; the parts are told apart by the clicked
     * view's id.
     */
    public void onViewClick(Status status, View view) {
        switch (view.getId()) {
            case R.id.comment_txt:
                onEvent("uu_discovery_status_comment");
                // 打开评论列表
                launchCommentActivity(status);
                break;
            case R.id.like_chk:
                // 点赞
                HashMap<String, Object> params = new HashMap<String, Object>();
                // The like request carries the whole Status as well as its id.
                params.put("token", mToken);
                params.put("userId", mAccount.userId + "");
                params.put("status", status);
                params.put("statusId", status.getStatusId());
                // The server toggled with newLike; the current requests go one way each.
                if (status.isLiked()) {
                    ServiceHelper.getInstance(getActivity()).dislikeStatus(params);
                } else {
                    ServiceHelper.getInstance(getActivity()).likeStatus(params);
                }
                break;
            case R.id.layout:
                onEvent("uu_discovery_status1");
                launchCommentActivity(status);
                break;
            case R.id.guess_img:
                onEvent("uu_discovery_guess");
                // Guessing on your own status only shows a toast. Otherwise the chat opens with
                // extras built from both uids and the status id.
                if (status.getUid().equals(mAccount.getUid())) {
                    showToast("这是你自己发的动态，不用猜哟~");
                } else {
                    launchChatActivity(ChatActivity.buildBundle(mAccount.getUid(), status.getUid(), false, false, status.getStatusId()));
                }
            default:
                break;
        }
    }

    public void launchCommentActivity(Status status) {
        Intent intent = new Intent(getActivity(), CommentActivity.class);
        Bundle bundle = new Bundle();
        // The Status is passed whole as a Serializable extra under "status".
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
        // The adapter lets go of the cursor here without closing it, since the loader owns it.
        // The null check covers a view destroyed before initView ran.
        if (mStatusAdapter != null) {
            mStatusAdapter.swapCursor(null);
        }
    }

    @Override
    public void onRequestSuccess(long requestId, int resultCode, Object response) {
        if (requestId == mGetStatusRequestId) {
            mStatusList.stopRefresh();
            mStatusList.stopLoadMore();

            ArrayList<Status> statusList = (ArrayList<Status>) response;
            // The processor hands over the page alone; as in RealStatusFragment, a non-empty page
            // means more may follow.
            mHasNext = String.valueOf(statusList != null && statusList.size() > 0);
            // Load-more follows that flag on every reply.
            if (StringUtil.toBoolean(mHasNext)) {
                mStatusList.setPullLoadEnable(true);
            } else {
                mStatusList.setPullLoadEnable(false);
            }
            // A fresh load that returns 20 results raises the limit from 20 to 40 and reruns the
            // loader. An empty page leaves both the limit and the loader alone.
            if (statusList != null && statusList.size() > 0) {
                mStatusSize += statusList.size();
                getLoaderManager().restartLoader(0, null, this);
            }
        }
    }

    @Override
    public void onRequestFailure(long requestId, int resultCode, int retCode, String retMessage) {
        mStatusList.stopRefresh();
        mStatusList.stopLoadMore();
        // loadNext raises the page before sending, so a failed load-more lowers it back, for
        // example from "3" to "2"; page 1 is never lowered.
        int currentPage = StringUtil.toInt(mCurrentPage);
        if (requestId == mGetStatusRequestId && currentPage > 1) { // 加载更多
            mCurrentPage = String.format("%1$d", currentPage - 1);
        }
    }

    @Override
    public void onRefresh() {
        loadFirst();
    }

    @Override
    public void onLoadMore() {
        // Load-more does nothing unless the last reply said there are more pages.
        boolean hasNext= StringUtil.toBoolean(mHasNext);
        if (hasNext) {
            loadNext();
        }
    }

    private void loadFirst() {
        // Resets the row limit and the page counter before asking for page 1 again.
        mStatusSize = 20;
        mCurrentPage = "1";
        getStatusList(mCurrentPage);
    }

    private void loadNext() {
        int currentPage = StringUtil.toInt(mCurrentPage);
        // "%1$d" formats the next page as a plain decimal string; "2" becomes "3".
        mCurrentPage = String.format("%1$d", currentPage + 1);
        getStatusList(mCurrentPage);
    }

    @Override
    public void onViewShow(View view) {
        // The flag is cleared first, so later adapters never show the hint again.
        ConfigUtil.setStatusGuessFirstRuning(getActivity(), false);
        final float density = DensityUtil.getDensity(getActivity());
        final PopupWindow window = new PopupWindow(getActivity());
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.status_guess_case, null);
        TextView ok = (TextView) contentView.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window.isShowing()) {
                    window.dismiss();
                }
            }
        });
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(contentView);
        // A background drawable together with setOutsideTouchable lets a touch outside close the
        // popup; the ok button closes it otherwise.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        // Shifts the popup up by 128 density-independent pixels, which is 256 px at density 2.0.
        window.showAsDropDown(view, 0, -((int)(128 * density)));
    }
}

/*
 * Lists recommended spaces in a grid and lets the user subscribe to a selection before reaching
 * the main screen. initData reads the token and uid, then requests the list; the matching success
 * reply fills the adapter and preselects every returned space. The menu's subscribe item goes
 * straight to the main screen when nothing is picked; otherwise it joins the picked spaces, sent
 * as one comma-separated id string, and opens the main screen once that request succeeds. Back
 * always leads to the main screen.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.adapter.RecommendedSpaceAdapter;
import me.obnolio.uuchat.util.AccountUtil;

public class RecommendedSpacesActivity extends BaseActivity implements RecommendedSpaceAdapter.OnViewClickListener {

    @InjectView(R.id.search_space_list)
    GridView mSpacelist;

    private RecommendedSpaceAdapter mRecommendedSpaceAdapter;

    private List<Space> mRecommendSpaces;

    /**
     * Ids of the two outstanding requests; the event handlers compare each reply against them to
     * tell list results from join results.
     */
    private long mGetRecommendSpaceListRequestId;
    private long mJoinSpacesRequestId;

    private String mToken;
    private String mUid;

    @Override
    protected int getContentView() {
        return R.layout.activity_recommended_spaces;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("推荐圈子");
        mRecommendedSpaceAdapter = new RecommendedSpaceAdapter(this);
        mSpacelist.setAdapter(mRecommendedSpaceAdapter);

    }

    @Override
    protected void initData() {
        mToken = AccountUtil.getToken(this);
        mUid = AccountUtil.getUid(this);
        getRecommendSpaceList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.recommended_space_menu, menu);
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Below JELLY_BEAN_MR2 the condensed title is replaced with a plain String copy of itself
        // before the default handling runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && item.getTitleCondensed() != null) {
            item.setTitleCondensed(item.getTitleCondensed().toString());
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            // 进入主页
            case R.id.label_subscription_item:
                // An empty or missing selection skips the join request entirely.
                List<Space> spaces = mRecommendedSpaceAdapter.getPickedList();

                if (spaces == null || spaces.isEmpty()) {
                    launchMainActivity();
                    break;
                }

                String spaceIds = convertToIds(spaces);
                joinSpaces(spaceIds);

                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back, and Up through the home item, both call launchMainActivity instead of the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        launchMainActivity();
    }

    /**
     * Joins the space ids with commas and no trailing separator: ids 3, 7 and 9 give "3,7,9". A
     * null or empty list gives null, not an empty string.
     */
    public static String convertToIds(List<Space> list) {
        String ids = null;

        if (list != null && !list.isEmpty()) {
            StringBuffer sb = new StringBuffer();

            int size = list.size();
            for (int i = 0; i < size; i++) {
                Space sessionVo = list.get(i);
                sb.append(sessionVo.getSpaceId()).append((i == size - 1 ? "" : ","));
            }

            ids = sb.toString();
        }

        return ids;
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }

    /**
     * 请求推荐圈子列表
     */
    private void getRecommendSpaceList() {
        // The progress dialog stays up until a success or error event carrying this request's id
        // dismisses it.
        showDialog("加载数据中...");

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("listType", 1);

        mGetRecommendSpaceListRequestId = ServiceHelper.getInstance(this).getSpaceList(params);

    }

    /**
     * 关注圈子
     */
    private void joinSpaces(String spaceIds) {
        showDialog("订阅数据中...");

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("spaceIds", spaceIds);

        // The id is kept so that only this join's reply opens the main screen.
        mJoinSpacesRequestId = ServiceHelper.getInstance(this).joinSpaces(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while in the foreground; replies posted while paused are not delivered
        // to this screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);

        if (event.getRequestId() == mGetRecommendSpaceListRequestId) {
            dismissDialog();

            // The same list is passed as both contents and picked list, so every recommended space
            // starts selected; a null result leaves the grid as it was.
            mRecommendSpaces = (List<Space>) event.getObj();

            if (mRecommendSpaces != null) {
                mRecommendedSpaceAdapter.setList(mRecommendSpaces);
                mRecommendedSpaceAdapter.setPickedList(mRecommendSpaces);
            }
        } else if (event.getRequestId() == mJoinSpacesRequestId) {
            dismissDialog();

            launchMainActivity();
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);

        // Either failure only closes the dialog, and the user stays on this screen.
        if (event.getRequestId() == mGetRecommendSpaceListRequestId) {
            dismissDialog();
        } else if (event.getRequestId() == mJoinSpacesRequestId) {
            dismissDialog();
        }
    }

    @Override
    public void onViewClick(Space data, View view, int position) {
        Intent intent = new Intent(this, SpaceDetailActivity.class);
        intent.putExtra("sessionId", data.getSessionId());
        startActivity(intent);
    }

}

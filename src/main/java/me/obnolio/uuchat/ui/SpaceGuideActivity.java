/*
 * Introduces opening a space for a group by way of a swipeable guide and an enter button that only
 * the group's leader can use. initView builds one pager page for each entry of three parallel
 * resource arrays and attaches the circle indicator to the pager. initData reads the "sessionId"
 * extra and compares the current account's uid with the session's leader uid to enable or disable
 * the button. Tapping the button opens NewSpaceActivity with the same session id. A RefreshEvent
 * tagged PUT_SPACE_ACTIVE closes this guide, and the EventBus registration in initData is dropped
 * in onDestroy.
 */
package me.obnolio.uuchat.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.processor.RequestKey;
import me.obnolio.uuchat.service.RefreshEvent;
import me.obnolio.uuchat.ui.adapter.GuidePagerAdapter;
import me.obnolio.uuchat.ui.widget.CirclePageIndicator;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.CommonUtil;

public class SpaceGuideActivity extends BaseActivity {

    @InjectView(R.id.view_pager)
    ViewPager mViewPager;
    @InjectView(R.id.indicator)
    CirclePageIndicator mIndicator;
    @InjectView(R.id.enter_btn)
    Button mEnterButton;

    private int mCurrentPage = 0;

    /**
     * The image, label and description arrays are parallel: index i of each fills page i, and the
     * loop in initView is bounded by this array, so the other two must be at least as long.
     */
    private int[] mHeadResIds = new int[] {
            R.drawable.space_guide_img1,
    };

    private int[] mLabelIds = new int[] {
            R.string.label_private_space,
    };

    private int[] mDesIds = new int[] {
            R.string.des_private_space,
    };

    /**
     * Holds the inflated pages in order and is handed to the pager adapter; its initial capacity
     * is the page count.
     */
    private List<View> mViews = new ArrayList<View>(mHeadResIds.length);

    private String mSessionId;
    private User mAccount;
    private boolean isLeader;   // 是否是群主


    @Override
    protected int getContentView() {
        return R.layout.activity_space_guide;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initView() {
        // action bar
        ActionBar actionBar = getActionBar();
        // Home is shown as an up arrow, and onOptionsItemSelected handles it by finishing the
        // activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("开通圈子");

        for (int i = 0; i < mHeadResIds.length; i++) {
            // Inflated with no parent, which the lint suppression above covers; the pager adapter
            // places each page in the pager.
            View view = LayoutInflater.from(this).inflate(R.layout.space_guide_item, null);
            ImageView headView = (ImageView) view.findViewById(R.id.head_iv);
            headView.setImageResource(mHeadResIds[i]);

            TextView label = (TextView) view.findViewById(R.id.label_txt);
            label.setText(mLabelIds[i]);

            TextView des = (TextView) view.findViewById(R.id.des_txt);
            des.setText(mDesIds[i]);

            mViews.add(view);
        }

        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter();
        pagerAdapter.setList(mViews);

        mViewPager.setAdapter(pagerAdapter);
        // The pager opens on mCurrentPage (0, the first page), and the indicator follows the pager
        // from then on.
        mViewPager.setCurrentItem(mCurrentPage);
        mIndicator.setViewPager(mViewPager);
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        mSessionId = getIntent().getStringExtra("sessionId");
        mAccount = User.getUser(AccountUtil.getUid(this));
        // When no session id is passed, the button keeps its layout state and the leader check is
        // skipped.
        if (mSessionId != null) {
            Session session = Session.getSession(mSessionId);
            // If the account's uid matches the leader uid, the button is enabled with white text;
            // otherwise it is disabled, grey and says that only the group leader can open a space.
            if (mAccount.getUid().equals(session.getLeaderUid())) { // 是群主
                isLeader = true;
                mEnterButton.setEnabled(true);
                mEnterButton.setText("开通圈子");
                mEnterButton.setTextColor(getResources().getColor(R.color.color9_white_normal));
            } else { // 不是群主
                isLeader = false;
                mEnterButton.setEnabled(false);
                mEnterButton.setText("只有群主才能开通圈子哟~");
                mEnterButton.setTextColor(getResources().getColor(R.color.color10_grey_normal));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.enter_btn)
    public void onClick(View view) {
        // Only enter_btn is handled; it passes mSessionId on to NewSpaceActivity.
        switch (view.getId()) {
            case R.id.enter_btn:
                CommonUtil.launchActivity(this, NewSpaceActivity.class, "sessionId", mSessionId);
                break;

        }
    }

    public void onEventMainThread(RefreshEvent event) {
        // The tag is compared with the ordinal of RequestKey.PUT_SPACE_ACTIVE, so only that
        // request's refresh closes the guide.
        if (event.getTag() == RequestKey.PUT_SPACE_ACTIVE.ordinal()) {
            finish();
        }
    }

    @Override
    protected String getSubClassName() {
        return this.getClass().getSimpleName();
    }
}

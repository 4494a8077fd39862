/*
 * Hosts a two-tab pager for chat sessions and friends, with a SmartTabLayout strip above it and an
 * options menu item that opens the friend picker to create a discussion group. The instance is
 * retained across configuration changes. It registers on the EventBus in initData and unregisters
 * only in onDestroy, so it still receives events while paused. A SuccessEvent tagged with
 * TAB_SPACE switches the pager to the friends tab.
 */
package me.obnolio.uuchat.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import de.greenrobot.event.EventBus;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.FriendPickerActivity;
import me.obnolio.uuchat.util.CommonUtil;

public class MessageFragment extends BaseFragment {

    public static final String TAB_SESSION = "TAB_SESSION";
    public static final String TAB_SPACE = "TAB_CONTACT";
    /**
     * FRAGMENT_ARRAY and TEXT_ARRAY are parallel: index i pairs a tab title with its fragment
     * class. initView loops over the class array and indexes the titles with the same counter, so
     * both must keep the same length and order.
     */
    private static final Class<? extends Fragment>[] FRAGMENT_ARRAY = new Class[]{
            SessionFragment.class, ContactFragment.class
    };

    private static final String[] TEXT_ARRAY = new String[]{"聊天", "好友"};
    @InjectView(R.id.viewpager)
    ViewPager mViewPager;

    @InjectView(R.id.viewpagertab)
    SmartTabLayout mSmartTabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this instance, and with it the EventBus registration, when the activity
        // is recreated.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_massage;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.session_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.create_item: //创建讨论组
                CommonUtil.launchActivity(getActivity(), FriendPickerActivity.class);
                break;

            default:
                break;
        }
        // The superclass result is returned even after create_item has been handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initView() {
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(getActivity());
        for (int i = 0; i < FRAGMENT_ARRAY.length; i++) {
            creator.add(TEXT_ARRAY[i], FRAGMENT_ARRAY[i]);
        }
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getChildFragmentManager(), creator.create());
        mViewPager.setAdapter(adapter);

        mSmartTabLayout.setViewPager(mViewPager);

        //set a active_session_item nums
        TextView unread_num_session = ((TextView) mSmartTabLayout
                .getTabAt(0).findViewById(R.id.unread_tv));
        unread_num_session.setText("333");

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Selecting any page, including chat again, hides the chat tab's unread label, and
            // nothing here shows it again.
            @Override
            public void onPageSelected(int position) {
                ((TextView) mSmartTabLayout.getTabAt(0)
                        .findViewById(R.id.unread_tv)).setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);
        if ("GET_STATUS_NOTIFICATIONS".equals(event.getExtendedId())) {

        } else if (TAB_SPACE.equals(event.getExtendedId())) {
            // Index 1 is ContactFragment, following the order of FRAGMENT_ARRAY.
            mViewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        if ("GET_STATUS_NOTIFICATIONS".equals(event.getExtendedId())) {

        }
    }
}

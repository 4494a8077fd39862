/*
 * 发现, the second tab of MainActivity, which puts the action bar in tab mode for it. The bar's tabs
 * show the popular statuses (RealStatusFragment, list type 1001), the spaces (SpaceFragment), the
 * public parties (PartyFragment, list type 4), the tree hole (TreeHoleFragment) and a web page
 * (NewsFragment). The chosen tab's fragment is made anew each time it is chosen and removed when
 * another is, as those fragments register on the EventBus once per instance. A new status, space,
 * party or tree-hole post is sent with the extended id TAB_REAL_STATUS, TAB_SPACE, TAB_PARTY or
 * TAB_TREE_HOLE, and its answer chooses that tab. refresh(url) shows the given page on the web
 * tab.
 */
package me.obnolio.uuchat.ui.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.greenrobot.event.EventBus;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.service.SuccessEvent;

public class FoundFragment extends BaseFragment implements ActionBar.TabListener {

    private static final String[] TEXT_ARRAY = new String[] {"动态", "圈子", "聚会", "树洞", "新闻"};
    /**
     * Extended ids whose answers choose the tab of the same index; the web tab has none.
     */
    private static final String[] TAB_ID_ARRAY = new String[] {"TAB_REAL_STATUS", "TAB_SPACE", "TAB_PARTY",
            "TAB_TREE_HOLE", null};
    private static final int TAB_NEWS = 4;

    /**
     * The fragment of the chosen tab; null while no tab is chosen.
     */
    private Fragment mCurrentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_found;
    }

    /**
     * The tabs are the activity's and outlive this view: they are added once. Adding the first one
     * while the bar is in tab mode chooses it.
     */
    @Override
    protected void initView() {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar.getTabCount() == 0) {
            for (String text : TEXT_ARRAY) {
                actionBar.addTab(actionBar.newTab().setText(text).setTabListener(this));
            }
        }
    }

    @Override
    protected void initData() {
    }

    private Fragment newFragment(int position) {
        Fragment fragment;
        Bundle bundle = new Bundle();
        switch (position) {
            case 0:
                fragment = new RealStatusFragment();
                bundle.putInt("listType", Status.LIST_TYPE_HOT);
                fragment.setHasOptionsMenu(true);
                break;
            case 1:
                fragment = new SpaceFragment();
                break;
            case 2:
                fragment = new PartyFragment();
                bundle.putInt("listType", 4);
                break;
            case 3:
                fragment = new TreeHoleFragment();
                break;
            default:
                fragment = new NewsFragment();
                break;
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Chooses the tab; while the bar is not in tab mode (another main tab is shown) the bar keeps
     * it for when it is.
     */
    private void selectTab(int position) {
        ActionBar actionBar = getActivity().getActionBar();
        if (position < actionBar.getTabCount()) {
            actionBar.getTabAt(position).select();
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
        // The tabs stay on the bar after this fragment has left its activity.
        if (getActivity() == null) {
            return;
        }
        mCurrentFragment = newFragment(tab.getPosition());
        getChildFragmentManager().beginTransaction()
                .add(R.id.found_container, mCurrentFragment).commitAllowingStateLoss();
    }

    /**
     * Also runs when MainActivity leaves tab mode for another main tab, so the fragment is gone
     * before this view is.
     */
    @Override
    public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
        if (mCurrentFragment != null && getActivity() != null) {
            getChildFragmentManager().beginTransaction().remove(mCurrentFragment).commitAllowingStateLoss();
            mCurrentFragment = null;
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
    }

    /**
     * Shows url on the web tab, choosing it first.
     */
    public void refresh(String url) {
        selectTab(TAB_NEWS);
        getChildFragmentManager().executePendingTransactions();
        if (mCurrentFragment instanceof NewsFragment && mCurrentFragment.getView() != null) {
            ((NewsFragment) mCurrentFragment).refresh(url);
        }
    }

    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);
        for (int i = 0; i < TAB_ID_ARRAY.length; i++) {
            if (TAB_ID_ARRAY[i] != null && TAB_ID_ARRAY[i].equals(event.getExtendedId())) {
                selectTab(i);
                break;
            }
        }
    }
}

/*
 * The statuses the user has collected ("我的收藏" on the Me tab): a host of RealStatusFragment with
 * list type 1002, which loads the favorites and lets each one be removed from them again.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.ui.fragment.RealStatusFragment;

/**
 * Shows the favorites fragment under an action bar whose up arrow closes the screen.
 */
public class FavoritesListActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_favorites_list;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("我的收藏");
    }

    @Override
    protected void initData() {
        RealStatusFragment fragment = new RealStatusFragment();
        // The fragment reads its mode from the "listType" key, so the arguments must be in place
        // before the transaction attaches it.
        Bundle bundle = new Bundle();
        bundle.putInt("listType", Status.LIST_TYPE_FAVORITE);
        fragment.setArguments(bundle);
        // replace first removes any fragment already in R.id.frame, so running initData again
        // still leaves only one list. Unlike the friends' circle host, this one does not call
        // setHasOptionsMenu on the fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Closing the screen sends the user back to the Me tab, or to whichever screen
                // opened it.
                finish();
                break;
        }
        // Home also reaches the base handler, which decides the returned value.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }
}

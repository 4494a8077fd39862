/*
 * The downloads still running, opened from the header row of MyDownloadActivity: a host of
 * DownloadingListFragment, which lists them and makes sure each is in the download manager.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.view.MenuItem;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.fragment.DownloadingListFragment;

/**
 * Hosts DownloadingListFragment in R.id.frame under an action bar that shows only a title and an
 * up arrow.
 */
public class DownloadingListActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_downloading_list;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("正在下载");
    }

    @Override
    protected void initData() {
        // The fragment is added with no arguments. Because add does not clear R.id.frame the way
        // replace does, the container is expected to start out empty.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.frame, new DownloadingListFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow turned on in initView arrives as android.R.id.home, and finishing
            // returns to the screen that started this one.
            case android.R.id.home:
                finish();
                break;
        }
        // Every item, home included, still goes on to the base handling, so the returned value is
        // whatever the superclass decides.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }
}

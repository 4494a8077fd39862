/*
 * The friends' circle ("好友优圈" on the Me tab): a host of RealStatusFragment with list type 9,
 * which shows the friends' statuses with the unread notice banner and, through its own options
 * menu, publishes a new picture or video status.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.ui.fragment.RealStatusFragment;

public class CirclesActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_circles;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("好友优圈");
    }

    @Override
    protected void initData() {
        RealStatusFragment fragment = new RealStatusFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("listType", Status.LIST_TYPE_YOYO);
        fragment.setArguments(bundle);
        // The fragment adds its publish item to the menu for list type 9.
        fragment.setHasOptionsMenu(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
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
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }
}

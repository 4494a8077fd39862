/*
 * A group's parties: PartyFragment with list type 3 (the parties of one session) for the
 * "sessionId" that GroupDetailActivity and GroupSpaceDetailActivity pass.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.fragment.PartyFragment;

/**
 * Shows one group's parties, with the fragment created in initView rather than in initData.
 */
public class GroupPartyListActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_group_party_list;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("群聚会");

        // A recreated screen gets its fragment back from the fragment manager.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            PartyFragment fragment = new PartyFragment();
            Bundle bundle = new Bundle();
            // If the intent carries no "sessionId", getStringExtra returns null and the fragment
            // receives a null session id.
            bundle.putInt("listType", 3);
            bundle.putString("sessionId", getIntent().getStringExtra("sessionId"));
            fragment.setArguments(bundle);
            // add is enough here because the check above ensures the container holds no fragment.
            // Without that check, a recreated activity would put a second PartyFragment on top of
            // the restored one.
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    /**
     * This is left empty because all setup, including the fragment, already happens in initView.
     */
    @Override
    protected void initData() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes the screen and returns to the group detail or group space
                // screen that opened it.
                finish();
                break;
            default:
                break;
        }
        // Home and every other item both reach the base handling, which supplies the returned
        // value.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }
}

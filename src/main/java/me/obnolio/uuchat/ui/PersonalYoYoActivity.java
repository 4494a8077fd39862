/*
 * The statuses of one user, named by the "userId" extra: the signed-in user's own from the Me tab
 * and the own profile, another user's from a profile. A host of RealStatusFragment with list type
 * 8, which loads, pages and shows that user's statuses.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.ui.fragment.RealStatusFragment;
import me.obnolio.uuchat.util.AccountUtil;

public class PersonalYoYoActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_personal_yoyo;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    @Override
    protected void initData() {
        String userId = getIntent().getStringExtra("userId");
        if (AccountUtil.getUid(this).equals(userId)) {
            getActionBar().setTitle("我的哟哟");
        } else {
            getActionBar().setTitle("TA的哟哟");
        }

        // List type 8 lists the statuses of the user given as userId.
        RealStatusFragment fragment = new RealStatusFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("listType", Status.LIST_TYPE_PROFILE);
        bundle.putString("userId", userId);
        fragment.setArguments(bundle);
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

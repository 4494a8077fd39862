/*
 * About the app, opened from the settings: shows the version name of the installed package.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.InjectView;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.util.AppUtil;

public class AboutActivity extends BaseActivity {

    @InjectView(R.id.version_txt)
    TextView mVersionTxt;

    @Override
    protected int getContentView() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        // This shows the up arrow without the home icon. Tapping it arrives in
        // onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("关于");
    }

    @Override
    protected void initData() {
        String versionName = AppUtil.getVersionName(this);
        // %1$s takes the first argument, so a version name V is shown as 版本号：V.
        mVersionTxt.setText(String.format("版本号：%1$s", versionName));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only the up arrow is handled. Every item, this one included, still goes on to the
            // superclass afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getSubClassName() {
        // getClass is the runtime class, so this returns "AboutActivity", or the name of any
        // subclass.
        return getClass().getSimpleName();
    }
}

/*
 * Shows one web page in a WebLayout. The "url" extra names the page; the title comes from the
 * "title" extra (BaseActivity.launchWebActivity) or, failing that, the "name" extra (the banner
 * clicks of the status and space fragments). Up closes the screen.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;

import butterknife.InjectView;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.WebLayout;

public class WebActivity extends BaseActivity {

    @InjectView(R.id.web_layout)
    WebLayout mWebLayout;

    @Override
    protected int getContentView() {
        return R.layout.activity_web;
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
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = intent.getStringExtra("name");
        }
        getActionBar().setTitle(title);

        // loadUrl takes no argument, so the URL has to be set on the layout first.
        mWebLayout.setUrl(intent.getStringExtra("url"));
        mWebLayout.loadUrl();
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

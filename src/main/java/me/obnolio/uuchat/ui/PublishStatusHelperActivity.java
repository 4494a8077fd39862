/*
 * Shows a helper layout and loads no data; a tap anywhere on its root view closes it.
 */
package me.obnolio.uuchat.ui;

import android.view.View;

import me.obnolio.uuchat.R;

public class PublishStatusHelperActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_publish_status_helper;
    }

    @Override
    protected void initView() {
        // The whole root view acts as the dismiss target and routes through onBackPressed.
        findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PublishStatusHelperActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }
}

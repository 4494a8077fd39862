/*
 * A full-screen helper page: a tap anywhere on its root view acts like the back key, so the page
 * closes the same way either way.
 */
package me.obnolio.uuchat.ui;

import android.view.View;

import me.obnolio.uuchat.R;

/**
 * The spaces' helper overlay that MainActivity opens; a tap closes it.
 */
public class SpaceHelperPageActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_space_helper_page;
    }

    @Override
    protected void initView() {
        // The root view must be in the layout.
        findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onBackPressed finishes the page.
                SpaceHelperPageActivity.this.onBackPressed();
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

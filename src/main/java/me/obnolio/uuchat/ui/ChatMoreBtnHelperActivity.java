package me.obnolio.uuchat.ui;

import android.view.View;

import me.obnolio.uuchat.R;

/**
 * The chat's "more" button tip that ChatHelperActivity opens after its own; a tap closes it.
 */
public class ChatMoreBtnHelperActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_chat_more_btn_helper;
    }

    @Override
    protected void initView() {
        findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatMoreBtnHelperActivity.this.onBackPressed();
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

/*
 * Shows a helper screen that closes on any tap of its root view. initView loads a Session using
 * the "sessionId" intent extra as its key. On a tap the handler backs out, and only when that
 * session exists, is active and reports its space active does it open ChatMoreBtnHelperActivity
 * and store false for the chat-more first-use flag through GuideUtil.
 */
package me.obnolio.uuchat.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.util.GuideUtil;

public class ChatHelperActivity extends BaseActivity {

	String mSessionId = null;
	private Session mSession;

	@Override
	protected int getContentView() {
		return R.layout.activity_chat_helper;
	}

	@Override
	protected void initView() {
		String key = getIntent().getStringExtra("sessionId");
		// A missing or empty key leaves mSession null, so a tap only closes the screen.
		if (!TextUtils.isEmpty(key)) {
			mSession = Session.getSessionByKey(key);
		}

		findViewById(R.id.root_view).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ChatHelperActivity.this.onBackPressed();
						if (null != mSession && mSession.isActive() && mSession.isSpaceActived()) {
							Intent intent = new Intent(ChatHelperActivity.this,
									ChatMoreBtnHelperActivity.class);
							startActivity(intent);
							
							GuideUtil.storeFirstUseChatMoreHelper(ChatHelperActivity.this, false);
						}
					}
				});
	}

	@Override
	protected void initData() {
	}

	@Override
	protected String getSubClassName() {
		return this.getClass().getSimpleName();
	}

}

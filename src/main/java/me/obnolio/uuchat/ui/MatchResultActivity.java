/*
 * Shows the result of a mutual match. The users passed in the launching intent under "users" are
 * drawn beside the signed-in account's avatar, and a tip line names the first of them. Three
 * buttons let the viewer go back, chat or share. Chatting with a single match opens ChatActivity
 * at once if that user is stored locally; otherwise the user is fetched first through
 * ServiceHelper. Replies arrive as SuccessEvent or ErrorEvent over EventBus, only between onResume
 * and onPause, and are routed by comparing their request id with the ids kept in fields.
 */
package me.obnolio.uuchat.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Sharing;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.widget.CircularImageView;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.CommonUtil;
import me.obnolio.uuchat.util.ShareBuilder;

public class MatchResultActivity extends BaseActivity {
	@InjectView(R.id.tips_tv) TextView mTipsTv;
	@InjectView(R.id.avatar_layout) RelativeLayout mAvatarLayout;
	@InjectView(R.id.chat_tv) TextView mChatTv;
	@InjectView(R.id.meet_more_tv) TextView mMeetMoreTv;
	@InjectView(R.id.share_tv) TextView mShareTv;
	
	/**
	 * Ids returned by ServiceHelper for the last user fetch and the last share request; both event
	 * handlers route replies by comparing against these.
	 */
	private long mGetUserRequestId;
	private long mShareRequestId;
	private String mUid, mToken;
	/**
	 * Uid of the single matched user, set in the chat click handler before getUser_2 runs and read
	 * again when the fetched user arrives, so it must be set before that request.
	 */
	private String mTargetUid;
	
	@Override
	protected int getContentView() {
		return R.layout.activity_match_result;
	}

	@Override
	protected void initView() {
		mMeetMoreTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void initData() {
		mUid = AccountUtil.getUid(this);
		mToken = AccountUtil.getToken(this);
		
		// Signed-in account's stored record; its avatar is read unconditionally in both layout
		// branches below, so it must exist locally when any matched users are present.
		User account = User.getUser(mUid);
		
		@SuppressWarnings("unchecked")
		final ArrayList<User> users = (ArrayList<User>) getIntent().getSerializableExtra("users");
		if(users != null) {
			final int size = users.size();
			if(size >= 1) {
				mChatTv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// size is captured when the listener is made: one match opens that user's
						// chat, and two or more open the message list.
						if(size == 1) {
							mTargetUid = users.get(0).getUid();
							User user = User.getUser(mTargetUid);
							// A locally stored user lets chat open now; otherwise getUser_2
							// fetches it and the SuccessEvent handler opens the chat when the
							// reply arrives.
							if(user != null) {
								Bundle bundle = ChatActivity.buildBundle(mUid, mTargetUid, true, true);
								launchChatActivity(bundle);
							}else {
								getUser_2();
							}
						}else {
							launchMessageActivity();
						}
					}
				});
				mShareTv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// All matched users are shared in one request, for example users with uids
						// a and b become the resource id "a,b".
						share(toUids(users));
					}
				});
				LayoutInflater inflater = LayoutInflater.from(this);
				// One match uses the two-avatar layout (account plus that user); larger counts use
				// the three-avatar layout with only the account and the first two users, while the
				// tip text still carries the full count, e.g. 5.
				if(size == 1) {
					mTipsTv.setText(String.format("你和%1$s相互喜欢了对方", users.get(0).getNickname()));
					View view = inflater.inflate(R.layout.match_user_x2, null);
					CircularImageView avatarIv1 = (CircularImageView) view.findViewById(R.id.avatar1_iv);
					CircularImageView avatarIv2 = (CircularImageView) view.findViewById(R.id.avatar2_iv);
					setImageUrl(account.getAvatar(), avatarIv1);
					setImageUrl(users.get(0).getAvatar(), avatarIv2);
					
					mAvatarLayout.addView(view);
				}else if(size > 1) {
					mTipsTv.setText(String.format("你和%1$s等%2$d人相互喜欢了对方", 
							users.get(0).getNickname(),
							users.size()));
					View view = inflater.inflate(R.layout.match_user_x3, null);
					CircularImageView avatarIv1 = (CircularImageView) view.findViewById(R.id.avatar1_iv);
					CircularImageView avatarIv2 = (CircularImageView) view.findViewById(R.id.avatar2_iv);
					CircularImageView avatarIv3 = (CircularImageView) view.findViewById(R.id.avatar3_iv);
					
					setImageUrl(account.getAvatar(), avatarIv1);
					setImageUrl(users.get(0).getAvatar(), avatarIv2);
					setImageUrl(users.get(1).getAvatar(), avatarIv3);
					
					mAvatarLayout.addView(view);
				}
			}
		}
	}
	
	//多个uid用逗号分隔开
	private String toUids(List<User> users) {
		// The separator is skipped after the last index, so uids u1, u2, u3 give "u1,u2,u3" with
		// no trailing comma; a null or empty list returns null rather than an empty string.
		String res = null;
		if(users != null) {
			int size = users.size();
			if(size != 0) {
				StringBuilder uids = new StringBuilder();
				for(int i = 0; i < size; i++) {
					uids.append(users.get(i).getUid());
					if(i != size - 1) {
						uids.append(",");
					}
				}
				res = uids.toString();
			}
		}
		return res;
	}
	
	/**
	 * Sends share type 6 for this screen, with the comma-joined uids as the resource id.
	 */
	private void share(String resId) {
		int shareType = 6;
		sharing(shareType, resId);
	}
	
	/**
	 * The progress dialog stays up until an event carrying mShareRequestId dismisses it, success
	 * or error.
	 */
	private void sharing(int shareType, String resId) {
		showDialog("正在获取信息...");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mToken);
		params.put("shareType", shareType);
		params.put("resourceId", resId);
		mShareRequestId = ServiceHelper.getInstance(this).share(params);
	}
	
	/**
	 * Requests the record for mTargetUid, which the caller must have set; the dialog is closed by
	 * whichever event carries mGetUserRequestId.
	 */
	public void getUser_2() {
		showDialog("正在获取信息...");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mToken);
		params.put("uid", mTargetUid);
		mGetUserRequestId = ServiceHelper.getInstance(this).getUser(params);
	}
	
	/**
	 * Finishing after the launch means back from the chat screen does not return here.
	 */
	private void launchChatActivity(Bundle bundle) {
		CommonUtil.launchActivity(this, ChatActivity.class, bundle);
		finish();
	}
	
	private void launchMessageActivity() {
		CommonUtil.launchActivity(this, MessageActivity.class);
		finish();
	}
	
	/**
	 * Avatars are loaded through Glide with DiskCacheStrategy.ALL, so they are kept in the disk
	 * cache.
	 */
	private void setImageUrl(String imageUrl, ImageView view) {
		Glide.with(this).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
	}
	
	@Override
	protected String getSubClassName() {
		return this.getClass().getSimpleName();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onEventMainThread(SuccessEvent event) {
		super.onEventMainThread(event);
		// The base handler runs first; a user-fetch success opens the chat with the uid saved
		// before the request, and a share success shows a share built from the returned payload.
		if(event.getRequestId() == mGetUserRequestId) {
			dismissDialog();
			Bundle bundle = ChatActivity.buildBundle(mUid, mTargetUid, true, true);
			launchChatActivity(bundle);
		}else if(event.getRequestId() == mShareRequestId) {
			dismissDialog();
			// The share reply's object must be a Sharing; its title, description, image URL and
			// share URL feed ShareBuilder.
			Sharing sharing = (Sharing) event.getObj();
			ShareBuilder.buildShare(sharing.getTitle(), sharing.getDesc(), 
					sharing.getImgUrl(), sharing.getShareUrl(), null).show(this);
		}
	}
	
	@Override
	public void onEventMainThread(ErrorEvent event) {
		super.onEventMainThread(event);
		// A failure closes the matching dialog and shows a toast; other request ids are left to
		// the base handler.
		if(event.getRequestId() == mGetUserRequestId) {
			dismissDialog();
			showToast("获取用户信息失败");
		}else if(event.getRequestId() == mShareRequestId) {
			dismissDialog();
			showToast("分享失败");
		}
	}
}

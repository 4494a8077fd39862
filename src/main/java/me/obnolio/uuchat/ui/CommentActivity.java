/*
 * Shows one status, passed in the launching Intent under "status", with its comments listed below
 * a header view. It also lets the user like the status, comment on it, report it, or open a chat
 * with its author. initView builds the header and the adapter. initData then fills the header from
 * the Status, starts a CursorLoader over the local comments table and asks ServiceHelper for page
 * 1 from the server, so initView must run first. Likes and comments change mStatus and the header
 * at once, and onRequestFailure reverses a change when the matching request id fails.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.UIFriend;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.provider.BaseProvider;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.ui.adapter.CommentAdapter;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.DensityUtil;
import me.obnolio.uuchat.util.SoftInputUtil;
import me.obnolio.uuchat.util.StringUtil;

/**
 * Serves as its own LoaderCallbacks, so the list's cursor follows the comments rows for this one
 * status.
 */
public class CommentActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Id, group and order of the single complaint menu item; onOptionsItemSelected matches on the
	 * id.
	 */
	private static final int MENU_COMPLAINT_ID = 0;
	private static final int GROUP_ID = 0;
	private static final int ORDER = 0;

	private String mToken;
	/**
	 * Read from the Intent in initData, changed in place by like and comment actions, and replaced
	 * whole by the server copy in onRequestSuccess.
	 */
	private Status mStatus;
	private User mAccount;
	private CommentAdapter mCommentAdapter;
	@InjectView(R.id.comment_list)
	ListView mCommentList;
	@InjectView(R.id.comment_edt)
	EditText mCommentEdt;
	@InjectView(R.id.comment_btn)
	Button mCommentBtn;

	/**
	 * These views live in the inflated header layout, so initView finds them by hand rather than
	 * through the injector.
	 */
	ImageView mModelImage;
	TextView mWordsTxt;
	TextView mMentionTxt;
	TextView mSourceTxt;
	CheckBox mLikeChk;
	TextView mCommentTxt;
	ImageView mGuessImage;
	
	/**
	 * Ids returned by ServiceHelper; the request callbacks compare against them to tell which
	 * request answered.
	 */
	private long mNewLikeRequestId;
	private long mNewCommentRequestId;
	private long mGetStatusRequestId;
	private long mGetCommentListRequestId;
	
	@Override
	protected int getContentView() {
		return R.layout.activity_comment;
	}

	@Override
	protected void initView() {
		// 设置Action Bar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle("详情");

		// 加载动态信息View，并且设置ImageView高度
		View commentHeader = LayoutInflater.from(this).inflate(R.layout.comment_header, null);
		
		// Makes the header's image area a square as wide as the screen; for example, a
		// 1080-pixel-wide screen gives 1080x1080.
		RelativeLayout layout = (RelativeLayout) commentHeader.findViewById(R.id.layout);
		int itemSize = DensityUtil.getScreenWidth(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
		layout.setLayoutParams(params);
		
		mModelImage  = (ImageView) commentHeader.findViewById(R.id.model_img);
		mWordsTxt = (TextView) commentHeader.findViewById(R.id.words_txt);
		mMentionTxt = (TextView) commentHeader.findViewById(R.id.mention_txt);
		mSourceTxt = (TextView) commentHeader.findViewById(R.id.source_txt);
		mLikeChk = (CheckBox) commentHeader.findViewById(R.id.like_chk);
		// A click toggles the checkbox by itself, and newLike then sets it again from mStatus
		// through updateUi, so the two stay in agreement.
		mLikeChk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newLike();
			}
		});
		mCommentTxt = (TextView) commentHeader.findViewById(R.id.comment_txt);
		mGuessImage = (ImageView) commentHeader.findViewById(R.id.guess_img);
		mGuessImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guessWho();
			}
		});
		// Added here, before setAdapter runs in initData; on older platform versions addHeaderView
		// must come before setAdapter.
		mCommentList.addHeaderView(commentHeader);

		// Created here but bound to the list only in initData, once the status is known.
		mCommentAdapter = new CommentAdapter(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The complaint item shows in the action bar when there is room; otherwise it goes to the
		// overflow menu.
		menu.add(GROUP_ID, MENU_COMPLAINT_ID, ORDER, "投诉").setIcon(R.drawable.ic_action_complaint).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_COMPLAINT_ID:
			launchComplaintActivity();
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Passes every item to the base class as well, even after handling it here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void initData() {
		mToken = AccountUtil.getToken(this);
		mAccount = User.getUser(AccountUtil.getUid(this));
		// Every later use of mStatus relies on the launching Intent carrying a Status under
		// "status".
		mStatus = (Status) getIntent().getSerializableExtra("status");
		mCommentAdapter.setStatus(mStatus);
		mCommentList.setAdapter(mCommentAdapter);
		
		// type is made into a string so getColor can match it; for example, type 2 gives
		// "#19b248".
		mModelImage.setBackgroundColor(Color.parseColor(getColor(mStatus.getType() + "")));
		Glide.with(this).load(mStatus.getImage()).into(mModelImage);
		mWordsTxt.setText(mStatus.getContent());
		// The related users are the friends the status reminds (getRemends), null when none.
		ArrayList<User> relatedUsers = new ArrayList<User>();
		if (mStatus.getRemends() != null) {
			for (UIFriend friend : mStatus.getRemends()) {
				relatedUsers.add(new User(friend));
			}
		}
		String mention = StringUtil.toUserNames(relatedUsers);
		// Hides the mention line when no related user names come back, so an empty row takes no
		// space.
		if (TextUtils.isEmpty(mention)) {
			mMentionTxt.setVisibility(View.GONE);
		} else {
			mMentionTxt.setVisibility(View.VISIBLE);
		}
		mMentionTxt.setText(mention);
		mSourceTxt.setText(Status.getTagDes(mStatus.getTag()));
		mLikeChk.setChecked(mStatus.isLiked());
		// The counts are ints, so they go through String.valueOf: setText(int) would take them
		// for resource ids.
		mLikeChk.setText(String.valueOf(mStatus.getLikedNum()));
		mCommentTxt.setText(String.valueOf(mStatus.getCommentNum()));
		
		//data from database
		getLoaderManager().initLoader(0, null, this);
		//data from remote
		getCommentList();
	}
	
	/**
	 * Maps the type to a background colour: "1", "2" and "3" each have their own colour, and any
	 * other value, null included, gets "#ffca00".
	 */
	private String getColor(String type) {
		return "1".equals(type) ? "#f9818d"
				: "2".equals(type) ? "#19b248"
						: "3".equals(type) ? "#01b2e6" : "#ffca00";
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The table path is appended straight to BaseProvider.sAuthority; no separator is added
		// here.
		Uri uri = Uri.parse("content://" + BaseProvider.sAuthority + "comments");
		// Selects only this status's rows, oldest _id first, so newer comments sit at the bottom,
		// where newComment scrolls to.
		return new CursorLoader(this, uri, null, "statusId=?", new String[]{mStatus.getStatusId()}, "_id ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Gets each result the loader delivers, including the new result it delivers again when
		// the watched data changes. The current processors store comments through the Comment
		// model, not in the provider table this loader watches, so the list is read from there.
		mCommentAdapter.setList(mStatus.getCommentsFromDB(Integer.MAX_VALUE));
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Empties the list when the loader resets its data.
		mCommentAdapter.clear();
	}

	@OnTextChanged(R.id.comment_edt)
	public void onTextChanged() {
		// Enables the send button only while the box holds text; deleting the last character
		// disables it again.
		if (mCommentEdt.getText().length() > 0) {
			mCommentBtn.setEnabled(true);
		} else {
			mCommentBtn.setEnabled(false);
		}
	}

	/**
	 * Asks only for page 1; the id is kept so onRequestSuccess can show the stored comments when
	 * the page arrives.
	 */
	public void getCommentList() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mToken);
		params.put("statusId", mStatus.getStatusId());
		params.put("page", "1");
		mGetCommentListRequestId = ServiceHelper.getInstance(this).getCommentList(params);
	}

	/**
	 * Sends the toggle request, then flips mStatus without waiting for a reply. A liked status
	 * becomes unliked with one less like; otherwise it becomes liked with one more. For example,
	 * unliked with 5 becomes liked with 6.
	 */
	private void newLike() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mToken);
		params.put("userId", mAccount.userId + "");
		params.put("status", mStatus);
		params.put("statusId", mStatus.getStatusId());
		// The server toggled with newLike; the current requests go one way each. The id is kept so
		// onRequestFailure can turn the change back.
		mNewLikeRequestId = mStatus.isLiked() ? ServiceHelper.getInstance(this).dislikeStatus(params)
				: ServiceHelper.getInstance(this).likeStatus(params);
		// 更新UI
		if (mStatus.isLiked()) {
			mStatus.setLiked(false);
			mStatus.setLikedNum(mStatus.getLikedNum() - 1);
		} else {
			mStatus.setLiked(true);
			mStatus.setLikedNum(mStatus.getLikedNum() + 1);
		}
		updateUi();
	}

	/**
	 * Redraws from mStatus the three header values that user actions change.
	 */
	private void updateUi() {
		mLikeChk.setChecked(mStatus.isLiked());
		mLikeChk.setText(String.valueOf(mStatus.getLikedNum()));
		mCommentTxt.setText(String.valueOf(mStatus.getCommentNum()));
	}

	/**
	 * Empty text shows a toast and sends nothing. The box is cleared before sending, so a second
	 * tap finds it empty.
	 */
	@OnClick(R.id.comment_btn)
	public void newComment() {
		String words = mCommentEdt.getText().toString();
		if (TextUtils.isEmpty(words)) {
			showToast("评论内容不能为空~");
			return;
		}
		mCommentEdt.setText("");

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mToken);
		params.put("statusId", mStatus.getStatusId());
		params.put("author", mAccount.userId + "");
		params.put("user", mAccount);
		params.put("content", words);
		params.put("status", mStatus);

		// Keeps the id so onRequestFailure can take back the count increase if this request fails.
		mNewCommentRequestId = ServiceHelper.getInstance(this).createComment(params);

		// 更新UI
		mStatus.setCommentNum(mStatus.getCommentNum() + 1);
		// Shows the comment count already raised by one before any reply, for example 3 to 4.
		updateUi();
		// hide soft keyboard
		SoftInputUtil.hideSoftInput(this, mCommentEdt);
		// 切换到新评论处
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Runs 200 ms later on the main thread. The header holds list position 0, so
				// position getCount() is the last comment row.
				mCommentList.setSelection(mCommentAdapter.getCount());
			}
		}, 200);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is null if initView never ran; otherwise its list is emptied so none
		// stays held after destroy.
		if (mCommentAdapter != null) {
			mCommentAdapter.clear();
		}
	}

	private void guessWho() {
		// Your own status ends with a toast and opens no chat.
		if (mStatus.getUid().equals(mAccount.getUid())) {
			showToast("这是你自己发的动态，不用猜哟~");
			return;
		}
		// Builds the chat extras from the viewer uid, the author uid, two false flags and the status
		// id, then passes them to ChatActivity.
		launchChatActivity(ChatActivity.buildBundle(mAccount.getUid(), mStatus.getUid(), false,
				false, mStatus.getStatusId()));
	}
	
	private void launchComplaintActivity() {
		// Opens ComplaintActivity with no extras.
		Intent intent = new Intent(this, ComplaintActivity.class);
		startActivity(intent);
	}

	private void launchChatActivity(Bundle bundle) {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Override
	protected void onRequestSuccess(long requestId, int resultCode, Object response) {
		super.onRequestSuccess(requestId, resultCode, response);
		// The status fetch and the stored comments are handled here. The server copy replaces
		// mStatus, which overwrites any local like or comment changes.
		if (requestId == mGetStatusRequestId) {
			mStatus = (Status) response;
			mLikeChk.setChecked(mStatus.isLiked());
			mLikeChk.setText(String.valueOf(mStatus.getLikedNum()));
			mCommentTxt.setText(String.valueOf(mStatus.getCommentNum()));
		} else if (requestId == mGetCommentListRequestId || requestId == mNewCommentRequestId) {
			mCommentAdapter.setList(mStatus.getCommentsFromDB(Integer.MAX_VALUE));
		}
	}
	
	@Override
	protected void onRequestFailure(long requestId, int resultCode, int retCode, String retMessage) {
		super.onRequestFailure(requestId, resultCode, retCode, retMessage);
		// A failed like runs the same flip as newLike, which turns the early change back; for
		// example, liked with 6 returns to unliked with 5.
		if (requestId == mNewLikeRequestId) {//like失败
			// 更新UI
			if (mStatus.isLiked()) {
				mStatus.setLiked(false);
				mStatus.setLikedNum(mStatus.getLikedNum() - 1);
			} else {
				mStatus.setLiked(true);
				mStatus.setLikedNum(mStatus.getLikedNum() + 1);
			}
			updateUi();
			
		} else if (requestId == mNewCommentRequestId) {//添加评论失败
			// Takes back the one-comment increase that newComment showed early.
			mStatus.setCommentNum(mStatus.getCommentNum() - 1);
			updateUi();
		}
	}

	@Override
	protected String getSubClassName() {
		// Returns the runtime class's simple name, "CommentActivity" for this class.
		return getClass().getSimpleName();
	}
}

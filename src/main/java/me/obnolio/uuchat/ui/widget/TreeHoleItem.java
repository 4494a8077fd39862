/*
 * Shows one status as a list row: it builds itself from the tree_hole_item layout, binds its child
 * views, and fills them from the Status given to setStatus. Clicks on the item itself, its text
 * views, the chat image and the more icon all reach onClick, which passes this item, the current
 * status, the clicked view and the position from setPosition to the listener given at
 * construction. The more icon is shown only when the status author's uid equals the stored account
 * uid; otherwise the source line shows the tag description. setLiked flips the held status's like
 * state and redraws the icon and count.
 */
package me.obnolio.uuchat.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.ui.adapter.TreeHoleAdapter1;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.DateUtil;

public class TreeHoleItem extends LinearLayout implements View.OnClickListener {

	/**
	 * Receives every click from this item; when null, onClick does nothing.
	 */
	private TreeHoleAdapter1.OnTreeHoleViewClickListener mOnViewClickListener;

	@InjectView(R.id.words_txt)
	TextView wordsTxt;
	@InjectView(R.id.source_txt)
	TextView sourceTxt;
	@InjectView(R.id.tree_hole_item)
	LinearLayout mItemlayout;
	@InjectView(R.id.like_chk)
	TextView mLikeChk;
	@InjectView(R.id.comment_txt)
	TextView commentTxt;
	@InjectView(R.id.chat_img)
	ImageView chatImage;
	@InjectView(R.id.status_creat_time)
	TextView creatTv;
	@InjectView(R.id.more_img)
	ImageView moreIv;

	private Status mStatus;
	private User mAccount;
	private int mPosition;
	private Context mContext;

	private TreeHoleItem(Context context) {
		super(context);
		mContext = context;
	}

	public TreeHoleItem(Context context,TreeHoleAdapter1.OnTreeHoleViewClickListener onViewClickListener) {
		this(context);
		init(context,onViewClickListener);
	}

	/**
	 * Inflating into this view comes first so the inject call can find the child ids; the account
	 * is read once here from the stored uid and later compared with each status author.
	 */
	private void init(Context context,TreeHoleAdapter1.OnTreeHoleViewClickListener onViewClickListener) {
		mOnViewClickListener = onViewClickListener;
		View view = LayoutInflater.from(context).inflate(
				R.layout.tree_hole_item, this);
		ButterKnife.inject(this, view);
		mAccount = User.getUser(AccountUtil.getUid(mContext));
		view.setOnClickListener(this);
	}

	public void setStatus(Status status) {
		mStatus = status;
		setChecked(status.isLiked());
		mLikeChk.setText(String.valueOf(status.getLikedNum()));
		commentTxt.setText(String.valueOf(status.getCommentNum()));
		wordsTxt.setText(mStatus.getContent());
		creatTv.setText(DateUtil.formatMessageTime(mStatus.getCreatedAt()));
		chatImage.setOnClickListener(this);
		mLikeChk.setOnClickListener(this);
		mItemlayout.setOnClickListener(this);
		commentTxt.setOnClickListener(this);
		wordsTxt.setOnClickListener(this);
		// The null check runs first, so a status without an author takes the else branch.
		if (mStatus.getAuthor()!=null && mAccount.getUid().equals(mStatus.getAuthor().getUid())) {
			moreIv.setOnClickListener(this);
			moreIv.setVisibility(View.VISIBLE);

			sourceTxt.setText("来自朋友圈");
		} else {
			moreIv.setVisibility(View.INVISIBLE);
			sourceTxt.setText(Status.getTagDes(status.getTag()));

		}
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	@Override
	public void onClick(View v) {
		if (mOnViewClickListener != null) {
			mOnViewClickListener.onViewClick(this, mStatus, v,mPosition);
		}
	}

	/**
	 * 更新喜欢的数量
	 */
	public void setLiked(){
		// Liked with 5 becomes unliked with 4; unliked with 5 becomes liked with 6. Needs
		// setStatus first, since it reads mStatus.
		if(this.mStatus.isLiked()){
			this.mStatus.setLiked(false);
			this.mStatus.setLikedNum(this.mStatus.getLikedNum()-1);
		}else {
			this.mStatus.setLiked(true);
			this.mStatus.setLikedNum(this.mStatus.getLikedNum()+1);
		}
		setChecked(this.mStatus.isLiked());
		mLikeChk.setText(String.valueOf(this.mStatus.getLikedNum()));
	}

	private void setChecked(boolean checked) {
		Drawable drawable = null;
		if (checked) {
			drawable = getResources().getDrawable(R.drawable.ic_like_on);
		} else {
			drawable = getResources().getDrawable(R.drawable.ic_like_off);
		}
		// 必须设置图片大小，否则不显示
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		mLikeChk.setCompoundDrawables(drawable, null, null, null);

	}
}

/*
 * Renders one status row in a list: a square image area, an author header, text, like and comment
 * counts, and an optional source label. The list-facing constructor inflates status_item, injects
 * the views and sizes the image area. setStatus then rebinds every view from a Status and resets
 * per-row state, so it can be called again on the same row. Clicks on the row and its child views
 * all go to onClick, which forwards them to the adapter's listener along with the Status and the
 * row position.
 */
package me.obnolio.uuchat.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.StickerComment;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.ui.adapter.RealStatusAdapter1;
import me.obnolio.uuchat.ui.adapter.StickerCommentsAdapter1;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.BlurTransformation;
import me.obnolio.uuchat.util.DateUtil;
import me.obnolio.uuchat.util.DensityUtil;
import me.maxwin.view.XListView;

public class StatusItem extends LinearLayout implements View.OnClickListener, IStatusItem{
	
	/**
	 * Values for mShareRule; in the code here only SHARE_RULE_HOT changes behaviour, by showing
	 * the source label in setStatus.
	 */
	public static final int SHARE_RULE_FRIEND_CIRCLE = 1;
	public static final int SHARE_RULE_PRIVATE_SPACE = 2;
	public static final int SHARE_RULE_PUBLIC_SPACE = 3;
	public static final int SHARE_RULE_ACTIVITY_SPACE = 4;
	public static final int SHARE_RULE_HOT = 5;
	public static final int SHARE_RULE_FAVORITE = 6;
	
	private Context mContext;
	private Status mStatus;
	private boolean isAnomymous;
	private List<StickerComment> mStickerComment;
	private StickerCommentsAdapter1 mStickerCommentsAdapter;
	private RealStatusAdapter1.OnStatusViewClickListener mOnViewClickListener;
	private RealStatusAdapter1.OnNeedReqListener mOnNeedReqListener;
	
	private User mAccount;
	@InjectView(R.id.content_tv)
	TextView mContentTv;
	@InjectView(R.id.sticker_layout)
	RelativeLayout stickerLayout;
	@InjectView(R.id.layout)
	RelativeLayout layout;
	@InjectView(R.id.model_img)
	ImageView modelImage;
	
	@InjectView(R.id.cert_small_iv)
	ImageView certImage;
	@InjectView(R.id.like_chk)
	TextView likeChk;
	@InjectView(R.id.comment_txt)
	TextView commentTxt;
	@InjectView(R.id.more_img)
	TextView moreIv;
	@InjectView(R.id.play_img)
	ImageView playIv;
	@InjectView(R.id.status_user_txt)
	TextView autherTv;
	@InjectView(R.id.status_creat_time)
	TextView creatTv;
	@InjectView(R.id.buru_tv)
	TextView buruTv;
	@InjectView(R.id.status_user_img)
	CircularImageView mCircularImageView;
	@InjectView(R.id.video_view)
	VideoView myVideoView;
	@InjectView(R.id.from_space_txt)
	TextView fromSpace;

	private Timer mTimer;
	private ArrayList<SingleTouchView> views = new ArrayList<SingleTouchView>();
	
	private SingleTouchView stickerImageView;
	private RelativeLayout mCurStickerLayout;
	private int mCurPosition;
	private int mCommentPosition;
	private int mPosition;
	private int mWidth;
	private XListView mStatusList;
	private String mAuthorId;
	private int mShareRule;//区分分享状态的类型
	private Bitmap mImageBitmap;
	
	public String getmAuthorId() {
		return mAuthorId;
	}
	public void setmAuthorId(String mAuthorId) {
		this.mAuthorId = mAuthorId;
	}
	public int getmShareRule() {
		return mShareRule;
	}
	public void setmShareRule(int mShareRule) {
		this.mShareRule = mShareRule;
	}
	public Bitmap getmImageBitmap() {
		return mImageBitmap;
	}
	@Override
	public Status getStatus() {
		return mStatus;
	}
	
	@Override
	public void initVideo() {
	}
	@Override
	public void videoPause() {
	}
	public int getmWidth() {
		return mWidth;
	}
	public ArrayList<SingleTouchView> getViews() {
		return views;
	}
	/**
	 * Needs refreshComment to have filled mStickerComment first; an index outside that list throws
	 * IndexOutOfBoundsException.
	 */
	public StickerComment getCurStickerComment(){
		return mStickerComment.get(mCurPosition);
	}
	
	private boolean mStickerCommentLoadeble;
	
	/**
	 * Only stores the context; the views are not inflated here.
	 */
	public StatusItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	public StatusItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public StatusItem(Context context){
		this(context, null);
	}
	
	/**
	 * This is the only constructor that calls init, so only rows built this way have the inflated,
	 * injected views that setStatus binds.
	 */
	public StatusItem(Context context,
			RealStatusAdapter1.OnStatusViewClickListener onViewClickListener,XListView statusList) {
		this(context, null,0);
		mStatusList=statusList;
		init(context, onViewClickListener);
	}

	/**
	 * The layout must be inflated into this LinearLayout before ButterKnife.inject, because
	 * injection looks up the child ids and fails on any that are missing.
	 */
	private void init(Context context,
			RealStatusAdapter1.OnStatusViewClickListener onViewClickListener) {
		mOnViewClickListener = onViewClickListener;
		LayoutInflater.from(context).inflate(R.layout.status_item, this);
		ButterKnife.inject(this);
		mWidth = DensityUtil.getScreenWidth(context);
		
		// Makes the image area a square as wide as the screen minus the large edge margin on both
		// sides; for example, a 1080 px screen with a 32 px margin gives 1016 by 1016. The cast
		// expects layout to carry LinearLayout params.
		LayoutParams params = (LayoutParams) layout.getLayoutParams();
		int width = mWidth - getPixelSize(R.dimen.margin_large_and_edge) * 2;
		params.width = width;
		params.height = width;
		layout.setLayoutParams(params);
		
		// The current user, looked up once from the stored uid; setStatus compares its uid with
		// the status owner and with mAuthorId.
		mAccount = User.getUser(AccountUtil.getUid(mContext));
		
		setOnClickListener(this);
	}
	
	private int getPixelSize(int resId){
		return mContext.getResources().getDimensionPixelSize(resId);
	}
	
	/**
	 * The cached bitmap, the sticker children and the video view are reset first, so nothing from
	 * a previously shown status remains. mAuthorId and mShareRule are read here, so they must be
	 * set before this call.
	 */
	public void setStatus(Status status){
		mStatus = status;
		mStickerCommentLoadeble=true;
		mImageBitmap = null;
		//初始化videoview
		myVideoView.setVisibility(View.GONE);
		
		stickerLayout.removeAllViews();
		stickerLayout.setTag(mStatus.getStatusId());
		setcontentTv();
		setUser();
		moreIv.setVisibility(View.VISIBLE);
		moreIv.setOnClickListener(this);
		
		mCircularImageView.setOnClickListener(this);
		
		creatTv.setText(DateUtil.formatMessageTime(mStatus.getCreatedAt()));

		// The more button hides only when the viewer is neither the poster nor mAuthorId and the
		// status is burn-and-anonymous; in every other case it stays visible from above.
		if(!mAccount.getUid().equals(mStatus.getUid())
				&&!mAccount.getUid().equals(mAuthorId) && mStatus.isBurnAndAnonymous()){
			moreIv.setVisibility(View.GONE);
		}
		// Burn statuses show a blurred copy of the image with no like, comment or source views. No
		// listener is attached, so mImageBitmap stays null for them.
		if(mStatus.isBurn()){
			layout.setOnClickListener(this);
			likeChk.setVisibility(View.GONE);
			buruTv.setVisibility(View.VISIBLE);

			buruTv.setShadowLayer(20, 5, 5, Color.BLACK);
			commentTxt.setVisibility(View.GONE);
			fromSpace.setVisibility(GONE);
			Glide.with(mContext).load(mStatus.getImage()).asBitmap().transform(new BitmapTransformation[]{new BlurTransformation(mContext)}).diskCacheStrategy(DiskCacheStrategy.ALL).into(modelImage);
		}else {
			buruTv.setVisibility(View.GONE);
			likeChk.setVisibility(View.VISIBLE);
			commentTxt.setVisibility(View.VISIBLE);

			// states 1 and 3 disable interaction
			if(mStatus.getState() == Status.POST_ING
					||mStatus.getState() == Status.POST_FAILED){
				buruTv.setClickable(false);
				likeChk.setClickable(false);
				commentTxt.setClickable(false);
				layout.setClickable(false);
			}else {
				// Posted statuses get listeners on the image area, the like count, the source
				// label and the comment count, all routed to onClick.
				layout.setOnClickListener(this);
				likeChk.setOnClickListener(this);	
				fromSpace.setOnClickListener(this);
				commentTxt.setOnClickListener(this);
			}

			setChecked(status.isLiked());
			likeChk.setText(String.valueOf(status.getLikedNum()));
			commentTxt.setText(String.valueOf(status.getCommentNum()));
			
			// The source label shows only in the hot feed. A TYPE_SPACE status shows the space
			// name, or hides the label when the space is not found; a TYPE_YOYO status shows a
			// fixed label; any other type hides it.
			if(mShareRule == SHARE_RULE_HOT){
				fromSpace.setVisibility(VISIBLE);
				if(mStatus.getType() == Status.TYPE_SPACE){
					Space space = Space.getSpaceById(mStatus.getSpaceId());
					if(space != null){
						fromSpace.setText(space.getName());
					}else {
						fromSpace.setVisibility(GONE);
					}
				}else if(mStatus.getType() == Status.TYPE_YOYO){
					fromSpace.setText("朋友圈");
				}else {
					fromSpace.setVisibility(GONE);
				}
			}else {
				fromSpace.setVisibility(GONE);
			}
			
			// Keeps the loaded bitmap for getmImageBitmap; it is reset to null when the row is
			// rebound and stays null until loading succeeds. Returning false lets Glide still set the
			// image on the view.
			Glide.with(mContext).load(mStatus.getImage()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<String, Bitmap>() {

				@Override
				public boolean onException(Exception e, String model,Target<Bitmap> target, boolean isFirstResource) {
					return false;
				}

				@Override
				public boolean onResourceReady(Bitmap resource, String model,Target<Bitmap> target, boolean isFromMemoryCache,boolean isFirstResource) {
						mImageBitmap = resource;
						return false;
					}
				}).into(modelImage);
		}
		
	}
	
	/**
	 * Hides the text view for null or empty content; otherwise it shows at most three lines and
	 * makes the text clickable.
	 */
	private void setcontentTv() {
		String content = mStatus.getContent();
		if(TextUtils.isEmpty(content)){
			mContentTv.setText(null);
			mContentTv.setVisibility(GONE);
		}else {
			mContentTv.setText(content);
			mContentTv.setVisibility(VISIBLE);
			mContentTv.setMaxLines(3);
			mContentTv.setOnClickListener(this);
		}
	}

	/**
	 * Must be set before setStatus binds a non-anonymous status whose author is missing, because
	 * setUser calls it in that case.
	 */
	public void setOnNeedReqListener(RealStatusAdapter1.OnNeedReqListener onNeedReqListener){
		mOnNeedReqListener = onNeedReqListener;
	}
	
	@Override
	public void refreshComment(){
		// The sticker comment adapter gets the list only when one is set.
		mStickerComment = mStatus.getStickerCommentsFromDB();
		if (mStickerCommentsAdapter != null) {
			mStickerCommentsAdapter.setList(mStickerComment);
		}
	}
	
	@Override
	public void setUser(){
		User user = mStatus.getAuthor();
		if(mStatus.isAnonymous()){
			Glide.with(mContext).load(R.drawable.anymuous_head).placeholder(R.drawable.ic_avatar_default)
			.error(R.drawable.ic_avatar_default).into(mCircularImageView);
			autherTv.setText("匿名");
			certImage.setVisibility(View.GONE);
			isAnomymous = true;
		}else {
			isAnomymous = false;
			if (null != user) {
				if (user.isVerified()) {
					certImage.setVisibility(View.VISIBLE);
				}else {
					certImage.setVisibility(View.GONE);
				}
				
				if(TextUtils.isEmpty(user.getAlias())){
					autherTv.setText(user.getNickname());
				}else {
					autherTv.setText(user.getAlias());
				}
				
				Glide.with(mContext).load(user.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_avatar_default)
				.error(R.drawable.ic_avatar_default).into(mCircularImageView);
			} else {
				mOnNeedReqListener.onNeedUserInfo(this, mStatus.getUid());
			}
		}
	}
	
	public void setPosition(int position){
		mPosition = position;
	}
	
	@Override
	public void onClick(View v) {
		if(mOnViewClickListener != null){
			mOnViewClickListener.onStatusViewClick(this, mStatus, v, mPosition);
		}
	}

	private void setChecked(boolean checked){
		Drawable drawable;
		if(checked){
			drawable = getResources().getDrawable(R.drawable.ic_like_on);
		}else {
			drawable = getResources().getDrawable(R.drawable.ic_like_off);
		}
		// setCompoundDrawables draws using the drawable's bounds, so they are set to its intrinsic
		// size first.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		likeChk.setCompoundDrawables(drawable, null, null, null);
	}
	
	@Override
	public void setLiked(){
		if(mStatus.isLiked()){
			mStatus.setLiked(false);
			mStatus.setLikedNum(mStatus.getLikedNum() - 1);
		}else {
			mStatus.setLiked(true);
			mStatus.setLikedNum(mStatus.getLikedNum() + 1);
		}
		setChecked(mStatus.isLiked());
		likeChk.setText(String.valueOf(mStatus.getLikedNum()));
	}
	
	@Override
	public void setLoadeble(boolean flag){
		mStickerCommentLoadeble=flag;
	}


	
	
}

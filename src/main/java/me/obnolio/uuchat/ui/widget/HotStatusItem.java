/*
 * Shows one status in a feed row: author avatar and name, text, source space, time, a square
 * image, and like and comment counts. The constructor taking the click listener inflates the
 * layout, binds the fields through ButterKnife and squares the image area. setStatus then fills
 * the views from a Status and calls setUser. Clicks on the row, and on the child views registered
 * in setStatus, go to onClick, which hands the status, the clicked view and the stored position to
 * the adapter's listener.
 */
package me.obnolio.uuchat.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.ui.adapter.HotStatusAdapter;
import me.obnolio.uuchat.util.BlurTransformation;
import me.obnolio.uuchat.util.DateUtil;
import me.obnolio.uuchat.util.DensityUtil;
import me.maxwin.view.XListView;

public class HotStatusItem extends LinearLayout implements View.OnClickListener , IStatusItem {

    /**
     * Screen width in pixels from DensityUtil. It is set in init, is 0 until then, and is used for
     * both sides of the image area.
     */
    private int mWidth;

    public HotStatusItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // These three constructors neither inflate nor bind, so the bound fields stay null. Only
        // the constructor taking the click listener runs init.
        mContext = context;
    }

    public HotStatusItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotStatusItem(Context context) {
        this(context, null, 0);
    }

    /**
     * Package-private so that HotStatusItem$$ViewInjector, in the same package, can assign it.
     */
    @InjectView(R.id.content_tv)
    TextView mContentTv;

    @InjectView(R.id.sticker_layout)
    RelativeLayout stickerLayout;

    @InjectView(R.id.bottom_layout)
    RelativeLayout bottomLayout;

    @InjectView(R.id.layout)
    RelativeLayout layout;

    @InjectView(R.id.model_img)
    ImageView modelImage;

    @InjectView(R.id.like_chk)
    TextView likeChk;

    @InjectView(R.id.comment_txt)
    TextView commentTxt;

    @InjectView(R.id.more_img)
    ImageView moreIv;

    @InjectView(R.id.play_img)
    ImageView playIv;

    @InjectView(R.id.status_user_txt)
    TextView autherTv;

    @InjectView(R.id.status_creat_time)
    TextView creatTv;

    @InjectView(R.id.share_tv)
    TextView shareTv;

    @InjectView(R.id.from_space_txt)
    TextView fromSpace;

    @InjectView(R.id.join_in_btn)
    Button joinInSpace;

    @InjectView(R.id.buru_tv)
    TextView buruTv;

    @InjectView(R.id.status_user_img)
    CircularImageView mCircularImageView;

    @InjectView(R.id.video_view)
    VideoView myVideoView;

    /** 获取动态贴纸数据 */
    private ArrayList<SingleTouchView> views = new ArrayList<SingleTouchView>();
    private Context mContext;
    private Status mStatus;

    public HotStatusItem(Context context,
                         HotStatusAdapter.OnStatusViewClickListener onViewClickListener, XListView statusList) {
        this(context, (AttributeSet)null);
        init(context, onViewClickListener);

    }

    private void init(Context context, HotStatusAdapter.OnStatusViewClickListener mOnViewClickListener) {
        this.mOnViewClickListener = mOnViewClickListener;
        // Inflating with this as the root must come before ButterKnife.inject, because inject
        // searches this view's children for every id and fails on any that is missing.
        LayoutInflater.from(context).inflate(R.layout.hot_status_item_new, this);
        ButterKnife.inject(this);
        RelativeLayout lt = (RelativeLayout) findViewById(R.id.layout);
        mWidth = DensityUtil.getScreenWidth(context);
        // Setting both sides to the screen width makes the image area square, for example 1080 by
        // 1080 px on a screen 1080 px wide.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, mWidth);
        lt.setLayoutParams(params);
        // The row reports its own clicks, and the adapter's listener tells a tap on the row from a
        // tap on a child by the view it receives.
        setOnClickListener(this);
    }

    @Override
    public void setLiked() {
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

    @Override
    public void refreshComment() {

    }

    @Override
    public void setUser() {
        // Needs mStatus to be set. An anonymous status shows a fixed avatar and the label 匿名,
        // whoever the author is. A loaded author shows the alias, or the nickname when the alias
        // is empty, with an avatar cached on disk. With no author loaded, mOnNeedReqListener is
        // asked to fetch the user by uid.
        User user = mStatus.getAuthor();
        if (mStatus.isAnonymous()) {
            Glide.with(mContext).load(R.drawable.anymuous_head)
                    .placeholder(R.drawable.ic_avatar_default)
                    .error(R.drawable.ic_avatar_default).into(mCircularImageView);

            autherTv.setText("匿名" );
        } else if (user != null) {
            if (TextUtils.isEmpty(user.getAlias())) {
                autherTv.setText(user.getNickname());
            } else {
                autherTv.setText(user.getAlias());
            }

            Glide.with(mContext).load(user.getAvatar())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_avatar_default)
                    .error(R.drawable.ic_avatar_default).into(mCircularImageView);

            mCircularImageView.setOnClickListener(this);
        } else {
            mOnNeedReqListener.onNeedUserInfo(this, mStatus.getUid());
        }
    }

    @Override
    public void setLoadeble(boolean loadeble) {

    }

    public void setStatus(Status status) {
        // Each call resets the views whose content or visibility depends on the status, showing or
        // hiding them on both branches. A row reused for another status therefore keeps none of
        // the previous status's text, stickers or counters.
        mStatus = status;
        myVideoView.setVisibility(GONE);
        String content = mStatus.getContent();
        // Null or empty content hides the text view entirely; otherwise the text is capped at
        // three lines.
        if (TextUtils.isEmpty(content)) {
            mContentTv.setText(null);
            mContentTv.setVisibility(GONE);
        } else {
            mContentTv.setText(content);
            mContentTv.setVisibility(VISIBLE);
            mContentTv.setMaxLines(3);
            mContentTv.setOnClickListener(this);
        }
        //设置作者头像和用户名
        setUser();

        Space space = Space.getSpaceById(mStatus.getSpaceId());
        if(space != null){
            // When the space is unknown the space name is cleared.
            fromSpace.setText(space.getName());
        } else {
            fromSpace.setText(null);
        }
        joinInSpace.setOnClickListener(this);
        //添加tag
        stickerLayout.setTag(mStatus.getStatusId());
        bottomLayout.setBackgroundResource(R.drawable.bg_status_item);
        // Stickers added for an earlier status are dropped here, while the tag set just above
        // carries the current status id.
        stickerLayout.removeAllViews();
        moreIv.setVisibility(GONE);
        moreIv.setOnClickListener(this);
        mCircularImageView.setOnClickListener(this);

        creatTv.setText(DateUtil.formatMessageTime(mStatus.getCreatedAt()));

        // A burn status shows its image through BlurTransformation and hides the like, comment and
        // share views. It also makes the whole image area clickable, so the listener receives taps
        // on layout.
        if (mStatus.isBurn()) {
            layout.setOnClickListener(this);
            likeChk.setVisibility(GONE);
            buruTv.setVisibility(VISIBLE);
            buruTv.setShadowLayer(20, 5, 5, Color.BLACK);
            commentTxt.setVisibility(GONE);
            shareTv.setVisibility(GONE);
            Glide.with(mContext).load(mStatus.getImage()).asBitmap()
                    .transform(new BlurTransformation(mContext))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(modelImage);
        } else {

            buruTv.setVisibility(GONE);
            shareTv.setVisibility(VISIBLE);
            likeChk.setVisibility(View.VISIBLE);
            commentTxt.setVisibility(View.VISIBLE);
            shareTv.setOnClickListener(this);
            commentTxt.setOnClickListener(this);
            likeChk.setVisibility(View.VISIBLE);
            // status is the same object as mStatus, which was assigned at the top.
            likeChk.setText(String.valueOf(status.getLikedNum()));
            commentTxt.setText(String.valueOf(status.getCommentNum()));
            // 加载原图
            Glide.with(mContext).load(mStatus.getImage()).asBitmap() // 强制加载静态图
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model,
                                                   Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false leaves the failure to Glide's default handling.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource,
                                                       String model, Target<Bitmap> target,
                                                       boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false lets Glide put the bitmap into modelImage as usual.
                            return false;
                        }
                    }).into(modelImage);
        }
    }

    public int getmWidth() {
        return mWidth;
    }

    public ArrayList<SingleTouchView> getViews() {
        return views;
    }

    private HotStatusAdapter.OnNeedReqListener mOnNeedReqListener;
    private HotStatusAdapter.OnStatusViewClickListener mOnViewClickListener;
    /**
     * This must be set before setStatus whenever a status may arrive without its author, because
     * setUser calls it in that case.
     */
    public void setOnNeedReqListener(HotStatusAdapter.OnNeedReqListener l) {
        mOnNeedReqListener = l;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    private int mPosition;
    @Override
    public void onClick(View v) {
        // With no click listener set, clicks are ignored. mPosition is whatever setPosition last
        // stored, and 0 by default.
        if (mOnViewClickListener != null) {
            mOnViewClickListener.onStatusViewClick(mStatus, v, mPosition);
        }
    }
}

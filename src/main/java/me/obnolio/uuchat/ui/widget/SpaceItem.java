package me.obnolio.uuchat.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.ui.adapter.SpaceAdapter;
import me.obnolio.uuchat.util.AccountUtil;

/**
 * Row for one space, in either remark mode or unread-indicator mode.
 */
public class SpaceItem extends LinearLayout implements View.OnClickListener {



    ImageView mImage;
    ImageView mPrivacyImage;
    RelativeLayout spaceLayout;
    TextView mTitle;
    TextView mSpaceNum;
    TextView mRemark;
    TextView mReadTv;
    private SpaceAdapter.OnSpaceViewClickListener mOnViewClickListener;
    private Space mSpace;
    private int mPosition;
    private User mAccount;
    private Context mContext;

    /**
     * Like SpaceInviterItem, the listener constructor goes through here and inflates the layout
     * twice; the fields point to the last inflated copy.
     */
    private SpaceItem(Context con) {
        super(con);
        mContext = con;
        init(con, null);
    }

    public SpaceItem(Context con, AttributeSet attrs) {
        super(con, attrs);
        mContext = con;
        init(con, null);
    }

    public SpaceItem(Context con, SpaceAdapter.OnSpaceViewClickListener listener) {
        this(con);
        init(con, listener);
    }

    public void setmOnViewClickListener(SpaceAdapter.OnSpaceViewClickListener listener) {
        this.mOnViewClickListener = listener;
    }

    private void init(Context con, SpaceAdapter.OnSpaceViewClickListener listener) {
        mOnViewClickListener = listener;
        View v = LayoutInflater.from(con).inflate(R.layout.space_item, this);
        spaceLayout=(RelativeLayout) findViewById(R.id.space_item_layout);
        mTitle = (TextView) findViewById(R.id.space_title);
        mImage = (ImageView) findViewById(R.id.space_img);
        mPrivacyImage = (ImageView) findViewById(R.id.privacy_img);
        mSpaceNum = (TextView) findViewById(R.id.space_num);
        mRemark = (TextView) findViewById(R.id.space_remark);
        mReadTv=(TextView) findViewById(R.id.unread_tv);
        mAccount = User.getUser(AccountUtil.getUid(mContext));
        v.setOnClickListener(this);
    }

    public void setSpace(Space space, boolean isRemark) {
        this.mSpace = space;
        Glide.with(mContext)
                .load(mSpace.getCover())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mImage);
        mTitle.setText(mSpace.getName());
        // A single space rather than an empty string still gives the count field some text.
        mSpaceNum.setText(" ");
        if (isRemark) {
            mRemark.setVisibility(VISIBLE);
            mRemark.setText(mSpace.getRemark());
            mReadTv.setVisibility(GONE);
        } else {
            mRemark.setVisibility(GONE);
            // Row clicks are only wired in non-remark mode. A row recycled from non-remark mode
            // keeps the listener.
            spaceLayout.setOnClickListener(this);
            if(mSpace.isHasNewStatus()){
                mReadTv.setVisibility(VISIBLE);
            }else {
                mReadTv.setVisibility(GONE);
            }
        }
        // Values other than 1, 2 and 4 leave the privacy icon's visibility unchanged from its
        // previous use.
        if(mSpace.getPrivacy()==Space.APACE_PRIVACY_PRIVATE){
            mPrivacyImage.setVisibility(VISIBLE);
            Glide.with(mContext)
                    .load(R.drawable.ic_private_grey)
                    .into(mPrivacyImage);
        }else if(mSpace.getPrivacy()==Space.APACE_PRIVACY_PUBLIC||mSpace.getPrivacy()==Space.SPACE_PRIVACY_ACTIVITY){
            mPrivacyImage.setVisibility(GONE);
        }
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    @Override
    public void onClick(View view) {
        if (mOnViewClickListener != null) {
            mOnViewClickListener.onViewClick(this, mSpace, view, mPosition);
        }
    }
}

/*
 * Renders one space-invitation row and reports clicks on it. init inflates the layout into this
 * view and finds the views by id. setSpace fills in the inviter text and avatar, the privacy icon
 * and the title, and shows the invite button. When the space carries no inviter user, the row asks
 * the need-request listener to fetch it by uid, so that listener has to be set before setSpace.
 * Clicks on the row, avatar and button reach onClick, which forwards the space and the position
 * from setPosition.
 */
package me.obnolio.uuchat.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.ui.adapter.SpaceAdapter;
import me.obnolio.uuchat.util.AccountUtil;

public class SpaceInviterItem extends LinearLayout implements View.OnClickListener {

    /**
     * Package-private view fields, assigned by findViewById in init.
     */
    TextView mFrom;
    TextView mTitle;
    ImageView mImage;
    ImageView mPrivacyImage;
    Button mInviterBt;
    /**
     * Optional, and without it no inviter lookup is requested.
     */
    private SpaceAdapter.OnNeedReqListener mOnNeedReqListener;
    private SpaceAdapter.OnSpaceViewClickListener mOnViewClickListener;
    private Space mSpace;
    private int mPosition;
    private User mAccount;
    private Context mContext;

    /**
     * Private constructor that calls init itself; the public listener constructor then only sets
     * the listener, so the layout is inflated once.
     */
    private SpaceInviterItem(Context con){
        super(con);
        mContext=con;
        init(con, null);
    }

    /**
     * Used when inflated from XML. No click listener is set, so one must come through
     * setmOnViewClickListener.
     */
    public SpaceInviterItem(Context con,AttributeSet attrs){
        super(con,attrs);
        mContext=con;
        init(con, null);
    }

    public SpaceInviterItem(Context con, SpaceAdapter.OnSpaceViewClickListener listener) {
        this(con);
        // Must follow this(con), since init sets the click listener to null.
        mOnViewClickListener = listener;
    }
    
    public void setmOnViewClickListener(SpaceAdapter.OnSpaceViewClickListener listener){
    	this.mOnViewClickListener=listener;
    }

    public void setmOnNeedReqListener(SpaceAdapter.OnNeedReqListener mOnNeedReqListener) {
        this.mOnNeedReqListener = mOnNeedReqListener;
    }


    public SpaceAdapter.OnNeedReqListener getOnNeedReqListener() {
        return mOnNeedReqListener;
    }

    private void init(Context con, SpaceAdapter.OnSpaceViewClickListener listener) {
        mOnViewClickListener = listener;
        View v = LayoutInflater.from(con).inflate(R.layout.space_inviter_item, this);
        mTitle=(TextView)findViewById(R.id.space_title);
        mFrom=(TextView)findViewById(R.id.from_txt);
        mPrivacyImage=(ImageView) findViewById(R.id.privacy_img);
        mImage=(ImageView)findViewById(R.id.space_user_img);
        mInviterBt=(Button)findViewById(R.id.check_inviter_btn);
        mAccount = User.getUser(AccountUtil.getUid(mContext));
        // v is this view, since inflate with a root returns that root.
        v.setOnClickListener(this);
    }

    public void setSpace(Space space){
        this.mSpace=space;
        User user=space.getInviter();
        if (user!=null){
            mFrom.setText(user.getNickname()+" 邀请你加入");
            Glide.with(mContext)
                    .load(user.getAvatar())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mImage);
        }else{
            mFrom.setText("");
            // Loading a null model replaces any avatar request from an earlier bind, so no image
            // from another space stays.
            Glide.with(mContext)
                    .load((String) null)
                    .into(mImage);
            if(mOnNeedReqListener!=null) {
                mOnNeedReqListener.onNeedUserInfo(space.getInviterUid());
            }
        }
        if(mSpace.getPrivacy()==Space.APACE_PRIVACY_PRIVATE){
            mPrivacyImage.setVisibility(VISIBLE);
            Glide.with(mContext)
                    .load(R.drawable.ic_private_detail)
                    .into(mPrivacyImage);
        }else if(mSpace.getPrivacy()==Space.APACE_PRIVACY_PUBLIC||mSpace.getPrivacy()==Space.SPACE_PRIVACY_ACTIVITY){
            mPrivacyImage.setVisibility(GONE);
        }
        mTitle.setText(mSpace.getName());

        // The invite button is shown on every bind.
        mInviterBt.setVisibility(VISIBLE);

        mInviterBt.setOnClickListener(this);
        mImage.setOnClickListener(this);
    }


    public void setPosition(int position){
        mPosition = position;
    }

    @Override
    public void onClick(View view) {
        if (mOnViewClickListener != null) {
            // Passes null where PartyItem passes itself. The listener tells the avatar and the
            // button apart by the view.
            mOnViewClickListener.onViewClick(null, mSpace, view, mPosition);
        }
    }
}

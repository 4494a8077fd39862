/*
 * Renders one group-party row and reports clicks on it. The public constructor takes a click
 * listener, inflates the row layout into this view and binds the view fields through ButterKnife.
 * setParty fills in the author, dates, title, location, picture and participant count. It then
 * picks the status label and the sign-up button from the party's state, its start and end times
 * and whether the user has signed up. Clicks reach onClick, which hands the listener the party and
 * the position last given to setPosition.
 */
package me.obnolio.uuchat.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Date;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.GroupParty;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.ui.adapter.PartyAdapter;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.DateUtil;

public class PartyItem extends LinearLayout implements View.OnClickListener {

    @InjectView(R.id.party_item_layout)
    LinearLayout partyLayout;

    @InjectView(R.id.status_user_txt)
    TextView autherTv;
    @InjectView(R.id.status_creat_time)
    TextView creatTv;
    @InjectView(R.id.party_user_img)
    CircularImageView mCircularImageView;
    @InjectView(R.id.party_title)
    TextView mTitle;
    @InjectView(R.id.party_img)
    ImageView mImage;
    @InjectView(R.id.party_location)
    TextView mLocation;
    @InjectView(R.id.party_start_time)
    TextView mStartTime;
    @InjectView(R.id.party_state)
    TextView mState;
    @InjectView(R.id.party_participantCount)
    TextView mParticipantCount;
    @InjectView(R.id.party_isParticipated)
    Button mIsParticipant;
    /**
     * May be null, and onClick then ignores every click.
     */
    private PartyAdapter.OnPartyViewClickListener mOnViewClickListener;
    private GroupParty mParty;
    private int mPosition;
    private User mAccount;
    private Context mContext;

    /**
     * Only stores the context. The public constructor calls init afterwards, and init needs
     * mContext already set.
     */
    private PartyItem(Context con) {
        super(con);
        mContext=con;
    }

    public PartyItem(Context con, PartyAdapter.OnPartyViewClickListener listener) {
        this(con);
        init(con, listener);
    }

    private void init(Context con, PartyAdapter.OnPartyViewClickListener listener) {
        mOnViewClickListener = listener;
        // Passing this as root attaches the layout to this view and returns this, so v and the
        // click listener below refer to the row itself.
        View v = LayoutInflater.from(con).inflate(R.layout.party_item,this);
        ButterKnife.inject(this, v);
        mAccount = User.getUser(AccountUtil.getUid(mContext));
        v.setOnClickListener(this);
    }

    /**
     * The party must not be null, since its author is read at once.
     */
    public void setParty(GroupParty party){
        this.mParty=party;
        User user=mParty.getAuthor();
        if (user!=null){
            // A non-empty alias wins over the nickname.
            if(TextUtils.isEmpty(user.getAlias())) {
                autherTv.setText(user.getNickname());
            }else{
                autherTv.setText(user.getAlias());
            }
            // Only loaded when an author exists; otherwise the name and avatar are reset below.
            Glide.with(mContext)
                    .load(mParty.getAuthor().getAvatar())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_avatar_default)
                    .error(R.drawable.ic_avatar_default)
                    .into(mCircularImageView);
        }else{
            autherTv.setText("");
            // Cancelling the pending load keeps an avatar from an earlier bind of this reused view
            // from arriving after the default is shown.
            Glide.clear(mCircularImageView);
            mCircularImageView.setImageResource(R.drawable.ic_avatar_default);
        }
        creatTv.setText(DateUtil.formatMessageTime(mParty.getCreatedAt()));
        mTitle.setText(mParty.getTitle());
        mLocation.setText(mParty.getLocation());
        mStartTime.setText(DateUtil.formatTime(mParty.getStartTime()));
        Glide.with(mContext)
                .load(mParty.getImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mImage);
        mParticipantCount.setText(mParty.getParticipantCount() + "人报名");
        Date date = new Date();
        // Milliseconds since the start time, negative before it starts: a party starting in one
        // hour gives -3,600,000 and takes the first branch below.
        long between = date.getTime() - mParty.getStartTime();
        if (mParty.getState()==2) {
            mState.setText("已删除");
            mState.setEnabled(false);
            setStatas(false," ");
        }else if (mParty.getState()==1) {
            if (between< 0) {
                mState.setText("未开始");
                mState.setEnabled(true);
                if (mParty.isParticipated()) {
                    setStatas(false,"已报名");
                }else{
                    setStatas(true,"报名");
                }
            }else {
                // An end time of 0 counts as none, so the party shows as running for 24 hours
                // after its start, 86,400,000 ms, which fits in an int. A party that started two
                // hours ago gives 7,200,000 and shows as running.
                if (mParty.getEndTime() == 0) {
                    if (between < 24 * 3600 * 1000) {
                        mState.setText("进行中");
                        mState.setEnabled(true);
                    } else {
                        mState.setText("已结束");
                        mState.setEnabled(false);
                    }
                }else{
                    if(date.getTime()-mParty.getEndTime()<0) {
                        mState.setText("进行中");
                        mState.setEnabled(true);
                    }else {
                        mState.setText("已结束");
                        mState.setEnabled(false);
                    }
                }
                // Once the start time has passed, the button is disabled either way and only its
                // label shows whether the user signed up.
                if (mParty.isParticipated()) {
                    setStatas(false,"已报名");
                }else{
                    setStatas(false,"已结束报名");
                }
            }
        }
        mCircularImageView.setOnClickListener(this);
        partyLayout.setOnClickListener(this);
    }

    /**
     * Enabled gives orange text and forwards clicks to onClick. Disabled gives gold text, and a
     * listener left from an earlier enabled bind stays attached, but a disabled button receives no
     * clicks.
     */
    private void setStatas(boolean s,String value){
        mIsParticipant.setEnabled(s);
        mIsParticipant.setText(value);
        if (s) {
            mIsParticipant.setTextColor(mContext.getResources().getColor(R.color.color1_orange_normal));
            mIsParticipant.setOnClickListener(this);
        }else{
            mIsParticipant.setTextColor(mContext.getResources().getColor(R.color.color7_gold_normal));
        }
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    @Override
    public void onClick(View view) {
        // The listener gets this row, the bound party, the clicked view and the stored position,
        // so it tells the avatar, row and button apart by the view.
        if (mOnViewClickListener != null) {
            mOnViewClickListener.onViewClick(this, mParty, view, mPosition);
        }
    }
}

/*
 * List adapter for profile cards. Each Card is bound to a card_layout row whose avatar area is
 * forced square and sized to the screen width less a card margin on each side. The row then shows
 * the avatar, verification badge, name, age, shared-contact and shared-tag counts, school and
 * distance. Taps on the badge, the dislike area and the like area go to three optional listeners,
 * each handed that row's card.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norratro.widget.adapter.ArrayListAdapter;
import com.norratro.widget.adapter.ViewHolder;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Card;
import me.obnolio.uuchat.util.DensityUtil;

public class CardAdapter extends ArrayListAdapter<Card> {

    private OnCertClickListener mOnCertClickListener;
    private OnLeftClickListener mOnLeftClickListener;
    private OnRightClickListener mOnRightClickListener;

    /**
     * One value used for both width and height, so the avatar area is always square.
     */
    private int mAvatarWidth;

    public CardAdapter(Context context) {
        super(context, R.layout.card_layout);
        int screenWidth = DensityUtil.getScreenWidth(context);
        // Computed once from the screen width. Example: a 1080 px screen with a 16 px
        // card_margin_x1 gives 1080 - 2 * 16 = 1048 px.
        mAvatarWidth = screenWidth - getPixelSize(R.dimen.card_margin_x1) * 2;
    }

    private int getPixelSize(int id) {
        return getContext().getResources().getDimensionPixelSize(id);
    }

    public void setOnCertClickListener(OnCertClickListener listener) {
        mOnCertClickListener = listener;
    }

    public void setOnLeftClickListener(OnLeftClickListener listener) {
        mOnLeftClickListener = listener;
    }

    public void setOnRightClickListener(OnRightClickListener listener) {
        mOnRightClickListener = listener;
    }

    /**
     * Runs for every row, recycled views included, so size, texts and all three click listeners
     * are set again each time. Each listener captures the final card parameter, so a recycled view
     * never reports the card it showed before.
     */
    @Override
    protected void bindView(ViewHolder holder, final Card card) {
        RelativeLayout layout = (RelativeLayout) holder.getView(R.id.avatar_layout);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.width = mAvatarWidth;
        params.height = mAvatarWidth;
        layout.setLayoutParams(params);

        holder.setImageUrl(R.id.avatar_iv, card.getAvatar(), true);
        holder.setVisible(R.id.cert_iv, card.isVerified());
        holder.setText(R.id.name_tv, card.getNickname());
        holder.setText(R.id.age_tv, card.getAge());
        holder.setText(R.id.common_contacts_num_tv, String.valueOf(card.getSameContactsSize()));
        holder.setText(R.id.common_tags_num_tv, String.valueOf(card.getSameTagsSize()));
        holder.setText(R.id.school_tv, card.getCollage());
        // The unit is appended directly with no space, for example a distance of 3 becomes "3km".
        holder.setText(R.id.distance_tv, card.getDistance() + "km");
        holder.setOnClickListener(R.id.cert_iv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so setting or replacing it after
                // binding still takes effect. While it is null the tap does nothing.
                if(mOnCertClickListener != null) {
                    mOnCertClickListener.OnCertClick(card);
                }
            }
        });
        holder.setOnClickListener(R.id.dislike_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnLeftClickListener != null) {
                    mOnLeftClickListener.OnLeftClick(card);
                }
            }
        });

        holder.setOnClickListener(R.id.like_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnRightClickListener != null) {
                    mOnRightClickListener.OnRightClick(card);
                }
            }
        });
    }

    public interface OnCertClickListener {
        public void OnCertClick(Card card);
    }

    /**
     * Fired by taps on dislike_layout; OnRightClickListener below is fired by like_layout.
     */
    public interface OnLeftClickListener {
        public void OnLeftClick(Card card);
    }

    public interface OnRightClickListener {
        public void OnRightClick(Card card);
    }
}

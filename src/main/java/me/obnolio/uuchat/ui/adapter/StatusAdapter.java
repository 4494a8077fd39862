/*
 * Binds rows of a status cursor into square cards as wide as the screen. newView inflates and
 * sizes each card. bindView fills the card from a Status read at the cursor's current row and
 * wires its clickable parts to one listener per row. Clicks on the card, the like box, the comment
 * count and the guess image all go, with that row's Status, to the single OnViewClickListener,
 * which tells them apart by view id. The adapter starts with no cursor; the owner supplies and
 * replaces cursors through changeCursor.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.UIFriend;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.util.ConfigUtil;
import me.obnolio.uuchat.util.DensityUtil;
import me.obnolio.uuchat.util.StringUtil;

public class StatusAdapter extends CursorAdapter {

    /**
     * Receives every clickable part of a row; the clicked view is passed so the receiver can
     * branch on its id.
     */
    public interface OnViewClickListener {
        public void onViewClick(Status status, View view);
    }

    /**
     * Called at most once per adapter, with the first row's guess image, so the receiver can
     * anchor a hint to that view.
     */
    public interface OnViewShowListener {
        public void onViewShow(View view);
    }

    private OnViewClickListener mOnViewClickListener;
    private OnViewShowListener mOnViewShowListener;
    /**
     * Stored on the row view's tag, so each inflated view looks up its children once instead of on
     * every bind.
     */
    static class Holder {

        @InjectView(R.id.layout)
        RelativeLayout layout;
        @InjectView(R.id.model_img)
        ImageView modelImage;
        @InjectView(R.id.words_txt)
        TextView wordsTxt;
        @InjectView(R.id.mention_txt)
        TextView mentionTxt;
        @InjectView(R.id.source_txt)
        TextView sourceTxt;
        @InjectView(R.id.like_chk)
        CheckBox likeChk;
        @InjectView(R.id.comment_txt)
        TextView commentTxt;
        @InjectView(R.id.guess_img)
        ImageView guessImage;

        public Holder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Cleared after the show listener fires, so binding row 0 again does not fire it a second time
     * while this adapter lives.
     */
    private boolean mIsFirst = true;

    public StatusAdapter(Context context) {
        // No initial cursor and no auto-requery; rows appear only after the owner calls
        // changeCursor.
        super(context, null, false);
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.status_item, parent,
                false);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);
        // The item side equals the screen width, so each card is a square; a 1080 px wide screen
        // gives a 1080 x 1080 card.
        int itemSize = DensityUtil.getScreenWidth(context);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(itemSize,
                itemSize);
        layout.setLayoutParams(params);
        return view;
    }

    public void bindView(View view, Context context, Cursor cursor) {
        Holder holder = getHolder(view);
        Status status = Status.fromCursor(cursor);

        // The type is turned into a string key for getColor. The color is set as the background
        // before Glide loads the image, so it shows until the picture arrives and behind it.
        holder.modelImage.setBackgroundColor(Color.parseColor(getColor(""+status.getType())));
        Glide.with(context).load(status.getImage()).into(holder.modelImage);
        holder.wordsTxt.setText(status.getContent());
        // An empty name list hides the mention line instead of leaving a blank gap. The text is
        // still set, so a reused view never keeps old names. The names are those of the friends
        // the status reminds (getRemends, null when none).
        ArrayList<User> relatedUsers = new ArrayList<User>();
        if (status.getRemends() != null) {
            for (UIFriend friend : status.getRemends()) {
                relatedUsers.add(new User(friend));
            }
        }
        String mention = StringUtil.toUserNames(relatedUsers);
        if (TextUtils.isEmpty(mention)) {
            holder.mentionTxt.setVisibility(View.GONE);
        } else {
            holder.mentionTxt.setVisibility(View.VISIBLE);
        }
        holder.mentionTxt.setText(mention);
        holder.sourceTxt.setText(Status.getTagDes(status.getTag()));
        holder.likeChk.setChecked(status.isLiked());
        holder.likeChk.setText(String.valueOf(status.getLikedNum()));
        holder.commentTxt.setText(String.valueOf(status.getCommentNum()));
        // A fresh listener is made on each bind to capture this row's Status; otherwise a recycled
        // view would report the status it first showed.
        ViewClickListener clickListener = new ViewClickListener(status);
        holder.layout.setOnClickListener(clickListener);
        holder.likeChk.setOnClickListener(clickListener);
        holder.commentTxt.setOnClickListener(clickListener);
        holder.guessImage.setOnClickListener(clickListener);


        // Fires only when the stored config flag is still set, this is row 0, a receiver exists
        // and this adapter has not fired yet. StatusFragment clears the flag in onViewShow.
        if (ConfigUtil.isStatusGuessFirstRuning(context) && cursor.getPosition() == 0 && mOnViewShowListener != null && mIsFirst) {
            mIsFirst = false;
            mOnViewShowListener.onViewShow(holder.guessImage);
        }
    }

    /**
     * Types "1", "2" and "3" each map to their own hex color, and any other value falls back to
     * "#ffca00"; type 2 gives "#19b248".
     */
    private String getColor(String type) {
        return "1".equals(type) ? "#f9818d": "2".equals(type) ? "#19b248":"3".equals(type) ? "#01b2e6": "#ffca00";
    }

    private class ViewClickListener implements View.OnClickListener {

        private Status mStatus;

        public ViewClickListener(Status status) {
            mStatus = status;
        }

        public void onClick(View v) {
            if (mOnViewClickListener != null) {
                mOnViewClickListener.onViewClick(mStatus, v);
            }
        }

    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mOnViewClickListener = listener;
    }

    /**
     * The tag is empty only on the first bind of a newly inflated view. That bind runs the
     * injection and stores the holder for later binds.
     */
    private Holder getHolder(View view) {
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    public void setOnViewShowListener(OnViewShowListener listener) {
        mOnViewShowListener = listener;
    }
}

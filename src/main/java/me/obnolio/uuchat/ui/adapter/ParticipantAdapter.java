/*
 * Shows each participant User as a row with avatar, display name and an age-and-gender line, and
 * reports row taps to an optional OnItemClickListener.
 */
package me.obnolio.uuchat.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.norratro.widget.adapter.ViewHolder;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.util.DateUtil;

public class ParticipantAdapter extends com.norratro.widget.adapter.ArrayListAdapter<User> {

    private OnItemClickListener mOnItemClickListener;

    public ParticipantAdapter(Context context) {
        super(context, R.layout.participant_item);
    }

    @Override
    @SuppressLint("DefaultLocale")
    protected void bindView(final ViewHolder holder, final User user) {
        holder.setImageUrl(R.id.avatar_iv, user.getAvatar());

        // A local record with the same uid, when one exists, supplies the alias and nickname in
        // place of the passed user's. The avatar always comes from the passed user.
        User localUser = User.getUser(user.getUid());

        String alias, nickname;

        if (localUser != null) {
            alias = localUser.getAlias();
            nickname = localUser.getNickname();
        } else {
            alias = user.getAlias();
            nickname = user.getNickname();
        }

        holder.setText(R.id.name_tv, !TextUtils.isEmpty(alias) ? alias : nickname);

        int age = DateUtil.toAge(user.getBirthday());

        int sex = user.getSex();
        String gender = "";
        if (sex == 1) {
            gender = "男";
        } else if (sex == 2) {
            gender = "女";
        }

        // For age 25 and sex 1 this gives "25岁 男". A sex other than 1 or 2 leaves the gender
        // empty, as in "25岁 ". The format takes no Locale, which is what the lint suppression
        // covers.
        String value = String.format("%1$d岁 %2$s", age, gender);
        holder.setText(R.id.age_tv, value);

        holder.setOnClickListener(R.id.participant_box, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so a listener set after binding still receives taps.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, holder, user);
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ViewHolder holder, User user);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}

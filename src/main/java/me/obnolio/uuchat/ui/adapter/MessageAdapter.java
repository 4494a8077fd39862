/*
 * Binds a list of chat messages to list rows, choosing one of fourteen row layouts per message
 * from its type and, for most types, whether the message goes on the right side for the signed-in
 * account. Each row handler fills in the avatar, the time stamp, the nickname, the send state and
 * the content. Clicks, long clicks and link taps are passed to optional listeners rather than
 * handled here. Two "real" flags switch colors and bubble backgrounds between two styles. Audio
 * rows poll the shared voice player to move the playing message's progress bar, and video rows
 * read download state to pick between a progress ring and a play icon.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norratro.voicechanger.Utils;
import com.norratro.voicechanger.VoicePlayer;
import com.norratro.widget.adapter.ArrayListAdapter;
import com.norratro.widget.adapter.ViewHolder;
import com.zentenix.emojicon.view.EmojiconTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.download.manager.DownLoadManager;
import me.obnolio.uuchat.download.manager.DownLoadTask;
import me.obnolio.uuchat.model.AudioContent;
import me.obnolio.uuchat.model.FileDownloadInfo;
import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.model.PartyContent;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.model.UserCardContent;
import me.obnolio.uuchat.model.VideoContent;
import me.obnolio.uuchat.ui.widget.RoundProgressBar;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.DateUtil;
import me.obnolio.uuchat.util.MD5Util;

/**
 * The adapter keeps per-adapter state that outlives any single row: the account id, the two style
 * flags, the listeners, the audio box widths, the voice player, the path of the audio that is
 * being polled, and the list parent used to find rows again after they are recycled.
 */
public class MessageAdapter extends ArrayListAdapter<Message> {
    /**
     * View type ids must stay in the range 0 to VIEW_TYPE_COUNT - 1. A list view uses them as
     * indexes into its recycling pools, so any new type must also raise the count.
     */
    public static final int TYPE_SYSTEM = 0;
    public static final int TYPE_TEXT_LEFT = 1;
    public static final int TYPE_TEXT_RIGHT = 2;
    public static final int TYPE_IMAGE_LEFT = 3;
    public static final int TYPE_IMAGE_RIGHT = 4;
    public static final int TYPE_AUDIO_LEFT = 5;
    public static final int TYPE_AUDIO_RIGHT = 6;
    public static final int TYPE_EMOJI_LEFT = 7;
    public static final int TYPE_EMOJI_RIGHT = 8;
    public static final int TYPE_PARTY_LEFT = 9;
    public static final int TYPE_PARTY_RIGHT = 10;
    public static final int TYPE_VIDEO_LEFT = 11;
    public static final int TYPE_VIDEO_RIGHT = 12;
    public static final int TYPE_USERINFO_LEFT = 13;
    /**
     * This equals the number of TYPE_ constants (0 through 13). It must grow with them, or
     * recycled rows of a higher type would break the list.
     */
    private static final int VIEW_TYPE_COUNT = 14;

    /**
     * Matches a bracketed run of non-space characters such as "[abc123]". The lazy quantifier
     * stops at the first closing bracket, so "[a][b]" yields two matches rather than one.
     */
    private static final Pattern MSG_UID = Pattern.compile("\\[(\\S+?)\\]");

    /**
     * The signed-in account id. It decides left or right placement, whether the nickname is set,
     * and when a system message shows the word for "you".
     */
    private String mUid;

    /**
     * Both flags must be true for the "real" styling. With the defaults (true and false), every
     * row uses the anonymous colors and backgrounds until setTargetReal(true) is called.
     */
    private boolean mIsApplyReal = true;
    private boolean mIsTargetReal;

    /**
     * Every listener is optional. Each click handler checks for null when the event fires, not
     * when the row is bound, so setting a listener later also affects rows already on screen.
     */
    private OnAvatarClickListener mOnAvatarClickListener;
    private OnTextClickListener mOnTextClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnNeedUserListener mOnNeedUserListener;
    private OnErrorClickListener mOnErrorClickListener;
    private OnLinkClickListener mOnLinkClickListener;
    private OnImageClickListener mOnImageClickListener;
    private OnVideoClickListener mOnVideoClickListener;
    private OnAudioClickListener mOnAudioClickListener;
    private OnPartyClickListener mOnPartyClickListener;
    private OnUserCardClickListener mOnUserClickListener;

    /**
     * These widths are computed once from the screen width at construction and are used by
     * setAudioBox. The "min" value is the base width, and the "max" value is the extra added for a
     * full 60000 of duration.
     */
    private int mMaxAudioBoxWidth;
    private int mMinAudioBoxWidth;

    private VoicePlayer mVoicePlayer;
    /**
     * The path of the audio whose progress is being polled, or null when no poller runs. It stops
     * a rebind of the same row from starting a second poller.
     */
    private String mCurrentPath = null;
    /**
     * A Handler created with no arguments is bound to the looper of the thread that builds the
     * adapter. The progress poller therefore runs on that thread, which is expected to be the UI
     * thread.
     */
    private Handler mHandler = new Handler();

    private DownLoadManager mDownLoadManager;

    /**
     * Captured from the first getView call. The audio poller later calls findViewWithTag on it to
     * locate whichever row currently shows the playing message.
     */
    private ViewGroup mParent;

    /**
     * The poll interval for audio progress, in milliseconds as Handler.postDelayed takes it.
     */
    private static final int DELAY_MILLIS = 200;

    public MessageAdapter(Context context) {
        super(context, 0);

        mUid = AccountUtil.getUid(context);

        // Example on a screen 1080 px wide: the base width is (int)(1080 * 0.35) = 378 and the
        // extra is (int)(1080 * 0.25) = 270.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        mMaxAudioBoxWidth = (int) (outMetrics.widthPixels * 0.25);
        mMinAudioBoxWidth = (int) (outMetrics.widthPixels * 0.35);

        // One player instance per adapter. setAudioProgress only asks it whether it is playing and
        // at what path and position; playback itself is started by the audio click listener's
        // owner.
        mVoicePlayer = VoicePlayer.newInstance();

        mDownLoadManager = DownLoadManager.getInstance(context);
    }

    /** 申请者是否是真实用户 */
    public void setApplyReal(boolean apply) {
        mIsApplyReal = apply;
    }

    /** 接收者是否为真实用户 */
    public void setTargetReal(boolean target) {
        mIsTargetReal = target;
    }

    /**
     * Paired with getItemViewType, this tells the list how many recycle pools to keep, so rows are
     * only reused for a layout of the same type.
     */
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Maps the raw message type number to a view type. Unknown types fall through to the text
     * layouts, where the text handlers show a "not supported" placeholder unless the type equals
     * Message.TYPE_TEXT. Type 1 (system) and type 9 (user card) ignore the side; every other case
     * asks msg.isRight(mUid). Example: a type 4 message that isRight reports as true becomes
     * TYPE_AUDIO_RIGHT (6).
     */
    @Override
    public int getItemViewType(int position) {
        Message msg = getItem(position);
        int msgType = msg.getType();
        int viewType = 0;
        switch (msgType) {
            case 2:
                viewType = msg.isRight(mUid) ? TYPE_TEXT_RIGHT : TYPE_TEXT_LEFT;
                break;
            case 1:
                viewType = TYPE_SYSTEM;
                break;
            case 3:
                viewType = msg.isRight(mUid) ? TYPE_IMAGE_RIGHT : TYPE_IMAGE_LEFT;
                break;
            case 4:
                viewType = msg.isRight(mUid) ? TYPE_AUDIO_RIGHT : TYPE_AUDIO_LEFT;
                break;
            case 5:
                viewType = msg.isRight(mUid) ? TYPE_EMOJI_RIGHT : TYPE_EMOJI_LEFT;
                break;
            case 8:
                viewType = msg.isRight(mUid) ? TYPE_VIDEO_RIGHT : TYPE_VIDEO_LEFT;
                break;
            case 6:
                viewType = msg.isRight(mUid) ? TYPE_PARTY_RIGHT : TYPE_PARTY_LEFT;
                break;
            case 9:
                viewType = TYPE_USERINFO_LEFT;//only left side
                break;
            default:
                viewType = msg.isRight(mUid) ? TYPE_TEXT_RIGHT : TYPE_TEXT_LEFT;
        }
        return viewType;
    }

    /**
     * Control flows from here: view type, then layout id, then a holder from the base class, then
     * bindView. bindView works out the type again from holder.getPosition(), so the holder must
     * carry the position passed in.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only the first parent is kept. The audio poller relies on this reference staying valid
        // for as long as the adapter is shown.
        if(null==mParent)
            mParent = parent;

        int type = getItemViewType(position);
        int layoutId = getLayoutId(type);
        ViewHolder holder = getViewHolder(convertView, parent, layoutId, position);
        bindView(holder, getItem(position));

        return holder.getView();
    }

    /**
     * Every TYPE_ constant has a branch; an id outside them would return 0, which is not a usable
     * layout resource.
     */
    private int getLayoutId(int type) {
        int layoutId = 0;
        switch (type) {
            case TYPE_TEXT_LEFT:
                layoutId = R.layout.message_item_text_left;
                break;
            case TYPE_TEXT_RIGHT:
                layoutId = R.layout.message_item_text_right;
                break;
            case TYPE_SYSTEM:
                layoutId = R.layout.message_item_system;
                break;
            case TYPE_IMAGE_LEFT:
                layoutId = R.layout.message_item_image_left;
                break;
            case TYPE_IMAGE_RIGHT:
                layoutId = R.layout.message_item_image_right;
                break;
            case TYPE_AUDIO_LEFT:
                layoutId = R.layout.message_item_audio_left;
                break;
            case TYPE_AUDIO_RIGHT:
                layoutId = R.layout.message_item_audio_right;
                break;
            case TYPE_EMOJI_LEFT:
                layoutId = R.layout.message_item_emoji_left;
                break;
            case TYPE_EMOJI_RIGHT:
                layoutId = R.layout.message_item_emoji_right;
                break;
            case TYPE_VIDEO_LEFT:
                layoutId = R.layout.message_item_video_left;
                break;
            case TYPE_VIDEO_RIGHT:
                layoutId = R.layout.message_item_video_right;
                break;
            case TYPE_PARTY_LEFT:
                layoutId = R.layout.message_item_party_left;
                break;
            case TYPE_PARTY_RIGHT:
                layoutId = R.layout.message_item_party_right;
                break;
            case TYPE_USERINFO_LEFT:
                layoutId = R.layout.message_item_user_left;
        }
        return layoutId;
    }

    /**
     * The position is taken from the holder rather than from the item, so the type chosen matches
     * the layout picked in getView for the same position. Each branch calls exactly one handler,
     * and that handler wires the clicks and sets every view its layout needs.
     */
    @Override
    protected void bindView(final ViewHolder holder, final Message item) {
        int type = getItemViewType(holder.getPosition());
        switch (type) {
            case TYPE_TEXT_LEFT:
                handleTextMessageForLeft(holder, item);
                break;
            case TYPE_TEXT_RIGHT:
                handleTextMessageForRight(holder, item);
                break;
            case TYPE_SYSTEM:
                handleSystemMessage(holder, item);
                break;
            case TYPE_IMAGE_LEFT:
                handleImageMessageForLeft(holder, item);
                break;
            case TYPE_IMAGE_RIGHT:
                handleImageMessageForRight(holder, item);
                break;
            case TYPE_AUDIO_LEFT:
                handleAudioMessageForLeft(holder, item);
                break;
            case TYPE_AUDIO_RIGHT:
                handleAudioMessageForRight(holder, item);
                break;
            case TYPE_EMOJI_LEFT:
                handleEmojiMessageForLeft(holder, item);
                break;
            case TYPE_EMOJI_RIGHT:
                handleEmojiMessageForRight(holder, item);
                break;
            case TYPE_VIDEO_LEFT:
                handleVideoMessageForLeft(holder, item);
                break;
            case TYPE_VIDEO_RIGHT:
                handleVideoMessageForRight(holder, item);
                break;
            case TYPE_PARTY_RIGHT:
                handlePartyMessageForRight(holder, item);
                break;
            case TYPE_PARTY_LEFT:
                handlePartyMessageForLeft(holder, item);
                break;
            case TYPE_USERINFO_LEFT:
                handleUserMessageForLeft(holder, item);
                break;
        }
    }

    /**
     * Also serves right-side video rows, which call resetPostState first. Without content, the row
     * shows a failed-load image in the landscape box, with the play icon visible. With content,
     * the box size comes from the ratio, and the overlay depends on whether the video is remote
     * and on its recorded download state.
     */
    private void handleVideoMessageForLeft(final ViewHolder holder, final Message message) {
        setAvatar(holder, message);
        handleAvatarClick(holder, message);
        handlePlayClick(holder, message);
        handleItemLongClick(R.id.video_box, holder, message);
        setTime(holder, message);
        setNickname(holder, message);

        ImageView iv = (ImageView) holder.getView(R.id.image);
        final VideoContent videoContent = message.getVideoContent();
        if (videoContent == null) {
            LayoutParams params = iv.getLayoutParams();
            params.height = getPixelSize(R.dimen.msg_image_height_h);
            params.width = getPixelSize(R.dimen.msg_image_width_h);
            iv.setLayoutParams(params);
            holder.setImageResource(R.id.image, R.drawable.ic_image_load_failed);
            holder.setVisible(R.id.load_pb, false);
            holder.setVisible(R.id.play_iv, true);
        } else {
            LayoutParams params = iv.getLayoutParams();
            float ratio = videoContent.getRatio();
            // The ratio picks the box: above 1 uses the horizontal size, strictly between 0 and 1
            // the vertical size, and anything else (exactly 1, zero, negative or NaN) the square
            // size. Example: 1.78 gives the horizontal box and 0.56 the vertical one.
            if (ratio > 1) {
                params.height = getPixelSize(R.dimen.msg_image_height_h);
                params.width = getPixelSize(R.dimen.msg_image_width_h);
            } else if (ratio < 1 && ratio > 0) {
                params.height = getPixelSize(R.dimen.msg_image_height_v);
                params.width = getPixelSize(R.dimen.msg_image_width_v);
            } else {
                params.height = getPixelSize(R.dimen.msg_image_height_square);
                params.width = getPixelSize(R.dimen.msg_image_width_square);
            }
            iv.setLayoutParams(params);

            String videoPath = videoContent.getVideoUrl();
            // For remote videos the thumbnail URL is shown, and the download record keyed by the
            // video URL decides the overlay. With no record, or a state other than 1, 4 or 5, the
            // play icon shows. State 5 shows the ring without changing its progress.
            if (videoContent.startsWithHttp()) {
                String thumbnailPath = videoContent.getThumbnailImage();
                holder.setImageUrl(R.id.image, thumbnailPath);
                FileDownloadInfo info = FileDownloadInfo.getDownloadInfoById(videoPath);
                if (info == null) {
                    holder.setVisible(R.id.load_pb, false);
                    holder.setVisible(R.id.play_iv, true);
                } else {
                    int state = info.getState();
                    if (state == 4) {
                        holder.setVisible(R.id.load_pb, false);
                        holder.setVisible(R.id.play_iv, true);
                    } else if (state == 5) {
                        holder.setVisible(R.id.load_pb, true);
                        holder.setVisible(R.id.play_iv, false);
                    } else if(state == 1) {
                        if(!mDownLoadManager.isTaskExist(videoPath)) {
                            holder.setVisible(R.id.load_pb, false);
                            holder.setVisible(R.id.play_iv, true);
                        }else{
                            DownLoadTask task = mDownLoadManager.getDoingTask(videoPath, false);
                            int percent = task.thread.getProgress();
                            RoundProgressBar pb = (RoundProgressBar) holder.getView(R.id.load_pb);
                            pb.setProgress(percent);
                            holder.setVisible(R.id.load_pb, true);
                            holder.setVisible(R.id.play_iv, false);
                        }
                    }else{
                        holder.setVisible(R.id.load_pb, false);
                        holder.setVisible(R.id.play_iv, true);
                    }
                }
            } else {
                if (!videoContent.startsWithFile()) {
                    holder.setImageUrl(R.id.image, "file://" + videoPath, false);
                } else {
                    holder.setImageUrl(R.id.image, videoPath, false);
                }
                holder.setVisible(R.id.load_pb, false);
                holder.setVisible(R.id.play_iv, true);
            }
        }
    }

    /**
     * Right-side rows first show or hide the sending spinner and error icon, then reuse the
     * left-side binding. setNickname inside it leaves the nickname alone when the message is from
     * mUid.
     */
    private void handleVideoMessageForRight(ViewHolder holder, Message message) {
        resetPostState(holder, message);
        handleVideoMessageForLeft(holder, message);
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        mOnVideoClickListener = listener;
    }

    /**
     * The listener is bound to the play icon, not the whole box, so only taps on that icon report
     * a video click.
     */
    private void handlePlayClick(final ViewHolder holder, final Message message) {
        holder.setOnClickListener(R.id.play_iv, new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnVideoClickListener != null) {
                    mOnVideoClickListener.onVideoClick(v, holder, message);
                }
            }
        });
    }

    /**
     * The gold color is used only when both realness flags are true. The description's bracketed
     * ids are turned into display names before they are shown.
     */
    private void handleSystemMessage(ViewHolder holder, Message message) {
        if (mIsApplyReal && mIsTargetReal) {
            holder.setTextColorResource(R.id.system_msg, R.color.color7_gold_normal);
        } else {
            holder.setTextColorResource(R.id.system_msg, R.color.color12_grey_normal);
        }

        String desc = message.getSystemContent().getDesc();
        holder.setText(R.id.system_msg, getSystemMessage(desc));
    }

    /**
     * The matcher scans the original text, while desc is rebuilt by replace, which swaps every
     * copy of the matched token. Example: with mUid "u1" and no stored user "u2", "[u1] invited
     * [u2]" becomes "你 invited u2". An unknown id keeps its raw text without the brackets, and a
     * null desc returns null.
     */
    private String getSystemMessage(String desc) {
        if (desc == null) {
            return null;
        }
        Matcher m = MSG_UID.matcher(desc);
        while (m.find()) {
            String s = m.group(0);
            String uid = s.substring(1, s.length() - 1);
            String name = getName(uid);
            if (name == null) {
                name = uid;
            }
            desc = desc.replace(s, name);
        }
        return desc;
    }

    /**
     * The current account maps to the word for "you". Other ids use the locally stored user's
     * alias, falling back to the nickname when the alias is empty. A missing user returns null so
     * the caller can fall back to the id.
     */
    private String getName(String uid) {
        if (mUid.equals(uid)) {
            return "你";
        } else {
            User user = User.getUser(uid);
            if (user == null) {
                return null;
            } else {
                String name = user.getAlias();
                if (TextUtils.isEmpty(name)) {
                    name = user.getNickname();
                }
                return name;
            }
        }
    }

    /**
     * LinkMovementMethod is set so that ClickableSpans inside the text get tap events. Non-text
     * messages that reach this layout through the default view type show the placeholder meaning
     * "this message type cannot be displayed yet".
     */
    private void handleTextMessageForLeft(final ViewHolder holder, final Message message) {
        setAvatar(holder, message);
        handleAvatarClick(holder, message);
        handleTextClick(holder, message);
        handleItemLongClick(R.id.text, holder, message);
        setTime(holder, message);
        setNickname(holder, message);

        if (mIsApplyReal && mIsTargetReal) {
            holder.setBackgroundResource(R.id.text, R.drawable.text_msg_bg_left_real);
            holder.setTextColorResource(R.id.text, R.color.color6_black_normal);
            holder.setLinkTextColorResource(R.id.text, R.color.color6_black_normal);
        } else {
            holder.setBackgroundResource(R.id.text, R.drawable.text_msg_bg_left_anony);
            holder.setTextColorResource(R.id.text, R.color.color7_gold_normal);
            holder.setLinkTextColorResource(R.id.text, R.color.color7_gold_normal);
        }

        TextView content = (TextView) holder.getView(R.id.text);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        if (message.getType() == Message.TYPE_TEXT) {
            content.setText(message.getTextContent());
        } else {
            String unSupport = "暂不支持显示该类型消息";
            content.setText(unSupport);
        }
        CharSequence s = content.getText();
        // Only spannable text can carry URL spans. Each URLSpan gets a NoUnderlineSpan over the
        // same range, and the original span is left in place. The builder copy is assigned back so
        // the TextView shows the new spans.
        if (s instanceof Spannable) {
            SpannableStringBuilder sp = new SpannableStringBuilder(s);
            URLSpan[] spans = sp.getSpans(0, s.length(), URLSpan.class);
            for (URLSpan span : spans) {
                NoUnderlineSpan span2 = new NoUnderlineSpan(span.getURL());
                sp.setSpan(span2, sp.getSpanStart(span), sp.getSpanEnd(span), 0);
            }
            content.setText(sp);
        }
    }

    /**
     * Nothing is set for the account's own messages, so their nickname view keeps whatever the
     * layout or a previous binding left there. Real authors show their alias or nickname, a
     * missing author clears the text, and anonymous messages show the word for "anonymous".
     */
    private void setNickname(ViewHolder holder, Message message) {
        String uid = message.getUid();
        if (!uid.equals(mUid)) {
            if (mIsApplyReal && mIsTargetReal) {
                holder.setTextColorResource(R.id.nickname_tv, R.color.color7_gold_normal);
            } else {
                holder.setTextColorResource(R.id.nickname_tv, R.color.color12_grey_normal);
            }

            if (message.isReal()) {
                User user = message.getAuthor();
                if (user != null) {
                    String nickname = user.getAlias();
                    if (TextUtils.isEmpty(nickname)) {
                        nickname = user.getNickname();
                    }
                    holder.setText(R.id.nickname_tv, nickname);
                } else {
                    holder.setText(R.id.nickname_tv, null);
                }
            } else {
                holder.setText(R.id.nickname_tv, "匿名");
            }
        }
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        mOnLinkClickListener = listener;
    }

    /**
     * The handlers below each replace the listener on every bind. This matters because rows are
     * recycled: a reused view must report the message it now shows, not the one it was first built
     * for.
     */
    private void handleAvatarClick(final ViewHolder holder, final Message message) {
        holder.setOnClickListener(R.id.avatar, new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnAvatarClickListener != null) {
                    mOnAvatarClickListener.onAvatarClick(v, holder, message);
                }
            }
        });
    }

    public void setOnAvatarClickListener(OnAvatarClickListener listener) {
        mOnAvatarClickListener = listener;
    }

    private void handleTextClick(final ViewHolder holder, final Message message) {
        holder.setOnClickListener(R.id.text, new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnTextClickListener != null) {
                    mOnTextClickListener.onTextClick(v, holder, message);
                }
            }
        });
    }

    public void setOnTextClickListener(OnTextClickListener listener) {
        mOnTextClickListener = listener;
    }

    /**
     * Returning true consumes the long press even with no listener set, so the list does not go on
     * to deliver a normal click for the same press.
     */
    private void handleItemLongClick(int res, final ViewHolder holder, final Message message) {
        holder.setOnLongClickListener(res, new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (mOnItemLongClickListener != null) {
                    mOnItemLongClickListener.onItemLongClick(v, holder, message);
                }
                return true;
            }
        });
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    /**
     * Called from setAvatar each time a real message whose author is not loaded locally is bound,
     * so the same uid can be requested several times while rows rebind.
     */
    public void setOnNeedUserListener(OnNeedUserListener listener) {
        mOnNeedUserListener = listener;
    }

    /**
     * Real messages use the author's avatar URL. Anonymous ones use the member's anonymous avatar.
     * In either case the default image is shown when that record is missing, so a recycled row
     * never keeps the previous sender's picture.
     */
    private void setAvatar(ViewHolder holder, Message message) {
        if (message.isReal()) {
            User user = message.getAuthor();
            if (user != null) {
                holder.setImageUrl(R.id.avatar, user.getAvatar());
            } else {
                holder.setImageResource(R.id.avatar, R.drawable.ic_avatar_default);
                if (mOnNeedUserListener != null) {
                    mOnNeedUserListener.onNeedUser(message.getUid());
                }
            }
        } else {
            Member member = message.getMember();
            if (member != null) {
                holder.setImageUrl(R.id.avatar, member.getAnonyAvatar());
            } else {
                holder.setImageResource(R.id.avatar, R.drawable.ic_avatar_default);
            }
        }
    }

    private void setTime(ViewHolder holder, Message message) {

        if (mIsApplyReal && mIsTargetReal) {
            holder.setTextColorResource(R.id.time, R.color.color7_gold_normal);
        } else {
            holder.setTextColorResource(R.id.time, R.color.color12_grey_normal);
        }

        // The time stamp shows on the first row, or when this message was created more than 60000
        // after the row above it. Example: a gap of 45000 hides it, exactly 60000 hides it, and
        // 90000 shows it. The formatted text is set either way.
        int position = holder.getPosition();
        if (position == 0) {
            holder.setVisible(R.id.time, true);
        } else {
            Message lastMsg = getItem(position - 1);
            long timeDiff = message.getCreatedAt() - lastMsg.getCreatedAt();
            if (timeDiff > 1000 * 60) {
                holder.setVisible(R.id.time, true);
            } else {
                holder.setVisible(R.id.time, false);
            }
        }
        holder.setText(R.id.time, DateUtil.formatMessageTime(message.getCreatedAt()));
    }

    /**
     * This differs from the left-side text row in that it calls resetPostState instead of
     * setNickname, and it uses white text in both styles, with only the bubble background
     * switching.
     */
    private void handleTextMessageForRight(final ViewHolder holder, final Message message) {
        setAvatar(holder, message);
        handleAvatarClick(holder, message);
        handleTextClick(holder, message);
        handleItemLongClick(R.id.text, holder, message);
        setTime(holder, message);
        resetPostState(holder, message);

        if (mIsApplyReal && mIsTargetReal) {
            holder.setBackgroundResource(R.id.text, R.drawable.text_msg_bg_right_real);
            holder.setTextColorResource(R.id.text, R.color.color9_white_normal);
            holder.setLinkTextColorResource(R.id.text, R.color.color9_white_normal);
        } else {
            holder.setBackgroundResource(R.id.text, R.drawable.text_msg_bg_right_anony);
            holder.setTextColorResource(R.id.text, R.color.color9_white_normal);
            holder.setLinkTextColorResource(R.id.text, R.color.color9_white_normal);
        }

        TextView content = (TextView) holder.getView(R.id.text);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        if (message.getType() == Message.TYPE_TEXT) {
            content.setText(message.getTextContent());
        } else {
            String unSupport = "暂不支持显示该类型消息";
            content.setText(unSupport);
        }
        CharSequence s = content.getText();
        if (s instanceof Spannable) {
            SpannableStringBuilder sp = new SpannableStringBuilder(s);
            URLSpan[] spans = sp.getSpans(0, s.length(), URLSpan.class);
            for (URLSpan span : spans) {
                NoUnderlineSpan span2 = new NoUnderlineSpan(span.getURL());
                sp.setSpan(span2, sp.getSpanStart(span), sp.getSpanEnd(span), 0);
            }
            content.setText(sp);
        }
    }

    /**
     * Posting state 1 shows the spinner, and state 3 shows the error icon and wires its click.
     * Every other value hides both. The error listener is attached only in state 3, when the icon
     * can be tapped.
     */
    private void resetPostState(ViewHolder holder, Message message) {
        int state = message.getPosting();
        if (state == 1) {
            holder.setVisible(R.id.progress, true);
            holder.setVisible(R.id.error, false);
        } else if (state == 3) {
            holder.setVisible(R.id.progress, false);
            holder.setVisible(R.id.error, true);
            handleErrorClick(holder, message);
        } else {
            holder.setVisible(R.id.progress, false);
            holder.setVisible(R.id.error, false);
        }
    }

    private void handleErrorClick(final ViewHolder holder, final Message message) {
        holder.setOnClickListener(R.id.error, new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnErrorClickListener != null) {
                    mOnErrorClickListener.onErrorClick(v, holder, message);
                }
            }
        });
    }

    public void setOnErrorClickListener(OnErrorClickListener listener) {
        mOnErrorClickListener = listener;
    }

    /**
     * Uses the same ratio rule for the box size as video rows, then loads the image content's
     * thumbnail URL. Right-side image rows call this after resetPostState.
     */
    private void handleImageMessageForLeft(ViewHolder holder, final Message message) {
        setAvatar(holder, message);
        handleAvatarClick(holder, message);
        handleImageClick(holder, message);
        handleItemLongClick(R.id.image, holder, message);
        setTime(holder, message);
        setNickname(holder, message);

        ImageView iv = (ImageView) holder.getView(R.id.image);
        LayoutParams params = iv.getLayoutParams();
        float ratio = message.getImageContent().getRatio();
        if (ratio > 1) {
            params.height = getPixelSize(R.dimen.msg_image_height_h);
            params.width = getPixelSize(R.dimen.msg_image_width_h);
        } else if (ratio < 1 && ratio > 0) {
            params.height = getPixelSize(R.dimen.msg_image_height_v);
            params.width = getPixelSize(R.dimen.msg_image_width_v);
        } else {
            params.height = getPixelSize(R.dimen.msg_image_height_square);
            params.width = getPixelSize(R.dimen.msg_image_width_square);
        }
        iv.setLayoutParams(params);
        holder.setImageUrl(R.id.image, message.getImageContent().getThumbnail());
    }

    private void handleImageClick(final ViewHolder holder, final Message message) {
        holder.setOnClickListener(R.id.image, new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnImageClickListener != null) {
                    mOnImageClickListener.onImageClick(v, holder, message);
                }
            }
        });
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        mOnImageClickListener = listener;
    }

    /**
     * Resolves a dimension resource to whole pixels for the current display, so the layout sizes
     * follow density.
     */
    private int getPixelSize(int id) {
        return getContext().getResources().getDimensionPixelSize(id);
    }


    private void handleImageMessageForRight(ViewHolder holder, Message message) {
        resetPostState(holder, message);
        handleImageMessageForLeft(holder, message);
    }

    /**
     * Left-side audio rows add the unwatched badge and the nickname. Box width, duration text and
     * progress state are set before the click handlers, and the play icon and colors follow the
     * realness flags.
     */
    private void handleAudioMessageForLeft(final ViewHolder holder, final Message message) {
        setAvatar(holder, message);
        handleAvatarClick(holder, message);
        setUnwatchSize(holder, message);
        setAudioBox(holder, message);
        setAudioProgress(holder, message);
        handleAudioClick(holder, message);
        handleItemLongClick(R.id.audio_box, holder, message);
        setTime(holder, message);
        setNickname(holder, message);

        if (mIsApplyReal && mIsTargetReal) {
            holder.setBackgroundResource(R.id.audio_box, R.drawable.text_msg_bg_left_real);
            holder.setImageResource(R.id.take_images, R.drawable.ic_play_left_real);
            holder.setTextColorResource(R.id.duration, R.color.color7_gold_normal);
        } else {
            holder.setBackgroundResource(R.id.audio_box, R.drawable.text_msg_bg_left_anony);
            holder.setImageResource(R.id.take_images, R.drawable.ic_play_left_anony);
            holder.setTextColorResource(R.id.duration, R.color.color12_grey_normal);
        }
    }

    /**
     * The badge is shown exactly when the message is not marked as watched. It is set on every
     * bind so recycled rows stay correct.
     */
    private void setUnwatchSize(ViewHolder holder, Message message) {
        if (message.isWatched()) {
            holder.setVisible(R.id.unwatch_tv, false);
        } else {
            holder.setVisible(R.id.unwatch_tv, true);
        }
    }

    private void setAudioBox(ViewHolder holder, Message message) {
        int duration = message.getAudioContent().getDuration();
        View v = holder.getView(R.id.audio_box);
        LayoutParams params = v.getLayoutParams();
        // Width = base + extra * duration / 60000, using integer math. Example with base 378 and
        // extra 270: a duration of 30000 gives 378 + 8100000 / 60000 = 378 + 135 = 513 px.
        // Durations above 60000 make the box wider than base + extra.
        params.width = mMinAudioBoxWidth + mMaxAudioBoxWidth * duration / 60000;
        holder.setLayoutParams(R.id.audio_box, params);
        holder.setText(R.id.duration, DateUtil.formatAudioTime(duration));
    }

    /**
     * The progress bar is tagged with the message id so the poller can find the current row for
     * this message after scrolling has recycled views. The file the player uses is derived from
     * the URL: remote audio maps to a generated .amr path named from the 16-character MD5 of the
     * URL, and local audio uses its own path.
     */
    private void setAudioProgress(final ViewHolder holder, final Message message) {
        final String messageId = message.getMessageId();
        holder.setTag(R.id.progress_bar, messageId);
        AudioContent content = message.getAudioContent();
        final int duration = content.getDuration();
        final String voiceUrl = content.getAudio();
        String voicePath;
        if (content.startsWithHttp()) {
            voicePath = Utils.generateFilePath(MD5Util.toMd5_16(voiceUrl), "amr");
        } else {
            voicePath = voiceUrl;
        }
        final String currentPath = voicePath;
        // A poller starts only when the player is playing this exact file and no poller is already
        // tracking it (mCurrentPath differs). Any other bind resets this row's bar to 0 of 100, so
        // recycled rows do not show stale progress.
        if (mVoicePlayer.isPlaying() && currentPath.equals(mVoicePlayer.getCurrentPath())) {
            if (!currentPath.equals(mCurrentPath)) {
                mCurrentPath = currentPath;
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Each tick finds the bar again by tag, because the original row may have
                        // been recycled. A missing bar skips only the update, not the
                        // rescheduling. When playback stops or switches files, the bar is zeroed
                        // and mCurrentPath is cleared so a later bind can start a new poller.
                        if (mVoicePlayer.isPlaying() && currentPath.equals(mVoicePlayer.getCurrentPath())) {
                            ProgressBar pb = (ProgressBar) mParent.findViewWithTag(messageId);
                            if(null != pb) {
                                int progress = mVoicePlayer.getCurrentPosition();
                                pb.setProgress(progress);
                                pb.setMax(duration);
                            }
                            mHandler.postDelayed(this, DELAY_MILLIS);
                        } else {
                            holder.setProgress(R.id.progress_bar, 0, 100);
                            mCurrentPath = null;
                        }
                    }
                }, DELAY_MILLIS);
            }
        } else {
            holder.setProgress(R.id.progress_bar, 0, 100);
        }
    }

    private void handleAudioClick(final ViewHolder holder, final Message message) {
        holder.setOnClickListener(R.id.audio_box, new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnAudioClickListener != null) {
                    mOnAudioClickListener.onAudioClick(v, holder, message);
                }
            }
        });
    }

    public void setOnAudioClickListener(OnAudioClickListener listener) {
        mOnAudioClickListener = listener;
    }

    /**
     * This has the same steps as the left side minus the unwatched badge and nickname, plus the
     * send state, and the right-side icon and duration colors.
     */
    private void handleAudioMessageForRight(ViewHolder holder, Message message) {
        setAvatar(holder, message);
        handleAvatarClick(holder, message);
        setAudioBox(holder, message);
        setAudioProgress(holder, message);
        handleAudioClick(holder, message);
        handleItemLongClick(R.id.audio_box, holder, message);
        setTime(holder, message);
        resetPostState(holder, message);

        if (mIsApplyReal && mIsTargetReal) {
            holder.setBackgroundResource(R.id.audio_box, R.drawable.text_msg_bg_right_real);
            holder.setImageResource(R.id.take_images, R.drawable.ic_play_right_real);
            holder.setTextColorResource(R.id.duration, R.color.color4_blue_normal);
        } else {
            holder.setBackgroundResource(R.id.audio_box, R.drawable.text_msg_bg_right_anony);
            holder.setImageResource(R.id.take_images, R.drawable.ic_play_right_anony);
            holder.setTextColorResource(R.id.duration, R.color.color1_orange_normal);
        }
    }

    /**
     * The small emoji size is chosen when the content contains the "[uu_default" marker anywhere.
     * All other content uses the large size. The size is set before setText so the spans are built
     * at that size.
     */
    private void handleEmojiMessageForLeft(final ViewHolder holder, final Message message) {
        setAvatar(holder, message);
        handleAvatarClick(holder, message);
        handleItemLongClick(R.id.emoji, holder, message);
        setTime(holder, message);
        setNickname(holder, message);

        EmojiconTextView et = (EmojiconTextView) holder.getView(R.id.emoji);
        String emoji = message.getEmojiContent();
        if (emoji.contains("[uu_default")) {
            et.setEmojiconSize(getPixelSize(R.dimen.msg_emoji_width_small));
        } else {
            et.setEmojiconSize(getPixelSize(R.dimen.msg_emoji_width_big));
        }
        et.setText(emoji);
    }

    private void handleEmojiMessageForRight(ViewHolder holder, Message message) {
        resetPostState(holder, message);
        handleEmojiMessageForLeft(holder, message);
    }

    /**
     * The party card shows image, topic, start time and optional location. The whole card is the
     * click target, and both sides share setPartyContent and change only the background and
     * send-state handling.
     */
    private void handlePartyMessageForLeft(final ViewHolder holder, final Message message) {
        setAvatar(holder, message);
        handleAvatarClick(holder, message);
        handlePartyClick(holder, message);
        setTime(holder, message);
        setPartyContent(holder, message);
        setNickname(holder, message);

        if (mIsApplyReal && mIsTargetReal) {
            holder.setTextColorResource(R.id.topic, R.color.color6_black_normal);
            holder.setTextColorResource(R.id.location, R.color.color7_gold_normal);
            holder.setTextColorResource(R.id.start_time, R.color.color7_gold_normal);
            holder.setBackgroundResource(R.id.party, R.drawable.party_msg_bg_left_real);
        } else {
            holder.setTextColorResource(R.id.topic, R.color.color9_white_normal);
            holder.setTextColorResource(R.id.location, R.color.color12_grey_normal);
            holder.setTextColorResource(R.id.start_time, R.color.color12_grey_normal);
            holder.setBackgroundResource(R.id.party, R.drawable.party_msg_bg_left_anony);
        }
    }

    /**
     * User cards appear only on the left, because getItemViewType never gives them a right type.
     * They reuse the party card backgrounds for the two styles.
     */
    private void handleUserMessageForLeft(final ViewHolder holder, final Message message){
        setAvatar(holder, message);
        handleAvatarClick(holder, message);
        handleUserCardClick(holder, message);
        setTime(holder, message);
        setUserCardContent(holder, message);
        setNickname(holder, message);

        if (mIsApplyReal && mIsTargetReal) {
            holder.setTextColorResource(R.id.userinfo, R.color.color6_black_normal);
            holder.setBackgroundResource(R.id.usercard, R.drawable.party_msg_bg_left_real);
        } else {
            holder.setTextColorResource(R.id.userinfo, R.color.color9_white_normal);
            holder.setBackgroundResource(R.id.usercard, R.drawable.party_msg_bg_left_anony);
        }
    }

    private void setPartyContent(ViewHolder holder, Message message) {
        PartyContent content = message.getPartyContent();
        holder.setImageUrl(R.id.image, content.getImage());
        holder.setText(R.id.topic, content.getTopic());
        holder.setText(R.id.start_time, DateUtil.formatTime(content.getStartTime()));
        String location = content.getLocation();
        holder.setText(R.id.location, location);
        // An empty or null location hides the line entirely instead of leaving a blank gap.
        holder.setVisible(R.id.location, !TextUtils.isEmpty(location));
    }

    private void setUserCardContent(ViewHolder holder, Message message){
        UserCardContent content = message.getUserCardContent();
        holder.setImageUrl(R.id.image, content.getAvatar());
        // The fields are joined with three spaces and end with "Km". By Java string concatenation,
        // any null field appears as the text "null".
        holder.setText(R.id.userinfo, content.getNickname() + "   " + content.getAge() + "   "
            + content.getCollage() + "   " + content.getDistance() + "Km");
        // The description is parsed as HTML, so markup in it is rendered as styled text rather
        // than shown literally.
        holder.setText(R.id.des, Html.fromHtml(content.getDesc()));
    }

    private void handlePartyClick(final ViewHolder holder, final Message message) {
        holder.setOnClickListener(R.id.party, new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnPartyClickListener != null) {
                    mOnPartyClickListener.onPartyClick(v, holder, message);
                }
            }
        });
    }

    private void handleUserCardClick(final ViewHolder holder, final Message message){
        holder.setOnClickListener(R.id.usercard, new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnUserClickListener != null) {
                    mOnUserClickListener.onUserClick(v, holder, message);
                }
            }
        });
    }

    public void setOnPartyClickListener(OnPartyClickListener listener) {
        mOnPartyClickListener = listener;
    }

    public void setOnUserCardClickListener(OnUserCardClickListener listener) {
        mOnUserClickListener = listener;
    }

    private void handlePartyMessageForRight(ViewHolder holder, Message message) {
        setAvatar(holder, message);
        handleAvatarClick(holder, message);
        handlePartyClick(holder, message);
        setTime(holder, message);
        setPartyContent(holder, message);
        resetPostState(holder, message);

        if (mIsApplyReal && mIsTargetReal) {
            holder.setTextColorResource(R.id.topic, R.color.color6_black_normal);
            holder.setTextColorResource(R.id.location, R.color.color7_gold_normal);
            holder.setTextColorResource(R.id.start_time, R.color.color7_gold_normal);
            holder.setBackgroundResource(R.id.party, R.drawable.party_msg_bg_right_real);
        } else {
            holder.setTextColorResource(R.id.topic, R.color.color9_white_normal);
            holder.setTextColorResource(R.id.location, R.color.color12_grey_normal);
            holder.setTextColorResource(R.id.start_time, R.color.color12_grey_normal);
            holder.setBackgroundResource(R.id.party, R.drawable.party_msg_bg_right_anony);
        }
    }

    /**
     * An inner class, so it reads the adapter's current link listener when clicked. The parent
     * updateDrawState applies the link color, and the override then removes only the underline.
     */
    private class NoUnderlineSpan extends ClickableSpan {

        private String mUrl;

        NoUnderlineSpan(String url) {
            mUrl = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }

        /**
         * Taps reach this only because the text views use LinkMovementMethod. The stored URL is
         * passed to the listener, and nothing happens when no listener is set.
         */
        @Override
        public void onClick(View widget) {
            if (mOnLinkClickListener != null) {
                mOnLinkClickListener.onLinkClick(mUrl);
            }
        }
    }

    /**
     * Each row callback receives the tapped view, the row's holder and the bound message, so the
     * handler can update that row directly.
     */
    public interface OnErrorClickListener {
        void onErrorClick(View view, ViewHolder holder, Message message);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, ViewHolder holder, Message message);
    }

    public interface OnTextClickListener {
        void onTextClick(View view, ViewHolder holder, Message message);
    }

    public interface OnImageClickListener {
        void onImageClick(View view, ViewHolder holder, Message message);
    }

    public interface OnVideoClickListener {
        void onVideoClick(View view, ViewHolder holder, Message message);
    }

    public interface OnAvatarClickListener {
        void onAvatarClick(View view, ViewHolder holder, Message message);
    }

    public interface OnAudioClickListener {
        void onAudioClick(View view, ViewHolder holder, Message message);
    }

    public interface OnPartyClickListener {
        void onPartyClick(View view, ViewHolder holder, Message message);
    }

    /**
     * Receives the uid of a real author with no locally stored user, so the owner can load it and
     * refresh the list.
     */
    public interface OnNeedUserListener {
        void onNeedUser(String uid);
    }

    /**
     * Receives only the URL string taken from the original URLSpan.
     */
    public interface OnLinkClickListener {
        void onLinkClick(String link);
    }

    /**
     * Fired by a tap on the whole user card area of a user-card row.
     */
    public interface OnUserCardClickListener {
        void onUserClick(View view, ViewHolder holder, Message message);
    }
}

/*
 * initData opens a session in one of two ways. It takes it from the local store, or on a miss asks
 * the server through ServiceHelper: getSession for an id, createSession for a private-chat key.
 * onSessionReady then settles the faces, title and menu, shows the stored messages and asks for
 * newer ones. Sends, user lookups and session requests return request ids that the activity keeps.
 * Replies arrive as SuccessEvent or ErrorEvent on the main thread and are matched against those
 * ids. The message list is refilled only by loadMessages, which rereads the session from the
 * database.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.norratro.voicechanger.Utils;
import com.norratro.voicechanger.VoicePlayer;
import com.norratro.widget.adapter.ViewHolder;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.common.BigEmoticon;
import me.obnolio.uuchat.common.SmallEmoticon;
import me.obnolio.uuchat.download.DownloadHelper;
import me.obnolio.uuchat.download.DownloadInfo;
import me.obnolio.uuchat.model.AudioContent;
import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.model.VideoContent;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.adapter.EmoticonAdapter;
import me.obnolio.uuchat.ui.adapter.MessageAdapter;
import me.obnolio.uuchat.ui.fragment.AudioRecorderFragment;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.CommonUtil;
import me.obnolio.uuchat.util.MD5Util;
import me.obnolio.uuchat.util.SessionUtils;
import me.obnolio.uuchat.util.SoftInputUtil;
import me.obnolio.uuchat.util.StringUtil;
import me.obnolio.uuchat.util.TaskUtil;

/**
 * 聊天界面: the messages of one session, sending text, voice and emoticons, and the messages that
 * arrive while it is open. A session is named either by its id (buildBundle(sessionId)) or, for a
 * private chat, by the two uids and faces that make its key; a private chat not yet stored is
 * created on the server first.
 */
public class ChatActivity extends BaseActivity implements AudioRecorderFragment.OnAudioRecordListener,
        MessageAdapter.OnAvatarClickListener, MessageAdapter.OnImageClickListener,
        MessageAdapter.OnVideoClickListener, MessageAdapter.OnAudioClickListener,
        MessageAdapter.OnPartyClickListener, MessageAdapter.OnErrorClickListener,
        MessageAdapter.OnNeedUserListener, MessageAdapter.OnLinkClickListener {

    @InjectView(R.id.message_list)
    ListView mMessageList;
    @InjectView(R.id.input_edt)
    EditText mInputEdt;
    @InjectView(R.id.audio_layout)
    View mAudioLayout;
    @InjectView(R.id.emoticon_pager)
    ViewPager mEmoticonPager;

    private MessageAdapter mMessageAdapter;
    private AudioRecorderFragment mAudioRecorderFragment;
    private VoicePlayer mVoicePlayer;

    private String mToken;
    private String mUid;
    private Session mSession;
    /**
     * When the screen is opened by key, this stays null until the stored or newly created session
     * is found, before onSessionReady runs.
     */
    private String mSessionId;
    /**
     * Set from the bundle for a private chat opened by key, or in onSessionReady from the other
     * stored member. It stays null in a group chat.
     */
    private String mTargetUid;
    private String mStatusId;
    /** 自己是否实名 */
    private boolean mIsApplyReal = true;
    /** 对方是否实名 */
    private boolean mIsTargetReal = true;
    /**
     * Records whether the caller passed the own face. When it did not, onSessionReady takes the
     * face from the stored member instead.
     */
    private boolean mHasApplyReal;

    /**
     * These hold the id of the pending session request, so the event handlers can close the wait
     * dialog for that reply alone.
     */
    private long mCreateSessionRequestId;
    private long mGetSessionRequestId;
    /** Each send answers twice under its id: once stored as sending, once with the server's reply. */
    private Set<Long> mCreateMessageRequestIds = new HashSet<Long>();
    /**
     * A user lookup answers once, so its id is removed as soon as the SuccessEvent arrives.
     */
    private Set<Long> mGetUserRequestIds = new HashSet<Long>();
    /**
     * Kept for the life of the screen and never cleared, so a uid whose lookup failed is not asked
     * for again.
     */
    private Set<String> mRequestedUids = new HashSet<String>();
    /**
     * Only the latest download started is played when it completes; an earlier one that finishes
     * later is ignored.
     */
    private long mAudioDownloadId;

    /** 私聊: 双方的uid和实名状态, 动态私聊加上动态id */
    public static Bundle buildBundle(String uid, String targetUid, boolean isApplyReal,
                                     boolean isTargetReal) {
        return buildBundle(uid, targetUid, isApplyReal, isTargetReal, null);
    }

    public static Bundle buildBundle(String uid, String targetUid, boolean isApplyReal,
                                     boolean isTargetReal, String statusId) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("targetUid", targetUid);
        bundle.putBoolean("isApplyReal", isApplyReal);
        bundle.putBoolean("isTargetReal", isTargetReal);
        bundle.putString("statusId", statusId);
        return bundle;
    }

    /** 已有的会话 */
    public static Bundle buildBundle(String sessionId) {
        Bundle bundle = new Bundle();
        bundle.putString("sessionId", sessionId);
        return bundle;
    }

    /**
     * Putting isApplyReal in the bundle marks the face as chosen, so onSessionReady keeps it
     * rather than reading it from the stored member.
     */
    public static Bundle buildBundle(String sessionId, boolean isApplyReal) {
        Bundle bundle = buildBundle(sessionId);
        bundle.putBoolean("isApplyReal", isApplyReal);
        return bundle;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        // The title is set later by refreshTitle, once the session is known.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        mMessageAdapter = new MessageAdapter(this);
        mMessageAdapter.setOnAvatarClickListener(this);
        mMessageAdapter.setOnImageClickListener(this);
        mMessageAdapter.setOnVideoClickListener(this);
        mMessageAdapter.setOnAudioClickListener(this);
        mMessageAdapter.setOnPartyClickListener(this);
        mMessageAdapter.setOnErrorClickListener(this);
        mMessageAdapter.setOnNeedUserListener(this);
        mMessageAdapter.setOnLinkClickListener(this);
        mMessageList.setAdapter(mMessageAdapter);

        // After a configuration change, the fragment manager has already restored the recorder. It
        // is reused so that a second one is not added to the same container.
        mAudioRecorderFragment = (AudioRecorderFragment) getSupportFragmentManager().findFragmentById(R.id.audio_layout);
        if (mAudioRecorderFragment == null) {
            mAudioRecorderFragment = new AudioRecorderFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.audio_layout, mAudioRecorderFragment).commit();
        }

        // The pager is filled here even though sending waits for a session, because sendEmoticon
        // itself ignores taps while mSession is null.
        initEmoticonPager();
    }

    /**
     * The small emoticons' pages, then the big ones'; a tap sends the emoticon's token as an emoji
     * message.
     */
    private void initEmoticonPager() {
        // All small pages come before the big ones, so the pager's positions run through both sets
        // in that order.
        final List<View> pages = new ArrayList<View>();
        addEmoticonPages(pages, SmallEmoticon.EMOTICONS, SmallEmoticon.NUM, SmallEmoticon.NUM_PAGE, 7);
        addEmoticonPages(pages, BigEmoticon.EMOTICONS, BigEmoticon.NUM, BigEmoticon.NUM_PAGE, 4);
        mEmoticonPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Every page view is built once, up front, and kept in the list. instantiateItem
                // only attaches the existing view and destroyItem only detaches it, so no page is
                // rebuilt.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    private void addEmoticonPages(List<View> pages, LinkedHashMap<String, Integer> emoticons,
                                  final int num, int numPage, int numColumns) {
        // The keys are taken in the map's insertion order, which is the order the cell index below
        // counts through.
        final List<String> keys = new ArrayList<String>(emoticons.keySet());
        for (int page = 0; page < numPage; page++) {
            EmoticonAdapter adapter = new EmoticonAdapter(this, page);
            adapter.setNum(num);
            adapter.setList(emoticons);
            GridView grid = new GridView(this);
            grid.setNumColumns(numColumns);
            grid.setAdapter(adapter);
            // The loop variable changes on each pass, so each listener gets its own final copy of
            // the page number.
            final int currentPage = page;
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The last page may have empty cells past the end of the list.
                    int index = num * currentPage + position;
                    // For example, with num 20, cell 3 of page 1 is key 23. It is sent only when
                    // the map holds more than 23 keys.
                    if (index < keys.size()) {
                        sendEmoticon(keys.get(index));
                    }
                }
            });
            pages.add(grid);
        }
    }

    @Override
    protected void initData() {
        // The signed-in account's token and uid. The token goes with every request below, and the
        // uid tells this account's messages and member apart.
        mToken = AccountUtil.getToken(this);
        mUid = AccountUtil.getUid(this);
        mVoicePlayer = VoicePlayer.newInstance();

        Bundle bundle = getIntent().getExtras();
        // Without extras, every lookup falls back to its default. The screen then takes the
        // private-chat branch with a null targetUid.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Screens of the other version pass "selectionParams": a private chat key
        // "uid|targetUid|isApplyReal|isTargetReal[|statusId]", or a session id.
        String selectionParams = bundle.getString("selectionParams");
        if (selectionParams != null) {
            // split takes a regex, so the bar is escaped. For example, "u1|u2|true|false|s9" gives
            // five parts, the fifth being a status id, while "abc" gives one part and is treated
            // as a session id.
            String[] params = selectionParams.split("\\|");
            if (params.length >= 4) {
                bundle = buildBundle(params[0], params[1], StringUtil.toBoolean(params[2]),
                        StringUtil.toBoolean(params[3]), params.length > 4 ? params[4] : null);
            } else {
                bundle = buildBundle(selectionParams);
            }
        }

        mSessionId = bundle.getString("sessionId");
        mHasApplyReal = bundle.containsKey("isApplyReal");
        // This defaults to true when absent; onSessionReady may then replace it with the stored
        // member's face.
        mIsApplyReal = bundle.getBoolean("isApplyReal", true);
        if (mSessionId != null) {
            // The stored session is tried first. Only a miss costs a server round trip, which is
            // answered in onEventMainThread.
            mSession = Session.getSession(mSessionId);
            if (mSession == null) {
                getSession();
            } else {
                onSessionReady();
            }
        } else {
            mTargetUid = bundle.getString("targetUid");
            mIsTargetReal = bundle.getBoolean("isTargetReal", true);
            mStatusId = bundle.getString("statusId");
            // The lookup uses all five values, so the same pair of users with another face or
            // status id finds a different session.
            mSession = Session.getSessionByKey(mUid, mTargetUid, mIsApplyReal, mIsTargetReal, mStatusId);
            if (mSession == null) {
                createSession();
            } else {
                mSessionId = mSession.getSessionId();
                onSessionReady();
            }
        }
    }

    private void getSession() {
        // Either event handler closes this dialog when the reply with this id arrives; an error
        // also closes the screen.
        showDialog("请稍候...");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("sessionId", mSessionId);
        mGetSessionRequestId = ServiceHelper.getInstance(this).getSession(params);
    }

    private void createSession() {
        showDialog("请稍候...");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        // Opening by key always creates a TYPE_NORMAL session; a group session here always comes
        // from a session id.
        params.put("type", Session.TYPE_NORMAL);
        params.put("targetUid", mTargetUid);
        params.put("isApplyReal", mIsApplyReal);
        params.put("isTargetReal", mIsTargetReal);
        params.put("statusId", mStatusId);
        mCreateSessionRequestId = ServiceHelper.getInstance(this).createSession(params);
    }

    /**
     * A session opened by its id takes the faces from its stored members: a group chat shows the
     * others as real, a private chat its other member.
     */
    private void onSessionReady() {
        if (mTargetUid == null) {
            // The result is used as [own member, other member], and either may be null, as the
            // checks below show.
            Member[] sides = SessionUtils.getApplyAndTarget(mSession.getMembersFromDB(), mUid);
            if (!mHasApplyReal && sides[0] != null) {
                mIsApplyReal = sides[0].isReal();
            }
            // In a group chat the target stays unset, and the other side keeps whatever face was
            // already set, true by default.
            if (mSession.getType() == Session.TYPE_NORMAL && sides[1] != null) {
                mTargetUid = sides[1].getUid();
                mIsTargetReal = sides[1].isReal();
            }
        }
        // Both faces reach the adapter before loadMessages fills it.
        mMessageAdapter.setApplyReal(mIsApplyReal);
        mMessageAdapter.setTargetReal(mIsTargetReal);
        refreshTitle();
        // The menu depends on the session type, which was unknown when the menu was first built,
        // so it is rebuilt here.
        invalidateOptionsMenu();
        // Stored messages are shown at once. getMessages then fetches newer ones, and their
        // GET_MESSAGES event reloads the list.
        loadMessages();
        getMessages();
    }

    private void refreshTitle() {
        // A group shows its name, or 群聊 when it has none. An anonymous other side shows 匿名. A
        // known user shows the alias, else the nickname. A user not yet stored leaves the title
        // empty until the lookup answers.
        String title = null;
        if (mSession.getType() == Session.TYPE_GROUP) {
            title = mSession.getName();
            if (TextUtils.isEmpty(title)) {
                title = "群聊";
            }
        } else if (!mIsTargetReal) {
            title = "匿名";
        } else if (mTargetUid != null) {
            User target = User.getUser(mTargetUid);
            if (target == null) {
                // This starts at most one lookup for the uid; its SuccessEvent calls refreshTitle
                // again.
                onNeedUser(mTargetUid);
            } else {
                title = target.getAlias();
                if (TextUtils.isEmpty(title)) {
                    title = target.getNickname();
                }
            }
        }
        getActionBar().setTitle(title);
    }

    /**
     * Reads the session's stored messages, oldest first, and marks them read.
     */
    private void loadMessages() {
        // The session is captured now, so that a later change of mSession does not affect the
        // running task.
        final Session session = mSession;
        TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<Message>>() {
            @Override
            protected List<Message> doInBackground(Void... params) {
                // The reads and the unread update run in doInBackground, off the main thread. Only
                // onPostExecute touches the views.
                session.updateUnreadState();
                // Asking for the total size reads every stored message. They come newest first, so
                // reversing them puts the newest at the bottom of the list.
                List<Message> messages = session.getMessages(session.getMessageTotalSize());
                Collections.reverse(messages);
                return messages;
            }

            @Override
            protected void onPostExecute(List<Message> messages) {
                super.onPostExecute(messages);
                mMessageAdapter.replaceAll(messages);
                // Scrolls to the last row, which holds the newest message.
                mMessageList.setSelection(mMessageAdapter.getCount() - 1);
            }
        });
    }

    /**
     * Asks for the messages newer than the latest one not sent by this account, as the sync
     * service does; the reply is stored and announced as GET_MESSAGES.
     */
    private void getMessages() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // This request's id is not kept, so the reply is recognised by this extended id instead,
        // which onEventMainThread matches.
        params.put("EXTRA_EXTENDED_ID", "GET_MESSAGES");
        params.put("token", mToken);
        params.put("sessionId", mSessionId);
        Message message = mSession.getLatestMessageNotMine(mUid);
        // When no message from anyone else is stored, lastMsgTime is sent as 0.
        params.put("lastMsgTime", message == null ? 0L : message.getCreatedAt());
        ServiceHelper.getInstance(this).getMessageList(params);
    }

    @OnClick(R.id.send_btn)
    public void sendText() {
        String text = mInputEdt.getText().toString();
        // Whitespace-only text is not sent, but other text is sent as typed, untrimmed. Nothing is
        // sent before the session is known.
        if (mSession == null || TextUtils.isEmpty(text.trim())) {
            return;
        }
        HashMap<String, Object> params = buildMessageParams(Message.TYPE_TEXT, mIsApplyReal);
        params.put("content", text);
        createMessage(params);
        // The box is cleared only after the request has been queued.
        mInputEdt.setText(null);
    }

    private void sendEmoticon(String emoticon) {
        if (mSession == null) {
            return;
        }
        HashMap<String, Object> params = buildMessageParams(Message.TYPE_EMOJI, mIsApplyReal);
        params.put("content", emoticon);
        createMessage(params);
    }

    /** 录音完成 */
    @Override
    public void onCompleted(String path, int duration) {
        if (mSession == null) {
            return;
        }
        HashMap<String, Object> params = buildMessageParams(Message.TYPE_AUDIO, mIsApplyReal);
        params.put("media", new File(path));
        // The clip goes out as a file under "media" together with its duration, the same pair that
        // a resend of a failed voice message rebuilds.
        params.put("duration", duration);
        createMessage(params);
    }

    private HashMap<String, Object> buildMessageParams(int type, boolean isReal) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("sessionId", mSessionId);
        params.put("type", type);
        // isReal is the face the message is sent under. New messages use mIsApplyReal, while a
        // resend keeps the face the message had.
        params.put("isReal", isReal);
        return params;
    }

    private void createMessage(HashMap<String, Object> params) {
        // The id stays in the set after success and is removed only by an ErrorEvent, so every
        // later success event of this send reloads the list.
        mCreateMessageRequestIds.add(ServiceHelper.getInstance(this).createMessage(params));
    }

    /**
     * The text, voice and emoji buttons switch between the keyboard, the recorder and the
     * emoticon pages.
     */
    @OnClick({R.id.text_message_btn, R.id.audio_message_btn, R.id.emoticon_message_btn})
    public void onInputClick(View view) {
        // The keyboard is hidden for every button. For the text button, the input box only regains
        // focus.
        SoftInputUtil.hideSoftInput(this, mInputEdt);
        switch (view.getId()) {
            case R.id.audio_message_btn:
                mEmoticonPager.setVisibility(View.GONE);
                // A second tap on the same button hides its panel, and showing one panel hides the
                // other, so at most one panel is visible.
                mAudioLayout.setVisibility(mAudioLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                // The recorder is told the current face each time this button toggles it.
                mAudioRecorderFragment.refresh(mIsApplyReal);
                break;
            case R.id.emoticon_message_btn:
                mAudioLayout.setVisibility(View.GONE);
                mEmoticonPager.setVisibility(mEmoticonPager.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            default:
                mAudioLayout.setVisibility(View.GONE);
                mEmoticonPager.setVisibility(View.GONE);
                mInputEdt.requestFocus();
                break;
        }
    }

    /** A real sender's profile; an anonymous one is guessed at. */
    @Override
    public void onAvatarClick(View view, ViewHolder holder, Message message) {
        if (message.getUid().equals(mUid)) {
            return;
        }
        // Own avatars were returned above, so this only handles the other members' messages.
        if (message.isReal()) {
            User user = message.getAuthor();
            if (user != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("friend", user);
                CommonUtil.launchActivity(this, ProfileActivity.class, bundle);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("sessionId", mSessionId);
            bundle.putString("messageId", message.getMessageId());
            CommonUtil.launchActivity(this, GuessWhoActivity.class, bundle);
        }
    }

    @Override
    public void onImageClick(View view, ViewHolder holder, Message message) {
        CommonUtil.launchActivity(this, PhotoViewerActivity.class, "imageUri",
                message.getImageContent().getImage());
    }

    @Override
    public void onVideoClick(View view, ViewHolder holder, Message message) {
        VideoContent content = message.getVideoContent();
        if (content == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("videoPath", content.getVideoUrl());
        bundle.putString("viewImgPath", content.getThumbnailImage());
        CommonUtil.launchActivity(this, VideoPlayerActivity.class, bundle);
    }

    /**
     * A remote clip is played from the local copy named by its url, which is downloaded first when
     * missing; the adapter shows the progress of the clip being played.
     */
    @Override
    public void onAudioClick(View view, ViewHolder holder, Message message) {
        if (!message.isWatched()) {
            message.setWatched(true);
            // The flag is also written to the stored row, so it survives the next reload of the
            // list from the database.
            message.update("isWatched=?", true);
        }
        AudioContent content = message.getAudioContent();
        String path = content.getAudio();
        if (content.startsWithHttp()) {
            // The local file name is derived from a hash of the url, so every message with the
            // same url shares one downloaded copy.
            String localPath = Utils.generateFilePath(MD5Util.toMd5_16(path), "amr");
            if (!new File(localPath).exists()) {
                mAudioDownloadId = DownloadHelper.getInstance(this).download(path, localPath);
                // Playback waits for onDownloadSuccess, which plays the file only if this is still
                // the latest download started.
                return;
            }
            path = localPath;
        }
        playAudio(path);
    }

    private void playAudio(String path) {
        // A second tap on the clip being played stops it.
        boolean playingThis = mVoicePlayer.isPlaying() && path.equals(mVoicePlayer.getCurrentPath());
        if (mVoicePlayer.isPlaying()) {
            // Any other clip that is playing is stopped first, so only one clip plays at a time.
            mVoicePlayer.stopPlaying();
        }
        if (!playingThis) {
            mVoicePlayer.startPlaying(path);
        }
        mMessageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDownloadSuccess(long requestId, int resultCode, DownloadInfo downloadInfo) {
        super.onDownloadSuccess(requestId, resultCode, downloadInfo);
        // Downloads of other kinds also come back through BaseActivity; only the id from
        // onAudioClick is played.
        if (requestId == mAudioDownloadId) {
            playAudio(downloadInfo.filePath);
        }
    }

    @Override
    public void onPartyClick(View view, ViewHolder holder, Message message) {
        CommonUtil.launchActivity(this, GroupPartyDetailActivity.class, "groupPartyId",
                message.getPartyContent().getGroupPartyId());
    }

    /** 重发失败的消息 */
    @Override
    public void onErrorClick(View view, ViewHolder holder, Message message) {
        HashMap<String, Object> params = buildMessageParams(message.getType(), message.isReal());
        // The resend carries the failed message's own id together with its stored content.
        params.put("messageId", message.getMessageId());
        switch (message.getType()) {
            case Message.TYPE_TEXT:
                params.put("content", message.getTextContent());
                break;
            case Message.TYPE_EMOJI:
                params.put("content", message.getEmojiContent());
                break;
            case Message.TYPE_AUDIO:
                AudioContent content = message.getAudioContent();
                params.put("media", new File(content.getAudio()));
                params.put("duration", content.getDuration());
                break;
            // Other types have no resend here, so the tap does nothing.
            default:
                return;
        }
        createMessage(params);
    }

    /** Each missing author is fetched once. */
    @Override
    public void onNeedUser(String uid) {
        // Set.add returns false for a uid that was already asked for, so repeated calls while rows
        // are drawn send just one request.
        if (mRequestedUids.add(uid)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("token", mToken);
            params.put("uid", uid);
            mGetUserRequestIds.add(ServiceHelper.getInstance(this).getUser(params));
        }
    }

    @Override
    public void onLinkClick(String link) {
        launchWebActivity(link, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only group chats have a menu. Before the session is loaded there is none, until
        // onSessionReady rebuilds it.
        if (mSession != null && mSession.getType() == Session.TYPE_GROUP) {
            getMenuInflater().inflate(R.menu.chat_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.group_detail_item:
                CommonUtil.launchActivity(this, GroupDetailActivity.class, "sessionId", mSessionId);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration comes before super.onCreate, and unregistration before super.onDestroy, so
        // the activity receives events over the whole span between them.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);
        long requestId = event.getRequestId();
        // Both session requests end the same way. The session is read back from the store by the
        // returned id, and the screen carries on as if it had been found locally.
        if (requestId == mCreateSessionRequestId || requestId == mGetSessionRequestId) {
            dismissDialog();
            Session session = (Session) event.getObj();
            // A null result closes the dialog but leaves the screen without a session.
            if (session != null) {
                mSessionId = session.getSessionId();
                mSession = Session.getSession(mSessionId);
                onSessionReady();
            }
        } else if (mCreateMessageRequestIds.contains(requestId)) {
            // Each event of a send reloads the list from the store, showing the message first as
            // sending and then as sent.
            loadMessages();
        } else if (mGetUserRequestIds.remove(requestId)) {
            // The title may have been waiting for this user, and the rows redraw with the fetched
            // author.
            if (mSession != null) {
                refreshTitle();
            }
            mMessageAdapter.notifyDataSetChanged();
        } else if ("GET_MESSAGES".equals(event.getExtendedId()) && mSession != null) {
            // New messages stored by this screen, the sync service or a push.
            loadMessages();
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        long requestId = event.getRequestId();
        // Without a session there is nothing to show, so a failed fetch or create closes the
        // screen.
        if (requestId == mCreateSessionRequestId || requestId == mGetSessionRequestId) {
            dismissDialog();
            finish();
        } else if (mCreateMessageRequestIds.remove(requestId)) {
            // The message is stored as failed and shows its resend button.
            loadMessages();
        }
    }
}

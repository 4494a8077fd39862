/*
 * Press-and-hold voice recorder whose record button drives a small state machine through a
 * Handler. Touch events on the button set mState and post a message with the same code.
 * RecordHandler acts on a message only if mState still equals it, so a later touch supersedes any
 * pending step, and the RECORDING message reposts itself every 200 ms to advance mDuration until
 * release or the 60 s limit. VoiceChanger reports back through onChangeEvent: volume samples
 * resize the wave image, and the end of a recording either converts the clip at once or, outside
 * real-name mode, shows the flipper's second page. When a conversion ends, the file is either
 * previewed or its path and duration go to the attached activity; mIsApplyReal picks the colours
 * and the end-of-recording branch, and mIsLongPressed picks preview versus delivery.
 */
package me.obnolio.uuchat.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.norratro.voicechanger.VoiceChanger;
import com.norratro.voicechanger.VoicePlayer;
import com.norratro.voicechanger.VoiceType;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.VoiceOptionButton;
import me.obnolio.uuchat.util.DateUtil;

/**
 * 录音
 */
public class AudioRecorderFragment extends BaseFragment
        implements VoiceChanger.OnVoiceChangeListener, VoiceOptionButton.OnLongPressListener, VoiceOptionButton.OnLongPressCancelListener {
    /**
     * These codes serve both as the values of mState and as the what of the messages posted to
     * mHandler.
     */
    private static final int START = 1;// 开始录音
    private static final int RECORDING = 2;// 录音中
    private static final int SHORT = 3;// 时间太短
    private static final int LIMIT = 4;// 时间太长
    private static final int STOP = 5;// 发送
    private static final int CANCEL = 6;// 取消
    private static final int MIN_TIME = 1000;// 1s
    private static final int MAX_TIME = 60000;// 60s
    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, so every
     * state step runs there in posting order.
     */
    private Handler mHandler = new RecordHandler();
    /**
     * Stays 0 until the first touch, and 0 matches no message code.
     */
    private int mState = 0;                                      // 录音中间状态
    /**
     * mTouchIn and mTouchOut record which side of the button edge the finger was last seen on, so
     * the restyle and animation run once per crossing rather than on every move.
     */
    private boolean mTouchIn = false;                       // 手指进入录音按钮内
    private boolean mTouchOut = false;                      // 手指移出录音按钮
    private boolean mIsApplyReal = true;                  // 是否实名
    private long mBeginTime;                                     // 开始录音时间（单位：毫秒）
    private int mDuration;                                           // 录音时间（单位：毫秒）
    /**
     * Base size of the wave image, captured from its layout params on the first volume sample; 0
     * for both means it has not been captured yet.
     */
    private int mWaveWidth = 0;                                 // 声波图片宽度
    private int mWaveHeight = 0;                                // 声波图片高度
    /**
     * Last touch position in the record button's own coordinates; contains() also reads it from
     * handler steps that run after the event.
     */
    private float mX;                                                     // 触摸的x坐标值
    private float mY;                                                     // 触摸的y坐标值
    private Rect mRect;                                                 // 录音按钮边界
    private VoiceChanger mVoiceChanger;
    private VoicePlayer mVoicePlayer;                               // 播放器
    @InjectView(R.id.flipper) ViewFlipper mFlipper;
    @InjectView(R.id.backdrop) View mBackdrop;
    @InjectView(R.id.wave) ImageView mWave;                         // 声波图片
    @InjectView(R.id.record) Button mRecord;                         // 录音按钮
    @InjectView(R.id.tips) TextView mTips;                                // 录音提示
    @InjectView(R.id.time) TextView mTime;                               // 录音时间
    @InjectView(R.id.vt_uncle_btn) VoiceOptionButton mVtUncleBtn;
    @InjectView(R.id.vt_lolita_btn) VoiceOptionButton mVtRoseBtn;        // 变萝莉声
    @InjectView(R.id.vt_none_btn) VoiceOptionButton mVtNoneBtn;
    @InjectView(R.id.vt_cancel_btn) VoiceOptionButton mVtCancelBtn;
    private OnAudioRecordListener mOnAudioRecordListener;
    /**
     * True while a voice option is held down; it decides whether a finished conversion is played
     * back or delivered.
     */
    private boolean mIsLongPressed = false;

    @Override
    protected int getContentView() {
        return R.layout.fragment_audio_recorder;
    }

    /**
     * Only the three voice buttons get long-press callbacks; the cancel button has click handling
     * alone.
     */
    @Override
    protected void initView() {
        mVtUncleBtn.setOnLongPressListener(this);
        mVtRoseBtn.setOnLongPressListener(this);
        mVtNoneBtn.setOnLongPressListener(this);
        mVtUncleBtn.setOnLongPressCancelListener(this);
        mVtRoseBtn.setOnLongPressCancelListener(this);
        mVtNoneBtn.setOnLongPressCancelListener(this);
    }

    @Override
    protected void initData() {
        mVoiceChanger = new VoiceChanger();
        mVoiceChanger.setOnVoiceChangeListener(this);
        mVoicePlayer = VoicePlayer.newInstance();
    }

    /**
     * Switches the mode, stops any preview playback, returns the flipper to its first page, and
     * repaints the idle state in the new mode's colours.
     */
    public void refresh(boolean isApplyReal) {
        mIsApplyReal = isApplyReal;
        cancel();
        reset();
    }

    /**
     * Always returns false, so the button's own touch handling still runs after this listener.
     */
    @OnTouch(R.id.record)
    public boolean onRecordButtonTouch(View v, MotionEvent event) {
        // The point is kept in fields because contains() and updateTime use the latest position
        // outside this method.
        mX = event.getX();
        mY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getLocalVisibleRect gives the rect in the same local coordinates as the event,
                // and it is refreshed on each press.
                initRect();
                if (!mTouchIn) {
                    mTouchIn = true;
                    mTouchOut = false;
                    touchIn();
                    touchInAnim();
                }
                mState = START;
                // Recording starts from the message, so an UP or CANCEL that changes mState before
                // the message is handled keeps recording from starting.
                mHandler.sendEmptyMessageDelayed(START, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                if (contains()) {
                    if (!mTouchIn) {
                        mTouchIn = true;
                        mTouchOut = false;
                        // Coming back inside after the limit was hit shows the time-limit prompt
                        // instead of the normal pressed look.
                        if (mDuration >= MAX_TIME) {
                            timeout();
                        } else {
                            touchIn();
                        }
                        touchInAnim();
                    }
                } else {
                    if (!mTouchOut) {
                        mTouchIn = false;
                        mTouchOut = true;
                        touchOut();
                        touchOutAnim();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                mTouchIn = false;
                mTouchOut = false;
                if (contains()) {
                    touchOutAnim();
                    // mDuration holds the value of the last 200 ms tick. A release about 1100 ms
                    // after the start reads 1000 and counts as long enough (STOP), while a release
                    // at about 990 ms reads 800 and gives SHORT.
                    if (mDuration < MIN_TIME) {
                        mState = SHORT;
                        mHandler.sendEmptyMessageDelayed(SHORT, 0);
                    } else {
                        mState = STOP;
                        mHandler.sendEmptyMessageDelayed(STOP, 0);
                    }
                } else {
                    // Releasing outside the button discards the recording.
                    mState = CANCEL;
                    mHandler.sendEmptyMessageDelayed(CANCEL, 0);
                }
                break;
            // A gesture cancelled by the system is treated like a release outside; the pressed
            // animation is undone only if the finger was inside.
            case MotionEvent.ACTION_CANCEL:
                if (mTouchIn) {
                    touchOutAnim();
                }
                mTouchIn = false;
                mTouchOut = false;
                mState = CANCEL;
                mHandler.sendEmptyMessageDelayed(CANCEL, 0);
                break;
        }
        return false;
    }

    private void initRect() {
        if (mRect == null) {
            mRect = new Rect();
        }
        mRecord.getLocalVisibleRect(mRect);
    }

    /**
     * The float point is truncated to whole pixels before testing; mRect exists only after
     * initRect has run on a first ACTION_DOWN.
     */
    private boolean contains() {
        return mRect.contains((int) mX, (int) mY);
    }

    private void touchInAnim() {
        Animator anim = AnimatorInflater.loadAnimator(getActivity(), R.animator.touch_in);
        anim.setTarget(mRecord);
        anim.start();
    }

    private void touchOutAnim() {
        Animator anim = AnimatorInflater.loadAnimator(getActivity(), R.animator.touch_out);
        anim.setTarget(mRecord);
        anim.start();
    }

    /**
     * Pressed look for the current mode; touchOut swaps the button and backdrop colours of the
     * same mode and shows the release-to-cancel prompt.
     */
    private void touchIn() {
        if (mIsApplyReal) {
            mTips.setTextColor(getColor(R.color.color1_orange_normal));
            mRecord.setTextColor(getColor(R.color.color8_white_normal));
            mRecord.setBackgroundResource(R.drawable.btn_audio_record_bg_orange_real);
            mBackdrop.setBackgroundResource(R.color.color8_white_normal);
        } else {
            mTips.setTextColor(getColor(R.color.color14_black_normal));
            mRecord.setTextColor(getColor(R.color.color9_white_normal));
            mRecord.setBackgroundResource(R.drawable.btn_audio_record_bg_black_anony);
            mBackdrop.setBackgroundResource(R.color.color9_white_normal);
        }
        mRecord.setText("录音");
    }

    private void touchOut() {
        if (mIsApplyReal) {
            mTips.setTextColor(getColor(R.color.color8_white_normal));
            mRecord.setTextColor(getColor(R.color.color1_orange_normal));
            mRecord.setBackgroundResource(R.drawable.btn_audio_record_bg_white_real);
            mBackdrop.setBackgroundResource(R.color.color1_orange_normal);
        } else {
            mTips.setTextColor(getColor(R.color.color9_white_normal));
            mRecord.setTextColor(getColor(R.color.color14_black_normal));
            mRecord.setBackgroundResource(R.drawable.btn_audio_record_bg_white_anony);
            mBackdrop.setBackgroundResource(R.color.color14_black_normal);
        }
        mTips.setText("松开手指，取消发送");
    }

    /**
     * Uses the same colours as reset and differs from it only in the prompt text.
     */
    private void timeIsShort() {
        if (mIsApplyReal) {
            mTips.setTextColor(getColor(R.color.color12_grey_normal));
            mRecord.setTextColor(getColor(R.color.color8_white_normal));
            mRecord.setBackgroundResource(R.drawable.btn_audio_record_bg_orange_real);
            mBackdrop.setBackgroundResource(R.color.color8_white_normal);
        } else {
            mTips.setTextColor(getColor(R.color.color12_grey_normal));
            mRecord.setTextColor(getColor(R.color.color9_white_normal));
            mRecord.setBackgroundResource(R.drawable.btn_audio_record_bg_black_anony);
            mBackdrop.setBackgroundResource(R.color.color9_white_normal);
        }
        mTips.setText("轻触并按住以录音");
        mRecord.setText("录音");
    }

    /**
     * Keeps the pressed colours, shows the limit prompt and puts the elapsed time on the button.
     */
    private void timeout() {
        if (mIsApplyReal) {
            mTips.setTextColor(getColor(R.color.color1_orange_normal));
            mRecord.setTextColor(getColor(R.color.color8_white_normal));
            mRecord.setBackgroundResource(R.drawable.btn_audio_record_bg_orange_real);
            mBackdrop.setBackgroundResource(R.color.color8_white_normal);
        } else {
            mTips.setTextColor(getColor(R.color.color14_black_normal));
            mRecord.setTextColor(getColor(R.color.color9_white_normal));
            mRecord.setBackgroundResource(R.drawable.btn_audio_record_bg_black_anony);
            mBackdrop.setBackgroundResource(R.color.color9_white_normal);
        }
        mTips.setText("已达录音时限，松开发送");
        mRecord.setText(DateUtil.formatAudioTime(mDuration));
    }

    private void reset() {
        if (mIsApplyReal) {
            mTips.setTextColor(getColor(R.color.color12_grey_normal));
            mRecord.setTextColor(getColor(R.color.color8_white_normal));
            mRecord.setBackgroundResource(R.drawable.btn_audio_record_bg_orange_real);
            mBackdrop.setBackgroundResource(R.color.color8_white_normal);
        } else {
            mTips.setTextColor(getColor(R.color.color12_grey_normal));
            mRecord.setTextColor(getColor(R.color.color9_white_normal));
            mRecord.setBackgroundResource(R.drawable.btn_audio_record_bg_black_anony);
            mBackdrop.setBackgroundResource(R.color.color9_white_normal);
        }
        mTips.setText("按住说话");
        mRecord.setText("录音");
    }

    private int getColor(int id) {
        return getResources().getColor(id);
    }

    /**
     * While the finger is inside, the time replaces the tip; outside, the tip keeps the
     * release-to-cancel prompt, so the time goes onto the button instead.
     */
    private void updateTime() {
        if (contains()) {
            mTips.setText(DateUtil.formatAudioTime(mDuration));
        } else {
            mRecord.setText(DateUtil.formatAudioTime(mDuration));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener stays null if the activity does not implement the interface.
        if (activity instanceof OnAudioRecordListener) {
            mOnAudioRecordListener = (OnAudioRecordListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOnAudioRecordListener = null;
    }

    public interface OnAudioRecordListener {
        void onCompleted(String path, int duration);
    }

    /**
     * 根据音量计算声纳图片的宽高
     */
    private int[] calculateWidthAndHeight(double volume) {
        int[] sizes = new int[2];
        ViewGroup.LayoutParams params = mWave.getLayoutParams();
        // The base size is read only once because resizeWave writes into the same layout params
        // object, so later reads would compound the growth.
        if (mWaveWidth == 0 && mWaveHeight == 0) {
            mWaveWidth = params.width;
            mWaveHeight = params.height;
        }
        // Scale grows linearly with volume: a volume of 5 gives 1.5, so a 100×100 base becomes
        // 150×150; the int casts truncate.
        double scale = 1 + volume / 10;
        sizes[0] = (int) (mWaveWidth * scale);
        sizes[1] = (int) (mWaveHeight * scale);
        return sizes;
    }

    /**
     * 重新设置声纳图片的宽高
     */
    private void resizeWave(int width, int height) {
        // Writes into the existing params object and sets it back so the view lays out again at
        // the new size.
        ViewGroup.LayoutParams params = mWave.getLayoutParams();
        params.width = width;
        params.height = height;
        mWave.setLayoutParams(params);
    }

    @Override
    public void onChangeEvent(VoiceChanger.Event event) {
        // The type codes come from VoiceChanger; type 3 carries a Double volume and type 8 the
        // path of the converted file.
        int type = event.getType();
        if (type == 1) {
            Log.i("VOICECHANGER", "开始录音");
        } else if (type == 2) {
            Log.e("VOICECHANGER", "录音失败");
        } else if (type == 3) {
            // Volume samples that arrive outside RECORDING, for example after release or during
            // the limit pause, are ignored.
            if (mState == RECORDING) {
                double volume = (Double) event.getObject();
                int[] sizes = calculateWidthAndHeight(volume);
                resizeWave(sizes[0], sizes[1]);
            }
        } else if (type == 4) {
            Log.i("VOICECHANGER", "暂停录音");
            // Returns the wave to the base size captured from the first volume sample.
            resizeWave(mWaveWidth, mWaveHeight);
        } else if (type == 5) {
            Log.i("VOICECHANGER", "录音结束");
            resizeWave(mWaveWidth, mWaveHeight);
            // Only a normal release goes further; after SHORT or CANCEL the recording ends here
            // and nothing is delivered.
            if (mState == STOP) {
                if (mIsApplyReal) {
                    // Real-name mode converts with no effect straight away, so its result arrives
                    // as a type 8 event and is delivered without a choice of voice.
                    mVoiceChanger.changeVoice(VoiceType.VT_NONE);
                } else {
                    mTime.setText(DateUtil.formatAudioTime(mDuration));
                    // Anonymous mode shows the clip length and switches the flipper to its second
                    // child; a voice button click then starts the conversion.
                    mFlipper.setDisplayedChild(1);
                }
            }
        } else if (type == 6) {
            Log.i("VOICECHANGER", "开始变声");
        } else if (type == 7) {
            Log.e("VOICECHANGER", "变声失败");
        } else if (type == 8) {
            Log.i("VOICECHANGER", "变声结束");
            String path = (String) event.getObject();
            // A conversion started by a long press is only previewed; any playback still running
            // is stopped first.
            if (mIsLongPressed) {
                if (mVoicePlayer.isPlaying()) {
                    mVoicePlayer.stopPlaying();
                }
                mVoicePlayer.startPlaying(path);
            } else {
                // The length read from the file replaces the timer value unless reading it
                // returned -1.
                int milliseconds = getDuration(path);
                if (milliseconds != -1) {
                    mDuration = milliseconds;
                }
                // Hands the converted file and its length to the activity stored in onAttach.
                mOnAudioRecordListener.onCompleted(path, mDuration);
            }
        }
    }

    private int getDuration(String filePath) {
        // Opens the file with a MediaPlayer only to read its length and then releases it; a failed
        // load is just printed, and the length is still queried.
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(filePath);
            mp.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int duration = mp.getDuration();
        mp.release();
        return duration;
    }

    @Override
    public void onLongPress(View v) {
        // Starts a conversion for preview only: with the flag set, onChangeEvent plays the result
        // instead of delivering it. The cancel button has no case here because it never gets a
        // long-press listener.
        mIsLongPressed = true;
        switch (v.getId()) {
            case R.id.vt_lolita_btn:
                mVoiceChanger.changeVoice(VoiceType.VT_ROSE);
                break;
            case R.id.vt_uncle_btn:
                mVoiceChanger.changeVoice(VoiceType.VT_UNCLE);
                break;
            case R.id.vt_none_btn:
                mVoiceChanger.changeVoice(VoiceType.VT_NONE);
                break;
        }
    }

    @Override
    public void onLongPressCancel(View v) {
        // Stops any preview that is still playing.
        mIsLongPressed = false;
        if (mVoicePlayer.isPlaying()) {
            mVoicePlayer.stopPlaying();
        }
    }

    @OnClick({R.id.vt_lolita_btn, R.id.vt_uncle_btn, R.id.vt_none_btn, R.id.vt_cancel_btn})
    public void onClick(View v) {
        // A click always leads to delivery, because the flag is cleared before converting and the
        // type 8 event then reaches the listener. The three voice cases return the flipper to its
        // first page, and the cancel case does the same through cancel().
        mIsLongPressed = false;
        switch (v.getId()) {
            case R.id.vt_lolita_btn:
                Log.i("VOICECHANGER", "vt_rose_btn");
                mVoiceChanger.changeVoice(VoiceType.VT_ROSE);
                mFlipper.setDisplayedChild(0);
                break;
            case R.id.vt_uncle_btn:
                Log.i("VOICECHANGER", "vt_uncle_btn");
                mVoiceChanger.changeVoice(VoiceType.VT_UNCLE);
                mFlipper.setDisplayedChild(0);
                break;
            case R.id.vt_none_btn:
                Log.i("VOICECHANGER", "vt_none_btn");
                mVoiceChanger.changeVoice(VoiceType.VT_NONE);
                mFlipper.setDisplayedChild(0);
                break;
            case R.id.vt_cancel_btn:
                Log.i("VOICECHANGER", "vt_cancel_btn");
                cancel();
                break;
        }
    }

    /**
     * Resets only playback and the page; the recorder itself is left alone.
     */
    private void cancel() {
        if (mVoicePlayer.isPlaying()) {
            mVoicePlayer.stopPlaying();
        }
        mFlipper.setDisplayedChild(0);
    }

    private class RecordHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each case first checks that mState still equals the message code, so a message
            // overtaken by a newer touch state is dropped; this check is also how the 200 ms
            // RECORDING loop ends.
            switch (msg.what) {
                case START:
                    if (mState == START) {
                        if (mVoicePlayer.isPlaying()) {
                            mVoicePlayer.stopPlaying();
                        }
                        // Any preview playing is stopped before the recorder starts, then
                        // mDuration and the begin time restart from zero.
                        mVoiceChanger.startRecording();
                        mDuration = 0;
                        mBeginTime = System.currentTimeMillis();
                        updateTime();
                        mState = RECORDING;
                        // The first tick comes after 200 ms. Each tick recomputes the elapsed time
                        // from mBeginTime rather than adding 200, so late ticks do not drift.
                        mHandler.sendEmptyMessageDelayed(RECORDING, 200);
                    }
                    break;
                case RECORDING:
                    if (mState == RECORDING) {
                        long currentTime = System.currentTimeMillis();
                        mDuration = (int) (currentTime - mBeginTime);
                        updateTime();
                        // For example, a tick at 60020 ms gives mDuration 60020, which is at least
                        // 60000, so the loop stops and LIMIT is posted.
                        if (mDuration >= MAX_TIME) {
                            mState = LIMIT;
                            mHandler.sendEmptyMessageDelayed(LIMIT, 0);
                        } else {
                            mState = RECORDING;
                            mHandler.sendEmptyMessageDelayed(RECORDING, 200);
                        }
                    }
                    break;
                case SHORT:
                    if (mState == SHORT) {
                        mVoiceChanger.stopRecording();
                        timeIsShort();
                    }
                    break;
                case LIMIT:
                    if (mState == LIMIT) {
                        // The limit pauses rather than stops; the clip is stopped only when the
                        // finger is later released, as STOP inside the button or CANCEL outside
                        // it, and the limit prompt appears only while the finger is inside.
                        mVoiceChanger.pauseRecording();
                        if (contains()) {
                            timeout();
                        }
                    }
                    break;
                case STOP:
                    if (mState == STOP) {
                        // onChangeEvent's end-of-recording branch carries on only while mState is
                        // still STOP, which separates this path from SHORT and CANCEL.
                        mVoiceChanger.stopRecording();
                        reset();
                    }
                    break;
                case CANCEL:
                    if (mState == CANCEL) {
                        mVoiceChanger.stopRecording();
                        reset();
                    }
                    break;
            }
        }
    }
}

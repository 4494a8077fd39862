/*
 * Binds the views of AudioRecorderFragment's layout to its fields, wires their listeners, and can
 * clear those fields again. inject looks up each required id in source through the finder, casts
 * the view to the field's type and assigns it on target. The record button forwards raw touch
 * events to onRecordButtonTouch. The four voice option buttons all forward clicks to the single
 * onClick, which tells them apart by view id. reset nulls every field that inject set.
 */
package me.obnolio.uuchat.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.VoiceOptionButton;

@SuppressWarnings("unchecked")
public class AudioRecorderFragment$$ViewInjector {
    /**
     * Each lookup passes a description naming the field and, where one is bound, the method;
     * ButterKnife uses it in its error when the id is not found in source. Each cast fails if the
     * layout declares a view of a different type.
     */
    public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.fragment.AudioRecorderFragment target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.flipper, "field 'mFlipper'");
        target.mFlipper = (ViewFlipper) view;
        view = (View) finder.findRequiredView(source, R.id.backdrop, "field 'mBackdrop'");
        target.mBackdrop = view;
        view = (View) finder.findRequiredView(source, R.id.wave, "field 'mWave'");
        target.mWave = (ImageView) view;
        view = (View) finder.findRequiredView(source, R.id.record, "field 'mRecord' and method 'onRecordButtonTouch'");
        target.mRecord = (Button) view;
        // The listener returns the fragment's own result, so onRecordButtonTouch decides whether
        // the event counts as consumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(
                    android.view.View p0,
                    android.view.MotionEvent p1) {
                return target.onRecordButtonTouch(p0, p1);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tips, "field 'mTips'");
        target.mTips = (TextView) view;
        view = (View) finder.findRequiredView(source, R.id.time, "field 'mTime'");
        target.mTime = (TextView) view;
        view = (View) finder.findRequiredView(source, R.id.vt_uncle_btn, "field 'mVtUncleBtn' and method 'onClick'");
        target.mVtUncleBtn = (VoiceOptionButton) view;
        // DebouncingOnClickListener passes a click on to doClick only when it is not a rapid
        // repeat, so a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0) {
                target.onClick(p0);
            }
        });
        // The id vt_lolita_btn is stored in mVtRoseBtn; onClick and onLongPress switch on the id,
        // not on the field.
        view = (View) finder.findRequiredView(source, R.id.vt_lolita_btn, "field 'mVtRoseBtn' and method 'onClick'");
        target.mVtRoseBtn = (VoiceOptionButton) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.vt_none_btn, "field 'mVtNoneBtn' and method 'onClick'");
        target.mVtNoneBtn = (VoiceOptionButton) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.vt_cancel_btn, "field 'mVtCancelBtn' and method 'onClick'");
        target.mVtCancelBtn = (VoiceOptionButton) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * The listeners set in inject stay on the views; only the fragment's references are dropped.
     */
    public static void reset(me.obnolio.uuchat.ui.fragment.AudioRecorderFragment target) {
        target.mFlipper = null;
        target.mBackdrop = null;
        target.mWave = null;
        target.mRecord = null;
        target.mTips = null;
        target.mTime = null;
        target.mVtUncleBtn = null;
        target.mVtRoseBtn = null;
        target.mVtNoneBtn = null;
        target.mVtCancelBtn = null;
    }
}

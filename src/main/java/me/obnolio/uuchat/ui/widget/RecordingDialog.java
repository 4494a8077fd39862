/*
 * A dialog shown while voice is recorded: the caller pushes a counter value through setTime and a
 * level through setVoiceAmplitude, which swaps the picture to one of fourteen frames. Both setters
 * rely on the views looked up in the constructor, so the recording_dialog layout must keep the
 * time and image ids.
 */
package me.obnolio.uuchat.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import me.obnolio.uuchat.R;

public class RecordingDialog extends Dialog {
	private TextView mTextView;
	private ImageView mImageView;
	
	public RecordingDialog(Context context) {
		super(context, R.style.LoadingDialog);
		
		// The content view must be set before findViewById, or both lookups would find nothing to
		// search.
		setContentView(R.layout.recording_dialog);
		mTextView = (TextView) findViewById(R.id.time);
		mImageView = (ImageView) findViewById(R.id.image);
	}
	public void setTime(int time) {
		// Concatenating with an empty string turns the int into its decimal text, so a value such
		// as 7 shows as "7".
		mTextView.setText(time+"");
	}
	/**
	 * Picks one of 14 frames in 10-unit bands, e.g. 35 gives frame 04. Exact multiples of 10 (10,
	 * 20 ... 130) start the next band, e.g. 10 gives frame 02.
	 */
	public void setVoiceAmplitude(double sdBValue) {
		// Negative values also fall here and show frame 01, while NaN fails every comparison, so
		// the image stays unchanged.
		if(sdBValue < 10) {
			mImageView.setImageResource(R.drawable.record_animate_01);
		} else if ((sdBValue >= 10) && (sdBValue < 20)){
			mImageView.setImageResource(R.drawable.record_animate_02);
		} else if ((sdBValue >= 20) && (sdBValue < 30)){
			mImageView.setImageResource(R.drawable.record_animate_03);
		} else if ((sdBValue >= 30) && (sdBValue < 40)){
			mImageView.setImageResource(R.drawable.record_animate_04);
		} else if ((sdBValue >= 40) && (sdBValue < 50)){
			mImageView.setImageResource(R.drawable.record_animate_05);
		} else if ((sdBValue >= 50) && (sdBValue < 60)){
			mImageView.setImageResource(R.drawable.record_animate_06);
		} else if ((sdBValue >= 60) && (sdBValue < 70)){
			mImageView.setImageResource(R.drawable.record_animate_07);
		} else if ((sdBValue >= 70) && (sdBValue < 80)){
			mImageView.setImageResource(R.drawable.record_animate_08);
		} else if ((sdBValue >= 80) && (sdBValue < 90)){
			mImageView.setImageResource(R.drawable.record_animate_09);
		} else if ((sdBValue >= 90) && (sdBValue < 100)){
			mImageView.setImageResource(R.drawable.record_animate_10);
		} else if ((sdBValue >= 100) && (sdBValue < 110)){
			mImageView.setImageResource(R.drawable.record_animate_11);
		} else if ((sdBValue >= 110) && (sdBValue < 120)){
			mImageView.setImageResource(R.drawable.record_animate_12);
		} else if ((sdBValue >= 120) && (sdBValue < 130)){
			mImageView.setImageResource(R.drawable.record_animate_13);
		} else if(sdBValue >= 130) {
			mImageView.setImageResource(R.drawable.record_animate_14);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A down event is reported as not handled and never reaches Dialog's own touch handling;
		// every other action is passed on to it.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			return false;
		}
		return super.onTouchEvent(event);
	}
}

/*
 * Lets the user pick which sex to be matched with, using two check boxes, and shows a range bar
 * whose chosen min and max are echoed into a text view. The boxes map to a code: 1 for male only,
 * 2 for female only, 3 for both. Every click on either box re-encodes the boxes and submits the
 * code through ServiceHelper as a JSON-serialised UserSetting. Replies come back over EventBus
 * while the screen is resumed and are matched to the request ids kept in fields.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.activeandroid.Model;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.UserSetting;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.widget.RangeSeekBar;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.SpecificClassExclusionStrategy;
import me.obnolio.uuchat.util.UserSettingUtil;

public class MatchSexActivity extends BaseActivity {
	@InjectView(R.id.male_cb) CheckBox mMaleCb;
	@InjectView(R.id.female_cb) CheckBox mFemaleCb;
	@InjectView(R.id.range_sb) RangeSeekBar<Integer> mRangeSeekBar;
    @InjectView(R.id.celect_tv) TextView mTextView;
	
	private String mToken;
	
	/**
	 * Request ids of the last submit and the last fetch; the event handlers compare incoming ids
	 * against these.
	 */
	private long mSetMatchSexReq, mGetMatchSexReq;

	@Override
	protected int getContentView() {
		return R.layout.activity_match_sex;
	}

	@Override
	protected void initView() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		actionBar.setTitle("我想遇见");
		
        // With notify-while-dragging on, the text updates on every move, shown as "min-max", e.g.
        // "30-80" for the defaults set below.
        mRangeSeekBar.setNotifyWhileDragging(true);
        mRangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                mTextView.setText(minValue + "-" + maxValue);
            }
        });

        // Set the selected minimum and maximum values
        mRangeSeekBar.setSelectedMinValue(30);
        mRangeSeekBar.setSelectedMaxValue(80);
	}

	@Override
	protected void initData() {
		mToken = AccountUtil.getToken(this);
		
		refreshUI();
	}
	
	private void refreshUI() {
		// Maps the stored code back onto the boxes: 3 checks both, 1 male only, 2 female only; any
		// other value leaves the boxes unchanged.
		int matchSex = UserSettingUtil.getMatchingSex(this);
		if(matchSex == 3) {
			mFemaleCb.setChecked(true);
			mMaleCb.setChecked(true);
		}else if(matchSex == 1) {
			mFemaleCb.setChecked(false);
			mMaleCb.setChecked(true);
		}else if(matchSex == 2) {
			mFemaleCb.setChecked(true);
			mMaleCb.setChecked(false);
		}
	}
	
	private void setMatchSex() {
		showDialog("正在提交...");
		HashMap<String, Object> params = new HashMap<String, Object>();
		UserSetting userSetting = new UserSetting();
		int matchSexCode = getMatchSexCode();
		// Zero means neither box is checked, and nothing is sent; the click handlers re-check one
		// box before calling here.
		if(matchSexCode == 0) {
			return;
		}
		userSetting.setMatchingSex(matchSexCode);
		
		// Serialises the setting with an exclusion strategy built from Model.class; the JSON
		// string goes under "params" alongside the token.
		Gson gson = new GsonBuilder().setExclusionStrategies(
				new SpecificClassExclusionStrategy(null, Model.class)).create();
		String userSettingStr = gson.toJson(userSetting);
		params.put("params", userSettingStr);
		params.put("token", mToken);
		
		mSetMatchSexReq = ServiceHelper.getInstance(this).SetMatchSex(params);
	}
	
	private void getMatchSex() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mToken);
		
		mGetMatchSexReq = ServiceHelper.getInstance(this).GetMatchSex(params);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@OnClick(R.id.male_cb)
	public void onMaleClick() {
		// The click has already toggled the box, so unchecking male while female is off would
		// leave nothing selected; female is then checked instead, e.g. male-only becomes
		// female-only.
		if(!mMaleCb.isChecked() && !mFemaleCb.isChecked()) {
			mFemaleCb.setChecked(true);
		}
		setMatchSex();
	}
	
	@OnClick(R.id.female_cb)
	public void onFeMaleClick() {
		// Mirror of onMaleClick: if unchecking female leaves both boxes off, male is checked.
		if(!mMaleCb.isChecked() && !mFemaleCb.isChecked()) {
			mMaleCb.setChecked(true);
		}
		setMatchSex();
	}
	
	//获取匹配的性别
	private int getMatchSexCode() {
		// The both-checked case must be tested first, or it would be reported as female alone;
		// neither checked gives 0.
		int code = 0;
		if(mFemaleCb.isChecked() && mMaleCb.isChecked()) {
			code = 3;
		}else if(mFemaleCb.isChecked()) {
			code = 2;
		}else if(mMaleCb.isChecked()) {
			code = 1;
		}
		return code;
	}
	
	@Override
	protected String getSubClassName() {
		return this.getClass().getSimpleName();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onEventMainThread(SuccessEvent event) {
		super.onEventMainThread(event);
		// A submit reply only closes the dialog; a fetch reply redraws the boxes from the locally
		// stored setting, not from the event.
		if(event.getRequestId() == mSetMatchSexReq) {
			dismissDialog();
		}else if(event.getRequestId() == mGetMatchSexReq) {
			refreshUI();
		}
	}
	
	@Override
	public void onEventMainThread(ErrorEvent event) {
		super.onEventMainThread(event);
		// A failed submit closes the dialog and leaves the boxes as the user set them.
		if(event.getRequestId() == mSetMatchSexReq) {
			dismissDialog();
		}
	}
}

/*
 * Binds the profile form's views to a ProfileSettingActivity and routes their events to its
 * handler methods. inject looks up each required view by id in source through the finder, casts it
 * into the matching field, then attaches a listener that forwards to the target: debounced clicks
 * for the avatar, birthday, agreement and join views, a text watcher for the nickname, and
 * checked-change listeners for the two sex boxes. reset clears the fields that inject set, so the
 * target keeps no view references afterwards.
 */
package me.obnolio.uuchat.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.CircularImageView;
import me.obnolio.uuchat.ui.widget.ClearEditText;

public class ProfileSettingActivity$$ViewInjector {
  /**
   * target is final because each anonymous listener captures it; the description string passed
   * with every lookup names the field and method for the error Butter Knife raises when a required
   * view is missing.
   */
  public static void inject(ButterKnife.Finder finder, final ProfileSettingActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.space_img, "field 'mAvatarImage' and method 'takePicture'");
    target.mAvatarImage = (CircularImageView) view;
    // The debouncing listener drops a repeat click that arrives before the previous one has
    // finished being handled, so a quick double tap runs takePicture once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.takePicture();
      }
    });
    target.mNicknameBar = (LinearLayout) finder.findRequiredView(source, R.id.nickname_bar, "field 'mNicknameBar'");
    view = finder.findRequiredView(source, R.id.nickname_edt, "field 'mNicknameEdt' and method 'onTextChanged'");
    target.mNicknameEdt = (ClearEditText) view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(
        CharSequence p0, 
        int p1, 
        int p2, 
        int p3
      ) {
        target.onTextChanged();
      }
      @Override public void beforeTextChanged(
        CharSequence p0, 
        int p1, 
        int p2, 
        int p3
      ) {
      }
      @Override public void afterTextChanged(
        Editable p0
      ) {
      }
    });
    view = finder.findRequiredView(source, R.id.birthday_txt, "field 'mBirthdayTxt' and method 'pickBirthday'");
    target.mBirthdayTxt = (TextView) view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.pickBirthday();
      }
    });
    view = finder.findRequiredView(source, R.id.agreement_bt, "field 'mAgreementTxt' and method 'rule'");
    target.mAgreementTxt = (TextView) view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.rule();
      }
    });
    view = finder.findRequiredView(source, R.id.join_btn, "field 'mJoinBtn' and method 'join'");
    target.mJoinBtn = (Button) view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.join();
      }
    });
    view = finder.findRequiredView(source, R.id.sex_boy_cb, "field 'mBoyCb' and method 'checkSexBoy'");
    target.mBoyCb = (CheckBox) view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(
        CompoundButton p0, 
        boolean p1
      ) {
        target.checkSexBoy();
      }
    });
    view = finder.findRequiredView(source, R.id.sex_girl_cb, "field 'mGirlCb' and method 'checkSex'");
    target.mGirlCb = (CheckBox) view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(
        CompoundButton p0, 
        boolean p1
      ) {
        target.checkSex();
      }
    });
  }
  /**
   * Only the field references are cleared; the listeners attached in inject stay on the views.
   */
  public static void reset(ProfileSettingActivity target) {
    target.mAvatarImage = null;
    target.mNicknameBar = null;
    target.mNicknameEdt = null;
    target.mBirthdayTxt = null;
    target.mAgreementTxt = null;
    target.mJoinBtn = null;
    target.mBoyCb = null;
    target.mGirlCb = null;
  }
}

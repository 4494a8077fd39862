/*
 * Binds MyProfileActivity's view fields and click handlers. inject looks up each required view by
 * id in source, casts it into the matching field and, for tappable rows, sets a
 * DebouncingOnClickListener that calls the activity method. reset sets the fields back to null.
 * The activity's fields are package-visible because they are assigned directly from here.
 */
package me.obnolio.uuchat.ui;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class MyProfileActivity$$ViewInjector {
    /**
     * The description string passed to findRequiredView names the field or method in the error
     * raised when an id is missing from the layout.
     */
    public static void inject(ButterKnife.Finder finder, final MyProfileActivity target, Object source) {
        View view;
        // avatar_bar both fills mLayout and opens the picker through takePicture.
        view = finder.findRequiredView(source, R.id.avatar_bar, "field 'mLayout' and method 'takePicture'");
        target.mLayout = (android.widget.RelativeLayout) view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap starts the action
        // once.
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.takePicture();
                    }
                });
        view = finder.findRequiredView(source, R.id.user_img, "field 'mAvatarImage'");
        target.mAvatarImage = (android.widget.ImageView) view;
        view = finder.findRequiredView(source, R.id.nickname_txt, "field 'mNicknameTxt'");
        target.mNicknameTxt = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.nickname_txt1, "field 'mNicknameTxt1'");
        target.mNicknameTxt1 = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.birthday_txt, "field 'mBirthdayTxt'");
        target.mBirthdayTxt = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.sex_txt, "field 'mSexTxt'");
        target.mSexTxt = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.desc_txt, "field 'mDescTxt'");
        target.mDescTxt = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.status_lv, "field 'mStatusLv'");
        target.mStatusLv = (me.obnolio.uuchat.ui.widget.HorizontalListView) view;
        // tags_layout is both stored in mTagsLayout and wired to onTagBoxClick.
        view = finder.findRequiredView(source, R.id.tags_layout, "field 'mTagsLayout' and method 'onTagBoxClick'");
        target.mTagsLayout = (android.widget.LinearLayout) view;
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.onTagBoxClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.flow_view, "field 'mFlowView'");
        target.mFlowView = (me.obnolio.uuchat.ui.widget.FlowGroupLayout) view;
        view = finder.findRequiredView(source, R.id.cert_iv, "field 'mCertIv'");
        target.mCertIv = (android.widget.ImageView) view;
        // The rows from here on only get click handlers and are not stored in fields.
        view = finder.findRequiredView(source, R.id.status_box, "method 'onStatusBoxClick'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.onStatusBoxClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.nickname_bar, "method 'updateNickname'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.updateNickname();
                    }
                });
        view = finder.findRequiredView(source, R.id.desc_bar, "method 'updateDesc'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.updateDesc();
                    }
                });
        view = finder.findRequiredView(source, R.id.birthday_bar, "method 'pickBirthday'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.pickBirthday();
                    }
                });
    }

    /**
     * Clears only the field references; the click listeners stay on the views.
     */
    public static void reset(MyProfileActivity target) {
        target.mLayout = null;
        target.mAvatarImage = null;
        target.mNicknameTxt = null;
        target.mNicknameTxt1 = null;
        target.mBirthdayTxt = null;
        target.mSexTxt = null;
        target.mDescTxt = null;
        target.mStatusLv = null;
        target.mTagsLayout = null;
        target.mFlowView = null;
        target.mCertIv = null;
    }
}

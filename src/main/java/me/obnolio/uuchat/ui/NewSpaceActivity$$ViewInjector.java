/*
 * Binds NewSpaceActivity's views and handlers. It looks up the image view and the name field by id
 * and stores them in the activity's fields. It forwards every text change of the name field to
 * onTextChanged and routes clicks on the image button to pickImg. findRequiredView receives a
 * description of the field or method for its failure message. reset sets both fields back to null,
 * while the listeners stay attached to the views.
 */
package me.obnolio.uuchat.ui;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class NewSpaceActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final me.obnolio.uuchat.ui.NewSpaceActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.space_img, "field 'mSpaceImage'");
    target.mSpaceImage = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.space_name_edt, "field 'mSpacenameEdt' and method 'onTextChanged'");
    target.mSpacenameEdt = (me.obnolio.uuchat.ui.widget.ClearEditText) view;
    ((android.widget.TextView) view).addTextChangedListener(
      new android.text.TextWatcher() {
        // Only this callback forwards; the before and after callbacks do nothing, so checkEnabled
        // runs once per edit.
        public void onTextChanged(
          java.lang.CharSequence p0,
          int p1,
          int p2,
          int p3) {
          target.onTextChanged();
        }
        public void beforeTextChanged(
          java.lang.CharSequence p0,
          int p1,
          int p2,
          int p3) {
        }
        public void afterTextChanged(
          android.text.Editable p0) {
        }
      }
    );
    view = finder.findRequiredView(source, R.id.space_img_bt, "method 'pickImg'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0) {
          target.pickImg();
        }
      }
    );
  }

  public static void reset(me.obnolio.uuchat.ui.NewSpaceActivity target) {
    target.mSpaceImage = null;
    target.mSpacenameEdt = null;
  }
}

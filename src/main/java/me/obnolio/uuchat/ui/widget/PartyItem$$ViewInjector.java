/*
 * Binds the eleven view fields of a PartyItem to views looked up by id, and clears them again.
 * inject fetches each id from source through the ButterKnife finder, casts the result to the
 * field's type and assigns it. reset sets the same fields back to null. PartyItem reaches inject
 * through ButterKnife.inject right after inflating its layout, so every id here must exist in that
 * layout.
 */
package me.obnolio.uuchat.ui.widget;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class PartyItem$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.widget.PartyItem target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent, and the quoted text
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.party_item_layout, "field 'partyLayout'");
    target.partyLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.status_user_txt, "field 'autherTv'");
    target.autherTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.status_creat_time, "field 'creatTv'");
    target.creatTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.party_user_img, "field 'mCircularImageView'");
    // Each cast throws ClassCastException if the layout puts a different view type under the id.
    target.mCircularImageView = (CircularImageView) view;
    view = finder.findRequiredView(source, R.id.party_title, "field 'mTitle'");
    target.mTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.party_img, "field 'mImage'");
    target.mImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.party_location, "field 'mLocation'");
    target.mLocation = (TextView) view;
    view = finder.findRequiredView(source, R.id.party_start_time, "field 'mStartTime'");
    target.mStartTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.party_state, "field 'mState'");
    target.mState = (TextView) view;
    view = finder.findRequiredView(source, R.id.party_participantCount, "field 'mParticipantCount'");
    target.mParticipantCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.party_isParticipated, "field 'mIsParticipant'");
    target.mIsParticipant = (Button) view;
  }

  /**
   * Nulls the same fields inject sets, dropping the row's references to its views.
   */
  public static void reset(me.obnolio.uuchat.ui.widget.PartyItem target) {
    target.partyLayout = null;
    target.autherTv = null;
    target.creatTv = null;
    target.mCircularImageView = null;
    target.mTitle = null;
    target.mImage = null;
    target.mLocation = null;
    target.mStartTime = null;
    target.mState = null;
    target.mParticipantCount = null;
    target.mIsParticipant = null;
  }
}

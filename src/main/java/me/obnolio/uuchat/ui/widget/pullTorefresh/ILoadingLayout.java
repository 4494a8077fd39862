/*
 * Describes how a loading header is customized: its pull, release, refreshing and last-updated
 * labels, their typeface, and the loading drawable.
 */
package me.obnolio.uuchat.ui.widget.pullTorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setTextTypeface(Typeface tf);

	public void setLoadingDrawable(Drawable imageDrawable);

	void setLastUpdatedLabel(CharSequence label);

}

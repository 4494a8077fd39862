/*
 * Declares setters for an empty view, one public-facing and one internal.
 */
package me.obnolio.uuchat.ui.widget.pullTorefresh;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);
}

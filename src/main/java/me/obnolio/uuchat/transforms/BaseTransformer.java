package me.obnolio.uuchat.transforms;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base of the page transformers: a subclass gives the effect for a page's position (0 the page in
 * view, -1 one page to the left, 1 one page to the right) in onTransform.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

	protected abstract void onTransform(View view, float position);

	/**
	 * When true, pages a full step or more away from the centre are hidden, so that only the two
	 * pages taking part in a swipe are drawn.
	 */
	public boolean isPagingEnabled() {
		return false;
	}

	@Override
	public void transformPage(View view, float position) {
		if (isPagingEnabled()) {
			view.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
		} else {
			view.setAlpha(1f);
		}
		onTransform(view, position);
	}

}

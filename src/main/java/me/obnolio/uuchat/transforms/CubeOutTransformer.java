package me.obnolio.uuchat.transforms;

import android.view.View;

/**
 * A transformer which makes pages look like rotating cubes
 */
public class CubeOutTransformer extends BaseTransformer {

	@Override
	public boolean isPagingEnabled() {
		return true;
	}

	@Override
	protected void onTransform(View view, float position) {
		// Pages left of centre pivot on their right edge and others on their left, so adjacent
		// pages share the hinge edge.
		view.setPivotX(position < 0f ? view.getWidth() : 0f);
		view.setPivotY(view.getHeight() * 0.5f);
		// Position -1..1 maps to -90..90 degrees; a page one full step away is edge-on and
		// invisible.
		view.setRotationY(90f * position);
	}

}

/*
 * Leaves pages at or left of position 0 at full size with no offset, and for positions up to 1
 * fades them, shrinks them toward 75% and shifts them by −width × position.
 */
package com.ralvono.transformer;

import android.view.View;

public class DepthPageTransformer extends BaseTransformer {
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void onTransform(View view, float position) {
		if (position <= 0) {
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);

		} else if (position <= 1) {
			// For example, position 0.5 gives 0.75 + 0.25 × 0.5 = 0.875 and alpha 0.5; positions
			// above 1 are not touched.
			final float scale = MIN_SCALE + (1 - MIN_SCALE)
					* (1 - Math.abs(position));
			view.setAlpha(1 - position);
			view.setPivotY(view.getHeight() * 0.5f);
			view.setTranslationX(view.getWidth() * -position);
			view.setScaleX(scale);
			view.setScaleY(scale);

		}
	}

	@Override
	public boolean isPagingEnabled() {
		return true;
	}
}

/*
 * Mirrors BackgroundToForegroundTransformer: right of position 0 a page stays full size and shifts
 * by width × position, while at or left of 0 it shrinks.
 */
package com.ralvono.transformer;

import android.view.View;

public class ForegroundToBackgroundTransformer extends BaseTransformer {

	@Override
	public void onTransform(View view, float position) {
		final float height = view.getHeight();
		final float width = view.getWidth();
		// For example, position −0.25 gives scale 0.75, and position −0.9 gives 0.1, which is
		// raised to 0.5.
		final float scale = max(position > 0 ? 1f : Math.abs(1f + position),
				0.5f);

		view.setScaleX(scale);
		view.setScaleY(scale);
		view.setPivotX(width * 0.5f);
		view.setPivotY(height * 0.5f);
		view.setTranslationX(position > 0 ? width * position : -width
				* position * 0.25f);
	}

	private static final float max(float val, float min) {
		return val < min ? min : val;
	}

}

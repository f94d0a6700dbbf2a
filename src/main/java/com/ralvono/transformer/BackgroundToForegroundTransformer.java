/*
 * Scales a page about its centre according to its position: left of 0 it stays full size and
 * shifts by width × position, and right of 0 it shrinks.
 */
package com.ralvono.transformer;

import android.view.View;

public class BackgroundToForegroundTransformer extends BaseTransformer {

	@Override
	public void onTransform(View view, float position) {
		final float height = view.getHeight();
		final float width = view.getWidth();
		// For example, position 0.25 gives scale 0.75, and position 0.8 gives 0.2, which is raised
		// to the 0.5 floor.
		final float scale = max(position < 0 ? 1f : Math.abs(1f - position),
				0.5f);
		view.setScaleX(scale);
		view.setScaleY(scale);
		view.setPivotX(width * 0.5f);
		view.setPivotY(height * 0.5f);
		view.setTranslationX(position < 0 ? width * position : -width
				* position * 0.25f);
	}

	private static final float max(float val, float min) {
		return val < min ? min : val;
	}
}

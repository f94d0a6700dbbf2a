/*
 * Shifts pages at or right of position 0 by −width × position, and gives pages on the left no
 * offset.
 */
package com.ralvono.transformer;

import android.view.View;

public class StackTransformer extends BaseTransformer{

	@Override
	public void onTransform(View view, float position) {
		view.setTranslationX(position >= 0 ? -view.getWidth() * position : 0f);
	}

}

/*
 * Squeezes a page horizontally toward its outer edge as its position moves away from 0.
 */
package com.ralvono.transformer;

import android.view.View;

public class AccordionTransformer extends BaseTransformer{

	@Override
	public void onTransform(View view, float position) {
		view.setPivotX(position < 0 ? 0 : view.getWidth());
		view.setScaleX(position < 0 ? 1f + position : 1f - position);
	}
}

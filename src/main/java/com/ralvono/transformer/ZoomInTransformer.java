package com.ralvono.transformer;

import android.view.View;

public class ZoomInTransformer extends BaseTransformer {

	@Override
	public void onTransform(View view, float position) {
		// Pages stay in place; the coming page grows from nothing to full size about its centre.
		final float scale = 1f - Math.abs(position);
		view.setPivotX(view.getWidth() * 0.5f);
		view.setPivotY(view.getHeight() * 0.5f);
		view.setScaleX(scale);
		view.setScaleY(scale);
	}

}

package com.ralvono.transformer;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class CubeInTransformer extends BaseTransformer {

	@Override
	public void onTransform(View view, float position) {
		// Pivots on the edge shared with the neighbouring page and turns about the vertical axis,
		// -90 degrees per page width.
		ViewHelper.setPivotX(view, position > 0 ? 0 : view.getWidth());
		ViewHelper.setPivotY(view, view.getHeight() * 0.5f);
		ViewHelper.setRotationY(view, -90f * position);
	}

	@Override
	public boolean isPagingEnabled() {
		return true;
	}
}

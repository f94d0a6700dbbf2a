/*
 * Turns a page 90° about its vertical axis per unit of position, pivoting on its right edge below
 * 0 and its left edge otherwise, and reports paging enabled.
 */
package com.ralvono.transformer;

import android.view.View;

public class CubeOutTransformer extends BaseTransformer {

	@Override
	public void onTransform(View view, float position) {
		view.setPivotX(position < 0f ? view.getWidth() : 0f);
		view.setPivotY(view.getHeight() * 0.5f);
		view.setRotationY(90f * position);
	}

	@Override
    public boolean isPagingEnabled() {
        return true;
    }
}

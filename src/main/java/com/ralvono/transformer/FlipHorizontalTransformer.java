package com.ralvono.transformer;

import android.view.View;

public class FlipHorizontalTransformer extends BaseTransformer {

	@Override
	public void onTransform(View view, float position) {
		final float rotation = 180f * position;
		// Hidden once turned past 90 degrees so its back face is not shown.
		view.setAlpha(rotation > 90f || rotation < -90f ? 0 : 1);
		view.setPivotX(view.getWidth() * 0.5f);
		view.setPivotY(view.getHeight() * 0.5f);
		view.setRotationY(rotation);
	}

}

package com.ralvono.transformer;

import android.view.View;

public class ZoomOutTranformer extends BaseTransformer {

	@Override
	public void onTransform(View view, float position) {
		// Pages stay in place; the leaving page grows to twice its size and fades out.
		final float scale = 1f + Math.abs(position);
		view.setPivotX(view.getWidth() * 0.5f);
		view.setPivotY(view.getHeight() * 0.5f);
		view.setScaleX(scale);
		view.setScaleY(scale);
		view.setAlpha(position <= -1f || position >= 1f ? 0f : 1f - Math.abs(position));
	}

}

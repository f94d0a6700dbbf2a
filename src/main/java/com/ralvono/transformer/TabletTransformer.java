package com.ralvono.transformer;

import android.view.View;

public class TabletTransformer extends BaseTransformer {

	private static final float ROT_MAX = 30f;

	@Override
	public void onTransform(View view, float position) {
		// Turns up to 30 degrees about the vertical centre line; the narrower page is shifted so
		// its inner edge still meets the neighbouring page.
		final float rotation = (position < 0 ? ROT_MAX : -ROT_MAX) * Math.abs(position);
		final float offset = view.getWidth() * 0.5f
				* (1f - (float) Math.cos(Math.toRadians(rotation)));
		view.setTranslationX(position < 0 ? offset : -offset);
		view.setPivotX(view.getWidth() * 0.5f);
		view.setPivotY(view.getHeight() * 0.5f);
		view.setRotationY(rotation);
	}

	@Override
	public boolean isPagingEnabled() {
		return true;
	}
}

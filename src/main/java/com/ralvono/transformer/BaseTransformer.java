package com.ralvono.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class BaseTransformer implements ViewPager.PageTransformer {

	public abstract void onTransform(View view, float position);

	@Override
	public void transformPage(View view, float position) {
		// Pages are reused, so whatever the last call set is cleared first. Without paging the
		// slide is cancelled and every page stays in place, only the current one visible.
		final float width = view.getWidth();
		view.setRotationX(0);
		view.setRotationY(0);
		view.setRotation(0);
		view.setScaleX(1);
		view.setScaleY(1);
		view.setPivotX(0);
		view.setPivotY(0);
		view.setTranslationY(0);
		view.setTranslationX(isPagingEnabled() ? 0f : -width * position);
		view.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
		onTransform(view, position);
	}

	public boolean isPagingEnabled() {
		return false;
	}
}

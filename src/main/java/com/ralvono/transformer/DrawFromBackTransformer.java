package com.ralvono.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DrawFromBackTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();

		// More than one page away the view is fully transparent.
		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			view.setAlpha(0);

		} else if (position > 1) { // (1,+Infinity]
			// This page is way off-screen to the right.
			view.setAlpha(0);

		} else { // [-1,1]
			if (position <= 0) { // [-1,0]
				// Use the default slide transition when moving to the left
				// page
				view.setAlpha(position + 1);
				view.setTranslationX(pageWidth * -position);
				float scaleFactor = MIN_SCALE + (1 - MIN_SCALE)
						* (1 - Math.abs(position));
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

			} else if (position > 0.5 && position <= 1) { // (0.5,1]
				view.setAlpha(0);
				view.setTranslationX(pageWidth * -position);

			} else if (position > 0.3 && position <= 0.5) { // (0.3,0.5]
				view.setAlpha(1);

				// Counteract the default slide transition
				view.setTranslationX(pageWidth * position);
				view.setScaleX(MIN_SCALE);
				view.setScaleY(MIN_SCALE);

			} else if (position <= 0.3) {
				view.setAlpha(1);

				// Counteract the default slide transition
				view.setTranslationX(pageWidth * position);

				// Scale the page from 75% to 100% size
				float scaleFactor = (float) (0.3 - position);
				// Caps the growth at full size. e.g. position 0.1 gives 0.2, so scale 0.95;
				// position 0 gives 0.3, capped to 0.25, so scale 1.0.
				if (scaleFactor >= 0.25f) {
					scaleFactor = 0.25f;
				}
				view.setScaleX(MIN_SCALE + scaleFactor);
				view.setScaleY(MIN_SCALE + scaleFactor);
			}
		}
	}
}

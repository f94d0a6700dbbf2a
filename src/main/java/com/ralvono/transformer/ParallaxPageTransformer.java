package com.ralvono.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class ParallaxPageTransformer implements ViewPager.PageTransformer {

	private ArrayList<ParallaxTransformInformation> mViewsToParallax = new ArrayList<ParallaxTransformInformation>();

	public ParallaxPageTransformer addViewToParallax(ParallaxTransformInformation viewInfo) {
		mViewsToParallax.add(viewInfo);
		return this;
	}

	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();
		if (position <= -1 || position >= 1) {
			return;
		}
		// Each listed view is pushed back against the slide by a share of the page width, so it
		// moves slower than its page. e.g. effect 1.5 leaves it a third of the page's speed.
		for (ParallaxTransformInformation info : mViewsToParallax) {
			View parallaxView = view.findViewById(info.resource);
			if (parallaxView != null) {
				float effect = position > 0 ? info.parallaxEnterEffect : info.parallaxExitEffect;
				parallaxView.setTranslationX(-position * (pageWidth / effect));
			}
		}
	}

	public static class ParallaxTransformInformation {
		int resource;
		float parallaxEnterEffect;
		float parallaxExitEffect;

		public ParallaxTransformInformation(int resource, float parallaxEnterEffect,
				float parallaxExitEffect) {
			this.resource = resource;
			this.parallaxEnterEffect = parallaxEnterEffect;
			this.parallaxExitEffect = parallaxExitEffect;
		}
	}
}

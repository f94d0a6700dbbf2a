/*
 * Adds nothing to the base reset and keeps paging on, so pages simply slide.
 */
package com.ralvono.transformer;

import android.view.View;

public class DefaultTransformer extends BaseTransformer {

	@Override
	public void onTransform(View view, float position) {
	}

	@Override
	public boolean isPagingEnabled() {
		return true;
	}
}

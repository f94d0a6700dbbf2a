/*
 * Swings a page about the centre of its bottom edge in proportion to its position, and reports
 * paging enabled.
 */
package com.ralvono.transformer;

import android.view.View;

public class RotateDownTransformer extends BaseTransformer{

	private static final float ROT_MOD = -15f;

	@Override
	public void onTransform(View view, float position) {
		final float height = view.getHeight();
		final float width = view.getWidth();
        // The two factors multiply to 18.75° per unit of position, so position 1 turns the page
        // 18.75° clockwise.
        final float rotation = ROT_MOD * position * -1.25f;

        view.setPivotX(width * 0.5f);
        view.setPivotY(height);
        view.setRotation(rotation);
	}

	@Override
    public boolean isPagingEnabled() {
        return true;
    }
}

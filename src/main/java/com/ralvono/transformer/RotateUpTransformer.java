/*
 * Swings a page about the centre of its top edge in proportion to its position, and reports paging
 * enabled.
 */
package com.ralvono.transformer;

import android.view.View;

public class RotateUpTransformer extends BaseTransformer{

	private static final float ROT_MOD = -15f;

    @Override
    public void onTransform(View page, float position) {
        final float width = page.getWidth();
        // Position 1 gives −15°, a counter-clockwise turn; the translation is reset to 0 on every
        // call.
        final float rotation = ROT_MOD * position;

        page.setPivotX(width * 0.5f);
        page.setPivotY(0);
        page.setTranslationX(0);
        page.setRotation(rotation);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}

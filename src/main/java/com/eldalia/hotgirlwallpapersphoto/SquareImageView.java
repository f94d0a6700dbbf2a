/*
 * A square image view on extra-large screens; elsewhere its height is derived from the measured
 * width in a 3:4 portrait ratio.
 */
package com.eldalia.hotgirlwallpapersphoto;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.eldalia.util.Utils;

public class SquareImageView extends AppCompatImageView {
	/**
	 * Read once at construction from Utils.isXLargeScreen.
	 */
	private boolean tablet=false;

	public SquareImageView(Context context) {
		super(context);
		tablet = Utils.isXLargeScreen(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tablet = Utils.isXLargeScreen(context);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		tablet = Utils.isXLargeScreen(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);			
		if(tablet){
			setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
		}else{
			// Multiplying before dividing keeps precision: a width of 300 gives 400, and 301 gives
			// 1204/3 = 401.
			setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth()*4/3);
		}		 
	}
}

/*
 * Stand-in for the ad service's banner view, so that the layouts inflate and the screens run
 * here. It shows no ad and fetches nothing.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** As wide as it is given and no height: the empty banner leaves its room to the views under it. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
	}

	/** Does nothing: no request leaves the device. */
	public void loadAd(AdRequest request) {
	}
}

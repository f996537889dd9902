/*
 * Scales and fades each page according to its offset in the pager.
 */
package com.dradenix.moweather.sns;

import android.support.v4.view.ViewPager;
import android.view.View;

/** Pages of PictureActivity shrink and fade as they slide out. */
class ZoomOutPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View page, float position) {
		// Pages more than one page width away are hidden.
		if (position < -1 || position > 1) {
			page.setAlpha(0);
			return;
		}
		float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
		page.setScaleX(scale);
		page.setScaleY(scale);
		// Alpha follows scale linearly. At position 0.1 the scale is 0.9 and alpha is 0.5 + 0.05 /
		// 0.15 * 0.5 ≈ 0.67; from 0.15 outward both stay at 0.85 and 0.5.
		page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
	}
}

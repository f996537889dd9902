/*
 * Maps animation progress t from 0 to 1 onto a position that first reaches 1 at t = 0.6, dips back
 * twice and ends at 1. The three pieces meet at t = 0.6 and t = 0.85, so the curve has no jumps.
 */
package com.dradenix.moweather.animation;

import android.view.animation.Interpolator;

/**
 * 弹跳插值器
 * <p>
 * Falls in with growing speed during the first 60% of the time, then bounces twice, the second
 * bounce a third as high as the first, and settles at 1. The tutorial text drops in with it.
 */
public class MyBounceInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		if (t < 0.6f) {
			float x = t / 0.6f;
			// For example, t = 0.3 gives x = 0.5 and a position of 0.25. As t approaches 0.6 the
			// position approaches 1.
			return x * x;
		} else if (t < 0.85f) {
			// First bounce: a parabola back up by 12% between t = 0.6 and t = 0.85.
			float x = (t - 0.725f) / 0.125f;
			// At the ends x is -1 or 1 and the position is exactly 1. The lowest point is at t =
			// 0.725: 1 - 0.12 = 0.88.
			return 1f - 0.12f * (1f - x * x);
		} else {
			// Second bounce: 4% between t = 0.85 and t = 1.
			float x = (t - 0.925f) / 0.075f;
			// The lowest point is at t = 0.925: 0.96. At t = 1, x = 1 and the position is 1.
			return 1f - 0.04f * (1f - x * x);
		}
	}
}

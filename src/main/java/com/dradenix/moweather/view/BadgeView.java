/*
 * A TextView styled as a red rounded badge with bold, white, centred text, whose text size depends
 * on the content. show and hide switch visibility and keep a visible flag, which isShown reports
 * instead of the view's real visibility. The badge also carries a MessageEvent type tag for its
 * owner. Fade animations are built, but show and hide pass animate as false, so they are not
 * started.
 */
package com.dradenix.moweather.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.dradenix.moweather.data.event.MessageEvent;
import com.dradenix.moweather.util.Util;

import java.util.Arrays;

public class BadgeView extends TextView {
	private View		anchor;
	private int			backgroundColor;
	private Drawable	background;
	private boolean		visible;

	private MessageEvent.TYPE messageType = null;

	/**
	 * Static fields, so each new BadgeView replaces the animation pair shared by all instances.
	 */
	private static Animation	showAnimation;
	private static Animation	hideAnimation;

	public BadgeView(Context context, AttributeSet attrs, int defStyle, View anchor) {
		super(context, attrs, defStyle);

		initStyle(context, anchor);
	}

	/**
	 * Constructors without an anchor pass a null anchor through to initStyle.
	 */
	public BadgeView(Context context) {
		this(context, (AttributeSet) null, android.R.attr.textViewStyle);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public BadgeView(Context context, View anchor) {
		this(context, (AttributeSet) null, android.R.attr.textViewStyle, anchor);
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, null);
	}

	private void initStyle(Context context, View anchor) {
		this.anchor = anchor;

		backgroundColor = 0xFFFF544A;
		setTypeface(Typeface.DEFAULT_BOLD);
		// Horizontal padding only, 5 dp per side; height comes from the text.
		int padding = dpToPx(5);
		setPadding(padding, 0, padding, 0);
		setTextColor(Color.WHITE);

		setGravity(Gravity.CENTER);

		showAnimation = new AlphaAnimation(0, 1);
		showAnimation.setInterpolator(new DecelerateInterpolator());
		showAnimation.setDuration(200);

		hideAnimation = new AlphaAnimation(1, 0);
		hideAnimation.setInterpolator(new AccelerateInterpolator());
		hideAnimation.setDuration(200);

		visible = false;

	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// Text sizes, in sp: empty text gives 7, text starting with "+" gives 17, anything else
		// gives 12.
		if (Util.isEmpty(text.toString())) {
			this.setTextSize(7);
		} else if (text.toString().startsWith("+")) {
			this.setTextSize(17);
		} else {
			this.setTextSize(12);
		}
	}

	public void show() {
		showView(false, null);
	}

	public void hide() {
		hideView(false, null);
	}

	private void showView(boolean animate, Animation anim) {
		// The rounded background is built once and reused, and is applied only when no other
		// background is set.
		if (getBackground() == null) {
			if (background == null) {
				background = createBackground();
			}
			setBackgroundDrawable(background);
		}

		if (animate) {
			this.startAnimation(anim);
		}
		this.setVisibility(View.VISIBLE);
		visible = true;
	}

	private void hideView(boolean animate, Animation anim) {
		// GONE also removes the badge from layout, not just from sight.
		this.setVisibility(View.GONE);
		if (animate) {
			this.startAnimation(anim);
		}
		visible = false;
	}

	private Drawable createBackground() {
		// The 9 dp radius fills all eight entries, an x and a y radius for each of the four
		// corners.
		int radius = dpToPx(9);
		float[] radiusArray = new float[8];
		Arrays.fill(radiusArray, radius);
		RoundRectShape roundRect = new RoundRectShape(radiusArray, null, null);
		ShapeDrawable bgDrawable = new ShapeDrawable(roundRect);
		bgDrawable.getPaint().setColor(backgroundColor);

		return bgDrawable;
	}

	/**
	 * Returns the tracked flag, so an ancestor being hidden does not change the result.
	 */
	@Override
	public boolean isShown() {
		return visible;
	}

	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	public void setMessageType(MessageEvent.TYPE messageType) {
		this.messageType = messageType;
	}
	public MessageEvent.TYPE getMessageType() {
		return messageType;
	}

}

/*
 * A RelativeLayout that hosts one BadgeView and pins it to a chosen ALIGN_TYPE position with 5 dp
 * margins. Placement is deferred: setAlign only records pendingAlign and requests a redraw. onDraw
 * then removes the badge, adds it back with freshly built layout params, and clears the pending
 * value. Text, hiding and message type are passed straight to the badge.
 */
package com.dradenix.moweather.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.moweather.data.enumdata.ALIGN_TYPE;
import com.dradenix.moweather.data.event.MessageEvent;

/**
 * 在指定位置显示角标的布局
 */
public class BadgeLayout extends RelativeLayout {
	
	protected Context context;

	public BadgeLayout(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public BadgeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	@SuppressLint("NewApi")
	public BadgeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	/**
	 * Alignment still to be applied at the next draw; null means the badge is already placed.
	 */
	private ALIGN_TYPE	pendingAlign		= null;

	/** 可以设置左边的margin **/
	private int leftMargin;
	/** 可以设置上边的margin **/
	private int topMargin;
	/** 可以设置右边的margin **/
	private int rightMargin;
	/** 可以设置下边的margin **/
	private int bottomMargin;

	public static final ALIGN_TYPE	DEFAULT_ALIGN 		= ALIGN_TYPE.RIGHT_TOP;
	
	private BadgeView badgeView;

	private void initView() {
		// All four margins share one 5 dp value converted to pixels once.
		leftMargin = dpToPx(5);
		topMargin = leftMargin;
		rightMargin = leftMargin;
		bottomMargin = leftMargin;

		// A non-null default makes the first draw add the badge.
		this.pendingAlign = DEFAULT_ALIGN;
		// A layout without a background is otherwise never drawn, and onDraw places the badge.
		setWillNotDraw(false);

		// The badge is created here but is only attached to the layout in onDraw.
		badgeView = new BadgeView(context, this);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pendingAlign != null) {
			// The badge is removed before being re-added, since a child cannot be added while it
			// already has a parent; on the first pass it is not yet a child.
			this.removeView(badgeView);
			this.addView(badgeView, buildLayoutParams(pendingAlign));

			// Clearing the pending value stops later draws from re-adding the badge.
			this.pendingAlign = null;
		}
		super.onDraw(canvas);
	}

	private LayoutParams buildLayoutParams(ALIGN_TYPE align) {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// A null alignment yields wrap_content params with no rules, which puts the badge at the
		// top-left without margins.
		if (align != null) {
			switch (align) {
			case LEFT_TOP:
				params.addRule(ALIGN_PARENT_LEFT);
				params.addRule(ALIGN_PARENT_TOP);
				params.setMargins(leftMargin, topMargin, 0, 0);
				break;

			case RIGHT_TOP:
				params.addRule(ALIGN_PARENT_RIGHT);
				params.addRule(ALIGN_PARENT_TOP);
				params.setMargins(0, topMargin, rightMargin, 0);
				break;

			case LEFT_BOTTOM:
				params.addRule(ALIGN_PARENT_LEFT);
				params.addRule(ALIGN_PARENT_BOTTOM);
				params.setMargins(leftMargin, 0, 0, bottomMargin);
				break;

			case RIGHT_BOTTOM:
				params.addRule(ALIGN_PARENT_RIGHT);
				params.addRule(ALIGN_PARENT_BOTTOM);
				params.setMargins(0, 0, rightMargin, bottomMargin);
				break;

			case CENTER:
				// CENTER uses no margins, unlike every other position.
				params.addRule(CENTER_IN_PARENT);
				break;

			case CENTER_BOTTOM:
				params.addRule(CENTER_HORIZONTAL);
				params.addRule(ALIGN_PARENT_BOTTOM);
				params.setMargins(0, 0, 0, bottomMargin);
				break;

			case CENTER_TOP:
				params.addRule(CENTER_HORIZONTAL);
				params.addRule(ALIGN_PARENT_TOP);
				params.setMargins(0, topMargin, 0, 0);
				break;

			case LEFT_CENTER:
				params.addRule(ALIGN_PARENT_LEFT);
				params.addRule(CENTER_VERTICAL);
				params.setMargins(leftMargin, 0, 0, 0);
				break;

			case RIGHT_CENTER:
				params.addRule(ALIGN_PARENT_RIGHT);
				params.addRule(CENTER_VERTICAL);
				params.setMargins(0, 0, rightMargin, 0);
				break;

			default:
				break;
			}
		}

		return params;
	}

	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	public void setMessageType(MessageEvent.TYPE messageType) {
		if(badgeView!=null)
		{
			badgeView.setMessageType(messageType);
		}
	}
	public MessageEvent.TYPE getMessageType() {
		if(badgeView!=null)
		{
			return badgeView.getMessageType();
		}
		return null;
	}
	
	
	public void setAlign(ALIGN_TYPE align) {
		this.pendingAlign = align;
		// postInvalidate can be called off the UI thread; the new alignment takes effect in the
		// onDraw it triggers.
		this.postInvalidate();
	}
	
	/**
	 * 隐藏
	 */
	public void hideBadge()
	{
		if (badgeView != null) {
			badgeView.hide();
			this.postInvalidate();
		}
	}
	
	public void setBadgeText(String message)
	{
		if (badgeView != null) {
			// BadgeView's setText override picks the text size from the content.
			badgeView.setText(message, TextView.BufferType.NORMAL);
			badgeView.show();
			this.postInvalidate();
		}
	}
	
}

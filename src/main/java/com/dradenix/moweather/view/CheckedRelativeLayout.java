/*
 * A Checkable RelativeLayout that draws a check-mark drawable over its children at the right edge,
 * centred vertically and inset 10 dp. The checked flag enters the view's drawable state through
 * onCreateDrawableState. drawableStateChanged then pushes that state to the drawable and redraws,
 * so a selector can switch images. Accessibility events and node info report the view as checkable
 * with its current state.
 */
package com.dradenix.moweather.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.dradenix.moweather.R;
import com.dradenix.moweather.util.log.MojiLog;

/**
 * 可选中的RelativeLayout，选中标记绘制在右侧
 */
public class CheckedRelativeLayout extends RelativeLayout implements Checkable {

    private boolean  checked;


    public CheckedRelativeLayout(Context context) {
        super(context);
        // Each constructor installs the same selector drawable as the check mark.
        final Drawable d = getResources().getDrawable(R.drawable.check_item_selector);
        if (d != null) {
            setCheckDrawable(d);
        }
    }

    public CheckedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final Drawable d = getResources().getDrawable(R.drawable.check_item_selector);
        if (d != null) {
            setCheckDrawable(d);
        }
    }

    public CheckedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Drawable d = getResources().getDrawable(R.drawable.check_item_selector);
        if (d != null) {
            setCheckDrawable(d);
        }
    }


    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean check) {
        MojiLog.debug(this, "checked=" + check);
        // Work happens only on a real change, so setting the same state twice does not refresh.
        if (checked != check) {
            checked = check;
            // Triggers onCreateDrawableState, then drawableStateChanged, which updates the check
            // drawable.
            refreshDrawableState();
            setContentDescription(checked + "");
            setContentDescription("");
        }
    }

    private static final int[] CHECKED_STATE = { android.R.attr.state_checked };

    /**
     * Width measured while the drawable is in the checked state; dispatchDraw uses it for the
     * mark's left edge.
     */
    private int                checkDrawableWidth;

    private boolean            redoTwoLineHeight;

    private Drawable           checkDrawable;

    /**
     * Sets the checkmark to the given Drawable. It will be drawn when {@link #isChecked()} is true.
     */
    public void setCheckDrawable(Drawable d) {
        // The old drawable's callback is detached and its scheduled work removed, so it no longer
        // invalidates this view.
        if (checkDrawable != null) {
            checkDrawable.setCallback(null);
            unscheduleDrawable(checkDrawable);
        }
        redoTwoLineHeight = d != checkDrawable;
        if (d != null) {
            d.setCallback(this);
            d.setVisible(getVisibility() == VISIBLE, false);
            d.setState(CHECKED_STATE);
            setMinimumHeight(d.getIntrinsicHeight());
            checkDrawableWidth = d.getIntrinsicWidth();
            d.setState(getDrawableState());
        } else {
            checkDrawableWidth = 0;
        }
        checkDrawable = d;
    }

    @SuppressLint("NewApi")
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the check mark paints on top of them.
        super.dispatchDraw(canvas);
        MojiLog.debug(this, "onDraw");

        final Drawable checkMarkDrawable = checkDrawable;
        if (checkMarkDrawable != null) {

            int height = checkMarkDrawable.getIntrinsicHeight();

            int y = (getHeight() - height) / 2;

            int right = getWidth() - Math.round(10 * getResources().getDisplayMetrics().density);

            // Adding getScrollX keeps the mark at the visible right edge when scrolled. Example:
            // width 300, density 2, mark width 40 gives bounds from 240 to 280.
            checkMarkDrawable.setBounds(right - checkDrawableWidth + getScrollX(), y, right + getScrollX(), y + height);
            checkMarkDrawable.draw(canvas);
            MojiLog.debug(this, "rect=" + checkMarkDrawable.getBounds());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so state_checked can be merged into the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (checkDrawable != null) {
            int[] myDrawableState = getDrawableState();

            // Set the state of the Drawable
            checkDrawable.setState(myDrawableState);

            invalidate();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(CheckedRelativeLayout.class.getName());
        event.setChecked(checked);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(CheckedRelativeLayout.class.getName());
        info.setCheckable(true);
        info.setChecked(checked);
    }
}

/*
 * A TimePicker that, on each touch down, asks its parent chain not to intercept the gesture, so a
 * scrolling container around it cannot take over a drag meant for the picker.
 */
package com.dradenix.moweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.TimePicker;

/**
 * 解决TimePicker不滑动问题
 */
public class CustomTimePicker extends TimePicker {

    public CustomTimePicker(Context context) {
        super(context);
    }

    public CustomTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Only ACTION_DOWN is handled. Masking strips the pointer-index bits, and the parent's
        // disallow request lasts until the gesture ends.
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            ViewParent parentP = this.getParent();
            if (parentP != null) {
                parentP.requestDisallowInterceptTouchEvent(true);
            }
            break;
        }
        // Returning false means the picker never intercepts, so its own children keep receiving
        // the events.
        return false;
    }

}

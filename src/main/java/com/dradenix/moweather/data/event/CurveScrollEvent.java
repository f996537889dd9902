package com.dradenix.moweather.data.event;

import com.dradenix.moweather.util.draw.CurveDrawer;

/**
 * Event bus informs the curve view to judge whether it needs to scroll
 *
 */
public class CurveScrollEvent {
    /**
     * Identifies which curve the scroll check is for.
     */
    public CurveDrawer.TYPE mType;
    /**
     * Position the curve view uses to decide whether to scroll.
     */
    public int mPosition;

    public CurveScrollEvent(CurveDrawer.TYPE type, int position){
        this.mType = type;
        this.mPosition = position;
    }
}

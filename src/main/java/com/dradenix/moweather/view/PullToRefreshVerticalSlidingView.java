/*
 * Wraps a VerticalSlidingView in the pull-to-refresh library's base class as a vertically
 * refreshable view. A pull from the start is allowed only when the content is scrolled exactly to
 * the top. A pull from the end is allowed once scrollY reaches three fifths of this view's height.
 * The pull distance is capped at half the screen space below the status bar and the title.
 */
package com.dradenix.moweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.AnimationStyle;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation;
import com.dradenix.moweather.R;
import com.dradenix.moweather.common.StatusBarUtil;

public class PullToRefreshVerticalSlidingView extends PullToRefreshBase<VerticalSlidingView> {

    @Override
    protected VerticalSlidingView createRefreshableView(Context context, AttributeSet attrs) {
        return createVerticalSlidingView(context, attrs);
    }

    public PullToRefreshVerticalSlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshVerticalSlidingView(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }

    public PullToRefreshVerticalSlidingView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshVerticalSlidingView(Context context) {
        super(context);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }


    protected VerticalSlidingView createVerticalSlidingView(
            Context context, AttributeSet attrs) {
        return new VerticalSlidingView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // Integer division truncates before multiplying, e.g. height 1003 gives 1003/5=200, then
        // 600.
        return getRefreshableView().getScrollY() >= getHeight() / 5 * 3;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Only an exact top position counts; any downward scroll disables the pull from the start.
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    public int getMaximumPullScroll() {
        int maxPullScroll;

        // getPullToRefreshScrollDirection always returns VERTICAL here, so the default branch is
        // the one taken.
        switch (getPullToRefreshScrollDirection()) {
            case HORIZONTAL:
                maxPullScroll = Math.round(getWidth() / 2.0f);
                break;
            default:
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int height = metrics.heightPixels;
                float density = getResources().getDisplayMetrics().density;
                // Example: 1920 height minus a 72px status bar and a 144px title leaves 1704,
                // which is halved to 852.
                maxPullScroll = height - (int) (StatusBarUtil.getStatusBarHeight() + getResources().getDimension(R.dimen.home_map_title_height));
                maxPullScroll = Math.round(maxPullScroll / 2.0f);
                break;
        }

        return maxPullScroll;
    }

}

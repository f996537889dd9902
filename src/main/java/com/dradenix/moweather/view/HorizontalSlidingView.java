/*
 * Lays out two children side by side, each one screen width wide, and lets the user drag
 * horizontally between them, snapping on release to page 0 (scrollX 0) or page 1 (scrollX equal to
 * the screen width). onInterceptTouchEvent takes horizontal drags away from the children, and
 * onTouchEvent follows the finger with scrollBy and then picks a target page. A Scroller animation
 * settles the view, and computeScroll advances it one frame at a time. The touch code,
 * scrollToDes, smoothScrollTo and computeScroll share mCurrentPage and mScrollFinished, so the
 * listener gets onScrolling on each frame and a single onScrollEnd with the final page. Page sizes
 * come from the display metrics read at construction, not from the measure specs.
 */
package com.dradenix.moweather.view;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.common.StatusBarUtil;

/**
 * 水平方向滑动控件
 * 注意:只能放两个直接子view
 */
public class HorizontalSlidingView extends FrameLayout {

    private static final String TAG = HorizontalSlidingView.class.getSimpleName();

    /**
     * Display width read once in init; it is both the width of each page and the scrollX at which
     * page 1 is fully shown.
     */
    private int mScreenWidth = 0;

    /**
     * Display height minus the status bar height; every child is measured and laid out exactly
     * this tall.
     */
    private int mContentHeight = 0;

    /**
     * Strip 55dp wide along the left edge, from the status bar's bottom to the content height; a
     * tap-like gesture that starts and ends inside it returns to page 0.
     */
    private RectF mSlideRect = null;

    private float mDensity;//密度

    /**
     * Converted from 400dp per second, e.g. 800 px/s at density 2; a release faster than this
     * picks a page whatever the drag distance.
     */
    private int mFlingVelocityThreshold;//动画速度阈值的像素

    private int mMaxFlingVelocity;//最大滑动速度

    /**
     * X of the previous move event; each move scrolls by the difference from it.
     */
    private float mLastX;

    private int mCurrentPage = 0;//当前在哪一页，0为第一页

    /**
     * Set false when an animated scroll starts and back to true by computeScroll when the Scroller
     * ends, so onScrollEnd fires once per animation.
     */
    private boolean mScrollFinished = true;

    /**
     * Down position seen during interception, used only to judge the direction of later moves.
     */
    private float mInterceptDownY;

    private float mInterceptDownX;

    private float mDeltaY;

    private float mDeltaX;

    private float mDownX;

    /**
     * Compared against a third of 55dp to tell a tap on the edge strip from a drag.
     */
    private float mMaxMove = 0;//按下后的最大移动距离

    private VelocityTracker mVelocityTracker;

    private Scroller mScroller;

    private OnScrollListener mScrollListener;

    public HorizontalSlidingView(Context context) {
        super(context);
        init();
    }

    public HorizontalSlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public HorizontalSlidingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        setWillNotDraw(false);
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        setFocusable(true);
        final Context context = getContext();
        // The quintic ease-out interpolator below makes snaps start fast and slow down at the end.
        mScroller = new Scroller(context, sInterpolator);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        mFlingVelocityThreshold = (int) (400 * mDensity);
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        // Page size is fixed from the display here, not from the measured size, so it does not
        // change with layout passes.
        int contentHeight = getResources().getDisplayMetrics().heightPixels;
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;

        int statusBarHeight = StatusBarUtil.getStatusBarHeight();
        contentHeight -= statusBarHeight;


        mContentHeight = contentHeight;

        // Example at density 3 with a 72px status bar and 1920px height: the rect spans (0,72) to
        // (165,1848).
        mSlideRect = new RectF(0, statusBarHeight, 55 * mDensity, contentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int childLeft;
        // Lays out the first two children; addView caps the count at two.
        final int count = 2;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // Child i starts at i screen widths, e.g. with width 1080 the first spans 0..1080
                // and the second 1080..2160; this view's scrollX picks which one is visible.
                childLeft = mScreenWidth * i;
                child.layout(childLeft + lp.leftMargin, 0, mScreenWidth * (i + 1),
                        mContentHeight);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets this view's own size from the specs, and then the two children are measured
        // again against the screen-derived size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        LayoutParams lp = (LayoutParams) getChildAt(0).getLayoutParams();

        // The width is at most the screen width minus the left margin, and the height is exactly
        // the content height.
        getChildAt(0).measure(
                MeasureSpec.makeMeasureSpec(mScreenWidth - lp.leftMargin, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(mContentHeight, MeasureSpec.EXACTLY));

        lp = (LayoutParams) getChildAt(1).getLayoutParams();
        getChildAt(1).measure(
                MeasureSpec.makeMeasureSpec(mScreenWidth - lp.leftMargin, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(mContentHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ifIntercept = false;
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Down is never intercepted, so children still get taps. The positions are
                // recorded here because onTouchEvent will not see this down if interception starts
                // during a move.
                mInterceptDownY = ev.getY();
                mInterceptDownX = ev.getX();
                mLastX = ev.getX();
                mDownX = ev.getX();
                mMaxMove = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                mDeltaY = ev.getY() - mInterceptDownY;
                mDeltaX = ev.getX() - mInterceptDownX;
                //水平移动的时候启用intercept
                if ((Math.abs(mDeltaY / mDeltaX) < 1)) {
                    ifIntercept = true;
                }
                break;
        }

        return ifIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            // Don't handle edge touches immediately -- they may actually belong to one of our
            // descendants.
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            return false;
        }

        // The tracker is created lazily and fed every event so the up case can compute a velocity.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        final int action = event.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                /*
                 * If being flinged and user touches, stop the fling. isFinished
                 * will be false if being flinged.
                 */
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }

                mLastX = event.getX();
                mDownX = event.getX();
                mMaxMove = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = event.getX();
                // Keeps the largest distance from the down X reached at any point in the gesture,
                // not just the final one.
                if (Math.abs(mDownX - x) > mMaxMove) {
                    mMaxMove = Math.abs(mDownX - x);
                }
                // A finger moving left gives a positive delta and scrolls toward page 1. A move
                // that would take scrollX below 0 or beyond the screen width is dropped whole
                // rather than clamped, e.g. scrollX 1070 plus 20 with width 1080 does not scroll.
                int deltaX = (int) (mLastX - x);
                if (getScrollX() + deltaX < 0) {
                    deltaX = 0;
                } else if (getScrollX() + deltaX > mScreenWidth) {
                    deltaX = 0;
                }
                scrollBy(deltaX, 0);

                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
                final float deltaX2 = event.getX() - mDownX;
                // Velocity in pixels per second, capped at the system's maximum fling velocity.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocityX = (int) mVelocityTracker.getXVelocity();

                // A rightward drag of more than a quarter screen (270px at width 1080) or a fast
                // rightward fling picks page 0, and the leftward equivalents pick page 1.
                // Otherwise mCurrentPage keeps its value, so the view springs back.
                if ((deltaX2 > 0 && Math.abs(deltaX2) > mScreenWidth / 4) || velocityX > mFlingVelocityThreshold) {
                    mCurrentPage = 0;
                } else if ((deltaX2 < 0 && Math.abs(deltaX2) > mScreenWidth / 4)
                        || velocityX < -mFlingVelocityThreshold) {
                    mCurrentPage = 1;
                }

                Logger.d(TAG, "downPosx=" + mDownX + ",h/2=" + mContentHeight / 2 + "x=" + event.getX() + "y="
                        + event.getY());
                Logger.d(TAG, "rect=" + mSlideRect.toString());

                // The down test uses mid-height as Y, which is always inside the rect's vertical
                // range, so only the down X is checked. If the release is also in the strip and
                // both net and maximum movement stay under 55dp/3 (55px at density 3), the gesture
                // counts as an edge tap and goes to page 0.
                if (mSlideRect.contains(mDownX, mContentHeight / 2)
                        && mSlideRect.contains(event.getX(), event.getY())
                        && deltaX2 < 55 * mDensity / 3 && mMaxMove < 55 * mDensity / 3) {
                    smoothScrollTo(0);
                } else {

                    scrollToDes(mCurrentPage);
                }

                break;

        }
        return true;
    }

    /**
     * Animates from the current scrollX to page 1 or page 0; other values, or already being there,
     * do nothing and notify no one. It does not change mCurrentPage; callers set that first.
     */
    public void scrollToDes(int des) {
        int delta;
        if (des == 1) {
            if (getScrollX() != mScreenWidth) {
                if (mScrollFinished) {
                    mScrollFinished = false;
                }
                if (mScrollListener != null) {
                    mScrollListener.onScrollStart(des);
                }

                // Duration scales with remaining distance, 600ms for a full width, e.g. 540px left
                // of 1080 gives 300ms.
                delta = (int) Math.abs((mScreenWidth - getScrollX()) * 600.f / mScreenWidth);
                mScroller.startScroll(getScrollX(), 0, mScreenWidth - getScrollX(), 0, delta);

                invalidate();
            }
        } else if (des == 0) {
            if (getScrollX() != 0) {
                if (mScrollFinished) {
                    mScrollFinished = false;
                }
                if (mScrollListener != null) {
                    mScrollListener.onScrollStart(des);
                }

                delta = (int) Math.abs(getScrollX() * 600.f / mScreenWidth);
                mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0, delta);
                invalidate();
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void computeScroll() {
        // While animating, each frame notifies onScrolling, applies the new X and requests another
        // frame. After the Scroller ends, the first call following a started scroll resets the
        // flag and sends onScrollEnd.
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {

            if (mScrollListener != null) {
                mScrollListener.onScrolling();
            }
            int oldX = getScrollX();
            int x = mScroller.getCurrX();

            if (oldX != x) {
                scrollTo(x, 0);
            }
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (mScroller.isFinished() && !mScrollFinished) {
            mScrollFinished = true;
            notifyScrollEnd();
        }
    }

    private void notifyScrollEnd() {

        // mScrollFinished was just set true by computeScroll, so this check passes on that path.
        if (mScrollListener != null && mScrollFinished) {

            mScrollListener.onScrollEnd(mCurrentPage);
        }

    }

    /**
     * Starts from the position of the stored page, not the actual scrollX, and runs for 800ms;
     * e.g. page 1 to 0 at width 1080 starts at 1080 and moves -1080. It sets mCurrentPage up front
     * and sends no onScrollStart.
     */
    public void smoothScrollTo(int destPage) {
        if (mScrollFinished) {
            mScrollFinished = false;
        }
        final int oldIndex = mCurrentPage;
        mCurrentPage = destPage;
        mScroller.startScroll(mScreenWidth * oldIndex, 0, mScreenWidth * (mCurrentPage - oldIndex), 0, 800);
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable d) {
        // Any non-null drawable is accepted as this view's own, so its invalidations reach this
        // view.
        return (d != null);
    }

    // o(t) = (t - 1)^5 + 1
    private static final Interpolator sInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // With two children already present, a third add throws instead of being hosted.
        final int count = getChildCount();
        if (count > 1) {
            throw new IllegalStateException(
                    "HorizontalSlidingView is designed can only host two direct children");
        }
        super.addView(child, index, params);
    }

}

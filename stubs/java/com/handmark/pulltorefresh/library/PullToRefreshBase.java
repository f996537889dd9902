package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library),
 * which Maven Central serves only as an apklib. It holds the view that subclasses create and lets
 * a touch pull past its start or end, when the subclass says that end is reached, by at most
 * getMaximumPullScroll() pixels; on release the pull springs back. No header, footer or refresh
 * callback: only what the app's PullToRefreshVerticalSlidingView calls.
 */
public abstract class PullToRefreshBase<T extends android.view.View> extends LinearLayout {

	public enum Mode { PULL_FROM_START, PULL_FROM_END, BOTH }

	public enum AnimationStyle { ROTATE, FLIP }

	public enum Orientation { VERTICAL, HORIZONTAL }

	private final Mode mMode;
	private T mRefreshableView;
	private float mDownPos;
	private boolean mPulling;

	public PullToRefreshBase(Context context) {
		this(context, null, Mode.PULL_FROM_START);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		// The mode and other ptr attributes are not read from attrs, as the library does.
		this(context, attrs, Mode.PULL_FROM_START);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		this(context, null, mode);
	}

	public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
		// animStyle is dropped; the library animates its loading layout with it.
		this(context, null, mode);
	}

	private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode) {
		super(context, attrs);
		mMode = mode;
		setOrientation(getPullToRefreshScrollDirection() == Orientation.VERTICAL ? VERTICAL : HORIZONTAL);
		mRefreshableView = createRefreshableView(context, attrs);
		super.addView(mRefreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public abstract Orientation getPullToRefreshScrollDirection();

	protected abstract boolean isReadyForPullEnd();

	protected abstract boolean isReadyForPullStart();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	/** The farthest a pull moves the content, in pixels. */
	public int getMaximumPullScroll() {
		return Math.round((getPullToRefreshScrollDirection() == Orientation.VERTICAL ? getHeight() : getWidth()) / 2.0f);
	}

	private float pos(MotionEvent ev) {
		return getPullToRefreshScrollDirection() == Orientation.VERTICAL ? ev.getY() : ev.getX();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownPos = pos(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float delta = pos(ev) - mDownPos;
			// Any move past zero starts a pull; the library waits for the touch slop.
			mPulling = (delta > 0 && mMode != Mode.PULL_FROM_END && isReadyForPullStart())
					|| (delta < 0 && mMode != Mode.PULL_FROM_START && isReadyForPullEnd());
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE && mPulling) {
			int max = getMaximumPullScroll();
			int pull = -Math.max(-max, Math.min(max, Math.round((pos(ev) - mDownPos) / 2)));
			if (getPullToRefreshScrollDirection() == Orientation.VERTICAL) {
				scrollTo(0, pull);
			} else {
				scrollTo(pull, 0);
			}
			return true;
		}
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			mPulling = false;
			// Jumps back at once; the library scrolls back smoothly.
			scrollTo(0, 0);
		}
		return mPulling;
	}
}

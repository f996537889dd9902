/*
 * The header is a LinearLayout row, added as the list's first header, whose height is changed
 * through its layout params: by the finger in onTouchEvent, or by a ValueAnimator in
 * animateHeaderTo. The state goes IDLE to PULL and back and forth to RELEASE during the drag. It
 * goes RELEASE to REFRESHING on release or startRefresh, REFRESHING to DONE in onRefreshComplete,
 * and DONE to IDLE once the header has closed. setState changes the status text on each change and
 * starts or stops the sun's spin. While REFRESHING or DONE, moves pass to the list unchanged, so a
 * second pull cannot start.
 */
package com.dradenix.moweather.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.moweather.R;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.log.MojiLog;

/**
 * 下拉刷新列表
 * <p>
 * ListView whose position 0 is a refresh header. The header has no height while idle; pulling
 * the list down at its top opens it at half the finger's speed. Released past its full height
 * it stays open and the refresh starts (OnRefreshListener.onRefreshStarted); otherwise it closes.
 * onRefreshComplete shows the result in refreshStatusText for a moment, then closes the header
 * and reports OnRefreshListener.onRefreshFinished.
 */
public class PullToRefreshListView extends ListView {

	private static final String TAG = PullToRefreshListView.class.getSimpleName();

	/** The header opens by the pull distance divided by this. */
	private static final float PULL_RATIO = 2f;
	/** How long the result text stays before the header closes, in ms. */
	private static final long RESULT_SHOW_TIME = 1000L;
	/**
	 * Length of each open or close animation of the header, in ms.
	 */
	private static final long HEADER_ANIM_TIME = 300L;

	/**
	 * Refresh states; only setState writes them.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	private static final int STATE_DONE = 4;

	/** Status line of the header; callers put the result text here after onRefreshComplete. */
	public TextView refreshStatusText;

	private LinearLayout headerContainer;
	/**
	 * Spun while a refresh runs.
	 */
	private SunLoadImageView sunView;
	/**
	 * Measured height of the header content; it is both the pull threshold and the open height
	 * while refreshing.
	 */
	private int headerHeight;
	private int state = STATE_IDLE;
	/** y at which the current pull started, or -1 while the list is not at its top. */
	private float pullStartY = -1;
	/**
	 * The open or close animation in progress, or null when none runs.
	 */
	private ValueAnimator headerAnimator;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		initHeader(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeader(context);
	}

	private void initHeader(Context context) {
		View content = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, null);
		refreshStatusText = (TextView) content.findViewById(R.id.pull_to_refresh_text);
		sunView = (SunLoadImageView) content.findViewById(R.id.pull_to_refresh_sun);

		// Measured without limits, before any list layout, to learn the content's natural height;
		// 60dp is used when it measures as nothing.
		content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = content.getMeasuredHeight();
		if (headerHeight <= 0) {
			headerHeight = UiUtil.dpToPx(60);
		}

		// The container's height is the visible part; the content keeps its full height and sits
		// at the container's bottom, so it slides in from above.
		headerContainer = new LinearLayout(context);
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		headerContainer.setGravity(Gravity.BOTTOM);
		headerContainer.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
		// The header starts closed.
		headerContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		setHeaderVisibleHeight(0);
		// Not selectable, so the header row takes no clicks.
		addHeaderView(headerContainer, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/**
	 * @return the height of the fully open header, in pixels
	 */
	public int getHeaderHeight() {
		return headerHeight;
	}

	/**
	 * Opens the header and starts a refresh as if the user had pulled; ignored while one runs.
	 */
	public void startRefresh() {
		// A second refresh is refused until the first has closed.
		if (state == STATE_REFRESHING || state == STATE_DONE) {
			return;
		}
		beginRefresh();
	}

	/**
	 * Ends the running refresh: the header shows the result for a moment, then closes and
	 * onRefreshFinished(success) follows. Without a running refresh an open header just closes.
	 */
	public void onRefreshComplete(final boolean success) {
		MojiLog.debug(TAG, "onRefreshComplete " + success + ", state = " + state);
		if (state != STATE_REFRESHING) {
			// During DONE the delayed close is already on its way, so it is left alone; in any
			// other state the header closes without calling onRefreshFinished.
			if (state != STATE_DONE) {
				setState(STATE_IDLE);
				animateHeaderTo(0, null);
			}
			return;
		}
		setState(STATE_DONE);
		// The result text replaces the updating text for RESULT_SHOW_TIME, and then the header
		// animates shut.
		refreshStatusText.setText(success ? R.string.Setting_citydb_update_success : R.string.refresh_fail);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				animateHeaderTo(0, new Runnable() {
					@Override
					public void run() {
						// IDLE is set only once the header is closed, so no pull can start while
						// it still shows.
						setState(STATE_IDLE);
						if (refreshListener != null) {
							refreshListener.onRefreshFinished(success);
						}
					}
				});
			}
		}, RESULT_SHOW_TIME);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can begin only from a down made at the top; −1 means no pull start yet.
			pullStartY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == STATE_REFRESHING || state == STATE_DONE) {
				break;
			}
			// Scrolling the list away from the top drops the pull start, so coming back to the top
			// later starts afresh.
			if (state == STATE_IDLE && !isAtTop()) {
				pullStartY = -1;
				break;
			}
			if (pullStartY < 0) {
				// The pull starts where the finger is when the list reaches its top.
				pullStartY = ev.getY();
				break;
			}
			// E.g. with a 120 px header, a 150 px drag opens 75 px (PULL) and a 260 px drag opens
			// 130 px (RELEASE).
			int visible = (int) ((ev.getY() - pullStartY) / PULL_RATIO);
			if (visible > 0) {
				if (state == STATE_IDLE) {
					// The list gets a cancel, so the finger going up later is not taken as a click.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				stopHeaderAnimation();
				setHeaderVisibleHeight(visible);
				// Dragging back below the full height turns RELEASE back into PULL.
				setState(visible >= headerHeight ? STATE_RELEASE : STATE_PULL);
				// Keeps the header row in view while it grows.
				setSelection(0);
				// The move opens the header instead of scrolling the list.
				return true;
			} else if (state != STATE_IDLE) {
				setHeaderVisibleHeight(0);
				setState(STATE_IDLE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pullStartY = -1;
			// Released fully open, the refresh starts; released part open, the header closes; in
			// IDLE and the refreshing states the header stays as it is.
			if (state == STATE_RELEASE) {
				beginRefresh();
			} else if (state == STATE_PULL) {
				setState(STATE_IDLE);
				animateHeaderTo(0, null);
			}
			break;
		default:
			break;
		}
		// Every event not used by a pull still goes to the list, so ordinary scrolling and clicks
		// keep working.
		return super.onTouchEvent(ev);
	}

	/**
	 * At the top the first child is the header or, while the closed header is not laid out, the
	 * first item, and it starts at the list's top.
	 */
	private boolean isAtTop() {
		// Position 1 counts too, because a closed header may not be among the children; an empty
		// list is always at the top.
		return getChildCount() == 0 || (getFirstVisiblePosition() <= 1 && getChildAt(0).getTop() >= 0);
	}

	private void beginRefresh() {
		setState(STATE_REFRESHING);
		// The header opens, or settles, to its full height from wherever the drag left it;
		// startRefresh opens it from 0.
		animateHeaderTo(headerHeight, null);
		if (refreshListener != null) {
			refreshListener.onRefreshStarted();
		}
	}

	private void setState(int newState) {
		// A repeated state does nothing, so the spin is not restarted on every move.
		if (state == newState) {
			return;
		}
		state = newState;
		switch (newState) {
		case STATE_PULL:
			refreshStatusText.setText(R.string.refresh_pull_down);
			break;
		case STATE_RELEASE:
			refreshStatusText.setText(R.string.life_release_refresh);
			break;
		case STATE_REFRESHING:
			refreshStatusText.setText(R.string.weather_updating);
			// SunLoadImageView spins by itself once an animation is started on it.
			RotateAnimation spin = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			spin.setDuration(1000);
			spin.setRepeatCount(RotateAnimation.INFINITE);
			sunView.startAnimation(spin);
			break;
		default:
			// IDLE and DONE stop the spin; PULL and RELEASE only change the text.
			sunView.clearAnimation();
			break;
		}
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
		// Negative heights are held at 0.
		params.height = Math.max(0, height);
		headerContainer.setLayoutParams(params);
		// A list measures a row of height 0 at its content's height, so the closed header's
		// content is taken out of the layout.
		headerContainer.getChildAt(0).setVisibility(height > 0 ? View.VISIBLE : View.GONE);
	}

	private void stopHeaderAnimation() {
		if (headerAnimator != null) {
			headerAnimator.cancel();
			headerAnimator = null;
		}
	}

	/**
	 * Animates the visible header height to target, then runs onEnd (unless cancelled).
	 */
	private void animateHeaderTo(int target, final Runnable onEnd) {
		stopHeaderAnimation();
		// Starts from the current visible height, so an animation cut short by a new one carries
		// on from where it stopped.
		int from = headerContainer.getLayoutParams().height;
		// Already at the target, onEnd runs at once: e.g. a refresh completed while the header is
		// already closed still gets onRefreshFinished.
		if (from == target) {
			if (onEnd != null) {
				onEnd.run();
			}
			return;
		}
		headerAnimator = ValueAnimator.ofInt(from, target).setDuration(HEADER_ANIM_TIME);
		headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// ofInt produces Integer values.
				setHeaderVisibleHeight((Integer) animation.getAnimatedValue());
			}
		});
		headerAnimator.addListener(new AnimatorListenerAdapter() {
			// Android calls onAnimationEnd after a cancel as well, so this flag keeps onEnd from
			// running in that case.
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled && onEnd != null) {
					onEnd.run();
				}
			}
		});
		headerAnimator.start();
	}

	/**
	 * Refresh callbacks, both on the UI thread.
	 */
	public interface OnRefreshListener {
		/** The header has opened and the refresh should start. */
		void onRefreshStarted();

		/** The header has closed after onRefreshComplete(success). */
		void onRefreshFinished(boolean success);
	}
}

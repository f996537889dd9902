/*
 * Three public entry points funnel into requestScene. It records the request and applies it at
 * once if the surface exists; otherwise surfaceCreated applies it later. applyPendingScene loads
 * the current city's scene data and rebuilds the AnimationMgr scene only when asked to, when the
 * data changed, or when the bitmap was freed. It then either starts the render thread or draws one
 * still frame. The UI thread and the render thread share AnimationMgr, which locks itself, and the
 * volatile flags. renderThread is changed only under this object's lock.
 */
package com.dradenix.moweather.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dradenix.moweather.animation.util.AnimationUtil;
import com.dradenix.moweather.animation.util.XMLSceneData;
import com.dradenix.moweather.util.log.MojiLog;

/**
 * 天气场景背景
 * <p>
 * Surface behind the main screen that shows the weather scene of the current city. A scene
 * request made before the surface exists waits and is carried out when the surface is created.
 * A still scene is drawn once; an animated one is redrawn by a render thread until
 * setRunning(false) or until PLAY_TIME has passed.
 */
public class SceneSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = SceneSurfaceView.class.getSimpleName();

	/** 40 ms between frames, 25 frames a second. */
	private static final long FRAME_INTERVAL = 40L;

	/** An animated scene stops redrawing after this long, leaving its last frame on screen. */
	private static final long PLAY_TIME = 10 * 1000L;

	private final AnimationMgr animationMgr;

	/** Scene data of the scene on screen; loadSceneData caches it, so the same weather gives the same object. */
	private XMLSceneData sceneData;

	/**
	 * Written by the surface callbacks on the UI thread and read by the render thread on every
	 * frame, hence volatile.
	 */
	private volatile boolean surfaceReady = false;
	/**
	 * Whether the scene should be animating. A surface loss leaves it unchanged, so surfaceCreated
	 * can restart the thread.
	 */
	private volatile boolean running = false;
	private RenderThread renderThread;

	// Scene request waiting for the surface.
	private boolean pending = false;
	/**
	 * Sticky across requests: once any waiting request asks for a rebuild, the rebuild happens
	 * even if later requests do not ask for one.
	 */
	private boolean pendingRebuild = false;
	/**
	 * Unlike the rebuild flag, the last request's choice wins here.
	 */
	private boolean pendingAnimate = false;

	public SceneSurfaceView(Context context) {
		super(context);
		animationMgr = new AnimationMgr(context);
		getHolder().addCallback(this);
	}

	public SceneSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		animationMgr = new AnimationMgr(context);
		getHolder().addCallback(this);
	}

	public SceneSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		animationMgr = new AnimationMgr(context);
		getHolder().addCallback(this);
	}

	/**
	 * Builds the current city's scene anew and shows it.
	 *
	 * @param animate true to animate the scene, false to show its background only
	 */
	public void changeScene(Boolean animate) {
		// A null animate is treated as false.
		requestScene(true, animate != null && animate);
	}

	/**
	 * Shows the current city's scene, building it only when the city's weather gives another scene
	 * than the one on screen.
	 */
	public void updateScene(boolean animate) {
		requestScene(false, animate);
	}

	/**
	 * Called when the screen comes back: shows the current city's scene again as a still
	 * picture, rebuilding it if the weather changed or its bitmap was freed meanwhile.
	 */
	public void resumeScene() {
		requestScene(false, false);
	}

	/**
	 * Starts or stops redrawing the scene. Stopping leaves the last frame on screen.
	 */
	public synchronized void setRunning(boolean run) {
		running = run;
		if (run) {
			// At most one live render thread. Before the surface exists this only sets running,
			// and surfaceCreated starts the thread later.
			if (surfaceReady && (renderThread == null || !renderThread.isAlive())) {
				renderThread = new RenderThread();
				renderThread.start();
			}
		} else if (renderThread != null) {
			// Not joined here. The thread ends after its current frame, when it sees the interrupt
			// or running false.
			renderThread.interrupt();
			renderThread = null;
		}
	}

	private void requestScene(boolean rebuild, boolean animate) {
		pending = true;
		// For example, changeScene(false) followed by updateScene(true) before the surface exists
		// ends in one rebuild with animation.
		pendingRebuild |= rebuild;
		pendingAnimate = animate;
		if (surfaceReady) {
			applyPendingScene();
		}
	}

	private void applyPendingScene() {
		boolean rebuild = pendingRebuild;
		boolean animate = pendingAnimate;
		// Cleared before loading, so a failed load leaves no request to repeat on the next
		// surfaceCreated.
		pending = false;
		pendingRebuild = false;
		XMLSceneData data;
		try {
			// Loaded afresh on every request. Any exception drops the request and keeps whatever
			// scene is already set up.
			data = AnimationUtil.loadSceneData(getContext(), -1);
		} catch (Exception e) {
			MojiLog.error(TAG, "loadSceneData", e);
			return;
		}
		if (data == null) {
			return;
		}
		// data != sceneData compares identity, not contents, so an unchanged weather that yields
		// the cached object skips the rebuild.
		if (rebuild || data != sceneData || !animationMgr.hasScene()) {
			sceneData = data;
			animationMgr.setupScene(data);
		}
		if (animate) {
			setRunning(true);
		} else {
			setRunning(false);
			// With the thread stopped, one frame drawn on the calling thread stands for the whole
			// still scene.
			drawFrame();
		}
	}

	private void drawFrame() {
		// Called from both the UI thread and the render thread. Without a surface there is nothing
		// to lock.
		if (!surfaceReady) {
			return;
		}
		SurfaceHolder holder = getHolder();
		Canvas canvas = null;
		try {
			// lockCanvas can return null, for example while the surface is going away; that frame
			// is then skipped.
			canvas = holder.lockCanvas();
			if (canvas != null) {
				animationMgr.draw(canvas);
			}
		} catch (Exception e) {
			MojiLog.error(TAG, "drawFrame", e);
		} finally {
			if (canvas != null) {
				// Posting in finally releases a locked canvas even when drawing throws. A canvas
				// left locked would block every later lockCanvas.
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		// A waiting request replaces the plain redraw, since applying it draws or starts the
		// thread itself.
		if (pending) {
			applyPendingScene();
		} else {
			drawFrame();
			if (running) {
				// Resumes an animation that the surface loss cut off; the new thread's ten seconds
				// start over.
				setRunning(true);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Only redraws the current frame at the new size. The scene is not rebuilt.
		drawFrame();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared first, so a running loop exits at its next check and drawFrame stops locking the
		// canvas.
		surfaceReady = false;
		// The thread must be gone before the surface is, so it is waited for here.
		Thread thread;
		// The reference is taken and cleared under the lock, so setRunning cannot start or swap
		// the thread meanwhile. The join runs outside the lock so setRunning is not held up.
		synchronized (this) {
			thread = renderThread;
			renderThread = null;
		}
		if (thread != null) {
			thread.interrupt();
			try {
				// Waits at most 500 ms. If the thread is still drawing by then, destruction goes
				// on without it.
				thread.join(500);
			} catch (InterruptedException e) {
				// Restores the UI thread's interrupt flag rather than swallowing it.
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		setRunning(false);
		// Frees the scene's bitmaps. sceneData is cleared too, so the next request after
		// reattaching rebuilds.
		animationMgr.release();
		sceneData = null;
	}

	private class RenderThread extends Thread {

		RenderThread() {
			super("SceneRender");
		}

		@Override
		public void run() {
			long startTime = SystemClock.uptimeMillis();
			// Every pass checks all the stop conditions: running, the surface, interruption, and
			// PLAY_TIME measured from this thread's own start. After the time runs out, running
			// stays true.
			while (running && surfaceReady && !isInterrupted()
					&& SystemClock.uptimeMillis() - startTime < PLAY_TIME) {
				long frameStart = SystemClock.uptimeMillis();
				drawFrame();
				// Sleeps only what is left of the 40 ms frame; for example, a 15 ms draw leads to
				// a 25 ms sleep. A draw longer than 40 ms goes straight on to the next frame.
				long wait = FRAME_INTERVAL - (SystemClock.uptimeMillis() - frameStart);
				if (wait > 0) {
					try {
						Thread.sleep(wait);
					} catch (InterruptedException e) {
						// An interrupt during sleep clears the interrupt flag, so the loop is left
						// here rather than through its isInterrupted check.
						break;
					}
				}
			}
		}
	}
}

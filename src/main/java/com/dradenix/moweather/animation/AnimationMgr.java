/*
 * Owns at most one Scene at a time. setupScene must run before draw can show anything; draw on an
 * empty manager returns at once. AnimationUtil's sceneReady flag and its start and last-update
 * times are kept in step with this manager. sceneReady becomes true only once a scene with a live
 * background exists, and goes false on every release.
 */
package com.dradenix.moweather.animation;

import android.content.Context;
import android.graphics.Canvas;

import com.dradenix.moweather.animation.base.Scene;
import com.dradenix.moweather.animation.util.AnimationUtil;
import com.dradenix.moweather.animation.util.XMLSceneData;

/**
 * 动画管理
 * <p>
 * Holds one weather scene: builds it from scene data through SceneFactory, keeps its clock and
 * draws it. The scene surface draws from its own thread while the UI thread changes the scene,
 * so every method locks on this object.
 */
public class AnimationMgr {

	private final Context context;

	private Scene scene;

	/** When the current scene was set up; the scene's time counts from here. */
	private long startTime;

	public AnimationMgr(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the current scene, releasing the old one's bitmaps, and starts the new scene's clock.
	 */
	public synchronized void setupScene(XMLSceneData sceneData) {
		// Releasing first frees the old scene's bitmaps even when createScene then returns null.
		// In that case scene stays null and sceneReady stays false.
		release();
		scene = SceneFactory.getInstance(context).createScene(true, sceneData);
		startTime = System.currentTimeMillis();
		AnimationUtil.setStartTime(startTime);
		// hasScene is synchronized as well. Calling it inside this synchronized method is fine
		// because Java monitors are re-entrant.
		AnimationUtil.sceneReady = hasScene();
	}

	/**
	 * @return true while a scene with a usable background is set up
	 */
	public synchronized boolean hasScene() {
		// A recycled background counts as no scene. Callers such as SceneSurfaceView then rebuild
		// rather than draw a freed bitmap.
		return scene != null && scene.background != null && !scene.background.isRecycled();
	}

	/**
	 * Draws one frame of the scene at the time elapsed since setupScene.
	 */
	public synchronized void draw(Canvas canvas) {
		if (scene == null || canvas == null) {
			return;
		}
		long now = System.currentTimeMillis();
		// The scene is drawn at the time elapsed since setup. For example, a frame drawn 1500 ms
		// after setupScene is drawn at time 1500.
		scene.setTime(now - startTime);
		scene.draw(canvas);
		AnimationUtil.setLastUpdateTime(now);
	}

	public synchronized void release() {
		if (scene != null) {
			scene.release();
			scene = null;
		}
		// Cleared even when there was no scene, so the flag is false after any release.
		AnimationUtil.sceneReady = false;
	}
}

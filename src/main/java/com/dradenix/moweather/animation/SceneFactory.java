/*
 * A lazily created, process-wide singleton. The context from the first getInstance call builds
 * every later scene, and contexts passed on later calls are ignored. createScene only chooses the
 * scene type by name; the data and the dynamic flag go straight to CommonWeatherScene.
 */
package com.dradenix.moweather.animation;

import android.content.Context;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.animation.base.Scene;
import com.dradenix.moweather.animation.scene.CommonWeatherScene;
import com.dradenix.moweather.animation.util.AnimationUtil;
import com.dradenix.moweather.animation.util.XMLSceneData;

/**
 * 场景工厂
 * <p>
 * Builds the scene for parsed scene data. Every weather is drawn by CommonWeatherScene, which
 * paints the scene's background; the scene type is the weather id whose scene name matches the
 * data's weather_type, or 40 ("na") when none does.
 */
public class SceneFactory {

	private static SceneFactory instance;

	private final Context context;

	private SceneFactory(Context context) {
		this.context = context;
	}

	/**
	 * The factory keeps the application context, so holding it does not keep an activity alive.
	 * With a null context the application context from Gl is used.
	 */
	public static synchronized SceneFactory getInstance(Context context) {
		if (instance == null) {
			instance = new SceneFactory(context != null ? context.getApplicationContext() : Gl.getAppContext());
		}
		return instance;
	}

	/**
	 * @param dynamic whether the scene runs its dynamic layers (initDynamic) or only the static ones
	 * @param sceneData scene data from AnimationUtil.loadSceneData
	 * @return the scene, or null when sceneData is null
	 */
	public Scene createScene(boolean dynamic, XMLSceneData sceneData) {
		// A null result leads AnimationMgr to hold no scene, with sceneReady false.
		if (sceneData == null) {
			return null;
		}
		return new CommonWeatherScene(context, dynamic, sceneType(sceneData), sceneData);
	}

	private static int sceneType(XMLSceneData sceneData) {
		String name = sceneData.getWeatherType();
		// Weather ids 1 to 44 are searched in order, and the first id whose scene name matches
		// wins. If two ids share a scene name, the lower id is used.
		for (int id = 1; id <= 44; id++) {
			if (AnimationUtil.getWeatherSceneName(id).equals(name)) {
				return id;
			}
		}
		return 40;
	}
}

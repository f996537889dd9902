/*
 * Holds a weather scene's background bitmap and its actors grouped by layer, and paints them in
 * layer order. The constructor reads the background name and weather type from the scene data,
 * loads the bitmap, records density and screen size, then calls initDynamic or initStatic so a
 * subclass can fill actorsByLayer. draw sorts the layer keys once and caches them. release clears
 * the actors and recycles the bitmap, after which draw paints nothing.
 */
package com.dradenix.moweather.animation.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dradenix.moweather.animation.util.AnimationUtil;
import com.dradenix.moweather.animation.util.XMLSceneData;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.UiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * description 场景基础属性
 *   场景由背景图片和按层分组的演员组成。
 *   子类实现initDynamic和initStatic，分别初始化动态场景和静态场景。
 */
public abstract class Scene
{
	private static final String className = Scene.class.getName();
	
	protected Context context;
	//场景类型
	protected int type;

	protected XMLSceneData sceneData;

	public Bitmap background;			//背景图片
	
	protected String sceneName;  // 场景的名字
	protected int resourceId;  // 背景图片资源id
	private String resourceName;  //背景图片名字
	protected boolean dynamic;
	protected float screenScale;

	protected int screenWidth;
	protected int screenHeight;
	
	//动画执行的时间
	private long time;
	
	//层和演员之间的关系
	protected HashMap<Integer, ArrayList<Actor>> actorsByLayer = new HashMap<Integer, ArrayList<Actor>>();
	
	//层从小到大进行排列
	protected int[] layerKeys = null;
	
	//初始化动画
	public Scene(Context context, boolean dynamic, int type, XMLSceneData sceneData)
	{
		this.context = context;
		this.type = type;
		this.sceneData = sceneData;
	
		//背景图片初始化相关
		this.resourceName = sceneData.getWeatherBg();
		// 根据图片名字获取资源id
		this.resourceId = ResUtil.getResourceId(resourceName, "drawable");
		this.sceneName = sceneData.getWeatherType();
		this.screenScale = UiUtil.getDensity();
		// Called through an overridable method before dynamic and the screen size are set, so a
		// subclass's loadBackground runs before that subclass's own fields are initialized.
		loadBackground(); //加载背景图片
	
		this.dynamic = dynamic;
		
		this.screenWidth = AnimationUtil.getScreenWidth(context);
		this.screenHeight = AnimationUtil.getScreenHeight(context);

		// Runs after screenWidth and screenHeight are set, so either initializer can use them.
		if (dynamic)
		{
			initDynamic(); //初始化动态场景
		}
		else
		{
			initStatic(); //初始化静态场景
		}
	}

	
	public void setTime(long time) {
		this.time = time;
	}
	
	//绘制背景和各层演员
	public void draw(Canvas canvas)
	{
		if(background == null || background.isRecycled())
		{
			return;
		}
		
		// Layer keys are sorted once and cached, so layers added after the first draw are not
		// painted until layerKeys is reset to null, as release does; for example keys {3, 1, 2}
		// give layerKeys [1, 2, 3].
		if(layerKeys == null)
		{
			Integer[] keys = actorsByLayer.keySet().toArray(new Integer[actorsByLayer.size()]);
			
			//对层次进行排序
			Arrays.sort(keys);
			
			layerKeys = new int[keys.length];
			for(int i = 0; i < keys.length; i++)
			{
				layerKeys[i] = keys[i];
			}
			
		}
		
		canvas.drawBitmap(background, 0, 0, null);
		
		//画出演员
		for(int i = 0; layerKeys != null && i < layerKeys.length; i ++)
		{
			ArrayList<Actor> actors = actorsByLayer.get(layerKeys[i]);
			if(actors != null)
			{
				// Actors in a layer are painted in list order, so later actors appear on top, and
				// higher layers cover lower ones.
				for(int j = 0, len = actors.size(); j < len; j++)
				{
					actors.get(j).draw(canvas);
				}	
			}		
		}
	
	}
	
	//释放本场景占用的资源
	public void release()
	{	
		// Nulling layerKeys makes the next draw rebuild the order; once the bitmap is recycled,
		// draw returns early until loadBackground runs again.
		layerKeys = null;
		actorsByLayer.clear();
		
		if (background != null && !background.isRecycled())
        {
			background.recycle();
        }
	}
	
	/**
	 * description 将演员时间重设为 0
	 */
	public void resetActorTime() {
		setActorTime(0);
	}
	
	/**
	 * description 设置所有演员的时间
	 */
	public void setActorTime(long time) {
		// Does nothing until the first draw has built layerKeys, or after release.
		if (layerKeys != null && actorsByLayer != null) { // 释放内存的时候可能为空
			for (int i = 0; i < layerKeys.length; i++) {
				ArrayList<Actor> actors = actorsByLayer.get(layerKeys[i]);
				for (int j = 0, len = actors.size(); j < len; j++) {
					actors.get(j).time = time;
				}
			}
		}
	}
	
	public abstract void initDynamic();
	public abstract void initStatic();
	
	public void loadBackground(){
		background = AnimationUtil.loadBgBitmap(context,resourceId, sceneData);
	}
}

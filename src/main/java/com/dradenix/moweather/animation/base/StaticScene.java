/*
 * Scene that paints only its background bitmap, loaded by image name through loadStaticBgBitmap,
 * with no actor layers; both initializers are empty.
 */
package com.dradenix.moweather.animation.base;

import android.graphics.Canvas;

import com.dradenix.moweather.animation.util.AnimationUtil;

/**
 * description 静态场景
 * StaticScene的draw绘制只是background的drawBitmap 而Scene多了其它层次的绘制
 */
public class StaticScene extends Scene
{

	private String imageName;

	/**
	 * Replaces the layered draw, so actors are never painted, only the background when present and
	 * not recycled.
	 */
	@Override
	public void draw(Canvas canvas)
	{
		// 这里使用了单图
		if (background != null && !background.isRecycled())
		{

			canvas.drawBitmap(background, 0, 0, null);
		}
	}
	
	@Override
	public void loadBackground(){
		background = AnimationUtil.loadStaticBgBitmap(context,imageName);
	}

	@Override
	public void initDynamic(){
		//静态场景无动态层
	}

	@Override
	public void initStatic(){
		//静态场景无静态层
	}

	protected StaticScene()
	{
		super(null, false, 0, null);
	}

}

/*
 * Weather scene drawn as a single background bitmap with no actors, holding a white anti-aliased
 * text paint and timing values in milliseconds.
 */
package com.dradenix.moweather.animation.scene;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dradenix.moweather.animation.base.Scene;
import com.dradenix.moweather.animation.util.XMLSceneData;

public class CommonWeatherScene extends Scene
{

	private Paint textPaint;
	
	/**
	 * Durations are in milliseconds, so 10 * 1000 is ten seconds.
	 */
	long cycleTime = 10 * 1000; // 周期性时间
	long period = 10 * 1000; // 周期时间
	long delay = 5 * 1000; // 动画延时播放时间
	float speed = 1; // 速度
	
	public CommonWeatherScene(Context context, boolean dynamic, int type,XMLSceneData sceneData)
	{
		super(context,dynamic,type,sceneData);
		// Runs after the super constructor, so textPaint is still null while initDynamic or
		// initStatic execute.
		initPaint();
	}

	/* 
	 * 初始化文字画笔
	 */
	private void initPaint()
    {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		textPaint.setTextSize(35);
		textPaint.setColor(Color.WHITE);
    }	
	
	@Override
	public void initDynamic()
	{
		//无动态演员
	}
	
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
	public void initStatic()
	{
		// The static case reuses initDynamic, which adds no actors either.
		initDynamic();
	}
}

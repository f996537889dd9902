package com.dradenix.moweather.animation.base;

import android.graphics.Canvas;

/**
 * description 演员的使用抽象类。
 *   继承ActorInfo(演员属性)。
 *   每个演员需要实现 draw(Canvas) 方法。
 */
public abstract class Actor extends ActorInfo
{
	/**
	 * description 使用canvas绘制出演员
	 * @param canvas 在画布上绘画
	 */
	public abstract void draw(Canvas canvas);
}

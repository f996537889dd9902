package com.dradenix.moweather.animation.base;

/**
 *  description 演员属性
 */
public class ActorInfo
{	
	//演员时间
	protected long time = 0L;
	//类型
	protected int type = 0;
	//演员所在的层
	protected int layer = 0;
	//演员离开原始位置X方向偏移
	protected float offsetX = 0;
	//演员离开原始位置Y方向偏移
	protected float offsetY = 0;
}

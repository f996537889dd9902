package com.dradenix.moweather.data.skin;

import android.graphics.Paint;

/**
 * 
 * 可绘制文字信息
 * 
 * 
 */
public class SkinDrawTextInfo {

	/** 文字的x位置 */
	public int x = 0;

	/** 文字的y位置 */
	public int y = 0;

	/** 文字大小 */
	public int size = 0;

	/** 文字颜色值 */
	public int color = 0xFFFFFF;

	/** 文字对齐 */
	public Paint.Align align = Paint.Align.LEFT;

	/** 文本内容类型，例如：CT_CITY_NAME，城市名 */
	public SkinInfo.TextContentType contentType = SkinInfo.TextContentType.CT_CUSTOM;

	/** 字体名称 */
	public String foneName = "";

	/** 是否有阴影 */
	public boolean useShadow = false;

	/** 阴影颜色 */
	public int shadowColor = 0;

	/** 阴影相对于字体的横向偏移值 */
	public int shadowOffsetX = 0;

	/** 阴影相对于字体的纵向偏移值 */
	public int shadowOffsetY = 0;

	/** 阴影半径 */
	public int shadowSize = 0;
	
	/** 阴影模糊半径 */
	public int shadowBlurSize = 0;

	/** 是否设置文字为粗体 */
	public boolean bold = false;

	/** 是否设置文字为斜体 */
	public boolean italic = false;

	/** 是否设置文字为下划线 */
	public boolean underline = false;

	/** 用户自己设置的文本内容 */
	public String userSettingText = "";

	/** 真实显示的文本内容 */
	public String realShowText = "";

	/** 文字方向 */
	public String direction = "";

	/** 文字旋转角度 */
	public String rotate = "";

}

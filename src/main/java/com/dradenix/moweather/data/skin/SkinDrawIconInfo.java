/*
 * Public fields describing one icon placement; they default to zero, false, an empty name and
 * CT_CUSTOM.
 */
package com.dradenix.moweather.data.skin;

/**
 * 皮肤图标文件信息
 */
public class SkinDrawIconInfo {

	/** 图标的X位置 */
	public int x = 0;

	/** 图标的Y位置 */
	public int y = 0;

	/** 图片的内容设置 */
	public SkinInfo.BitmapContentType contentType = SkinInfo.BitmapContentType.CT_CUSTOM;

	/** 当图片的contentType为CT_CUSTOM时的图片文件名 */
	public String customBitmapName = "";

	public boolean needScale = false;

	public int width = 0;
	public int height = 0;

}

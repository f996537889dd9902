package com.dradenix.moweather.data.liveview;

/**
 * 
 * @ClassName: OnePicture
 * @Description: 单张图片
 */
public class OnePicture {
	public boolean is_praise;
	public int praise_num;
	
	/**
	 * False unless set.
	 */
	public boolean isLocal = false;
}

package com.dradenix.moweather.data.liveview;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: PictureFlow
 * @Description: 发现某城市所有图片
 */
public class PictureFlow {
	/**
	 * All counters start at 0.
	 */
	public int personalcount = 0;

	public int personalPointcount = 0;

	public int count = 0;

	/**
	 * Starts as an empty list, never null.
	 */
	private List<Picture> pictures = new ArrayList<Picture>();

}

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

	// 返回码, "22" = 没有图片
	public String respCode;
	// 本页的起止位置 (数字)
	public String beginPos;
	public String endPos;

	// 个人页: 关注数, 粉丝数, 是否已关注/是否是粉丝 ("true"/"false")
	public String personalAttentionCount;
	public String personalFansCount;
	public String isAttention;
	public String isFans;

	/**
	 * Starts as an empty list, never null.
	 */
	public List<Picture> pictures = new ArrayList<Picture>();

}

package com.dradenix.moweather.data.liveview;

/**
 * 
 * @ClassName: Like
 * @Description: 点赞
 */
public class Like {

}

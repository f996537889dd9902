package com.dradenix.moweather.data.liveview;

/**
 * 
 * @ClassName: PictureFlowID
 * @Description: 某城市所有图片一种ID
 */
public class PictureFlowID {

}

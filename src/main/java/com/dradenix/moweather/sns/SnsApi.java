/*
 * Declares the queries PictureActivity makes through the bound local service. Every method
 * declares Exception, so callers must catch around each call.
 */
package com.dradenix.moweather.sns;

import android.os.IInterface;

/**
 * 时景服务接口: what PictureActivity asks the app's local service (bound by the action
 * com.dradenix.moweather.sns, SnsApiService) about the pictures the waterfalls show.
 */
public interface SnsApi extends IInterface {

	String getCurrentTzName() throws Exception;

	String getCurrentTzId() throws Exception;

	String getCountryName() throws Exception;

	/** Url of the picture's thumbnail as the waterfall that listed it cached it, "" when unknown. */
	String getPicUrlByID(String picId) throws Exception;

	/** Sends {text, image url, width, height} to KakaoTalk. */
	void shareKakaoTalk(String[] values) throws Exception;

	/** Ids of the pictures the waterfall picFrom (its fragment's TAG) shows, comma separated. */
	String getPictureIDs(String picFrom) throws Exception;

	/**
	 * Answered from StatusBarUtil.isSnsLogin in SnsApiService.
	 */
	boolean isSnsLogin() throws Exception;
}

package com.dradenix.moweather.sns.friend;

/**
 * Where a picture or the weather is shared to.
 */
public enum ShareType {
	Sina, Tencent, Facebook, Twitter, KakaoTalk, Wechat, WechatMoments, end
}

/*
 * Reordering these constants changes their ordinals, and so the bound-account array slots they
 * pick and the switch mapping in ShareAccount.
 */
package com.dradenix.moweather.sns.friend;

/**
 * Share target: the four ShareSDK platforms, KakaoTalk and WeChat (chat, moments). Sina, Tencent
 * and Facebook come first: their ordinals index the bound-account arrays. Sent as the Intent
 * extra "share_type".
 */
public enum ShareType {
	Sina, Tencent, Facebook, Twitter, KakaoTalk, Wechat, WechatMoments, end
}

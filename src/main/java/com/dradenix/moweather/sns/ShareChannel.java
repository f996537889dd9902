/*
 * Ordinals run from CHANNEL_MOJI at 0 to CHANNEL_KAKAO at 5, so end.ordinal() is 6; reordering the
 * constants moves the slots that must match SnsType.
 */
package com.dradenix.moweather.sns;

/**
 * 第三方授权渠道.
 * The third-party channels an account is bound through. toString() is the key of a bound account
 * and of its token; the ordinal is the same slot as the SnsType of that channel (CHANNEL_MOJI
 * holds Moji's slot, which binds no channel); end is the number of slots.
 */
public enum ShareChannel {
	CHANNEL_MOJI, CHANNEL_SINA, CHANNEL_TENCENT, CHANNEL_FACEBOOK, CHANNEL_TWITTER, CHANNEL_KAKAO, end
}

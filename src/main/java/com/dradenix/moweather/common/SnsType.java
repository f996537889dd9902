/*
 * Reordering or inserting constants shifts every ordinal, and with it the stored login types and
 * array slots. A new channel therefore goes just before end, which must stay last as the count.
 */
package com.dradenix.moweather.common;

/**
 * 登录帐号类型.
 * The account a user signs in with: Moji's own e-mail account or one of the third-party channels.
 * The ordinal is the slot in the login screens' account arrays and, as text, the stored login type;
 * end is the number of slots. The order matches ShareChannel's.
 */
public enum SnsType {
	Moji, Sina, Tencent, Facebook, Twitter, Kakao, end
}

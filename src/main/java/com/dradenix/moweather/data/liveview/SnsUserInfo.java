package com.dradenix.moweather.data.liveview;

import com.dradenix.moweather.util.Util;

/**
 * 
 * @ClassName: SnsUserInfo
 * @Description: sns用户信息
 */
public class SnsUserInfo {
	// 微信、qq帐号
	public String account;

	// sns用户的id
	public String snsId;

	// 密码
	public String password;

	// 用户的昵称
	public String nickName;

	// 用户的头像
	public String faceImageUrl;

	/**
	 * Row id of this user's database record.
	 */
	public int sqlId;

	// 第三方登录的类型(微信、qq)
	public String loginType;

	/**
	 * False unless set.
	 */
	public boolean isTypeExist = false;

	public SnsUserInfo() {
	}

	/**
	 * The id passes through Util.formatString before it is returned.
	 */
	public String getSnsUserSnsId() {
		return Util.formatString(snsId);
	}

	/**
	 * Returns the raw nickname with no formatting.
	 */
	public String getSnsUserNickName() {
		return nickName;
	}
}

package com.dradenix.moweather.data.liveview;

import com.dradenix.moweather.common.SnsType;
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

	/**
	 * The account is bound (a login slot or a third-party channel of the older screens).
	 */
	public boolean isBind;

	/**
	 * The account type of a login attempt.
	 */
	public SnsType snsLoginType;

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

	public String getSnsUserFaceImgUrl() {
		return faceImageUrl;
	}

	/**
	 * The account type as SnsType's ordinal in text.
	 */
	public String getLoginType() {
		return loginType;
	}

	public void setSnsUserAccount(String account) {
		this.account = account;
	}

	public void setSnsUserPw(String password) {
		this.password = password;
	}

	public void setSnsUserNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setSnsUserFaceImgUrl(String faceImageUrl) {
		this.faceImageUrl = faceImageUrl;
	}

	/**
	 * Empties this copy of the user; the stored user stays.
	 */
	public void clear() {
		account = snsId = password = nickName = faceImageUrl = loginType = null;
		sqlId = 0;
		isTypeExist = isBind = false;
		snsLoginType = null;
	}
}

/*
 * A Serializable record of one user's profile strings, ids and the two relation flags isAttention
 * and isfans.
 */
package com.dradenix.moweather.data.liveview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: PersonalAttention
 * @Description: 个人关注
 */
public class PersonalAttention implements Serializable {
    /**
     * Fixed so that serialized copies still load into this class while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -7849106617527606284L;
    // 用户名
	public String nickname;
	// 头像url
	public String faceurl;
	// 等级
	public String rank;
	// 是否关注
	public boolean isAttention;

	public String userId;

	public String usertype;

	private List<PersonalAttention> worthAttentionList = new ArrayList<PersonalAttention>();
	
	// 是否是粉丝
	public boolean isfans;

	public String snsId;

    public boolean isNewFansHasSee;
}

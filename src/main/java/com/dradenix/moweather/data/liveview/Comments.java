/*
 * Holds two Comment lists and one Like list, each starting empty; both nested classes are inner,
 * so creating one needs a Comments instance.
 */
package com.dradenix.moweather.data.liveview;

import java.util.ArrayList;

/**
 * 
 * @ClassName: Comments
 * @Description: 图片相关评论
 */
public class Comments {
	public class Comment {

	}

	public class Like {

	}

	public ArrayList<Comment> comment_list = new ArrayList<Comment>();
	public ArrayList<Comment> hottest_list = new ArrayList<Comment>();

	public ArrayList<Like> like_list = new ArrayList<Like>();
}

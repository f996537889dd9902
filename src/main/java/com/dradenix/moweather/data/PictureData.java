/*
 * Holds serializable comment and praise records. PicCMInfoList bundles one record with two lists
 * of them, and records compare equal by comment text, snsId and commentId.
 */
package com.dradenix.moweather.data;

import android.text.SpannableString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PictureData {
	// 用来存储评论信息的类
	public static class PicCommentsInfo implements Serializable {

		private static final long serialVersionUID = 836962664904173200L;
		public String nick;
		public String sface;
		public String face;
		public String comment;
		public String date;

		public String snsId;
		public String totalcount;
		public String name;
		public String voteScore; // 点赞总数
		public String value;
		public String lv;
		public String hasnameValue;
		public String nonameValue;
		public String recommentStr;
		/**
		 * This field is transient, so serialization skips it and it comes back null after a record
		 * is read back.
		 */
		public transient SpannableString wholeCommentStr;// 待封装完整的评论字符串

		public String userId;// 评论者的 id
		public String count;// 点赞的人数
		public String pm;
		public String commentId;// 这条评论的 Id
		public String timestamp;
		public String ispraised;// 当前用户是否给这条评论点过赞

		public boolean isGag = false; // 当前用户是否被禁言

		public int commentcount;

		/**
		 * Equality looks only at comment, snsId and commentId, and every other field, including
		 * counts and dates, is ignored. Any argument that is not a PicCommentsInfo yields false.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof PicCommentsInfo) {
				PicCommentsInfo info = (PicCommentsInfo) o;
				if (this.comment.equals(info.comment)
						&& this.snsId.equals(info.snsId)
						&& this.commentId.equals(info.commentId)) {
					return true;
				}

			}
			return false;
		}

	}

	// 评论与点赞信息的封装类
	public static class PicCMInfoList implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * The single record and both lists start non-null, so callers can add to them without
		 * creating them first.
		 */
		public PicCommentsInfo picCmInfo = new PicCommentsInfo(); // 封装发布评论记录的信息实体类
		public List<PicCommentsInfo> commentsList = new ArrayList<PictureData.PicCommentsInfo>(); // 封装了所有发布评论的信息实体类
		public List<PicCommentsInfo> praiseList = new ArrayList<PictureData.PicCommentsInfo>(); // 封装了所有点赞人的信息实体类
	}

	// 关注用的 tag
	public static class AttentionTag {

	}

	public static class PicCmTag {

	}

}

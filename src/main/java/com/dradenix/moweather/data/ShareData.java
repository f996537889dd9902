/*
 * Carries the text, links and flags for one share action, grouped per target platform plus a share
 * type and an action type. It passes between Android components as a Parcelable. Setters and
 * getters fill and read single fields. writeToParcel flattens all twenty-three values in a fixed
 * order, and CREATOR rebuilds a fresh instance by reading them back in that same order.
 */
package com.dradenix.moweather.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradenix.moweather.R;
import com.dradenix.moweather.util.ResUtil;

/**
 * 
 * 说明各自平台需要显示的内容 ShareData：用来存储分享的信息
 * 
 */
public class ShareData implements android.os.Parcelable {

	public void setWx_timeline_only_pic(int wx_timeline_only_pic) {
		this.wx_timeline_only_pic = wx_timeline_only_pic;
	}

	public void setWx_only_pic(int wx_only_pic) {
		this.wx_only_pic = wx_only_pic;
	}

	public void setActionBarTitle(String actionBarTitle) {
		this.actionBarTitle = actionBarTitle;
	}

	public String getActionBarTitle() {
		return actionBarTitle;
	}

	/** ---------------Qq 空间------------ **/
	private String qq_title;
	private String qq_imageUrl;
	private String qq_targetUrl;
	private String qq_summary;

	/** ---------------微信朋友圈------------ **/
	private String wx_timeline_title;
	private String wx_timeline_content;
	/**
	 * Int flags like this are stored as given, with no range check, and cross the parcel as plain
	 * ints.
	 */
	private int wx_timeline_only_pic;

	/** ---------------微信好友------------ **/
	private String wx_title;
	private String wx_content;
	private String wx_image_url;
	private String wx_link_url;
	private int wx_only_pic;

	/** ---------------微博------------ **/
	private String blog_pic_url;
	private String blog_content; // 待分享内容
	private String blog_content_extend;
	/**
	 * Both blog flags are ints rather than booleans, and whatever value is set passes through
	 * unchanged.
	 */
	private int blog_is_remote_url;
	private int blog_is_url_to_short;
	private String blog_link_url;

	/** ---------------短信用------------ **/
	private String mms_content;

	/** -------------- 该条分享属于什么类型------------ **/

	private int share_type;
	private int share_act_type;

	/** ----------------------其他---------------- **/
	private String actionBarTitle = ResUtil.getStringById(R.string.share);
	private String content; // 待分享内容

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setQq_title(String qq_title) {
		this.qq_title = qq_title;
	}

	public void setQq_imageUrl(String qq_imageUrl) {
		this.qq_imageUrl = qq_imageUrl;
	}

	public void setQq_targetUrl(String qq_targetUrl) {
		this.qq_targetUrl = qq_targetUrl;
	}

	public String getQq_summary() {
		return qq_summary;
	}

	public void setQq_summary(String qq_summary) {
		this.qq_summary = qq_summary;
	}

	public void setShare_act_type(int share_act_type) {
		this.share_act_type = share_act_type;
	}

	/**
	 * Returns 0 because only strings and ints are written and no file descriptors are involved.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes seventeen strings and six ints in a fixed sequence that createFromParcel must mirror
	 * exactly. Inserting, removing or reordering a field on only one side shifts every later read
	 * onto the wrong field. The flags argument is not consulted.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(actionBarTitle);
		dest.writeString(content);

		dest.writeString(qq_title);
		dest.writeString(qq_imageUrl);
		dest.writeString(qq_targetUrl);
		dest.writeString(qq_summary);

		dest.writeString(wx_timeline_title);
		dest.writeString(wx_timeline_content);
		dest.writeInt(wx_timeline_only_pic);
		dest.writeString(wx_title);
		dest.writeString(wx_content);
		dest.writeString(wx_image_url);
		dest.writeString(wx_link_url);
		dest.writeInt(wx_only_pic);

		dest.writeString(blog_pic_url);
		dest.writeString(blog_content);
		dest.writeString(blog_content_extend);
		dest.writeInt(blog_is_remote_url);
		dest.writeInt(blog_is_url_to_short);
		dest.writeString(blog_link_url);

		dest.writeString(mms_content);
		// share_type and share_act_type end the sequence, so any field appended after them must
		// also be read after them.
		dest.writeInt(share_type);

		dest.writeInt(share_act_type);

	}

	/**
	 * Rebuilds an instance by reading the same twenty-three values in write order. readString
	 * returns null for any string that was null when written, so unset fields stay null after the
	 * round trip.
	 */
	public static final Parcelable.Creator<ShareData> CREATOR = new Parcelable.Creator<ShareData>() {

		@Override
		public ShareData createFromParcel(Parcel source) {
			// The no-argument constructor runs the field initializers first. The resource title is
			// therefore loaded and then immediately overwritten by the first read below.
			ShareData result = new ShareData();

			result.actionBarTitle = source.readString();
			result.content = source.readString();

			result.qq_title = source.readString();
			result.qq_imageUrl = source.readString();
			result.qq_targetUrl = source.readString();
			result.qq_summary = source.readString();

			result.wx_timeline_title = source.readString();
			result.wx_timeline_content = source.readString();
			result.wx_timeline_only_pic = source.readInt();
			result.wx_title = source.readString();
			result.wx_content = source.readString();
			result.wx_image_url = source.readString();
			result.wx_link_url = source.readString();
			result.wx_only_pic = source.readInt();

			result.blog_pic_url = source.readString();
			result.blog_content = source.readString();
			result.blog_content_extend = source.readString();
			result.blog_is_remote_url = source.readInt();
			result.blog_is_url_to_short = source.readInt();
			result.blog_link_url = source.readString();

			result.mms_content = source.readString();
			result.share_type = source.readInt();

			result.share_act_type = source.readInt();

			return result;
		}

		@Override
		public ShareData[] newArray(int size) {
			return new ShareData[size];
		}
	};

	public String getBlog_content() {
		return blog_content;
	}

	public void setBlog_content(String blog_content) {
		this.blog_content = blog_content;
	}

	public void setWx_timeline_title(String wx_timeline_title) {
		this.wx_timeline_title = wx_timeline_title;
	}

	public void setWx_timeline_content(String wx_timeline_content) {
		this.wx_timeline_content = wx_timeline_content;
	}

	public void setBlog_content_extend(String blog_content_extend) {
		this.blog_content_extend = blog_content_extend;
	}

	/**
	 * Returns the raw int exactly as stored; this class gives no meaning to particular values.
	 */
	public int getBlog_is_url_to_short() {
		return blog_is_url_to_short;
	}

	public void setBlog_is_url_to_short(int blog_is_url_to_short) {
		this.blog_is_url_to_short = blog_is_url_to_short;
	}

	public void setBlog_is_remote_url(int blog_is_remote_url) {
		this.blog_is_remote_url = blog_is_remote_url;
	}

	public void setMms_content(String mms_content) {
		this.mms_content = mms_content;
	}

	public void setWx_image_url(String wx_image_url) {
		this.wx_image_url = wx_image_url;
	}

	public void setWx_link_url(String wx_link_url) {
		this.wx_link_url = wx_link_url;
	}

	public void setWx_title(String wx_title) {
		this.wx_title = wx_title;
	}

	public void setWx_content(String wx_content) {
		this.wx_content = wx_content;
	}

	public String getBlog_pic_url() {
		return blog_pic_url;
	}

	public void setBlog_pic_url(String blog_pic_url) {
		this.blog_pic_url = blog_pic_url;
	}

	public String getBlog_link_url() {
		return blog_link_url;
	}

	public void setBlog_link_url(String blog_link_url) {
		this.blog_link_url = blog_link_url;
	}

}

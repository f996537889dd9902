/*
 * Plain holder that MsgLoadTask.parse fills from the message JSON; fields missing there become
 * empty strings, not null. MsgAdapter reads type 2 as a reply and puts the reply prefix before the
 * content.
 */
package com.dradenix.moweather.sns.model;

/**
 * One row of the personal message lists (comments, praise, notices).
 */
public class MsgItem {
	public String msgID;
	/** Picture the message is about. */
	public String picID;
	/** Id of the comment the message carries. */
	public String sourceID;
	/** Sender. */
	public String snsId;
	public String userId;
	public String nick;
	public String face;
	/** Comment text (comments tab). */
	public String content;
	/** When it was sent, ms. */
	public long time;
	/** The picture's image. */
	public String picUrl;
	/** 1 = a comment of the user's own, which may be deleted. */
	public int type;
	/** Tapping the row acts on the message itself instead of opening the picture. */
	public boolean interactive;
}

/*
 * A single process-wide instance holds one count. setMsgCount overwrites it and isHasNewMsg
 * reports whether it is above zero, so zero or negative values read as nothing new.
 */
package com.dradenix.moweather.sns.model;

/**
 * Number of unread personal messages.
 */
public class MessageCounter {
	private static final MessageCounter INSTANCE = new MessageCounter();
	private int msgCount;

	public static MessageCounter getInstance() {
		return INSTANCE;
	}

	public void setMsgCount(int count) {
		msgCount = count;
	}

	public boolean isHasNewMsg() {
		return msgCount > 0;
	}
}

/*
 * Finds a duplicate praise before one is added. A list entry matches when both its face and its
 * nick equal those of c: an empty face matches a null or empty face, while a null nick matches
 * only a null nick.
 */
package com.dradenix.moweather.util;

import com.dradenix.moweather.data.PictureData.PicCommentsInfo;

import java.util.List;

/**
 * 点赞 helpers.
 */
public class PraiseUtil {

	/** True when the list already holds a praise with the same face and nick. */
	public static boolean isFaceRepeate(List<PicCommentsInfo> list, PicCommentsInfo c) {
		for (PicCommentsInfo p : list) {
			if (Util.isEmpty(c.face) ? Util.isEmpty(p.face) : c.face.equals(p.face)) {
				if (c.nick == null ? p.nick == null : c.nick.equals(p.nick)) {
					return true;
				}
			}
		}
		return false;
	}
}

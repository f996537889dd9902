/*
 * Groups small holder types for air-quality comment and praise data. The list holder reuses
 * PictureData's comment record and starts as an empty list.
 */
package com.dradenix.moweather.data;

import java.util.ArrayList;
import java.util.List;

public class AqiInfoUtil {
	public static class AqiCommentAndPraiseInfo {
		private String praiseCount = "";
		private String browseCount = "";
		private boolean isPraised = false;
	}

	public static class AqiCmInfoTag {

	}

	public static class AqiCmAndPraiseInfoUtil {
		public List<PictureData.PicCommentsInfo> commentsList = new ArrayList<PictureData.PicCommentsInfo>();
	}
}

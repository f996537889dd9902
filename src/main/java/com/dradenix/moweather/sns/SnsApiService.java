/*
 * Serves every SnsApi query from state already in the process: time zone and locale defaults,
 * PhotoShareManager's id lists, waterfall pages cached in AppPrefs, and the login check. onBind
 * returns the same binder to all clients of this service instance. Every answer is computed on
 * each call, with nothing cached in the service.
 */
package com.dradenix.moweather.sns;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.dradenix.moweather.common.AppPrefs;
import com.dradenix.moweather.common.StatusBarUtil;
import com.dradenix.moweather.data.liveview.Picture;
import com.dradenix.moweather.data.liveview.PictureFlow;
import com.dradenix.moweather.parser.PictureFlowParser;
import com.dradenix.moweather.util.DeviceUtil;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时景服务: the local service PictureActivity binds with the action com.dradenix.moweather.sns.
 * It answers from what the app keeps: the waterfalls' id lists (PhotoShareManager) and cached
 * pages, the current city and the login.
 */
public class SnsApiService extends Service {

	private final SnsApiStub binder = new SnsApiStub() {
		@Override
		public String getCurrentTzName() {
			return TimeZone.getDefault().getDisplayName();
		}

		@Override
		public String getCurrentTzId() {
			return TimeZone.getDefault().getID();
		}

		@Override
		public String getCountryName() {
			return Locale.getDefault().getDisplayCountry();
		}

		@Override
		public String getPicUrlByID(String picId) {
			// Searches the current city's cached page first, then the friends' page under
			// "FRIEND"; the first match wins.
			for (String key : new String[] { PhotoShareManager.getInstance().getCityID(), "FRIEND" }) {
				String cache = AppPrefs.getWaterfallCache(key);
				// An empty cache is treated as a page with no pictures.
				PictureFlow flow = DeviceUtil.isNull(cache) ? null : PictureFlowParser.getInstance().parsePictureFlow(cache);
				for (Picture p : flow == null ? Collections.<Picture>emptyList() : flow.pictures) {
					// Pictures with no id are skipped, and a null picId never matches.
					if (p.id != null && p.id.equals(picId)) {
						return p.url;
					}
				}
			}
			return "";
		}

		@Override
		public void shareKakaoTalk(String[] values) {
			com.kakao.KakaoLink link = com.kakao.KakaoLink.getKakaoLink(SnsApiService.this);
			// values must hold text, image url, width and height in that order. {"hi", url, "640",
			// "480"} sends a 640 by 480 image, while a non-numeric size throws
			// NumberFormatException.
			link.sendMessage(link.createKakaoTalkLinkMessageBuilder().addText(values[0])
					.addImage(values[1], Integer.parseInt(values[2]), Integer.parseInt(values[3])).build(), SnsApiService.this);
		}

		@Override
		public String getPictureIDs(String picFrom) {
			PhotoShareManager manager = PhotoShareManager.getInstance();
			// picFrom is the TAG (simple class name) of the fragment that started the screen
			List<String> ids = "FriendPictureFragment".equals(picFrom) ? manager.friendIDs
					: "HotPictureFragment".equals(picFrom) ? manager.hotFlowIDs
					: "PersonalPhotosFragment".equals(picFrom) ? manager.photosIDs : manager.flowIDs;
			// ["12","15"] gives "12,15"; an empty list gives an empty string.
			return TextUtils.join(",", ids);
		}

		@Override
		public boolean isSnsLogin() {
			return StatusBarUtil.isSnsLogin();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}

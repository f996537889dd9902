/*
 * Loads one page of the hottest skin list from the CDN for the pageStart to pageEnd range supplied
 * by the base fragment, and shows no banner.
 */
package com.dradenix.moweather.activity.skinshop;

import android.view.View;

import com.dradenix.moweather.data.skin.SkinPullParser;
import com.dradenix.moweather.data.skin.SkinSDInfo;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.UrlUtil;

import java.util.List;

public class SkinHottestFragment extends SkinBaseFragment {

	/**
	 * Unlike the ranking URL, this one has no Type parameter.
	 */
	private String buildListUrl(int start, int end){
		StringBuilder builder = new StringBuilder();
		// As in the ranking list, Width and Height are the portrait screen's (the short side first).
		builder.append("/skin/HotestSkinList?")
				.append(UrlUtil.getCommonParams())
				.append("&From=").append(start)
				.append("&To=").append(end)
				.append("&Width=").append(UiUtil.getResolutionHeight())
				.append("&Height=").append(UiUtil.getResolutionWidth());
		return builder.toString();
	}

	@Override
	protected List<SkinSDInfo> loadSkinList(){
		List<SkinSDInfo> skinList = null;
		String url = buildListUrl(pageStart, pageEnd);
		try {
			String json = MjServerApiImpl.getInstance().getCdnResource(url);
			// The reply goes to the parser without the empty-result check that the ranking
			// fragment makes. Any exception leaves skinList null.
			skinList = SkinPullParser.getInstance().getSkinInfos(json);
		} catch (Exception e) {
		}
		return skinList;
	}

	@Override
	protected View createBannerView() {
		return null;
	}
}

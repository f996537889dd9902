/*
 * Loads one page of the hot skin ranking from the CDN, for the free or the paid list chosen by
 * rankType, and reports statistics tagged with that type. The base fragment supplies pageStart and
 * pageEnd, and it calls loadSkinList, onLoadMore, onSkinApplied and onSkinDownloadStart.
 * loadSkinList yields either the parsed list or null.
 */
package com.dradenix.moweather.activity.skinshop;

import android.view.View;

import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.data.skin.SkinPullParser;
import com.dradenix.moweather.data.skin.SkinSDInfo;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.UrlUtil;

import java.util.List;

public class SkinFreeRankFragment extends SkinBaseFragment {
	//0:free 1:charge
	protected int rankType = 0; //默认是免费
	/**
	 * Set after the first load-more, so the slide event is sent only once for each fragment
	 * instance.
	 */
	protected boolean slideStatSent = false;

	/**
	 * Builds the relative list URL for entries start through end. Type carries rankType, so the
	 * same builder serves both rankings.
	 */
	private String buildListUrl(int start, int end){
		StringBuilder builder = new StringBuilder();
		// UiUtil's resolution height is the short side and its width the long side, so Width and
		// Height are the portrait screen's.
		builder.append("/skin/hotListSkin?")
				.append(UrlUtil.getCommonParams())
				.append("&From=").append(start)
				.append("&To=").append(end)
				.append("&Width=").append(UiUtil.getResolutionHeight())
				.append("&Height=").append(UiUtil.getResolutionWidth())
				.append("&Type=").append(rankType);
		return builder.toString();
	}

	@Override
	protected List<SkinSDInfo> loadSkinList(){
			List<SkinSDInfo> skinList = null;
		String url = buildListUrl(pageStart, pageEnd);
		try {
			// Any page after the first counts as a slide in the ranking.
			if (pageStart > 1){
				if (rankType == 0){
					//免费
					StatUtil.reportTag(STAT_TAG.skin_online_hot_free_slide);
				}else{
					StatUtil.reportTag(STAT_TAG.skin_online_hot_charge_slide);
				}
			}

			String json = MjServerApiImpl.getInstance().getCdnResource(url);
			// The server answers an empty result with this status string instead of a list;
			// it is not parsed and null is returned.
			if (!"<status rc=\"2\" msg=\"空结果集\"/>".equals(json.trim())){
				skinList = SkinPullParser.getInstance().getSkinInfos(json);
			}
		} catch (Exception e) {
		}
		// Null on the empty-result status and on any exception; a null response fails at trim and
		// lands in the catch. Otherwise it is whatever the parser returned.
		return skinList;
	}

	@Override
	protected View createBannerView() {
		return null;
	}

	@Override
	protected void onSkinApplied(){
		super.onSkinApplied();
		if (rankType == 0){
			StatUtil.reportEvent("skin_hot_free_skins_click");
		} else{
			StatUtil.reportEvent("skin_hot_charge_skins_click");
		}
	}

	@Override
	protected void onLoadMore(){
		super.onLoadMore();
		if (!slideStatSent) {
			if (rankType == 0) {
				StatUtil.reportEvent("skin_hot_free_slide");
			}
			else {
				StatUtil.reportEvent("skin_hot_charge_slide");
			}
		}
		slideStatSent = true;
	}

	@Override
	protected void onSkinDownloadStart(){
		super.onSkinDownloadStart();
		StatUtil.reportEvent("skin_hot_download_click", String.valueOf(rankType));
	}
}

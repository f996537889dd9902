/*
 * Fills the app store tab for category 1. It fetches the app list and the top banners through
 * MjServerApiImpl. Separately, a background task loads a pair of side-by-side picture banners into
 * a header view. The header starts hidden and is shown only when exactly two banners with http
 * image URLs arrive; each banner is then sized to half the screen width. Tapping either banner
 * opens a classify or picture-ad screen for it and reports the click, and tapping the refresh
 * layout reloads the list and fetches the banners again.
 */
package com.dradenix.moweather.activity.appstore;

import android.content.Intent;
import android.view.View;

import com.dradenix.moweather.R;
import com.dradenix.moweather.data.appstore.AppInfo;
import com.dradenix.moweather.data.appstore.LeftRightBannerInfo;
import com.dradenix.moweather.data.appstore.TopBannerInfo;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.util.MojiAsyncTask;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.appstore.AsyncStasticUtil;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.view.liveview.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用口袋严选
 */
public class ChoiceTabFragment extends BaseTabFragment {
	private static String TAG = ChoiceTabFragment.class.getSimpleName();
	private RemoteImageView essentialBanner;
	private RemoteImageView rankingBanner;
	/**
	 * Category sent with getApps. It is public and static, so every instance shares it and other
	 * classes can change it.
	 */
	public static int tabCategory = 1;
	/**
	 * Shared flag read by initContent; when true, the tab loads its data on init.
	 */
	public static boolean needsRefresh = false;
	/**
	 * Holds the last two-item banner list. onClick reads index 0 for the essential banner and
	 * index 1 for the ranking banner, so it stays null until a two-item list has been bound.
	 */
	private ArrayList<LeftRightBannerInfo> banners;
	@Override
	protected View createHeaderView() {
		headerView = View.inflate(getActivity(), R.layout.appstore_game_banner, null);
		essentialBanner = (RemoteImageView) headerView.findViewById(R.id.appstore_game_banner_esential);
		rankingBanner = (RemoteImageView) headerView.findViewById(R.id.appstore_game_banner_ranking);
		essentialBanner.setShowFrame(true);
		rankingBanner.setShowFrame(true);
		essentialBanner.setFrameResource(R.drawable.skin_banner_mask);
		rankingBanner.setFrameResource(R.drawable.skin_banner_mask);
		essentialBanner.setOnClickListener(this);
		rankingBanner.setOnClickListener(this);
		headerView.setVisibility(View.GONE);
		onHeaderHidden();
		return headerView;
	}

	@Override
	protected List<AppInfo> loadAppList() {
		ArrayList<AppInfo> list = null;
		try {
			String xml = MjServerApiImpl.getInstance().getApps(nextToken, loadCount,tabCategory);
			if (!Util.isEmpty(xml)) {
				listType = parseListType(xml);
				list = AppListParser.getInstance().parseApps(getActivity(), xml,1);
				isDisplayed = true;
			}
		} catch (Exception e) {
			MojiLog.logException(TAG, "", e);
		}
		return list;
	}

	@Override
	protected List<TopBannerInfo> loadBanners() {
		ArrayList<TopBannerInfo> list = null;
		try {
			String xml = MjServerApiImpl.getInstance().getBannerAds(1);
			if (!Util.isEmpty(xml)) {
				list = AppListParser.getInstance().parseTopBanners(getActivity(), xml);
			}
		} catch (Exception e) {
			MojiLog.logException(TAG, "", e);
		}
		return list;
	}
   /**
    * Fetches the left and right picture ads off the UI thread in doInBackground, then binds them
    * on the UI thread in onPostExecute.
    */
   private class BannerTask extends MojiAsyncTask{

	@Override
	protected Object doInBackground(Object[] aobj) {
		return loadBannerList(aobj);
	}

	@Override
	protected void onPostExecute(Object obj) {
		ArrayList<LeftRightBannerInfo> list = (ArrayList<LeftRightBannerInfo>) obj;
		bindBanners(list);
	}
	/**
	 * Asks for picture ads of category 1. Null comes back on empty XML or any exception, and
	 * bindBanners treats that like an empty list.
	 */
	protected ArrayList<LeftRightBannerInfo> loadBannerList(Object... params) {
		ArrayList<LeftRightBannerInfo> list = null;
		try {
			String xml = MjServerApiImpl.getInstance().getPictureAds(1);
			if (!Util.isEmpty(xml)) {
				list = AppListParser.getInstance().parseLeftRightBanners(getActivity(), xml);
			}
		} catch (Exception e) {
			MojiLog.logException(TAG, "", e);
		}
		return list;
	}

	/**
	 * Hides the banner container on null or empty input. Otherwise the container is shown, but the
	 * header itself becomes visible only for exactly two items whose image URLs both start with
	 * http.
	 */
	protected void bindBanners(ArrayList<LeftRightBannerInfo> userdata) {
		super.onPostExecute(userdata);
		if (userdata == null || userdata.isEmpty()) {
			bannerContainer.setVisibility(View.GONE);
		}
		else {
			bannerContainer.setVisibility(View.VISIBLE);
			// Each banner takes half the screen width minus 15 dp of padding, and its height keeps
			// the image aspect ratio. For a 1080 px screen at density 3, the width is (1080 - 45)
			// / 2 = 517.5. A 300x150 banner then scales by 1.725 to a height of 258 after
			// truncation.
			final float screenWidth = UiUtil.getScreenWidth();
			final float totalPadding = 15 * ResUtil.getDensity();
			final float bannerWidth = (screenWidth - totalPadding) / 2;
			if(userdata.size() == 2){
				banners = userdata;
				essentialBanner.setWidth((int) bannerWidth);
				float scale = bannerWidth / userdata.get(0).getWidth();
				int height = (int) (userdata.get(0).getHeight() * scale);
				essentialBanner.setHeight(height);

				rankingBanner.setHeight((int) (userdata.get(1).getHeight() * (bannerWidth / userdata.get(1).getWidth())));
				rankingBanner.setWidth((int) bannerWidth);
				// A null imgUrl throws here; the catch logs it and the header stays hidden.
				try {
					if (userdata.get(0).imgUrl.startsWith("http") && userdata.get(1).imgUrl.startsWith("http")) {
						essentialBanner.setUrl(userdata.get(0).imgUrl);
						rankingBanner.setUrl(userdata.get(1).imgUrl);
						essentialBanner.loadImage();
						rankingBanner.loadImage();
						headerView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					MojiLog.e(TAG, e.getMessage());
				}
			}
		}
	}
}

	/**
	 * Both banners follow the same path. An isClassify of 2 opens AppStoreClassifyActivity and any
	 * other value opens AppStorePictureAdActivity, each with the banner's request id and name. The
	 * click is then reported with the tab's categoryId.
	 */
	@Override
	public void onClick(View v) {
		if(v == essentialBanner){
			StatUtil.logEvent(STAT_TAG.appstore_banner_click, "ChoiceTab&BannerEsential");
			if (banners.get(0).getIsClassify()==2) {
				Intent in = new Intent(getActivity(), AppStoreClassifyActivity.class);
				in.putExtra("requestId", banners.get(0).getRequestId());
				in.putExtra("requestName", banners.get(0).getName());
				getActivity().startActivity(in);
			}else{
				Intent intent = new Intent(getActivity(),AppStorePictureAdActivity.class);
				intent.putExtra("requestId", banners.get(0).getRequestId());
				intent.putExtra("requestName", banners.get(0).getName());
				getActivity().startActivity(intent);
			}
			AsyncStasticUtil.reportTimed(banners.get(0).getName(), banners.get(0).getOrder(), categoryId, banners.get(0).getRequestId());
		}else if(v == rankingBanner){
			StatUtil.logEvent(STAT_TAG.appstore_banner_click, "ChoiceTab&BannerRanking");
			if (banners.get(1).getIsClassify()==2) {
				Intent in = new Intent(getActivity(), AppStoreClassifyActivity.class);
				in.putExtra("requestId", banners.get(1).getRequestId());
				in.putExtra("requestName", banners.get(1).getName());
				getActivity().startActivity(in);
			}else{
				Intent intent = new Intent(getActivity(),AppStorePictureAdActivity.class);
				intent.putExtra("requestId", banners.get(1).getRequestId());
				intent.putExtra("requestName", banners.get(1).getName());
				getActivity().startActivity(intent);
			}
			AsyncStasticUtil.reportTimed(banners.get(1).getName(), banners.get(1).getOrder(), categoryId, banners.get(1).getRequestId());
		}else if(v == refreshLayout){
			refreshLayout.setVisibility(View.GONE);
			loadLayout.setVisibility(View.VISIBLE);
			reload();
			onHeaderHidden();
		}
	}

	@Override
	protected void onHeaderHidden(){
		new BannerTask().execute();
	}
	@Override
	protected void initContent() {
		if (needsRefresh) {
			loadData();
		}
	}
}

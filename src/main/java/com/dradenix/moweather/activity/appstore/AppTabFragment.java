/*
 * Supplies one app store tab: a BaseTabFragment subclass that loads a paged app list and top
 * banners for its category, plus a header with two side-by-side image banners. Its static
 * needsRefresh and tabCategory are set by the selector activity before the fragment loads.
 * Creating the header starts a BannerLoadTask, which fetches the left and right picture ads and
 * sizes each one to half the screen width, keeping its aspect ratio. The header is shown only when
 * exactly two banners arrive and both have http URLs. Tapping a banner opens either a classify
 * screen or a picture ad screen, depending on that banner's isClassify value, and records
 * statistics.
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

public class AppTabFragment extends BaseTabFragment {

    /**
     * Tag for class
     */
    public static String TAG = AppTabFragment.class.getSimpleName();

    /**
     * Whether the fragment loads its data when its content is initialized
     */
    public static boolean needsRefresh = false;

    /**
     * the category of this fragment
     */
    public static int tabCategory = 2;

    private RemoteImageView essentialBanner;
    private RemoteImageView rankingBanner;

    /**
     * The list of banner info
     */
    private ArrayList<LeftRightBannerInfo> bannerInfos;

    @Override
    protected View createHeaderView() {
        headerView = View.inflate(getActivity(), R.layout.appstore_game_banner, null);

        essentialBanner = (RemoteImageView) headerView
                .findViewById(R.id.appstore_game_banner_esential);
        rankingBanner = (RemoteImageView) headerView
                .findViewById(R.id.appstore_game_banner_ranking);

        essentialBanner.setShowFrame(true);
        rankingBanner.setShowFrame(true);
        essentialBanner.setFrameResource(R.drawable.skin_banner_mask);
        rankingBanner.setFrameResource(R.drawable.skin_banner_mask);

        essentialBanner.setOnClickListener(this);
        rankingBanner.setOnClickListener(this);

        // The header starts hidden, and onHeaderHidden immediately starts the banner fetch that
        // may make it visible.
        headerView.setVisibility(View.GONE);
        onHeaderHidden();
        return headerView;
    }

    /**
     * Load app list
     */
    @Override
    protected List<AppInfo> loadAppList() {

        List<AppInfo> infos = null;

        try {

            // nextToken and loadCount drive the paging, and tabCategory picks which category's
            // apps are returned.
            String response = MjServerApiImpl.getInstance().getApps(nextToken,
                    loadCount, tabCategory);

            if (!Util.isEmpty(response)) {
                infos = AppListParser.getInstance().parseApps(getActivity(),
                        response, 1);
                // Marks the fragment as loaded whenever the response is non-empty, which lets
                // onPageSelected in the activity skip reload() on later selections.
                isDisplayed = true;
            }

        } catch (Exception e) {

            MojiLog.error(TAG, "", e);
        }

        return infos;
    }

    /**
     * Load banner info list
     */
    @Override
    protected List<TopBannerInfo> loadBanners() {
        ArrayList<TopBannerInfo> topBannerInfos = null;
        try {
            String response = MjServerApiImpl.getInstance().getBannerAds(2);

            if (!Util.isEmpty(response)) {

                // The list type is read from the same banner response before the banners
                // themselves are parsed.
                listType = parseListType(response);
                topBannerInfos = AppListParser.getInstance().parseTopBanners(
                        getActivity(), response);
            }

        } catch (Exception e) {

            MojiLog.error(TAG, "", e);
        }

        return topBannerInfos;
    }

    @Override
    public void onClick(View v) {
        if (v == essentialBanner) {
            StatUtil.reportTagWithValue(STAT_TAG.appstore_banner_click, "AppTab&BannerEsential");

            // An isClassify of 2 opens the classify list; every other value opens the picture ad
            // screen. Both screens receive the banner's request id and name.
            if (bannerInfos.get(0).getIsClassify() == 2) {
                Intent i = new Intent(getActivity(),
                        AppStoreClassifyActivity.class);
                i.putExtra("requestId", bannerInfos.get(0).getRequestId());
                i.putExtra("requestName", bannerInfos.get(0).getName());
                getActivity().startActivity(i);
            } else {
                Intent i = new Intent(getActivity(),
                        AppStorePictureAdActivity.class);
                i.putExtra("requestId", bannerInfos.get(0).getRequestId());
                i.putExtra("requestName", bannerInfos.get(0).getName());
                getActivity().startActivity(i);
            }

            // Reports the banner name, order and request id together with categoryId after the
            // screen has been started.
            AsyncStasticUtil.reportTimed(bannerInfos.get(0).getName(),
                    bannerInfos.get(0).getOrder(), categoryId, bannerInfos
                            .get(0).getRequestId());

        } else if (v == rankingBanner) {
            StatUtil.reportTagWithValue(STAT_TAG.appstore_banner_click, "AppTab&BannerRanking");

            if (bannerInfos.get(1).getIsClassify() == 2) {
                Intent i = new Intent(getActivity(),
                        AppStoreClassifyActivity.class);
                i.putExtra("requestId", bannerInfos.get(1).getRequestId());
                i.putExtra("requestName", bannerInfos.get(1).getName());
                getActivity().startActivity(i);
            } else {
                Intent i = new Intent(getActivity(),
                        AppStorePictureAdActivity.class);
                i.putExtra("requestId", bannerInfos.get(1).getRequestId());
                i.putExtra("requestName", bannerInfos.get(1).getName());
                getActivity().startActivity(i);
            }

            AsyncStasticUtil.reportTimed(bannerInfos.get(1).getName(),
                    bannerInfos.get(1).getOrder(), categoryId, bannerInfos
                            .get(1).getRequestId());

        } else if (v == refreshLayout) {
            // Switches to the loading view, reloads the list, and fetches the side banners again
            // through onHeaderHidden.
            refreshLayout.setVisibility(View.GONE);
            loadLayout.setVisibility(View.VISIBLE);
            reload();
            onHeaderHidden();
        }
    }

    @Override
    protected void onHeaderHidden() {
        new BannerLoadTask().execute();
    }

    @Override
    protected void initContent() {
        // When needsRefresh is false, nothing is fetched here, and data arrives only through a
        // later reload().
        if (needsRefresh) {
            loadData();
        }
    }

    /**
     * Raw MojiAsyncTask: it fetches and parses the banners in the background and applies them in
     * onPostExecute through showBanners.
     */
    private class BannerLoadTask extends MojiAsyncTask {

        @Override
        protected Object doInBackground(Object... params) {

            ArrayList<LeftRightBannerInfo> bannerInfos = loadBannerInfos(params);

            return bannerInfos;
        }

        @Override
        protected void onPostExecute(Object result) {

            showBanners((ArrayList<LeftRightBannerInfo>) result);
        }

        protected ArrayList<LeftRightBannerInfo> loadBannerInfos(Object... params) {

            ArrayList<LeftRightBannerInfo> bannerInfos = null;

            try {

                // A null or empty response, or any exception, leaves bannerInfos null, which
                // showBanners treats as no banners.
                String response = MjServerApiImpl.getInstance().getPictureAds(2);
                if (!Util.isEmpty(response)) {
                    bannerInfos = AppListParser.getInstance().parseLeftRightBanners(
                            getActivity(), response);
                }

            } catch (Exception e) {

                MojiLog.error(TAG, "", e);
            }

            return bannerInfos;
        }

        protected void showBanners(ArrayList<LeftRightBannerInfo> bannerInfos) {

            super.onPostExecute(bannerInfos);

            // The container is shown for any non-empty list, but the images are set and the header
            // shown only when there are exactly two banners.
            if (bannerInfos != null && !bannerInfos.isEmpty()) {

                bannerContainer.setVisibility(View.VISIBLE);
                // Two banners share the screen width minus a 15 dp gap. For example, a 1080 px
                // screen at density 3 gives (1080 - 45) / 2 = 517.5. A 400x200 banner then gets
                // width 517 and height 200 * (517.5 / 400) = 258.75, truncated to 258.
                float bannerWidth = (UiUtil.getScreenWidth() - 15.0F * ResUtil
                        .getDensity()) / 2.0F;

                if (bannerInfos.size() == 2) {

                    AppTabFragment.this.bannerInfos = bannerInfos;

                    // Set image view params
                    essentialBanner.setWidth((int) bannerWidth);
                    rankingBanner.setWidth((int) bannerWidth);
                    essentialBanner.setHeight((int) (bannerInfos.get(0).getHeight()
                            * (bannerWidth / bannerInfos.get(0).getWidth())));
                    rankingBanner.setHeight((int) (bannerInfos.get(1).getHeight()
                            * (bannerWidth / bannerInfos.get(1).getWidth())));

                    try {
                        // Both URLs must start with "http", or the header stays hidden; a null URL
                        // throws here and is caught and logged below.
                        if (bannerInfos.get(0).imgUrl.startsWith("http")
                                && bannerInfos.get(1).imgUrl
                                .startsWith("http")) {
                            // Set image urls
                            essentialBanner.setUrl(bannerInfos.get(0).imgUrl);
                            rankingBanner.setUrl(bannerInfos.get(1).imgUrl);

                            // Load and show banners
                            essentialBanner.loadImage();
                            rankingBanner.loadImage();
                            headerView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        MojiLog.e(TAG, e.getMessage());
                    }
                }
            } else {

                bannerContainer.setVisibility(View.GONE);
            }
        }
    }
}

/*
 * Loads one category's skins for the shared skin list fragment: onCreateView reads the classID
 * extra, loadSkinList requests the current page window from the path buildUrl makes and parses it
 * into skins, and createBannerView returns null, so no banner view is supplied.
 */
package com.dradenix.moweather.activity.skinshop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.moweather.data.skin.SkinPullParser;
import com.dradenix.moweather.data.skin.SkinSDInfo;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.UrlUtil;

import java.util.List;

public class SkinCategoryFragment extends SkinBaseFragment {

    private static int defaultCount = 2;
    private String classId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        classId = getActivity().getIntent().getStringExtra("classID");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Builds a relative query path such as /skin/SkinListByClassID?<common
     * params>&From=1&To=20&ClassID=5&Width=...&Height=...; a null classId is appended as the text
     * null by StringBuffer.
     */
    private String buildUrl(int pageStart, int pageEnd) {
        StringBuffer sb = new StringBuffer();
        sb.append("/skin/SkinListByClassID?");
        sb.append(UrlUtil.getCommonParams());
        sb.append("&From=");
        sb.append(pageStart);
        sb.append("&To=");
        sb.append(pageEnd);
        sb.append("&ClassID=");
        sb.append(classId);
        sb.append("&Width=");
        // UiUtil's resolution height is the short side: Width and Height are the portrait screen's.
        sb.append(UiUtil.getResolutionHeight());
        sb.append("&Height=");
        sb.append(UiUtil.getResolutionWidth());
        return sb.toString();
    }

    @Override
    protected List<SkinSDInfo> loadSkinList() {
        List<SkinSDInfo> skin_infos = null;
        String url = buildUrl(pageStart, pageEnd);
        try {
            // A null response or any request or parse error is swallowed, so the method returns
            // null.
            String response = MjServerApiImpl.getInstance().getCdnResource(url);
            // The empty-result status body, with its line end, yields null instead of being parsed.
            if (!"<status rc=\"2\" msg=\"空结果集\"/>".equals(response.trim())) {
                skin_infos = SkinPullParser.getInstance().getSkinInfos(response);
            }
        } catch (Exception e) {

        }

        return skin_infos;
    }

    @Override
    protected View createBannerView() {
        return null;
    }
}

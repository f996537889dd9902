/*
 * Lists top-recommended skins for the host screen by fetching each page as XML from the CDN, and
 * can add a header showing a subject title and an introduction. The title and description come
 * from the host intent. The category type and recommend id are read from the host activity each
 * time a page URL is built.
 */
package com.dradenix.moweather.activity.skinshop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.moweather.R;
import com.dradenix.moweather.data.skin.SkinPullParser;
import com.dradenix.moweather.data.skin.SkinSDInfo;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.UrlUtil;
import com.dradenix.moweather.util.Util;

import java.util.List;

public class  SkinTopRecommendFragment  extends SkinBaseFragment{
	private String title;
	private String description;

	private TextView subjectNameView;
	private TextView introduceView;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both extras are read here, before delegating to the base view creation, so the fields
		// are filled before that call runs.
		title = getActivity().getIntent().getStringExtra("title");
		description = getActivity().getIntent().getStringExtra("desc");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private String buildSkinUrl( int start, int end) {
		// This cast requires the host to be SkinTopRecommendActivity; its type and recommendId go
		// into the query, and a start of 0 with an end of 19 gives "&From=0&To=19".
		SkinTopRecommendActivity activity=(SkinTopRecommendActivity)getActivity();
		return "/skin/TopRecommendSkin?" + UrlUtil.getCommonParams() + "&From=" + start + "&To=" + end + "&Width="
				+ UiUtil.getScreenWidth() + "&Height=" + UiUtil.getScreenHeight()
				+ "&Type=" + activity.type + "&recommendid=" + activity.recommendId;
	}

	@Override
	protected List<SkinSDInfo> loadSkinList() {
		final String url = buildSkinUrl(pageStart, pageEnd);
		// Any failure in fetching or parsing yields null instead of a list.
		try {
			String XMLContent = MjServerApiImpl.getInstance().getCdnResource(url);
			return SkinPullParser.getInstance().getSkinInfos(XMLContent);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected View createBannerView() {
		// The header is only shown when both title and description are present
		if (Util.isEmpty(title) || Util.isEmpty(description)) {
			// A null header means no header is shown, which happens when either the title or the
			// description is empty.
			return null;
		}
		View headView_topRecommen;
		headView_topRecommen = View.inflate(getActivity(), R.layout.head_view_skintoprecommend_fragment, null);
		subjectNameView =(TextView)headView_topRecommen.findViewById(R.id.tv_hotpicture_subject_name);
		introduceView = (TextView) headView_topRecommen.findViewById(R.id.tv_hotpicture_subject_introduce);
		subjectNameView.setText(title);
		introduceView.setText(description);
		return headView_topRecommen;
	}
}

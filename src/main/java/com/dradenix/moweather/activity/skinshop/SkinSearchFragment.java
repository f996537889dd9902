/*
 * Lists skins matching a keyword taken from the hosting activity's intent, fetching one page at a
 * time between the base class's pageStart and pageEnd. It sets a custom not-found text resource
 * and shows no banner.
 */
package com.dradenix.moweather.activity.skinshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.moweather.R;
import com.dradenix.moweather.data.skin.SkinPullParser;
import com.dradenix.moweather.data.skin.SkinSDInfo;
import com.dradenix.moweather.network.MjServerApiImpl;

import java.util.List;

public class SkinSearchFragment extends SkinBaseFragment {
	private String mKeyWord;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.skinSource = SkinSearchFragment.class.getSimpleName();
		Intent intent = getActivity().getIntent();
		// Read once in onCreateView; a missing "name" extra leaves the keyword null, and that null
		// is passed on to searchSkin.
		mKeyWord = intent.getStringExtra("name");
		// Assigned before super.onCreateView so the base view setup can already use it.
		super.notifyTextRes = R.string.have_not_found_fitness_skin;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected List<SkinSDInfo> loadSkinList() {
		List<SkinSDInfo> skinList = null;
		try {
			// The page bounds come from the base class's paging state, so each call fetches only
			// the current page.
			String result = MjServerApiImpl.getInstance().searchSkin(pageStart, pageEnd, mKeyWord, "0");
			// An empty search result, or any exception, yields null; exceptions here are dropped
			// without logging. The body comes with a line break after each line (HttpUtil.readStream).
			if (!"<status rc=\"2\" msg=\"\u7a7a\u7ed3\u679c\u96c6\"/>".equals(result.trim())) {
				skinList = SkinPullParser.getInstance().getSkinInfos(result);
			}
		} catch (Exception e) {
		}
		return skinList;
	}

	@Override
	protected View createBannerView() {
		return null;
	}
}

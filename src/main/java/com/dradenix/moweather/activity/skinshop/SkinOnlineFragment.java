/*
 * Fills the online tab with the whole skin list fetched from one fixed server path and parsed by
 * SkinPullParser. This tab has no banner and no empty-click action. It records a stat on each
 * resume and a first-slide stat only once per fragment instance.
 */
package com.dradenix.moweather.activity.skinshop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.moweather.data.skin.SkinPullParser;
import com.dradenix.moweather.data.skin.SkinSDInfo;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.log.MojiLog;

import java.util.List;

public class SkinOnlineFragment extends SkinBaseFragment implements
		View.OnClickListener {

	private static String TAG = SkinOnlineFragment.class.getSimpleName();
	private static String SKIN_LIST_PATH = "/skin/en_in/skins.xml";
	private boolean slideStatSent;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.skinSource = "online";
		super.needRefresh = true;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		StatUtil.onEvent("skin_online");
		
		super.onResume();
	}

	public int getPendingCount() {
		// Exposes the base class's pending-task counter to callers outside the fragment.
		return super.pendingTasks.get();
	}

	@Override
	protected List<SkinSDInfo> loadSkinList() {
		List<SkinSDInfo> skinlist = null;
		try {
			// A null response throws in trim() inside the try, so it also ends in null.
			String result = MjServerApiImpl.getInstance().getResponse(SKIN_LIST_PATH);
			// The server answers with this status element when the list is empty; in that case, or
			// on error, null is returned. The body ends with a line break (HttpUtil.readStream).
			if (!"<status rc=\"2\" msg=\"\u7a7a\u7ed3\u679c\u96c6\"/>".equals(result.trim())) {
				skinlist = SkinPullParser.getInstance().getSkinInfos(result);
			}
		} catch (Exception e) {
			MojiLog.error(TAG, "", e);
		}
		return skinlist;
	}

	@Override
	protected View createBannerView() {
		return null;
	}

	@Override
	protected void onEmptyClick() {
	}

	@Override
	public void onClick(View v) {
		
	}
	@Override
	protected void onLoadMore() {
		super.onLoadMore();
		// The flag is set after the first load-more, so later scrolls send no further first-slide
		// event.
		if(!slideStatSent){
			StatUtil.onEvent("skin_online_slide_first");
		}
		slideStatSent=true;
	}
}

/*
 * Loads the signed-in user's purchased skins page by page from a JSON service and maps each entry
 * to a SkinSDInfo for the base list fragment. loadSkinList requests the range given by pageStart
 * and pageEnd. parseSkinList checks the result code and converts each bean. createBannerView
 * supplies a fixed reminder line above the list. A logged-out user gets no request at all.
 */
package com.dradenix.moweather.activity.skinshop;

import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.skin.SkinSDInfo;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkinYetBuyFragment extends SkinBaseFragment {
	private static final String TAG2 = SkinYetBuyFragment.class.getSimpleName();
	private RelativeLayout container;
	@Override
	protected List<SkinSDInfo> loadSkinList() {
		// Stays null when the user is logged out, the response is empty or the request throws; a
		// response that reaches the parser always gives a non-null list, which may be empty.
		List<SkinSDInfo> skinlistDatas = null;
		
		if (Gl.isLoggedIn()) {

			try {
				String  resultStr = MjServerApiImpl.getInstance().getPaySkinList(String.valueOf(pageStart), String.valueOf(pageEnd), Gl.getUserId());
				if (!Util.isEmpty(resultStr)) {
					skinlistDatas = parseSkinList(resultStr);
				}
			} catch (Exception e) {
				MojiLog.error(TAG2,"", e);
			}
		} 

		return skinlistDatas;
	}

	@Override
	protected View createBannerView() {
		 // The reminder is centered 13sp text filling the width; the container is kept in a field
		 // as well as returned.
		 container = new RelativeLayout(getActivity());
		 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextView reminderTV = new TextView(getActivity());
		reminderTV.setTextSize(13);
		reminderTV.setText(getResources().getString(R.string.skin_yet_buy_reminder));
		reminderTV.setTextColor(-7564374);
		reminderTV.setGravity(Gravity.CENTER);

		container.addView(reminderTV, params);

		return container;
	}

	/**
	 * Parse errors are logged, not thrown, so the caller gets whatever entries were added before
	 * the failure.
	 */
	private List<SkinSDInfo> parseSkinList(String jsonString) {
		List<SkinSDInfo> skinListDatas = new ArrayList<SkinSDInfo>();

		try {
			JSONObject JSONParser = new JSONObject(jsonString);
			
			JSONObject rcJSON = JSONParser.getJSONObject("rc");
			String code = rcJSON.optString("c");
			String message = rcJSON.optString("p");
			
			// A code of "0" means success; any other code shows the server's "p" message as a
			// toast and returns an empty list.
			if ("0".equals(code)) {
				JSONArray jsonSkinArray = JSONParser.getJSONArray("skinBeans");
				for (int i = 0; i < jsonSkinArray.length(); i++) {
					SkinSDInfo skinsampValue = new SkinSDInfo();
					
					JSONObject jsonSkin = jsonSkinArray.getJSONObject(i);
					
					// Each bean needs icon, image1, image2, image3 and skin objects; if one is
					// missing, an exception ends the loop and the beans already added are kept.
					JSONObject iconJSON = jsonSkin.getJSONObject("icon");
					JSONObject image1JSON = jsonSkin.getJSONObject("image1");
					JSONObject image2JSON = jsonSkin.getJSONObject("image2");
					JSONObject image3JSON = jsonSkin.getJSONObject("image3");
					
					JSONObject skinJSON = jsonSkin.getJSONObject("skin");
					
					// Missing string fields become empty strings through optString, a missing
					// version becomes NaN, and a missing price becomes 0.
					skinsampValue.setPublishTime(jsonSkin.optString("publishTime"));
					skinsampValue.setCommentsNum(jsonSkin.optString("commentNumber"));
					skinsampValue.setSkinIconAddress(iconJSON.optString("urlPath"));
					skinsampValue.setSkinIconHeight(iconJSON.optString("height"));
					skinsampValue.setSkinIconWidth(iconJSON.optString("width"));
					skinsampValue.setSkinImage1(image1JSON.optString("urlPath"));
					skinsampValue.setSkinImage1_Height(image1JSON.optString("height"));
					skinsampValue.setSkinImage1_Width(image1JSON.optString("width"));
					skinsampValue.setSkinImage2(image2JSON.optString("urlPath"));
					skinsampValue.setSkinImage2_Height(image2JSON.optString("height"));
					skinsampValue.setSkinImage2_Width(image2JSON.optString("width"));
					skinsampValue.setSkinImage3(image3JSON.optString("urlPath"));
					skinsampValue.setSkinImage3_Height(image3JSON.optString("height"));
					skinsampValue.setSkinImage3_Width(image3JSON.optString("width"));
					skinsampValue.setId(skinJSON.optString("id"));

					skinsampValue.setName(skinJSON.optString("name"));
					skinsampValue.setAuthor(skinJSON.optString("author"));
					skinsampValue.setDescription(skinJSON.optString("description"));
					skinsampValue.setSkinEnginVersion((float) skinJSON.optDouble("version"));
					skinsampValue.setDownNumber(skinJSON.optString("downloadTimes"));
					skinsampValue.setRating(skinJSON.optString("avgVoteScore"));
					
					skinsampValue.setSkinSize(skinJSON.optString("size"));
					skinsampValue.setPayType(skinJSON.optString("payType"));
					skinsampValue.setPrice(skinJSON.optInt("price"));
					
					
					skinsampValue.setSkinZipAddress(skinJSON.optString("path"));
					skinsampValue.setShowType(skinJSON.optString("showType"));
					
					skinsampValue.setSkinApkAddress(skinJSON.optString(""));
					skinListDatas.add(skinsampValue);
				}
			}else {
				Toast.makeText(this.getActivity(), message, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			MojiLog.error(TAG2, "", e);
		}

		return skinListDatas;
	}

}

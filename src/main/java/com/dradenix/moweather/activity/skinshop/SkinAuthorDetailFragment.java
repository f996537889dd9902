/*
 * Shows one designer's banner and paid skin list. Basic fields come from the intent extras written
 * by AuthorListFragment and fill the banner in createBannerView; loadSkinList then fetches one
 * response holding both author details and skins, parses the author part, refreshes the banner
 * counts and description on the UI thread and returns the parsed skins. Tapping the love mask in
 * the activity's title bar posts a like through LoveTask unless the author is already marked
 * loved, then updates the icon and count.
 */
package com.dradenix.moweather.activity.skinshop;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.skin.SkinAuthorInfo;
import com.dradenix.moweather.data.skin.SkinPullParser;
import com.dradenix.moweather.data.skin.SkinSDInfo;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.http.HttpUtil;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.view.liveview.RemoteImageView;

import java.io.StringReader;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SkinAuthorDetailFragment extends SkinBaseFragment implements View.OnClickListener {

	private static final String TAG = SkinAuthorDetailFragment.class.getName();

	private RemoteImageView photoView;
	private TextView nameView;
	private TextView totalCountView;
	private TextView downloadCountView;

	private String authorIcon;

	private int authorId;

	private String authorName;
	private int downloadCount;
	private SkinAuthorInfo authorInfo;
	private String authorDesc;

	private TextView introView, descView;

	private TextView loveCountView;

	private SkinAuthorDetailActivity detailActivity;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Missing int extras default to 0, so a screen opened without authorId requests author 0.
		authorId = getActivity().getIntent().getIntExtra("authorId", 0);
		authorIcon = getActivity().getIntent().getStringExtra("authorIcon");
		authorName= getActivity().getIntent().getStringExtra("authorName");
		downloadCount= getActivity().getIntent().getIntExtra("authorDownCount", 0);
		authorDesc= getActivity().getIntent().getStringExtra("authorDesc");

		// The inherited paging fields are set before super.onCreateView: the window ends at 20 and
		// pageSize is 19.
		this.pageEnd = 20;
		this.pageSize = pageEnd - 1;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		detailActivity = (SkinAuthorDetailActivity) getActivity();
		if (detailActivity != null) {
			detailActivity.loveMaskLayout.setOnClickListener(this);
			if(Gl.isAuthorLoved(authorId)){
				detailActivity.loveIcon.setImageResource(R.drawable.sns_hot_praised);
			}
		}
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	protected List<SkinSDInfo> loadSkinList() {
		skinSource = "2";

		List<SkinSDInfo> skin_infos = null;
		try {
			// One request returns both the author header and the skin list, so the same body is
			// parsed twice below; an empty body leaves authorInfo unchanged.
			HttpUtil.RequestResult skinListXML = MjServerApiImpl.getInstance()
					.getAuthorPaySkinList(pageStart, pageEnd, authorId);
			String response = skinListXML.body;
			if(!Util.isEmpty(response)){
				authorInfo = parseAuthorInfo(response);
			}
			initListeners() ;
			skin_infos = SkinPullParser.getInstance().getSkinInfos(response);
		} catch (Exception e) {
			MojiLog.warn(TAG, "", e);
		}
		return skin_infos;
	}
	/**
	 * Pushes authorInfo's love count, skin count and description into the banner views through
	 * runOnUiThread, whatever thread calls it; it needs the views created in createBannerView and
	 * does nothing without an activity or authorInfo.
	 */
	private void initListeners() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (authorInfo != null && !Util.isEmpty(String.valueOf(authorInfo.getLoveCount()))) {
						loveCountView.setText(ResUtil.getStringById(R.string.sns_picture_praise_plus) + authorInfo.getLoveCount());
						totalCountView.setText(getString(R.string.skin_author_personal_count) + String.valueOf(authorInfo.getTotalCount()));
						descView .setText(authorInfo.getAuthorDesc());
					}
				}
			});
		}
	}
	@Override
	protected View createBannerView() {
		View bannerView = View.inflate(getActivity(), R.layout.skin_author_detail_banner, null);
		// introView and descView both point at more_desingers: the intent's description shows
		// first and is replaced by the server's once loaded.
		introView=(TextView) bannerView.findViewById(R.id.more_desingers);
		introView.setText(authorDesc);
		loveCountView=(TextView) bannerView.findViewById(R.id.author_skin_love_count);
		photoView = (RemoteImageView) bannerView.findViewById(R.id.skin_author_photo);
		nameView = (TextView) bannerView.findViewById(R.id.tv_author_name);
		totalCountView = (TextView) bannerView.findViewById(R.id.tv_skin_total_count);
		downloadCountView = (TextView) bannerView.findViewById(R.id.tv_skin_downlond_number);
		descView =(TextView) bannerView.findViewById(R.id.more_desingers);
		displayImage(photoView, authorIcon, R.drawable.loading_cn);
		photoView.setShowFrame(true);
		nameView.setText(authorName);
		// The download count comes from the intent and is shortened by formatCount, e.g. 25000
		// shows as 2万 after the label.
		downloadCountView.setText(getString(R.string.total_download_num) + formatCount(downloadCount));
		return bannerView;
	}

	@Override
	public void onClick(View view) {
		// Only taps on the activity's love mask are handled; an author already marked loved gets a
		// toast instead of a second request.
		if (detailActivity!=null&&view == detailActivity.loveMaskLayout) {
			if (!Gl.isAuthorLoved(authorId)){
				//提交喜爱的资料
				new LoveTask(loveCountView).execute();				
			}else{
				Toast.makeText(getActivity(), getString(R.string.you_have_loved), Toast.LENGTH_LONG).show();
			}
		}
	}


	/**
	 * Creates a SkinAuthorInfo at an author start tag and fills it from the name, skinNum,
	 * totalDownload, desc and love tags that follow; returns null if no author tag appears, and a
	 * later author tag replaces the earlier object. Numeric tags go through Integer.parseInt, so
	 * non-numeric text throws to the caller.
	 */
	private SkinAuthorInfo parseAuthorInfo(String str) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(str));
		int eventType = parser.getEventType();
		SkinAuthorInfo skinAuthorInfo = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("author".equals(parser.getName())) {
					skinAuthorInfo = new SkinAuthorInfo();
				} else if ("name".equals(parser.getName())) {
					skinAuthorInfo.setAuthorName(parser.nextText());
				} else if ("skinNum".equals(parser.getName())) {
					skinAuthorInfo.setTotalCount(Integer.parseInt(parser
							.nextText()));
				} else if ("totalDownload".equals(parser.getName())) {
					skinAuthorInfo.setDownloadCount(Integer.parseInt(parser
							.nextText()));
				} else if ("desc".equals(parser.getName())) {
					skinAuthorInfo.setAuthorDesc(parser.nextText());
				} else if ("love".equals(parser.getName())) {
					skinAuthorInfo.setLoveCount(Integer.parseInt(parser.nextText()));// 解析喜爱数量
				}
				break;
			}
			eventType = parser.next();
		}
		return skinAuthorInfo;
	}

	/**
	 * Negative counts become 0. Counts up to 9999 and above 99999999 print in full; others are
	 * divided down with truncation: 123456 gives 12万, 3500000 gives 3百万, 45000000 gives 4千万.
	 */
	public String formatCount(int count) {
		if (count < 0) {
			count = 0;
		}
		String text = "" + count;
		if (count > 9999 && count <= 999999) {
			text = count / 10000 + "万";
		} else if (count > 999999 && count <= 9999999) {
			text = count / 1000000 + "百万";
		} else if (count > 9999999 && count <= 99999999) {
			text = count / 10000000 + "千万";
		}
		return text;
	}

	@Override
	protected void hideProgress() {
		super.hideProgress();
		if (detailActivity!=null) {
			detailActivity.loveLayout.setVisibility(View.VISIBLE);
		}
	}
	private class LoveTask extends AsyncTask<Void, Void, Boolean> {
		private TextView countView;
		private String result = "";
		public LoveTask(TextView countView) {
			this.countView = countView;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = false;

			try {
				HttpUtil.RequestResult isloved = MjServerApiImpl.getInstance()
						.likeAuthor(authorInfo.getAuthorName(), authorId);
				if (isloved.body == null || isloved.body.equals("")) {
					result = false;
				} else if(isloved.body.equals("a") || isloved.body.equals("b")){
					result = false;
				} else {
					this.result = isloved.body;
					result = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// On success the author is marked loved and the icon switched; the count is set
				// from the trimmed body, e.g. "58" gives 58, or else the old count is incremented.
				Gl.setAuthorLoved(authorId, true);
				if (detailActivity!=null) {
					detailActivity.loveIcon.setImageResource(R.drawable.sns_hot_praised);
				}
				if(!"".equals(this.result)){
					
					authorInfo.setLoveCount(Integer.parseInt(this.result.trim()));
				} else{
					int count = authorInfo.getLoveCount();
					authorInfo.setLoveCount(count + 1);
				}
				if (!Util.isEmpty(String.valueOf(authorInfo.getLoveCount()))) {
					countView.setText(ResUtil.getStringById(R.string.sns_picture_praise_plus) + authorInfo.getLoveCount());
				}

				if (getActivity() != null) Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.request_success), Toast.LENGTH_SHORT).show();
			}else{
				if (getActivity() != null) Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.request_failure), Toast.LENGTH_SHORT).show();
			}
		}
	}
}

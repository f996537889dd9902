/*
 * Hosts a web page with a title-bar shop button, a share button and a JavaScript bridge registered
 * as jsObj. After each load, onPageLoaded chooses which button to show, pushes session values into
 * client pages on the shop host, and keeps lastUrl. On share pages it also asks the page to send
 * its share fields into the bridge. share reads those fields into a ShareData and hands it to
 * Util.share, and ShortLinkTask later rewrites two texts with a shortened link. initShopMenu, run
 * from initData, creates the buttons and the bridge that onPageLoaded and share use.
 */
package com.dradenix.moweather.activity.main;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.ShareData;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.data.event.MessageEvent;
import com.dradenix.moweather.network.LiveViewAsynClient;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.util.BadgeUtil;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.blogs.ShareMicroBlogUtil;
import com.dradenix.moweather.util.http.MojiJsonHttpResponseHandler;
import com.dradenix.moweather.util.http.MojiRequestParams;
import com.dradenix.moweather.util.log.MojiLog;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseWebViewActivity implements
		View.OnClickListener
{
	/**
	 * Rebuilt on each share call and written again by ShortLinkTask when it finishes.
	 */
	private ShareData shareData;
	private Button myShopButton;
	private ImageButton shareButton;
	/**
	 * Its fields stay null until a page calls setShareContent.
	 */
	public JsInteface jsInterface;
	private LinearLayout webViewContainer;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initAttributes()
	{
		super.initAttributes();
		Intent request = getIntent();
		// A nonzero CLEAR extra triggers a badge refresh; the null checks let the screen start
		// with no intent extras.
		if (request != null && request.getExtras() != null
				&& request.getExtras().getInt("CLEAR", 0) != 0)
		{
			refreshBadges();
		}
	}

	@Override
	protected void initListeners()
	{
		super.initListeners();

	}

	/**
	 * Checks in priority order: sharing enabled and appshare=1 in the URL shows only share;
	 * otherwise a page title containing the fixed shop title text shows only the shop button;
	 * otherwise both are hidden. url must not be null.
	 */
	protected void updateShareButtons(String url)
	{

		if (!Util.isShareDisabled() && url.contains("appshare=1"))
		{
			myShopButton.setVisibility(View.GONE);
			shareButton.setVisibility(View.VISIBLE);
		}
		else if (!Util.isEmpty(pageTitle)
				&& pageTitle.contains("墨迹商城"))
		{
			myShopButton.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.GONE);
		}
		else
		{
			myShopButton.setVisibility(View.GONE);
			shareButton.setVisibility(View.GONE);
		}
	}

	private void initShopMenu()
	{
		initTitleBar();
		webViewContainer = (LinearLayout) findViewById(R.id.ll_webview);
		View shopMenuView = LayoutInflater.from(this).inflate(
				R.layout.shop_menu, null);
		myShopButton = (Button) shopMenuView.findViewById(R.id.buttonMyShop);
		shareButton = (ImageButton) shopMenuView.findViewById(R.id.buttonShare);
		addToTitleBar(shopMenuView);
		// Both buttons start hidden until the first page load decides which to show.
		myShopButton.setVisibility(View.GONE);
		shareButton.setVisibility(View.GONE);
		myShopButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		jsInterface = new JsInteface();
		// Pages reach the bridge as window.jsObj, which is the name the script built in
		// onPageLoaded calls.
		webView.addJavascriptInterface(jsInterface, "jsObj");

		// Back is consumed only when the WebView has history: on the payment-result page it closes
		// the screen, otherwise it steps back one page. With no history it returns false, so the
		// activity handles Back as usual.
		webView.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
			{
				boolean flag = false;
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
				{
					switch (keyCode)
					{
					case KeyEvent.KEYCODE_BACK:
						if (WebViewActivity.this.webView.canGoBack())
						{
							if (lastUrl.contains("http://shop.weatherapp.example/toapp/payresultshow/"))
							{
								finish();
							}
							else
							{
								WebViewActivity.this.webView.goBack();
							}
							flag = true;
						}
						break;
					}
				}
				return flag;

			}

		});

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void initData()
	{
		super.initData();
		initShopMenu();
	}

	@Override
	void onPageLoaded(WebView webViewPage, String url)
	{
		updateShareButtons(url);
		// Session values are pushed only when the URL has appkey=client and also parses to http or
		// https on the shop host.
		if (isClientUrl(webViewPage, url) && isShopHost(url))
		{
			syncSession(webViewPage);
		}
		// URLs carrying appaction= never become lastUrl, so the back key, share and request code
		// 300 always use the last real page.
		if (!url.contains("appaction="))
		{
			lastUrl = url;
		}

		// 精选分享
		if (!Util.isShareDisabled() && isShareUrl(webViewPage, url))
		{
			MojiLog.debug("WebViewActivity", "isContainShare");
			// The script passes the innerHTML of app_title, app_desc and app_link and the src of
			// both image elements to the bridge. If any of these ids is missing, the script fails
			// and the bridge is not called.
			webView.loadUrl("javascript:window.jsObj.setShareContent"
					+ "(document.getElementById('app_title').innerHTML,"
					+ "document.getElementById('app_desc').innerHTML,"
					+ "document.getElementById('app_link').innerHTML,"
					+ "document.getElementById('app_img_url').src,"
					+ "document.getElementById('app_big_img_url').src)");
		}

		MojiLog.info("WebViewActivity", "onPageFinished-mLoadedUrl:" + lastUrl);
	}

	public boolean isClientUrl(WebView webViewPage, String url)
	{

		return url.contains("appkey=client");
	}

	/**
	 * Returns false for null, and compares scheme and host ignoring case, so an upper-case HTTPS
	 * URL also matches.
	 */
	private boolean isShopHost(String url)
	{
		if (url == null)
		{
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& "shop.weatherapp.example".equalsIgnoreCase(uri.getHost());
	}

	public boolean isShareUrl(WebView webViewPage, String url)
	{

		return url.contains("appshare=1");
	}

	/**
	 * When logged in, the page's set_session and set_snsid functions get the session id and sns
	 * id; when logged out, they get empty strings.
	 */
	public void syncSession(WebView webViewPage)
	{
		if (Gl.isLoggedIn())
		{
			MojiLog.debug("WebViewActivity", "sync session");
			webView.loadUrl("javascript:set_session(\""
					+ Gl.getSessionId() + "\")");
			webView.loadUrl("javascript:set_snsid(\""
					+ Gl.getSnsId() + "\")");
		}
		else
		{
			webView.loadUrl("javascript:set_session(\"\")");
			webView.loadUrl("javascript:set_snsid(\"\")");
		}

	}

	@Override
	void handleUrl(WebView webViewPage, String url)
	{
		// Client URLs go to handleAppAction, and all others are loaded unchanged.
		if (isClientUrl(webViewPage, url))
		{
			handleAppAction(webViewPage, url);
		}
		else
			webViewPage.loadUrl(url);
	}

	@Override
	public void onClick(View v)
	{
		if (Util.canClick())
		{
			switch (v.getId())
			{
			case R.id.buttonMyShop:
			{
				StatUtil.logEvent(STAT_TAG.me_mall_my);
				// When logged out, the click only logs the stat event.
				if (Gl.isLoggedIn())
				{
					webView.loadUrl("http://shop.weatherapp.example/myshop/index?appkey=client");
				}
			}
				break;
			case R.id.buttonShare:
				share();
				break;
			default:
			}
		}
	}

	/**
	 * For zfbpay a loading dialog is shown, and login is left alone. Any other client URL is
	 * loaded in the page.
	 */
	public void handleAppAction(WebView webViewPage, String url)
	{
		if (url.contains("appaction=zfbpay"))
		{
			/* loading的初始化 */
			showLoadingDialog();
			new MojiRequestParams();
		}
		else if (url.contains("appaction=login"))
		{
			// login actions are not handled here
		}
		else
		{
			webViewPage.loadUrl(url);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		MojiLog.debug("WebViewActivity", "resultCode" + resultCode + "requestCode"
				+ requestCode);

		// Only RESULT_OK is acted on: code 100 re-syncs the session, 200 re-syncs and opens the
		// my-shop page, and 300 reloads lastUrl.
		if (requestCode == 100
				&& resultCode == RESULT_OK)
		{
			syncSession(webView);
		}

		if (requestCode == 200 && resultCode == RESULT_OK)
		{
			syncSession(webView);
			webView.loadUrl("http://shop.weatherapp.example/myshop/index?appkey=client");
		}

		if (requestCode == 300
				&& resultCode == RESULT_OK)
		{
			webView.loadUrl(lastUrl);
		}

	}

	public void share()
	{
		try
		{
			if (webType == WEB_TYPE_ENUM.INDEX)
			{
				StatUtil.logEventWithLabel(STAT_TAG.share_index_click, "" + indexLevel);
			}

			// An empty link falls back to lastUrl and an empty image to a fixed logo URL. If
			// setShareContent never ran, the fields are null, trim throws, and the catch shows the
			// share-failed toast.
			if ("".equals(jsInterface.mLink))
				jsInterface.mLink = lastUrl;

			if ("".equals(jsInterface.mImgUrl))
				jsInterface.mImgUrl = "http://www.weathercorp.example/templets/site/images/share-logo.png";

			String title = jsInterface.mTitle.trim();
			String desc = jsInterface.mDes.trim();
			String link = jsInterface.mLink.trim();
			String imgUrl = jsInterface.mImgUrl.trim();

			shareData = new ShareData();
			// Format is title, dash, description, space, link; for example "Rain", "Take an
			// umbrella", "L" gives "Rain—Take an umbrella L".
			shareData.setContent(jsInterface.mTitle + "—" + jsInterface.mDes
					+ " " + jsInterface.mLink);

			// 短信内容
			shareData.setMms_content(jsInterface.mTitle + "—" + jsInterface.mDes
					+ " " + jsInterface.mLink);
			shareData
					.setShare_act_type(ShareMicroBlogUtil.ShareActivityType.WebviewAct
							.ordinal());

			// 腾讯微博
			shareData.setQq_title(jsInterface.mTitle);
			shareData.setQq_summary(jsInterface.mDes);
			shareData.setQq_targetUrl(jsInterface.mLink);
			shareData.setQq_imageUrl(jsInterface.mImgUrl);

			// 微信
			shareData.setWx_title(jsInterface.mTitle);
			shareData.setWx_content(jsInterface.mDes);
			shareData.setWx_link_url(jsInterface.mLink);
			shareData.setWx_image_url(jsInterface.mImgUrl);
			shareData.setWx_timeline_content(jsInterface.mDes);
			shareData.setWx_timeline_title(jsInterface.mDes);

			// 新浪微博,友盟
			shareData.setBlog_content(jsInterface.mDes + " "
					+ jsInterface.mLink);
			// The short link arrives on a background thread; until applyShortLink runs, the blog
			// and MMS texts hold the full link set here.
			new ShortLinkTask().execute(new String[] { jsInterface.mLink });
			shareData.setBlog_link_url(jsInterface.mLink);

			Util.share(WebViewActivity.this, shareData);
		}
		catch (Exception e)
		{
			Toast.makeText(WebViewActivity.this,
					ResUtil.getStringById(R.string.share_failed),
					Toast.LENGTH_SHORT).show();
			MojiLog.warn("WebViewActivity", "", e);
		}
	}

	/**
	 * Asks for profile messages with position 10 and zero paging. On success it zeroes the mall
	 * badge, and it zeroes the my badge only if that badge is already at or below zero and neither
	 * the friend-dynamic nor the new-version badge equals -65535.
	 */
	public void refreshBadges()
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("position", "10");
			jo.put("page_length", "0");
			jo.put("page_past", "0");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		LiveViewAsynClient.getProfileMsg(this,
				jo, new MojiJsonHttpResponseHandler(this)
				{

					@Override
					protected void handleData(JSONObject response)
							throws Exception
					{
						BadgeUtil.setBadgeNum(
								MessageEvent.TYPE.MESSAGE_NUM_MALL, 0);
						if (Gl.getBadgeNum(MessageEvent.TYPE.MESSAGE_NUM_MY) <= 0
								&& Gl
										.getBadgeNum(MessageEvent.TYPE.MESSAGE_FRIEND_NEW_DYNAMIC) != -65535
								&& Gl
										.getBadgeNum(MessageEvent.TYPE.MESSAGE_NEW_VERSION) != -65535)
						{
							BadgeUtil.setBadgeNum(
									MessageEvent.TYPE.MESSAGE_NUM_MY, 0);
						}
					}

				});

	}

	/**
	 * Raw AsyncTask: doInBackground casts its params to String[] and shortens the first on a
	 * worker thread, and onPostExecute applies the result on the main thread.
	 */
	class ShortLinkTask extends AsyncTask {

		public ShortLinkTask() {
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchShortLink((String[]) params);
		}

		@Override
		protected void onPostExecute(Object shortLink) {
			applyShortLink((String) shortLink);
		}

		/**
		 * Returns null when the shortening call throws.
		 */
		protected String fetchShortLink(String... originLongLinks) {
			String shortLink = null;
			try {
				shortLink = MjServerApiImpl.getInstance().shortenUrl(
						originLongLinks[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return shortLink;
		}

		/**
		 * Replaces the blog and MMS texts built in share with versions using the short link; a
		 * null short link is concatenated as the text "null".
		 */
		protected void applyShortLink(String shortLink) {
			super.onPostExecute(shortLink);

			shareData.setBlog_content(jsInterface.mDes + " "
					+ shortLink);
			shareData.setMms_content(jsInterface.mTitle + "—"
					+ jsInterface.mDes + shortLink);
		}

	}

	public class JsInteface
	{

		private String mTitle;
		private String mDes;
		private String mLink;
		private String mImgUrl;
		private String mBigImgUrl;

		@JavascriptInterface
		public void setShareContent(String title, String des, String link,
				String imgUrl, String bigImgUrl)
		{
			this.mTitle = title;
			this.mDes = des;
			this.mLink = link;
			this.mImgUrl = imgUrl;
			this.mBigImgUrl = bigImgUrl;

			MojiLog.debug(
					"WebViewActivity",
					"title:" + mTitle + "  desc:" + mDes + "   mLink" + mLink
							+ "    mImgUrl" + mImgUrl + "    mBigImgUrl"
							+ mBigImgUrl);
		}
	}

}

/*
 * Base activity for in-app web pages. It reads a title, URL, page type and index level from the
 * launching intent, configures a WebView, and loads the URL once creation finishes. Every
 * navigation the page starts goes to the subclass through handleUrl instead of being loaded
 * directly, and each finished load is reported through onPageLoaded. Progress and titles from the
 * page update the progress bar and title bar, network errors bring up a retry dialog, and
 * downloads are handed to other apps. onResume and onPause resume and pause the WebView and, for
 * index and push pages, record how long the user stayed.
 */
package com.dradenix.moweather.activity.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * webview界面基类
 *
 */
public abstract class BaseWebViewActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Set from the TYPE extra in initData; it decides which stay-time event onPause reports.
	 */
	protected WEB_TYPE_ENUM webType = WEB_TYPE_ENUM.OTHER;
	protected WebView webView; // 显示页面
	public String pageTitle;
	public String lastUrl;
	private String url; // 要显示的页面url
	/**
	 * Static, so it holds whatever the most recently initialized instance set.
	 */
	public static String title; // 标题
	private ProgressBar progressBar; // 进度条
	private Dialog errorDialog;
	/**
	 * Read from INDEX_LEVEL, with -1 when absent, and appended to the name of the index stay-time
	 * event.
	 */
	protected int indexLevel = -1;
	private LinearLayout emptyView;
	public LinearLayout placeholderView = null;

	/**
	 * 网页类型
	 *
	 */
	public enum WEB_TYPE_ENUM {
		INDEX, PUSH,OTHER
	};

	/**
	 * Set in onResume and read in onPause to measure one visible period.
	 */
	private long startTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// loadUrl comes after super.onCreate because it needs webView and url, which initViews and
		// initData assign.
		super.onCreate(savedInstanceState);
		// 加载url
		loadUrl(webView, url);
	}

	@Override
	protected void initAttributes() {
		setContentView(R.layout.web_view);
	}

	@Override
	protected void initViews() {

		LayoutInflater infater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_webView);
		webView = (WebView) findViewById(R.id.wv);
		emptyView = (LinearLayout) infater.inflate(R.layout.life_empty_view, null);
		((TextView)emptyView.findViewById(R.id.tv_empty)).setText(R.string.life_send_favourite);
	}

	@Override
	protected void onPostInit() {

		initTitleBar();
		titleBackView.setBackgroundResource(R.drawable.close_selector);
	}

	@Override
	protected void initListeners() {
	}

	@Override
	public void finish() {
		super.finish();
		// After finishing, hides the soft keyboard of whichever view still has focus.
		View focusView = getCurrentFocus();
		if (focusView != null) {
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清空webView占有的内存
		webView.removeAllViews();
	}


	@Override
	protected void onResume() {
		//记录跳转过程的用户停留时间
		startTime = System.currentTimeMillis();
		// When Util.isLowSdkVersion() is true, WebView.onResume is called through reflection; a
		// failure is logged and the activity still resumes.
		if (!Util.isLowSdkVersion()) {
			webView.onResume();
		} else {
			try {
				java.lang.Class.forName("android.webkit.WebView")
						.getMethod("onResume", (java.lang.Class[]) null)
						.invoke(webView, (java.lang.Object[]) null);
			} catch (Exception e) {
				MojiLog.error(this, "", e);
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		MojiLog.debug(this, "onPause");
		if (webType != null) {
			switch (webType) {
			case INDEX:// 指数页
				// Whole seconds capped at 200, so 350 seconds reports 200 under an event name
				// ending in indexLevel, such as 5_index_staytime_3 for level 3.
				long spendTime = (System.currentTimeMillis() - startTime) / 1000;//秒
				//指数页面的最多记入200s
				if (spendTime > 200) {
					spendTime = 200;
				}
				MobclickAgent.onEvent(Gl.getAppContext(), "5_index_staytime_"+ indexLevel, spendTime+"");
				break;
            case PUSH:
                // Whole minutes rounded down plus one, so 30 seconds reports 1 and 90 seconds
                // reports 2.
                long pushStayTime = (System.currentTimeMillis() - startTime) / 60000 + 1;// 分钟
                StatUtil.onEventWithValue(STAT_TAG.push_staytime, pushStayTime+"");
            default:
                break;
			}
		}


		// Pauses the WebView by the same direct or reflective path used in onResume.
		if (!Util.isLowSdkVersion()) {
			webView.onPause();
		} else {
			try {
				java.lang.Class.forName("android.webkit.WebView")
						.getMethod("onPause", (java.lang.Class[]) null)
						.invoke(webView, (java.lang.Object[]) null);
			} catch (Exception e) {
				MojiLog.error(this, "", e);
			}
		}

		super.onPause();
	}

	@Override
	protected void initData() {
		// 获取前一个activity的传值
		Bundle bundle = this.getIntent().getExtras();

		// Missing extras pass through Util.safeString before use.
		title = Util.safeString(bundle.getString("AdTitle"));
		url = Util.safeString(bundle.getString("AdUrl"));
		try {
			// An unknown or missing TYPE makes valueOf throw, and the catch falls back to OTHER.
			webType = WEB_TYPE_ENUM.valueOf(Util.safeString(bundle.getString("TYPE")));
		} catch (Exception e) {
			webType = WEB_TYPE_ENUM.OTHER;// 如果没有传值 返回Other类型
		}

		indexLevel = getIntent().getIntExtra("INDEX_LEVEL", -1);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 数据库路径
		String databasePath = this.getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		// 设置 web数据库
		webSettings.setDatabaseEnabled(true);
		// Web database storage lives in the app's private "database" directory.
		webSettings.setDatabasePath(databasePath);
		// 开启轻触模式
		webSettings.setLightTouchEnabled(true);
		// 添加 UA 标识
		webView.getSettings().setUserAgentString(
				webView.getSettings().getUserAgentString() + " mojia/"
						+ Gl.getVersion());
		webSettings.setDomStorageEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// PageWebViewClient routes navigation to handleUrl, and MyWebChromeClient feeds in
		// progress and the page title.
		webView.setWebViewClient(new PageWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
		// 设置下载监听器
		webView.setDownloadListener(new DownloadStartListener());

		// An empty title is replaced by a single space before display; onReceivedTitle does the
		// same.
		if (Util.isEmpty(title)) {
			title = " ";
		}
		titleNameView.setText(title);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first and leaves the activity only when there is
		// none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View arg0) {

	}


	// 隐藏显示条
	private void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	private void loadUrl(WebView view, String url) {
		// mailto, geo and tel links are opened in another app through ACTION_VIEW, and every other
		// URL loads in the WebView.
		showProgress();
		MojiLog.info(this, "loadUrl:" + url);
		// 如果不需要其他对待, 这里就交给 WebView 处理.
		if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else {
			view.loadUrl(url);
		}
	}

	abstract void onPageLoaded(WebView view, String url);

	abstract void handleUrl(WebView view, String url);

	private class PageWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MojiLog.info(this, "即将加载的url:" + url);
			handleUrl(view, url);
			// Returning true stops the WebView from loading the URL itself, so navigation happens
			// only if handleUrl loads it.
			return true;
		}

		@Override
		public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// 如果不是在顶级窗口
			if (!BaseWebViewActivity.this.isFinishing()) {

				// The dialog is built on the first error and reused, and it is shown only while
				// the activity is not finishing; retry reloads the failing URL and cancel closes
				// the activity.
				if (errorDialog == null) {
					errorDialog = new CustomDialog.Builder(BaseWebViewActivity.this)
							.setTitle(R.string.first_run_dlg_title)
							.setMessage(R.string.network_exception)
							.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									loadUrl(view, failingUrl);
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).create();
				}
				errorDialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			onPageLoaded(view, url);
		}
	}

	// 更新标题栏的监视器
	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			pageTitle = title;
			if (Util.isEmpty(pageTitle)) {
				pageTitle = " ";
			}
			titleNameView.setText(pageTitle);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
			// The bar hides only when progress reaches 100.
			if (newProgress == 100) {
				hideProgress();
			}
			super.onProgressChanged(view, newProgress);

		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
								   final JsResult result) {
			AlertDialog.Builder b2 = new AlertDialog.Builder(BaseWebViewActivity.this)
					.setTitle("带选择的对话框")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					})
					.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					});

			// The dialog cannot be dismissed, so the page's confirm waits until one of the two
			// buttons resolves the JsResult; returning true tells the WebView this dialog handles
			// it.
			b2.setCancelable(false);
			b2.create();
			b2.show();
			return true;
		}
	}

	// 下载设置监听类,便于下载
	private class DownloadStartListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not handled here; the URL goes to whatever app answers ACTION_VIEW.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
}

/*
 * Implements IMjServerApi by building a path and query string for each call and handing it, with a
 * host, to HttpUtil. The body or the full RequestResult comes back synchronously. The only shared
 * state is the singleton, plus values read from Gl at call time (version, user id, SNS user). User
 * fields come either as inline Platform/Version/UserID pairs or from UrlUtil helpers. appendSnsId
 * optionally adds an SnsId to some app-store calls. Errors from HttpUtil, URL encoding or XML
 * parsing propagate to the caller.
 */
package com.dradenix.moweather.network;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.data.liveview.SnsUserInfo;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.UrlUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.http.CustomMultiPartEntity;
import com.dradenix.moweather.util.http.HttpUtil;
import com.dradenix.moweather.util.log.UserLog;
import com.dradenix.moweather.util.parser.XmlParser;

import java.io.File;
import java.net.URLEncoder;
import java.util.Map;

public class MjServerApiImpl implements IMjServerApi {

	private final String tag = "MjServerApiImpl";
	public static MjServerApiImpl instance = null;

	private MjServerApiImpl() {}

	/**
	 * Synchronized, so concurrent first calls still create only one instance; it is returned typed
	 * as the interface.
	 */
	public static synchronized IMjServerApi getInstance() {
		if(instance == null) {
			instance = new MjServerApiImpl();
		}
		return (IMjServerApi) instance;
	}

	@Override
	public String getSkinStorePage(String url) throws Exception {
		// Only the body is kept; the status and the rest of the RequestResult are dropped.
		return HttpUtil.requestPath("skinstore.appsvc.example", url).body;
	}

	// Skin list files and skin counters live on the skin store host too.
	@Override
	public String getResponse(String url) throws Exception {
		return getSkinStorePage(url);
	}

	@Override
	public String sendRequest(String url) throws Exception {
		return getSkinStorePage(url);
	}

	@Override
	public String postForm(String url, Map<String, String> params) throws Exception {
		// Writes into the caller's map, overwriting any existing keys with these names. An
		// unmodifiable map makes put throw UnsupportedOperationException before any request is
		// made.
		params.put("Platform", "1");
		params.put("Version", Gl.getVersion());
		params.put("UserID", Gl.getUserId());
		return HttpUtil.postForm(url, params).body;
	}

	@Override
	public String postFormAuthed(String url, Map<String, String> params) throws Exception {
		params.put("Platform", "1");
		params.put("Version", Gl.getVersion());
		params.put("UserID", Gl.getUserId());
		return HttpUtil.postForm(url, params).body;
	}

	@Override
	public String postFormWithUserId(String url, Map<String, String> params)
		throws Exception {
		params.put("Platform", "1");
		params.put("Version", Gl.getVersion());
		params.put("UserID", Gl.getUserId());
		return HttpUtil.postForm(url, params).body;
	}

	@Override
	public String postFormNoUser(String url, Map<String, String> params) throws Exception {
		// UserID is not added, but a UserID already in the caller's map is left in place and still
		// sent.
		params.put("Platform", "1");
		params.put("Version", Gl.getVersion());
		return HttpUtil.postForm(url, params).body;
	}

	@Override
	public void preloadCdn(String url) throws Exception {
		// The result is ignored; this only touches the resource on the CDN host.
		HttpUtil.requestPath("cdn.appcdn.example", url);
	}

	@Override
	public String getCdnResource(String url) throws Exception {
		// This uses a different CDN host from preloadCdn and the author skin lists.
		return HttpUtil.requestPath("cdn.weatherapp.example", url).body;
	}

	@Override
	public String doRegister(String url) throws Exception {
		UserLog.debug(
			"doRegister",
			"website=register.appsvc.example; url = "
				+ UrlUtil.buildUrl((String) null));
		String result = HttpUtil.requestPath("register.appsvc.example", url).body;
		UserLog.debug("doRegister", "result = " + result);
		return result;
	}

	@Override
	public HttpUtil.RequestResult requestUrl(String website, String url, long timeout)
		throws Exception {
		// Pure pass-through with both option flags set to true.
		return HttpUtil.requestPathWithOptions(website, url, timeout, true, true);
	}

	@Override
	public String reportStat(String url) throws Exception {
		return HttpUtil.requestPath("rt.stat.appsvc.example", url).body;
	}

	@Override
	public String searchSkin(int from, int to, String keyword, String type)
		throws Exception {
		// Keyword and type are appended as given and Order is always 1. Example: from 0, to 19
		// yields ...&From=0&To=19&... followed by the screen values, keyword and type.
		StringBuilder builder =
			(new StringBuilder("/skin/SearchSkin?Platform=1&Version="))
				.append(Gl.getVersion()).append("&UserID=").append(Gl.getUserId())
				.append("&From=").append(from).append("&To=").append(to)
				.append("&Width=").append(UiUtil.getResolutionHeight())
				.append("&Height=").append(UiUtil.getResolutionWidth()).append("&Keyword=")
				.append(keyword).append("&Type=").append(type).append("&Order=").append(1);
		String url = builder.toString();
		return HttpUtil.requestPath("skinstore.appsvc.example", url).body;
	}

	@Override
	public HttpUtil.RequestResult getAuthorSkinList(int from, int to) throws Exception {
		// The range is part of the file name. Example: from 0, to 19 gives authorNew0-19.xml, then
		// ?Platform=1 and the version and user fields. The whole RequestResult is returned.
		StringBuilder builder =
			(new StringBuilder("/data/xml/skin/skinstore/authorNew"))
				.append(from).append("-").append(to).append(".xml").append("?Platform=1&Version=")
				.append(Gl.getVersion()).append("&UserID=").append(Gl.getUserId());
		String url = builder.toString();
		return HttpUtil.requestPath("cdn.appcdn.example", url);
	}

	@Override
	public HttpUtil.RequestResult getAuthorPaySkinList(int from, int to, int cid)
		throws Exception {
		// Example: from 0, to 19, cid 3 gives authorNewPaySkinList-0-19-3.xml before the query
		// string.
		StringBuilder builder =
			(new StringBuilder("/data/xml/skin/skinstore/authorNewPaySkinList-"))
				.append(from).append("-").append(to).append("-")
				.append(cid).append(".xml").append("?Platform=1&Version=").append(Gl.getVersion())
				.append("&UserID=").append(Gl.getUserId());
		String url = builder.toString();
		return HttpUtil.requestPath("cdn.appcdn.example", url);
	}

	@Override
	public HttpUtil.RequestResult likeAuthor(String nickName, int id) throws Exception {
		// Only the nickname goes through the single-argument URLEncoder.encode, which uses the
		// platform default charset. A null nickname throws before any request is made.
		StringBuilder builder =
			(new StringBuilder("/skin/authorLove?Platform=1&Version="))
				.append(Gl.getVersion()).append("&UserID=").append(Gl.getUserId())
				.append("&AuthorName=").append(URLEncoder.encode(nickName))
				.append("&AuthorID=").append(id);
		String url = builder.toString();
		return HttpUtil.requestPath("skinstore.appsvc.example", url);
	}

	/**
	 * Appends with "&", so the URL must already contain "?". Example: SNS id 42 adds "&SnsId=42".
	 * Nothing is added when there is no SNS user or its id is empty.
	 */
	private String appendSnsId(String url) {
		SnsUserInfo user = Gl.getSnsUserInfo();
		if (null != user && !Util.isEmpty(user.getSnsUserSnsId())) {
			url += "&SnsId=" + user.getSnsUserSnsId();
		}
		return url;
	}

	@Override
	public String shortenUrl(String longUrl) throws Exception {
		String access_token = "YOUR_ACCESS_TOKEN";
		HttpUtil.RequestResult lrs = HttpUtil.shortenUrl(access_token, longUrl);
		// drop the long url element, then parse the short url from the rest
		String ss =
			lrs.body.replace(
				lrs.body
					.subSequence(
						lrs.body.indexOf("<url_long>"),
						lrs.body.indexOf("</url_long>")).toString(), "");
		ss = ss.replace("</url_long>", "");
		String shortUrl = XmlParser.getInstance().parseShortUrl(ss);

		return shortUrl;
	}

	@Override
	public String getSkinXml(String skinId) throws Exception {
		// The skin id is appended as given, without encoding.
		return HttpUtil.requestPath("skinstore.appsvc.example",
			(new StringBuilder("/skin/GetSkinXml?SkinID=")).append(skinId).toString()).body;
	}

	@Override
	public String checkSkinRelation(String skinId) throws Exception {
		// Gl.getSnsUserInfo() is dereferenced without the null check that appendSnsId makes, so
		// there must be an SNS user. The user params are joined with "&", and the nickname is
		// appended unencoded.
		StringBuilder builder =
			(new StringBuilder("/skin/UserAndSkinRelationship?SkinID="))
				.append(skinId).append("&").append(UrlUtil.getUserParams())
				.append("&NickName=").append(Gl.getSnsUserInfo().getSnsUserNickName());
		String url = builder.toString();
		return HttpUtil.requestPath("skinstore.appsvc.example", url).body;
	}

	@Override
	public String applySkin(String skinId, String macAddress) throws Exception {
		StringBuilder builder =
			(new StringBuilder("/skinuserapply/applyValid.action?"))
				.append(UrlUtil.getPayParams()).append("&SkinID=").append(skinId)
				.append("&MacAddress=").append(macAddress);
		String url = builder.toString();
		// The host argument carries a path segment as well, so requestPath receives host plus path
		// as its website.
		return HttpUtil.requestPath("payload.appcdn.example/skinpay", url).body;
	}

	@Override
	public String getAppTabs(String visitPosition) throws Exception {
		StringBuilder builder =
			(new StringBuilder("/appstore/gettabs?VisitPosition="))
				.append(visitPosition).append(UrlUtil.getAppStoreParams());
		// The SnsId is added after the app-store params, so it ends up last in the query.
		String url = appendSnsId(builder.toString());
		return HttpUtil.requestPath("app.appsvc.example", url).body;
	}

	@Override
	public String getApps(String token, int limit, int categoty) throws Exception {
		// The token and PageSize carry paging state from the previous response into the next
		// request.
		StringBuilder builder =
			(new StringBuilder("/appstore/getapps?Token=")).append(token)
				.append("&PageSize=").append(limit).append("&Category=")
				.append(categoty).append(UrlUtil.getAppStoreParams());
		String url = builder.toString();
		return HttpUtil.requestPath("app.appsvc.example", url).body;
	}

	@Override
	public String getBannerAds(int tabId) throws Exception {
		StringBuilder builder =
			(new StringBuilder("/appstore/getbannerads?Tab=")).append(tabId).append(UrlUtil.getAppStoreParams());
		String url = builder.toString();
		return HttpUtil.requestPath("app.appsvc.example", url).body;
	}

	@Override
	public String getPictureAds(int tabId) throws Exception {
		StringBuilder builder =
			(new StringBuilder("/appstore/getpictureads?Tab=")).append(tabId)
				.append(UrlUtil.getAppStoreParams());
		String url = builder.toString();
		return HttpUtil.requestPath("app.appsvc.example", url).body;
	}

	@Override
	public String getCategory(int tabId) throws Exception {
		StringBuilder builder =
			(new StringBuilder("/appstore/getcategory?CategoryType=")).append(tabId)
				.append(UrlUtil.getAppStoreParams());
		String url = builder.toString();
		return HttpUtil.requestPath("app.appsvc.example", url).body;
	}

	@Override
	public String getAppDetail(String appId) throws Exception {
		StringBuilder builder =
			(new StringBuilder("/appstore/getappdetail?AppId="))
				.append(appId).append(UrlUtil.getAppStoreParams());
		String url = appendSnsId(builder.toString());
		return HttpUtil.requestPath("app.appsvc.example", url).body;
	}

	@Override
	public String getRevApps(String appId) throws Exception {
		StringBuilder builder =
			(new StringBuilder("/appstore/getrevapps?AppId="))
				.append(appId).append(UrlUtil.getAppStoreParams());
		String url = appendSnsId(builder.toString());
		return HttpUtil.requestPath("app.appsvc.example", url).body;
	}

	@Override
	public String getComments(String appId, String limit, String token)
		throws Exception {
		StringBuilder builder =
			(new StringBuilder("/appstore/getcomments?AppId="))
				.append(appId).append("&PageSize=").append(limit)
				.append("&Token=").append(token).append(UrlUtil.getAppStoreParams());
		String url = builder.toString();
		return HttpUtil.requestPath("app.appsvc.example", url).body;
	}

	@Override
	public String commentApp(String appId, String content, int rank, String version)
		throws Exception {
		// The comment text is URL-encoded because free text can contain "&" or "=". The rank goes
		// out as Stars.
		StringBuilder builder =
			(new StringBuilder("/appstore/comment?AppId="))
				.append(appId).append("&Content=").append(URLEncoder.encode(content))
				.append("&Stars=").append(rank).append("&Version=")
				.append(version).append(UrlUtil.getAppStoreParams());
		String url = appendSnsId(builder.toString());
		return HttpUtil.requestPath("app.appsvc.example", url).body;
	}

	@Override
	public String getRandomVisit() throws Exception {
		StringBuilder builder =
			(new StringBuilder("/appstore/randomvisit?AppId="))
				.append(UrlUtil.getAppStoreParams());
		String url = builder.toString();
		return HttpUtil.requestPath("app.appsvc.example", url).body;
	}

	@Override
	public String downloadApp(String desc, String key, int rank, int tabId, int versionCode)
		throws Exception {
		// Positional mapping: key becomes AppId, rank becomes Category, tabId becomes VersionCode,
		// versionCode becomes Mode, and desc becomes FromAppId.
		StringBuilder builder =
			(new StringBuilder("/appstore/download?AppId="))
				.append(key).append("&Category=").append(rank)
				.append("&VersionCode=").append(tabId).append("&Mode=")
				.append(versionCode).append("&FromAppId=").append(desc)
				.append(UrlUtil.getAppStoreParams());
		String url = builder.toString();
		return HttpUtil.requestPath("app.appsvc.example", url).body;
	}

	@Override
	public String reportDownloadSuccess(String desc, String key, int rank, int tabId, int versionCode)
		throws Exception {
		// This uses the same parameter-to-field mapping as downloadApp, sent to a different
		// endpoint.
		StringBuilder builder =
			(new StringBuilder("/appstore/downloadSuccess?AppId="))
				.append(key).append("&Category=").append(rank)
				.append("&VersionCode=").append(tabId).append("&Mode=")
				.append(versionCode).append("&FromAppId=").append(desc)
				.append(UrlUtil.getAppStoreParams());
		String url = builder.toString();
		return HttpUtil.requestPath("app.appsvc.example", url).body;
	}

	@Override
	public String reportBannerHits(int tag, String key, String desc, int tabId)
		throws Exception {
		// The int parameter tag shadows the tag field inside this method; it is sent as
		// CategoryId, key as BannerId, and tabId as TabId.
		StringBuilder builder =
			(new StringBuilder("/appstore/bannerhits?BannerId="))
				.append(key).append("&AdName=").append(URLEncoder.encode(desc))
				.append("&TabId=").append(tabId).append("&CategoryId=")
				.append(tag).append(UrlUtil.getAppStoreParams());
		String url = builder.toString();
		return HttpUtil.requestPath("app.appsvc.example", url).body;
	}

	@Override
	public String pictureHits(String desc, String h5_url, int tabId, int categoryId)
		throws Exception {
		// h5_url is sent as Order, and only desc is URL-encoded.
		StringBuilder builder =
			(new StringBuilder("/appstore/picturehits?Order=")).append(h5_url)
				.append("&TabId=").append(tabId)
				.append("&CategoryId=").append(categoryId)
				.append("&AdName=").append(URLEncoder.encode(desc)).append(UrlUtil.getAppStoreParams());
		String url = builder.toString();
		return HttpUtil.requestPath("app.appsvc.example", url).body;
	}

	@Override
	public String reportInstall(String appId, String packageName)
		throws Exception {
		// The second argument is sent as PackageName.
		StringBuilder builder =
			(new StringBuilder("/appstore/install?AppId="))
				.append(appId).append("&PackageName=").append(packageName)
				.append(UrlUtil.getAppStoreParams());
		String url = builder.toString();
		return HttpUtil.requestPath("app.appsvc.example", url).body;
	}

	@Override
	public String getAppMessage() throws Exception {
		StringBuilder builder =
			(new StringBuilder("/appstore/message?AppId="))
				.append(UrlUtil.getAppStoreParams());
		String url = builder.toString();
		return HttpUtil.requestPath("app.appsvc.example", url).body;
	}

	@Override
	public String installApplication(String id, String channelId)
		throws Exception {
		StringBuilder builder =
			(new StringBuilder("/appbind/application/installApplication.do?id="))
				.append(id).append("&channelId=").append(channelId).append(UrlUtil.getAppStoreParams());
		String url = builder.toString();
		return HttpUtil.requestPath("app.appsvc.example", url).body;
	}

	@Override
	public String getPaySkinList(String from, String to, String uid)
		throws Exception {
		// uid fills snsId. The key casing is kept as written: lower-case "from" and capitalised
		// "To".
		StringBuilder builder =
			(new StringBuilder("/skin/getPaySkinList.action?snsId="))
				.append(uid).append("&from=").append(from).append("&To=")
				.append(to).append(UrlUtil.getAppStoreParams());
		String url = builder.toString();
		return HttpUtil.requestPath("payload.appcdn.example/skinpay", url).body;
	}

	@Override
	public HttpUtil.RequestResult uploadFile(String url, Map<String, String> params,
		CustomMultiPartEntity reqEntity, File file) throws Exception {
		return HttpUtil.uploadFile(url, params, reqEntity, file);
	}
}

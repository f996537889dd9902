/*
 * Contract for blocking server calls that do their network I/O on the calling thread and report
 * any failure as an Exception. Most return only the response body as a String. Those returning
 * HttpUtil.RequestResult hand back the whole result. MjServerApiImpl implements it, and callers
 * reach it through MjServerApiImpl.getInstance().
 */
package com.dradenix.moweather.network;

import com.dradenix.moweather.util.http.CustomMultiPartEntity;
import com.dradenix.moweather.util.http.HttpUtil;

import java.io.File;
import java.util.Map;

public interface IMjServerApi {
	public String getSkinStorePage(String url) throws Exception;

	public String getResponse(String url) throws Exception;

	public String sendRequest(String url) throws Exception;

	/**
	 * In MjServerApiImpl this and the next two variants all add Platform, Version and UserID to
	 * the caller's map, so the map must be mutable.
	 */
	public String postForm(String url, Map<String, String> params)
			throws Exception;

	public String postFormAuthed(String url, Map<String, String> params)
			throws Exception;

	public String postFormWithUserId(String url, Map<String, String> params)
			throws Exception;

	/**
	 * The same as postForm but without UserID.
	 */
	public String postFormNoUser(String url, Map<String, String> params)
			throws Exception;

	/**
	 * The response is discarded, so only thrown exceptions reach the caller.
	 */
	public void preloadCdn(String url) throws Exception;

	public String getCdnResource(String url) throws Exception;

	public String doRegister(String url) throws Exception;

	/**
	 * Unlike the fixed-host methods, the caller chooses the host and the timeout here.
	 */
	public HttpUtil.RequestResult requestUrl(String website, String url, long timeOut)
			throws Exception;

	public String reportStat(String url) throws Exception;

	public String searchSkin(int from, int to, String keyword, String type)
			throws Exception;

	public HttpUtil.RequestResult getAuthorSkinList(int from, int to) throws Exception;

	public HttpUtil.RequestResult getAuthorPaySkinList(int from, int to, int cid)
			throws Exception;

	public HttpUtil.RequestResult likeAuthor(String nickName, int id) throws Exception;

	public String shortenUrl(String longUrl) throws Exception;

	public String getSkinXml(String skinId) throws Exception;

	public String checkSkinRelation(String skinId) throws Exception;

	public String applySkin(String skinId, String macAddress) throws Exception;

	public String getAppTabs(String visitPosition) throws Exception;

	public String getApps(String token, int limit, int category)
			throws Exception;

	public String getRevApps(String appId) throws Exception;

	public String getBannerAds(int tabId) throws Exception;

	public String getPictureAds(int tabId) throws Exception;

	public String getCategory(int categoryId) throws Exception;

	public String getAppDetail(String appId) throws Exception;

	public String getComments(String appId, String limit, String token)
			throws Exception;

	public String commentApp(String appId, String content, int stars,
			String versionCode) throws Exception;

	public String getRandomVisit() throws Exception;

	/**
	 * MjServerApiImpl names these desc, key, rank, tabId and versionCode. By position they become
	 * FromAppId, AppId, Category, VersionCode and Mode, so the order of the arguments decides
	 * which query field each one fills.
	 */
	public String downloadApp(String fromAppId, String appId, int tabId,
			int cateId, int rank) throws Exception;

	public String reportDownloadSuccess(String fromAppId, String appId,
			int tabId, int cateId, int rank) throws Exception;

	/**
	 * By position the implementation sends these as CategoryId, BannerId, the encoded AdName and
	 * TabId.
	 */
	public String reportBannerHits(int tabId, String H5url, String desc,
			int rank) throws Exception;

	/**
	 * By position the implementation sends these as the encoded AdName, Order, TabId and
	 * CategoryId.
	 */
	public String pictureHits(String desc, String h5Url, int tabId, int rank)
			throws Exception;

	public String reportInstall(String appId, String versionCode)
			throws Exception;

	public String getAppMessage() throws Exception;

	public String installApplication(String id, String channelId)
			throws Exception;

	public String getPaySkinList(String from, String to, String snsId)
			throws Exception;

	/**
	 * Passed straight through to HttpUtil.uploadFile.
	 */
	public HttpUtil.RequestResult uploadFile(String url, Map<String, String> params,
			CustomMultiPartEntity reqEntity, File file) throws Exception;
}

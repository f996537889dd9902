/*
 * Lazily created singleton that turns app-store response JSON strings into data objects. Every
 * parse method builds a JSONObject from the input, which throws to the caller on malformed text,
 * checks the result object through isResultOk, and on success hands each element of the data array
 * to the matching type's parseJson, keeping non-null results. A failed result check yields an
 * empty list, while any failure while reading the array yields null, so callers must handle both.
 * parseAppDetail reads data as a single object instead and returns null whenever it cannot produce
 * one.
 */
package com.dradenix.moweather.activity.appstore;

import android.content.Context;

import com.dradenix.moweather.data.appstore.AppClassifyInfo;
import com.dradenix.moweather.data.appstore.AppDetailInfo;
import com.dradenix.moweather.data.appstore.AppInfo;
import com.dradenix.moweather.data.appstore.AppTabInfo;
import com.dradenix.moweather.data.appstore.CommentInfo;
import com.dradenix.moweather.data.appstore.LeftRightBannerInfo;
import com.dradenix.moweather.data.appstore.TopBannerInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *listJson结果解析类
 */
public class AppListParser {

	private static final String TAG = AppListParser.class.getSimpleName();

	/**
	 * Null until the first getInstance call; the synchronized accessor keeps concurrent first
	 * calls from creating two parsers.
	 */
	private static AppListParser instance = null;

	private AppListParser() {
	}

	public static synchronized AppListParser getInstance() {
		if (instance == null) {
			instance = new AppListParser();
		}
		return instance;
	}
	
	/**
	 * 解析左右条
	 * 
	 * @param context
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public ArrayList<LeftRightBannerInfo> parseLeftRightBanners(Context context, String json)
			throws Exception {
		
		// Starts empty so a response whose result check fails returns an empty list rather than
		// null.
		ArrayList<LeftRightBannerInfo> leftRightBannerList = new ArrayList<LeftRightBannerInfo>();
		
		// Built outside the try block, so a malformed JSON string propagates as an exception
		// instead of returning null.
		JSONObject jsonObject = new JSONObject(json);
		boolean result = isResultOk(jsonObject);
		
		try{
			if (result) {
				JSONArray leftRightBannerArray = jsonObject.getJSONArray("data");
				int length = leftRightBannerArray.length();
				if(length != 0){
					for(int i = 0; i < length; i++){
						LeftRightBannerInfo leftRightBanner = LeftRightBannerInfo.parseJson(leftRightBannerArray.getJSONObject(i));
						// Elements for which parseJson returns null are dropped, so the list can
						// be shorter than the data array.
						if(leftRightBanner != null){
							leftRightBannerList.add(leftRightBanner);
						}
					}
				}
			} 
		}catch(Exception e){
			e.printStackTrace();
			// A partly filled list is discarded; e.g. a failure at element 3 of 5 returns null,
			// not the first two banners.
			leftRightBannerList = null;
		}
		
		return leftRightBannerList;
	}

	
	/**
	 * 解析top条
	 * 
	 * @param context
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public ArrayList<TopBannerInfo> parseTopBanners(Context context, String json)
			throws Exception {
		ArrayList<TopBannerInfo> topBannerList = new ArrayList<TopBannerInfo>();
		
		JSONObject jsonObject = new JSONObject(json);
		boolean result = isResultOk(jsonObject);
		
		try{
			if (result) {
				// A successful result without a data array makes getJSONArray throw, so this
				// method then returns null.
				JSONArray topBannerArray = jsonObject.getJSONArray("data");
				int length = topBannerArray.length();
				if(length != 0){
					for(int i = 0; i < length; i++){
						TopBannerInfo topBanner = TopBannerInfo.parseJson(topBannerArray.getJSONObject(i));
						if(topBanner != null){
							topBannerList.add(topBanner);
						}
					}
				}
			} 
		}catch(Exception e){
			e.printStackTrace();
			topBannerList = null;
		}
		
		return topBannerList;
	}
	
	/**
	 * 解析app分类列表
	 * 
	 * @param context
	 * @param json
	 * @param tabId 
	 * @return
	 * @throws Exception
	 */
	public ArrayList<AppClassifyInfo> parseAppClassifies(Context context, String json, int tabId)
			throws Exception {
		
		ArrayList<AppClassifyInfo> appClassifyList = new ArrayList<AppClassifyInfo>();
		
		JSONObject jsonObject = new JSONObject(json);
		boolean result = isResultOk(jsonObject);
		
		try{
			if (result) {
				JSONArray appClassifyArray = jsonObject.getJSONArray("data");
				int length = appClassifyArray.length();
				if(length != 0){
					for(int i = 0; i < length; i++){
						// Each classify entry is parsed independently; a null result skips just
						// that entry.
						AppClassifyInfo appClassify = AppClassifyInfo.parseJson(appClassifyArray.getJSONObject(i));
						if(appClassify != null){
							appClassifyList.add(appClassify);
						}
					}
				}
			} 
		}catch(Exception e){
			e.printStackTrace();
			// Same rule as the other list parsers: any exception inside the loop turns the whole
			// result into null.
			appClassifyList = null;
		}
		
		return appClassifyList;
	}
	
	/**
	 * 解析app列表
	 * 
	 * @param context
	 * @param json
	 * @param tabId 
	 * @return
	 * @throws Exception
	 */
	public ArrayList<AppInfo> parseApps(Context context, String json, int tabId)
			throws Exception {
		
		ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
		
		JSONObject jsonObject = new JSONObject(json);
		boolean result = isResultOk(jsonObject);
		
		try{
			if (result) {
				JSONArray appArray = jsonObject.getJSONArray("data");
				int length = appArray.length();
				if(length != 0){
					for(int i = 0; i < length; i++){
						// Order of AppInfo entries follows the order of the data array.
						AppInfo app = AppInfo.parseJson(appArray.getJSONObject(i));
						if(app != null){
							appList.add(app);
						}
					}
				}
			} 
		}catch(Exception e){
			e.printStackTrace();
			appList = null;
		}
		
		return appList;
	}
	
	/**
	 * 解析tab标题列表
	 * 
	 * @param context
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public ArrayList<AppTabInfo> parseAppTabs(Context context, String json)
			throws Exception {
		
		ArrayList<AppTabInfo> appTabList = new ArrayList<AppTabInfo>();
		
		JSONObject jsonObject = new JSONObject(json);
		boolean result = isResultOk(jsonObject);
		
		try{
			if (result) {
				JSONArray appTabArray = jsonObject.getJSONArray("data");
				int length = appTabArray.length();
				if(length != 0){
					for(int i = 0; i < length; i++){
						// Tab entries go through AppTabInfo.parseJson, with null results left out
						// of the list.
						AppTabInfo appTab = AppTabInfo.parseJson(appTabArray.getJSONObject(i));
						if(appTab != null){
							appTabList.add(appTab);
						}
					}
				}
			} 
		}catch(Exception e){
			e.printStackTrace();
			appTabList = null;
		}
		
		return appTabList;
	}
	
	/**
	 * 解析评论列表
	 * 
	 * @param context
	 * @param json
	 * @param tabId 
	 * @return
	 * @throws Exception
	 */
	public ArrayList<CommentInfo> parseComments(Context context, String json, int tabId)
			throws Exception {
		
		ArrayList<CommentInfo> commentList = new ArrayList<CommentInfo>();
		
		JSONObject jsonObject = new JSONObject(json);
		boolean result = isResultOk(jsonObject);
		
		try{
			if (result) {
				JSONArray commentArray = jsonObject.getJSONArray("data");
				int length = commentArray.length();
				if(length != 0){
					for(int i = 0; i < length; i++){
						// Comments are added in array order, which is the order AppCommentListWrap
						// shows them if its list is filled from this result.
						CommentInfo comment = CommentInfo.parseJson(commentArray.getJSONObject(i));
						if(comment != null){
							commentList.add(comment);
						}
					}
				}
			} 
		}catch(Exception e){
			e.printStackTrace();
			commentList = null;
		}
		
		return commentList;
	}
	
	/**
	 * 判断返回是否成功
	 */
	private boolean isResultOk(JSONObject jsonObject){
		boolean value = false;
		
		try{
			// A response with no result object throws here, is caught, and counts as failure.
			JSONObject resultObject = jsonObject.getJSONObject("result");
			// optInt yields 0 for a missing or non-numeric code, so {"result":{}} counts as
			// success while {"result":{"code":1}} does not.
			value = resultObject.optInt("code") == 0 ? true : false;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return value;
	}

	/**
	 * 解析推荐 详情
	 * 
	 * @param context
	 * @param json
	 * @param tabId
	 * @return
	 * @throws Exception
	 */
	public AppDetailInfo parseAppDetail(Context context, String json, int tabId)
			throws Exception {

		// Stays null unless the result check passes and data parses, so null covers both a failed
		// code and a bad data object.
		AppDetailInfo appDetail = null;

		JSONObject jsonObject = new JSONObject(json);
		boolean result = isResultOk(jsonObject);

		// Only the data parse is guarded; a result check failure skips it entirely.
		if (result) {
			try {
				appDetail = AppDetailInfo.parseJson(jsonObject
						.getJSONObject("data"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return appDetail;
	}
}

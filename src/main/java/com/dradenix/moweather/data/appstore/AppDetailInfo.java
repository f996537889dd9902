/*
 * Holds the detail record for one app. parseJson fills it from a JSON object, the getters expose
 * the values, and refreshState recomputes softstate on demand by asking AppUtil for install and
 * download status. Screenshots arrive as a JSON array and are flattened into three fixed url,
 * height and width slots, with imgSize keeping the array length. parseJson does not set softstate,
 * so it stays 0 until refreshState runs.
 */
package com.dradenix.moweather.data.appstore;

import android.content.Context;

import com.dradenix.moweather.util.appstore.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailInfo {
	private String appId;
	private String linkurl;
	private String name;
	private String icon;
	/**
	 * Rating from the stars key. It is NaN when the key is absent or not numeric, because
	 * optDouble returns NaN by default.
	 */
	private float star;
	private String version;
	private String size;
	private String charge;
	private String isFree;
	private String description;
	private String download;
	private String pkgName;
	/**
	 * Install or download state, written only by refreshState and read through getSoftstate.
	 */
	private int softstate;

	private String img1Height;
	private String img2Height;
	private String img3Height;
	private String img1Width;
	private String img2Width;
	private String img3Width;
	private String imgUrl1;
	private String imgUrl2;
	private String imgUrl3;
	private String commentCount;
	private int versioncode;

	public int getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}

	/**
	 * Count of entries in the img array, which can exceed three even though only three slots are
	 * kept.
	 */
	private int imgSize;

	public int getImgSize() {
		return imgSize;
	}

	public void setImgSize(int imgSize) {
		this.imgSize = imgSize;
	}

	/**
	 * Returns null for a null object. Text keys missing from the object become empty strings and
	 * versioncode becomes 0. img is read with getJSONArray, so an absent or non-array img key
	 * makes this throw JSONException instead of returning a partial result.
	 */
	public static AppDetailInfo parseJson(JSONObject jsonObjet) throws JSONException {
		if(null == jsonObjet) return null;
		AppDetailInfo appDetailInfo = new AppDetailInfo();
		appDetailInfo.setAppId(jsonObjet.optString("appid"));
		appDetailInfo.setCharge(jsonObjet.optString("charge"));
		appDetailInfo.setDescription(jsonObjet.optString("description"));
		appDetailInfo.setIcon(jsonObjet.optString("icon"));
		appDetailInfo.setIsFree(jsonObjet.optString("isfree"));
		appDetailInfo.setLinkurl(jsonObjet.optString("linkurl"));
		appDetailInfo.setName(jsonObjet.optString("name"));
		appDetailInfo.setSize(jsonObjet.optString("size"));
		appDetailInfo.setVersion(jsonObjet.optString("version"));
		appDetailInfo.setStar((float) jsonObjet.optDouble("stars"));
		appDetailInfo.setDownload(jsonObjet.optString("download"));
		appDetailInfo.setPkgName(jsonObjet.optString("pkgname"));
		// versioncode becomes 0 when absent, and refreshState passes it on to the install check.
		appDetailInfo.setVersioncode(jsonObjet.optInt("versioncode"));
		appDetailInfo.setCommentCount(jsonObjet.optString("commentcount"));
		// "img" holds up to three screenshots, each with url, height and width
		JSONArray array = jsonObjet.getJSONArray("img");
		// Records the full length before the loop. An array of five entries gives imgSize 5 while
		// entries 3 and 4 are skipped, and an empty array gives 0 with all image fields left null.
		appDetailInfo.setImgSize(array.length());
		for(int i = 0; i < array.length(); i++) {
			// getJSONObject throws JSONException if an element is not an object, which aborts the
			// whole parse.
			JSONObject object = array.getJSONObject(i);
			if(i == 0) {
				appDetailInfo.setImgUrl1(object.optString("url"));
				appDetailInfo.setImg1Height(object.optString("height"));
				appDetailInfo.setImg1Width(object.optString("width"));
			} else if(i == 1) {
				appDetailInfo.setImgUrl2(object.optString("url"));
				appDetailInfo.setImg2Height(object.optString("height"));
				appDetailInfo.setImg2Width(object.optString("width"));
			} else if(i == 2) {
				appDetailInfo.setImgUrl3(object.optString("url"));
				appDetailInfo.setImg3Height(object.optString("height"));
				appDetailInfo.setImg3Width(object.optString("width"));
			}
		}
		return appDetailInfo;
	}

	public String getAppId() {
		return appId;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public String getDescription() {
		return description;
	}

	public String getDownload() {
		return download;
	}

	public String getIcon() {
		return icon;
	}

	public String getImg1Height() {
		return img1Height;
	}

	public String getImg1Width() {
		return img1Width;
	}

	public String getImg2Height() {
		return img2Height;
	}

	public String getImg2Width() {
		return img2Width;
	}

	public String getImg3Height() {
		return img3Height;
	}

	public String getImg3Width() {
		return img3Width;
	}

	public String getImgUrl1() {
		return imgUrl1;
	}

	public String getImgUrl2() {
		return imgUrl2;
	}

	public String getImgUrl3() {
		return imgUrl3;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public String getName() {
		return name;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getSize() {
		return size;
	}

	public int getSoftstate() {
		return softstate;
	}

	public float getStar() {
		return star;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Overwrites softstate with AppUtil.checkInstallState for pkgName and versioncode, then may
	 * override it from getApkStatus. It stores and returns the final value, so later getSoftstate
	 * calls match. Only state 2 is overridden: install state 2 with apk status 5 gives 5, while
	 * install state 0 with apk status 5 stays 0.
	 */
	public int refreshState(Context context) {
		softstate=AppUtil.checkInstallState(context,pkgName, versioncode);
		// 获取当前应用的状态
		int apkStatus = AppUtil.getApkStatus(pkgName, this.appId);
		// 5: downloading; replaces the "update available" state 2
		if(apkStatus == 5) {
			switch(softstate){
			case 2:
				softstate = apkStatus;
				break;
			default:
				break;
			}
		}
		return softstate;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setImg1Height(String img1Height) {
		this.img1Height = img1Height;
	}

	public void setImg1Width(String img1Width) {
		this.img1Width = img1Width;
	}

	public void setImg2Height(String img2Height) {
		this.img2Height = img2Height;
	}

	public void setImg2Width(String img2Width) {
		this.img2Width = img2Width;
	}

	public void setImg3Height(String img3Height) {
		this.img3Height = img3Height;
	}

	public void setImg3Width(String img3Width) {
		this.img3Width = img3Width;
	}

	public void setImgUrl1(String imgUrl1) {
		this.imgUrl1 = imgUrl1;
	}

	public void setImgUrl2(String imgUrl2) {
		this.imgUrl2 = imgUrl2;
	}

	public void setImgUrl3(String imgUrl3) {
		this.imgUrl3 = imgUrl3;
	}

	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setStar(float star) {
		this.star = star;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}

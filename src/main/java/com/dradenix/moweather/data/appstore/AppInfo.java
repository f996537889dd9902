/*
 * Holds one app list entry that parseJson fills from a JSON object and that can travel between
 * Android components as a Parcelable. writeToParcel and CREATOR serialize the fields in one fixed
 * order, so the two must change together. refreshState recomputes softstate from AppUtil install
 * and download status. parseJson leaves softstate at 0, and the parcel carries whatever value it
 * holds at write time.
 */
package com.dradenix.moweather.data.appstore;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dradenix.moweather.util.appstore.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo implements Parcelable {
	private String name;
	private String order;
	private String icon;
	private String linkurl;
	private String desc;
	/**
	 * Rating from the stars key. It is NaN when absent or not numeric, because optDouble defaults
	 * to NaN.
	 */
	private float stars;
	private String download;
	private String token;
	private String version;
	private String appid;
	private int softstate;
	private String pkgName;
	private String isFree;
	private String charge;
	private int versioncode;
	private String size;
	private String commentcount;

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public int getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}

	/**
	 * Returns null for a null object. Every value is read with an opt getter, so missing keys give
	 * empty strings, 0 for versioncode and NaN for stars rather than an exception.
	 */
	public static AppInfo parseJson(JSONObject jsonObjet) throws JSONException {
		if(null == jsonObjet) return null;
		AppInfo appInfo = new AppInfo();
		appInfo.setAppid(jsonObjet.optString("appid"));
		appInfo.setDesc(jsonObjet.optString("desc"));
		appInfo.setIcon(jsonObjet.optString("icon"));
		appInfo.setDownload(jsonObjet.optString("download"));
		appInfo.setLinkurl(jsonObjet.optString("linkurl"));
		appInfo.setName(jsonObjet.optString("name"));
		appInfo.setOrder(jsonObjet.optString("order"));
		appInfo.setPkgName(jsonObjet.optString("pkgname"));
		appInfo.setStars((float) jsonObjet.optDouble("stars"));
		appInfo.setToken(jsonObjet.optString("token"));
		appInfo.setVersion(jsonObjet.optString("version"));
		appInfo.setIsFree(jsonObjet.optString("isfree"));
		appInfo.setCharge(jsonObjet.optString("charge"));
		appInfo.setCommentcount(jsonObjet.optString("commentcount"));
		appInfo.setVersioncode(jsonObjet.optInt("versioncode"));
		appInfo.setSize(jsonObjet.optString("size"));
		return appInfo;
	}

	/**
	 * No file descriptors are written into the parcel, so the flags are 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public String getAppid() {
		return appid;
	}

	public String getDesc() {
		return desc;
	}

	public String getDownload() {
		return download;
	}

	public String getIcon() {
		return icon;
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

	public int getSoftstate() {
		return softstate;
	}

	public String getToken() {
		return token;
	}

    /**
     * Replaces softstate with AppUtil.checkInstallState for pkgName and versioncode, then lets
     * download status 5 override only install state 2. For example, install state 2 with status 5
     * returns 5, while install state 1 with status 5 returns 1. The value is kept in the field, so
     * getSoftstate and a later writeToParcel see it.
     */
    public int refreshState(Context context) {
        //取系统中应用的最新的softstate
    	softstate=AppUtil.checkInstallState(context,pkgName, versioncode);
        //获取当前应用的状态
    	int apkStatus = AppUtil.getApkStatus(pkgName, this.appid);
        // 5: downloading; replaces the "update available" state 2
        if(apkStatus == 5){
        	switch(softstate){
            case 2:
            	softstate = apkStatus;
            	break;
            default :
            	break;
            }
        }
        return softstate;
    }

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public void setCommentcount(String commentcount) {
		this.commentcount = commentcount;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public void setIcon(String icon) {
		this.icon = icon;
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

	public void setOrder(String order) {
		this.order = order;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setStars(float stars) {
		this.stars = stars;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the read order in createFromParcel. Inserting, removing or
		// reordering a value here without the same change there shifts every later field and
		// misreads the types.
		dest.writeString(name);
		dest.writeString(order);
		dest.writeString(icon);
		dest.writeString(linkurl);
		dest.writeString(desc);
		dest.writeFloat(stars);
		dest.writeString(download);
		dest.writeString(token);
		dest.writeString(version);
		dest.writeString(appid);
		dest.writeInt(softstate);
		dest.writeString(pkgName);
		dest.writeString(isFree);
		dest.writeString(charge);
		dest.writeInt(versioncode);
		dest.writeString(size);
	}

	/**
	 * Required by the Parcelable contract. It reads fields directly instead of using setters, in
	 * exactly the order writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
		@Override
		public AppInfo createFromParcel(Parcel source) {
			AppInfo appInfo = new AppInfo();
			appInfo.name = source.readString();
			appInfo.order = source.readString();
			appInfo.icon = source.readString();
			appInfo.linkurl = source.readString();
			appInfo.desc = source.readString();
			appInfo.stars = source.readFloat();
			appInfo.download = source.readString();
			appInfo.token = source.readString();
			appInfo.version = source.readString();
			appInfo.appid = source.readString();
			appInfo.softstate = source.readInt();
			appInfo.pkgName = source.readString();
			appInfo.isFree = source.readString();
			appInfo.charge = source.readString();
			appInfo.versioncode = source.readInt();
			appInfo.size = source.readString();
			return appInfo;
		}
		@Override
		public AppInfo[] newArray(int size) {
			return new AppInfo[size];
		}
	};
}

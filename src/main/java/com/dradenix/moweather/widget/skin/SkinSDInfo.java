/*
 * Holds the listing data for one skin, mostly as strings, and moves it between Android components
 * as a Parcelable. Callers fill it through setters or, within this package, by direct field
 * access. writeToParcel writes a fixed subset of the fields in a fixed order, and
 * SkinSDInfoCreator reads them back in the same order into a freshly constructed instance. Fields
 * left out of the parcel, such as description, directory, snsId, nickName, faceUrl, timestamp,
 * commentsNum and skinVersion, come back with their constructor defaults. Equality rests on the
 * comments field alone.
 */
package com.dradenix.moweather.widget.skin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Most fields are package-private so SkinSDInfoCreator, in the same package, can assign them
 * directly while unparceling; the private ones are reached only through accessors.
 */
public class SkinSDInfo implements Parcelable {
    /**
     * Parceled near the end of the stream, after isDownLoading; it has no constructor default, so
     * it is null until set.
     */
    String dirPathName;

    /**
     * Not written to the parcel, so an unparceled copy always has null here.
     */
    private String commentsNum;

    String ip;

    String address;

    /**
     * Sole input to equals: two instances with the same non-null comments compare equal regardless
     * of every other field.
     */
    String comments;

    /**
     * Shared by two accessor pairs, getBackStatusNum/setBackStatusNum and
     * getStatusNum/setStatusNum, so a write through either pair is visible through both.
     */
    String backStatusNum;

    /**
     * Likewise shared by getBackStatusMsg/setBackStatusMsg and getStatusMsg/setStatusMsg.
     */
    String backStatusMsg;

    String userId;

    // 皮肤分辨率
    String skinResolution;

    String name;

    String author;

    String downNumber;

    String rating;

    String skinIconAddress;

    String skinZipAddress;

    String skinApkAddress;

    String id;

    /**
     * Written to the parcel twice, in two separate slots, and read back twice by the creator; the
     * later read overwrites the earlier one with the same value, so any change here has to touch
     * both slots on both sides.
     */
    String payType;

    String publishTime;

    // UI 显示类型
    String showType;

    /**
     * Defaults to 5.0 but is parceled, so an unparceled copy takes the sender's value; contrast
     * skinVersion, which is not parceled.
     */
    float skinEnginVersion;

    String skinIcon4x1Path;

    String skinIcon4x2Path;

    /**
     * Private, so even writeToParcel and the creator go through getSkinIcon4x3path and
     * setSkinIcon4x3path.
     */
    private String skinIcon4x3Path;

    String imageUrl;

    // 皮肤详细信息
    String skinDetailInfo;

    String skinSize;

    /**
     * Not parceled; after a round trip it is 2.0 from the constructor, whatever the sender held.
     */
    private float skinVersion;

    /**
     * Written last, as an int; 0 until set.
     */
    int price;

    // 皮肤的描述
    private String description;

    private String directory;

    // 皮肤图片
    String skinImage1;

    String skinImage2;

    String skinImage3;

    // 皮肤图片分辨率
    String skinImage1Width;

    String skinImage2Width;

    String skinImage3Width;

    String skinImage1Height;

    String skinImage2Height;

    String skinImage3Height;

    // 皮肤图标分辨率
    String skinIconWidth;

    String skinIconHeight;

    /**
     * An int written with writeInt between skinIconHeight and dirPathName; 0 until set.
     */
    int isDownLoading;

    // 评论ID
    String commentId;

    /**
     * snsId and the three fields after it are not parceled; snsId, nickName and faceUrl come back
     * null and timestamp comes back as the empty string.
     */
    private String snsId;

    // 昵称
    private String nickName;

    // 头像
    private String faceUrl;

    // 时间戳
    private String timestamp;

    /**
     * Seeds the two versions and several display strings with non-null defaults so their getters
     * return "" instead of null until set; every other String field starts null. The creator also
     * starts from this constructor, so a default survives only for a field it does not read,
     * because readString can put null back, for example when the sender's name was null.
     */
    public SkinSDInfo() {
        this.skinVersion = 2.0f;
        this.skinEnginVersion = 5.0f;
        this.description = "";
        this.directory = "";
        // 皮肤的名字
        this.name = "";
        // 皮肤的作者
        this.author = "";
        // 皮肤的下载次数
        this.downNumber = "";
        // 皮肤的评分
        this.rating = "";
        // 皮肤的发布日期
        this.publishTime = "";
        // 皮肤的大小
        this.skinSize = "";
        // 显示类型
        this.showType = "";
        this.timestamp = "";
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getDirPathName() {
        return dirPathName;
    }

    public void setDirPathName(String dirPathName) {
        this.dirPathName = dirPathName;
    }

    public String getSkinIconWidth() {
        return skinIconWidth;
    }

    public void setSkinIconWidth(String skinIconWidth) {
        this.skinIconWidth = skinIconWidth;
    }

    public String getSkinIconHeight() {
        return skinIconHeight;
    }

    public void setSkinIconHeight(String skinIconHeight) {
        this.skinIconHeight = skinIconHeight;
    }

    public String getSkinResolution() {
        return skinResolution;
    }

    public void setSkinResolution(String skinResolution) {
        this.skinResolution = skinResolution;
    }

    public String getSnsID() {
        return snsId;
    }

    public void setSnsID(String snsId) {
        this.snsId = snsId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getFaceURL() {
        return faceUrl;
    }

    public void setFaceURL(String FaceUrl) {
        this.faceUrl = FaceUrl;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public float getSkinVerson() {
        return skinVersion;
    }

    public void setSkinVerson(float skinVerson) {
        this.skinVersion = skinVerson;
    }

    public String getBackStatusNum() {
        return backStatusNum;
    }

    public void setBackStatusNum(String backStatusNum) {
        this.backStatusNum = backStatusNum;
    }

    public String getBackStatusMsg() {
        return backStatusMsg;
    }

    public void setBackStatusMsg(String backStatusMsg) {
        this.backStatusMsg = backStatusMsg;
    }

    /**
     * Returns the same CREATOR instance that the Android framework finds by field name when
     * unparceling.
     */
    public static Parcelable.Creator<SkinSDInfo> getCreator() {
        return CREATOR;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIP() {
        return ip;
    }

    public void setIP(String ip) {
        this.ip = ip;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getCommentsNum() {
        return commentsNum;
    }

    public void setCommentsNum(String commentsNum) {
        this.commentsNum = commentsNum;
    }

    public String getDownNumber() {
        return downNumber;
    }

    public void setDownNumber(String downNumber) {
        this.downNumber = downNumber;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSkinIconAddress() {
        return skinIconAddress;
    }

    public void setSkinIconAddress(String skinIconAddress) {
        this.skinIconAddress = skinIconAddress;
    }

    public String getSkinZipAddress() {
        return skinZipAddress;
    }

    public void setSkinZipAddress(String skinZipAddress) {
        this.skinZipAddress = skinZipAddress;
    }

    public String getSkinApkAddress() {
        return skinApkAddress;
    }

    public void setSkinApkAddress(String skinApkAddress) {
        this.skinApkAddress = skinApkAddress;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSkinIcon4x1path() {
        return skinIcon4x1Path;
    }

    public void setSkinIcon4x1path(String skinIcon4x1path) {
        this.skinIcon4x1Path = skinIcon4x1path;
    }

    public String getSkinIcon4x2path() {
        return skinIcon4x2Path;
    }

    public String getSkinIcon4x3path() {
        return skinIcon4x3Path;
    }

    public void setSkinIcon4x2path(String skinIcon4x2path) {
        this.skinIcon4x2Path = skinIcon4x2path;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getSkinSize() {
        return skinSize;
    }

    public void setSkinSize(String skinSize) {
        this.skinSize = skinSize;
    }

    public String getSkinDetailInfo() {
        return skinDetailInfo;
    }

    public void setSkinDetailInfo(String skinDetailInfo) {
        this.skinDetailInfo = skinDetailInfo;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public float getSkinEnginVersion() {
        return skinEnginVersion;
    }

    public void setSkinEnginVersion(float skinEnginVersion) {
        this.skinEnginVersion = skinEnginVersion;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Alias of getBackStatusNum over the same field.
     */
    public String getStatusNum() {
        return backStatusNum;
    }

    public void setStatusNum(String status) {
        this.backStatusNum = status;
    }

    /**
     * Alias of getBackStatusMsg; setStatusMsg below writes the same field as setBackStatusMsg.
     */
    public String getStatusMsg() {
        return backStatusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.backStatusMsg = statusMsg;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        // instanceof is false for null and for other types, which leaves result false.
        if (o instanceof SkinSDInfo) {
            SkinSDInfo skinInfo = (SkinSDInfo) o;
            // Compares this object's comments against the other's. The other side's value may be
            // null, in which case String.equals returns false; an entry without comments equals
            // only itself.
            result = comments == null ? this == skinInfo : comments.equals(skinInfo.getComments());
        }
        return result;
    }

    /**
     * Must be a public static field named CREATOR, which Android reads reflectively to rebuild
     * instances from a Parcel.
     */
    public static final Parcelable.Creator<SkinSDInfo> CREATOR = new SkinSDInfoCreator();

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(author);
        dest.writeString(downNumber);
        dest.writeString(skinIconAddress);
        dest.writeString(skinZipAddress);
        dest.writeString(skinApkAddress);
        dest.writeString(rating);
        dest.writeString(id);
        dest.writeString(skinIcon4x1Path);
        dest.writeString(skinIcon4x2Path);
        dest.writeString(getSkinIcon4x3path());
        dest.writeString(publishTime);
        dest.writeString(skinSize);
        dest.writeString(skinDetailInfo);
        dest.writeString(payType);
        // The one float in the stream; the creator reads it with readFloat at the same position.
        dest.writeFloat(skinEnginVersion);
        dest.writeString(imageUrl);
        dest.writeString(comments);
        dest.writeString(userId);
        dest.writeString(ip);
        dest.writeString(address);
        dest.writeString(backStatusNum);
        dest.writeString(backStatusMsg);
        dest.writeString(showType);
        dest.writeString(skinResolution);
        dest.writeString(skinImage1);
        dest.writeString(skinImage2);
        dest.writeString(skinImage3);
        dest.writeString(skinImage1Width);
        dest.writeString(skinImage2Width);
        dest.writeString(skinImage3Width);
        dest.writeString(skinImage1Height);
        dest.writeString(skinImage2Height);
        dest.writeString(skinImage3Height);
        dest.writeString(skinIconWidth);
        dest.writeString(skinIconHeight);
        // Written as an int; the creator must read it with readInt at this exact slot.
        dest.writeInt(isDownLoading);
        dest.writeString(dirPathName);
        dest.writeString(commentId);
        // Second copy of payType; the creator reads it into the same field, overwriting the copy
        // read earlier.
        dest.writeString(payType);
        dest.writeInt(price);
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSkinImage1() {
        return skinImage1;
    }

    public void setSkinImage1(String skinImage1) {
        this.skinImage1 = skinImage1;
    }

    public String getSkinImage2() {
        return skinImage2;
    }

    public void setSkinImage2(String skinImage2) {
        this.skinImage2 = skinImage2;
    }

    public String getSkinImage3() {
        return skinImage3;
    }

    public void setSkinImage3(String skinImage3) {
        this.skinImage3 = skinImage3;
    }

    public void setSkinIcon4x3path(String skinIcon4x3path) {
        this.skinIcon4x3Path = skinIcon4x3path;
    }

    public String getSkinImage1_Height() {
        return skinImage1Height;
    }

    public void setSkinImage1_Height(String skinImage1_Height) {
        this.skinImage1Height = skinImage1_Height;
    }

    public String getSkinImage2_Height() {
        return skinImage2Height;
    }

    public void setSkinImage2_Height(String skinImage2_Height) {
        this.skinImage2Height = skinImage2_Height;
    }

    public String getSkinImage3_Height() {
        return skinImage3Height;
    }

    public void setSkinImage3_Height(String skinImage3_Height) {
        this.skinImage3Height = skinImage3_Height;
    }

    public String getSkinImage1_Width() {
        return skinImage1Width;
    }

    public void setSkinImage1_Width(String skinImage1_Width) {
        this.skinImage1Width = skinImage1_Width;
    }

    public String getSkinImage2_Width() {
        return skinImage2Width;
    }

    public void setSkinImage2_Width(String skinImage2_Width) {
        this.skinImage2Width = skinImage2_Width;
    }

    public String getSkinImage3_Width() {
        return skinImage3Width;
    }

    public void setSkinImage3_Width(String skinImage3_Width) {
        this.skinImage3Width = skinImage3_Width;
    }

    public int getIsDownLoading() {
        return isDownLoading;
    }

    public void setIsDownLoading(int isDownLoading) {
        this.isDownLoading = isDownLoading;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }
}

/*
 * Carries one skin's catalogue data, local paths, status and payment details, and can be passed
 * through an Android Parcel. Most fields are plain strings set through setters as the values
 * arrive from XML or from a saved file. Some fields have declared defaults that survive when no
 * source sets them, such as engine version 5.0 and several empty strings. writeToParcel and
 * CREATOR form one contract: values are written and read back in a single fixed sequence, and
 * fields left out of that sequence return to their defaults after a parcel round trip. Equality
 * compares only comments.
 */
package com.dradenix.moweather.data.skin;

import android.os.Parcel;
import android.os.Parcelable;

public class SkinSDInfo implements Parcelable
{
    /**
     * Not written to the parcel, so it is always 2.0 after createFromParcel; no getter in this
     * class reads it.
     */
    private float skinVerson = 2.0f;
    /**
     * This default stays when the SkinEnginVersion element is absent or is not a valid float.
     */
    private float skinEnginVersion = 5.0f;

    private String address;

    /**
     * Status number and message are taken positionally from a status element's attributes. They
     * travel in the parcel but have no getters here.
     */
    private String backStatusNum;
    private String backStatusMsg;
    private String payType;
    /**
     * Holds the server value after the parser divides it by 100; for example 500 becomes 5.
     */
    private int price;

    /**
     * description, commentsNum, directory and timestamp are never written to the parcel. An
     * unparceled copy therefore has empty description, directory and timestamp, and a null
     * commentsNum.
     */
    private String description = "";
    /**
     * This is the only field equals() compares. It has no setter, and within this class it is
     * assigned only when restoring from a parcel.
     */
    private String comments;
    private String imageUrl;
    /**
     * Only the parcel code writes and reads this field; it has no accessor.
     */
    private String commentId;
    
    public String getShowType()
    {
        return showType;
    }

    public void setShowType(String showType)
    {
        this.showType = showType;
    }

    private String commentsNum;
    private String directory = "";

    private String skinIconAddress;
    private String skinZipAddress;
    private String skinApkAddress;
    private String skinResolution;

    private String skinIconWidth;
    private String skinIconHeight;

    /**
     * Fields initialised to empty strings read as empty rather than null until set, though a
     * setter or a parcel read can still store null.
     */
    private String name = "";
    private String author = "";
    private String downNumber = "";
    private String rating = "";
    private String publishTime = "";
    private String timestamp = "";
    private String skinSize = "";
    private String skinDetailInfo;
    private String skinImage1;
    private String skinImage2;
    private String skinImage3;
    private String showType = "";

    private String dirPathName;
    private String skinImage1_Width;
    private String skinImage2_Width;
    private String skinImage3_Width;
    private String skinImage1_Height;
    private String skinImage2_Height;
    private String skinImage3_Height;
    // 皮肤ID
    private String id;

    /**
     * The 4x1 and 4x2 paths come from the fifth and sixth entries of the saved description file.
     * The 4x3 path is filled only through its setter or a parcel read.
     */
    private String skinIcon4x1path;
    private String skinIcon4x2path;
    private String skinIcon4x3path;
    // 用户的ID
    private String userId;
    /**
     * userId, ip and address have no accessors; only the parcel code sets or reads them.
     */
    private String ip;
    
    public int getPrice()
    {
        return price;
    }

    public void setPrice(int price)
    {
        this.price = price;
    }

    public String getDirPathName()
    {
        return dirPathName;
    }

    public void setDirPathName(String dirPathName)
    {
        this.dirPathName = dirPathName;
    }

    public String getSkinIconWidth()
    {
        return skinIconWidth;
    }

    public void setSkinIconWidth(String skinIconWidth)
    {
        this.skinIconWidth = skinIconWidth;
    }

    public String getSkinIconHeight()
    {
        return skinIconHeight;
    }

    public void setSkinIconHeight(String skinIconHeight)
    {
        this.skinIconHeight = skinIconHeight;
    }

    public void setSkinResolution(String skinResolution)
    {
        this.skinResolution = skinResolution;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String descriptions)
    {
        this.description = descriptions;
    }

    public void setDirectory(String directory)
    {
        this.directory = directory;
    }

    public void setSkinVerson(float skinVerson)
    {
        this.skinVerson = skinVerson;
    }

    public String getComments()
    {
        return comments;
    }

    public String getCommentsNum()
    {
        return commentsNum;
    }

    public void setCommentsNum(String commentsNum)
    {
        this.commentsNum = commentsNum;
    }

    public void setDownNumber(String downNumber)
    {
        this.downNumber = downNumber;
    }

    public String getRating()
    {
        return rating;
    }

    public void setRating(String rating)
    {
        this.rating = rating;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public String getSkinIconAddress()
    {
        return skinIconAddress;
    }

    public void setSkinIconAddress(String skinIconAddress)
    {
        this.skinIconAddress = skinIconAddress;
    }

    public String getSkinZipAddress()
    {
        return skinZipAddress;
    }

    public void setSkinZipAddress(String skinZipAddress)
    {
        this.skinZipAddress = skinZipAddress;
    }

    public String getSkinApkAddress()
    {
        return skinApkAddress;
    }

    public void setSkinApkAddress(String skinApkAddress)
    {
        this.skinApkAddress = skinApkAddress;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getSkinIcon4x1path()
    {
        return skinIcon4x1path;
    }

    public void setSkinIcon4x1path(String skinIcon4x1path)
    {
        this.skinIcon4x1path = skinIcon4x1path;
    }

    public String getSkinIcon4x2path()
    {
        return skinIcon4x2path;
    }

    public String getSkinIcon4x3path()
    {
        return skinIcon4x3path;
    }

    public void setSkinIcon4x2path(String skinIcon4x2path)
    {
        this.skinIcon4x2path = skinIcon4x2path;
    }

    public String getPublishTime()
    {
        return publishTime;
    }

    public void setPublishTime(String publishTime)
    {
        this.publishTime = publishTime;
    }

    public String getSkinSize()
    {
        return skinSize;
    }

    public void setSkinSize(String skinSize)
    {
        this.skinSize = skinSize;
    }

    public String getSkinDetailInfo()
    {
        return skinDetailInfo;
    }

    public void setSkinDetailInfo(String skinDetailInfo)
    {
        this.skinDetailInfo = skinDetailInfo;
    }

    public String getPayType()
    {
        return payType;
    }

    public void setPayType(String payType)
    {
        this.payType = payType;
    }

    public float getSkinEnginVersion()
    {
        return skinEnginVersion;
    }

    public void setSkinEnginVersion(float skinEnginVersion)
    {
        this.skinEnginVersion = skinEnginVersion;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;

    }

    public void setStatusNum(String num)
    {
        this.backStatusNum = num;
    }

    public void setStatusMsg(String msg)
    {
        this.backStatusMsg = msg;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The order of writes here is the wire format. CREATOR must read the same types in the same
     * sequence; adding, removing or reordering a write without the same change there makes every
     * later field read from the wrong slot. payType appears twice in the sequence, the creator
     * reads both, and the second value is the one kept.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(name);
        parcel.writeString(author);
        parcel.writeString(downNumber);
        parcel.writeString(skinIconAddress);
        parcel.writeString(skinZipAddress);
        parcel.writeString(skinApkAddress);
        parcel.writeString(rating);
        parcel.writeString(id);
        parcel.writeString(skinIcon4x1path);
        parcel.writeString(skinIcon4x2path);
        parcel.writeString(getSkinIcon4x3path());
        parcel.writeString(publishTime);
        parcel.writeString(skinSize);
        parcel.writeString(skinDetailInfo);
        parcel.writeString(payType);
        parcel.writeFloat(skinEnginVersion);
        parcel.writeString(imageUrl);
        parcel.writeString(comments);
        parcel.writeString(userId);
        parcel.writeString(ip);
        parcel.writeString(address);
        parcel.writeString(backStatusNum);
        parcel.writeString(backStatusMsg);
        // 写入皮肤主题
        parcel.writeString(showType);
        parcel.writeString(skinResolution);

        // 写入3张板图的URL
        parcel.writeString(skinImage1);
        parcel.writeString(skinImage2);
        parcel.writeString(skinImage3);
        // 写入3张板图的宽度
        parcel.writeString(skinImage1_Width);
        parcel.writeString(skinImage2_Width);
        parcel.writeString(skinImage3_Width);
        // 写入3张板图的高度
        parcel.writeString(skinImage1_Height);
        parcel.writeString(skinImage2_Height);
        parcel.writeString(skinImage3_Height);
        parcel.writeString(skinIconWidth);
        parcel.writeString(skinIconHeight);
        // The download flag is written as an int between the icon height and dirPathName, and
        // CREATOR reads it back at that same position with readInt.
        parcel.writeInt(isDownLoading);
        parcel.writeString(dirPathName);
        parcel.writeString(commentId);
        parcel.writeString(payType);
        parcel.writeInt(price);
    }

    /**
     * 从Parcel还原SkinSDInfo
     */
    public static final Parcelable.Creator<SkinSDInfo> CREATOR = new Parcelable.Creator<SkinSDInfo>()
    {
        @Override
        public SkinSDInfo createFromParcel(Parcel source)
        {
            // Starts from a fresh object, so fields missing from the write sequence keep their
            // declared defaults.
            SkinSDInfo info = new SkinSDInfo();
            info.setName(source.readString());
            info.setAuthor(source.readString());
            info.setDownNumber(source.readString());
            info.setSkinIconAddress(source.readString());
            info.setSkinZipAddress(source.readString());
            info.setSkinApkAddress(source.readString());
            info.setRating(source.readString());
            info.setId(source.readString());
            info.setSkinIcon4x1path(source.readString());
            info.setSkinIcon4x2path(source.readString());
            info.setSkinIcon4x3path(source.readString());
            info.setPublishTime(source.readString());
            info.setSkinSize(source.readString());
            info.setSkinDetailInfo(source.readString());
            info.setPayType(source.readString());
            info.setSkinEnginVersion(source.readFloat());
            
            info.setImageUrl(source.readString());
            // Fields without setters are assigned directly, which works because the creator is
            // nested inside this class.
            info.comments = source.readString();
            info.userId = source.readString();
            info.ip = source.readString();
            info.address = source.readString();
            info.setStatusNum(source.readString());
            info.setStatusMsg(source.readString());
            // 读取皮肤主题
            info.setShowType(source.readString());
            info.setSkinResolution(source.readString());
            // 读取3张板图的URL
            info.setSkinImage1(source.readString());
            info.setSkinImage2(source.readString());
            info.setSkinImage3(source.readString());
            // 读取３张板图的宽度
            info.setSkinImage1_Width(source.readString());
            info.setSkinImage2_Width(source.readString());
            info.setSkinImage3_Width(source.readString());

            // 读取３张板图的高度
            info.setSkinImage1_Height(source.readString());
            info.setSkinImage2_Height(source.readString());
            info.setSkinImage3_Height(source.readString());
            info.setSkinIconWidth(source.readString());
            info.setSkinIconHeight(source.readString());
            info.setIsDownLoading(source.readInt());
            info.setDirPathName(source.readString());
            info.commentId = source.readString();
            info.setPayType(source.readString());
            info.setPrice(source.readInt());
            return info;
        }

        @Override
        public SkinSDInfo[] newArray(int size)
        {
            return new SkinSDInfo[size];
        }
    };

    public String getSkinImage1()
    {
        return skinImage1;
    }

    public void setSkinImage1(String skinImage1)
    {
        this.skinImage1 = skinImage1;
    }

    public String getSkinImage2()
    {
        return skinImage2;
    }

    public void setSkinImage2(String skinImage2)
    {
        this.skinImage2 = skinImage2;
    }

    public String getSkinImage3()
    {
        return skinImage3;
    }

    public void setSkinImage3(String skinImage3)
    {
        this.skinImage3 = skinImage3;
    }

    public void setSkinIcon4x3path(String skinIcon4x3path)
    {
        this.skinIcon4x3path = skinIcon4x3path;
    }

    public String getSkinImage1_Height()
    {
        return skinImage1_Height;
    }

    public void setSkinImage1_Height(String skinImage1_Height)
    {

        this.skinImage1_Height = skinImage1_Height;
    }

    public String getSkinImage2_Height()
    {
        return skinImage2_Height;
    }

    public void setSkinImage2_Height(String skinImage2_Height)
    {

        this.skinImage2_Height = skinImage2_Height;
    }

    public String getSkinImage3_Height()
    {
        return skinImage3_Height;
    }

    public void setSkinImage3_Height(String skinImage3_Height)
    {

        this.skinImage3_Height = skinImage3_Height;
    }

    public String getSkinImage1_Width()
    {
        return skinImage1_Width;
    }

    public void setSkinImage1_Width(String skinImage1_Width)
    {

        this.skinImage1_Width = skinImage1_Width;
    }

    public String getSkinImage2_Width()
    {
        return skinImage2_Width;
    }

    public void setSkinImage2_Width(String skinImage2_Width)
    {

        this.skinImage2_Width = skinImage2_Width;
    }

    public String getSkinImage3_Width()
    {
        return skinImage3_Width;
    }

    public void setSkinImage3_Width(String skinImage3_Width)
    {

        this.skinImage3_Width = skinImage3_Width;
    }

    // 当前皮肤是否正在下载
    private int isDownLoading;

    public int getIsDownLoading()
    {
        return isDownLoading;
    }

    public void setIsDownLoading(int isDownLoading)
    {
        this.isDownLoading = isDownLoading;
    }

    /**
     * Equality depends only on comments; with null comments only the same object is equal.
     * hashCode is not overridden.
     */
    @Override
    public boolean equals(Object obj)
    {
        // 按comments判断是否相同
        if (obj instanceof SkinSDInfo)
        {
            SkinSDInfo aimStr = (SkinSDInfo) obj;
            // When both comments are non-null and equal, two objects match even if their ids or
            // names differ.
            if (this.comments == null ? this == aimStr : this.comments.equals(aimStr.getComments()))
                return true;
            else return false;
        }
        return false;
    }
}

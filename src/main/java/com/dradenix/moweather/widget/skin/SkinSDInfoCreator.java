/*
 * Rebuilds SkinSDInfo objects from a Parcel for the Android framework, reading values in the exact
 * order SkinSDInfo.writeToParcel wrote them. It starts from a default-constructed instance and
 * assigns the package-private fields directly, so it must stay in this package; fields the parcel
 * does not carry keep their constructor defaults.
 */
package com.dradenix.moweather.widget.skin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stateless; one shared instance serves as SkinSDInfo.CREATOR.
 */
final class SkinSDInfoCreator implements Parcelable.Creator<SkinSDInfo> {

    @Override
    public SkinSDInfo createFromParcel(Parcel source) {
        // Constructor defaults stay for fields not read below, such as description and timestamp,
        // both empty strings.
        SkinSDInfo skinInfo = new SkinSDInfo();
        skinInfo.name = source.readString();
        skinInfo.author = source.readString();
        skinInfo.downNumber = source.readString();
        skinInfo.skinIconAddress = source.readString();
        skinInfo.skinZipAddress = source.readString();
        skinInfo.skinApkAddress = source.readString();
        skinInfo.rating = source.readString();
        skinInfo.id = source.readString();
        skinInfo.skinIcon4x1Path = source.readString();
        skinInfo.skinIcon4x2Path = source.readString();
        // skinIcon4x3Path is private, so the setter is used.
        skinInfo.setSkinIcon4x3path(source.readString());
        skinInfo.publishTime = source.readString();
        skinInfo.skinSize = source.readString();
        skinInfo.skinDetailInfo = source.readString();
        skinInfo.payType = source.readString();
        // Read with readFloat because the writer used writeFloat at this position.
        skinInfo.skinEnginVersion = source.readFloat();
        skinInfo.imageUrl = source.readString();
        skinInfo.comments = source.readString();
        skinInfo.userId = source.readString();
        skinInfo.ip = source.readString();
        skinInfo.address = source.readString();
        skinInfo.backStatusNum = source.readString();
        skinInfo.backStatusMsg = source.readString();
        skinInfo.showType = source.readString();
        skinInfo.skinResolution = source.readString();
        skinInfo.skinImage1 = source.readString();
        skinInfo.skinImage2 = source.readString();
        skinInfo.skinImage3 = source.readString();
        skinInfo.skinImage1Width = source.readString();
        skinInfo.skinImage2Width = source.readString();
        skinInfo.skinImage3Width = source.readString();
        skinInfo.skinImage1Height = source.readString();
        skinInfo.skinImage2Height = source.readString();
        skinInfo.skinImage3Height = source.readString();
        skinInfo.skinIconWidth = source.readString();
        skinInfo.skinIconHeight = source.readString();
        skinInfo.isDownLoading = source.readInt();
        skinInfo.dirPathName = source.readString();
        skinInfo.commentId = source.readString();
        // Reads the second payType slot, replacing the value read earlier with the writer's
        // duplicate.
        skinInfo.payType = source.readString();
        skinInfo.price = source.readInt();
        return skinInfo;
    }

    /**
     * Returns an array of nulls of the requested length, as Parcelable.Creator requires for
     * unparceling typed arrays.
     */
    @Override
    public SkinSDInfo[] newArray(int size) {
        return new SkinSDInfo[size];
    }
}

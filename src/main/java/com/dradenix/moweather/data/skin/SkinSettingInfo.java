package com.dradenix.moweather.data.skin;

/**
 * Settings of a skin: id, engine version, version and mac.
 */
public class SkinSettingInfo
{
    /**
     * 皮肤的设置信息
     */
    public String Skinid; // 皮肤ID
    public float  SkinEngineVersion; // 皮肤的引擎版本
    public String  SkinVersion; // 皮肤的版本
    public String  Mac;        // mac信息
}

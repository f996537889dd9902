/*
 * Parses a skin's setting.xml into SkinInfo objects, one per widget screen whose resolution
 * matches the request, each holding lists of text and picture draw items. loadSkinConfiguredFile
 * chooses the source: the bundled raw resource, the internal skin directory, or a skin folder
 * under the app files dir that may first be decrypted to a temporary copy. It then walks the
 * pull-parser events. On each start tag inside a matching screen it hands off to xmlPull, which
 * fills mOnneTextInfo or mOneDrawInfo, and the matching end tag moves that item into the open
 * screen. The parser, the screen list and the pending items are instance fields shared by these
 * methods, so one loader must not run two loads at once, and getCurrentSkin works only after a
 * load has created the list.
 */
package com.dradenix.moweather.data.skin;

import android.content.Context;
import android.graphics.Paint;
import android.util.Xml;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.util.CipherUtil;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.util.log.UserLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class SkinLoader {
    /**
     * Parser for the current load, replaced at the start of each loadSkinConfiguredFile; xmlPull
     * reads the attributes of whatever element it is positioned on.
     */
    private XmlPullParser mParser;
    /**
     * Screens parsed by the last load, in document order. Null until a parse reaches
     * START_DOCUMENT, when a new list replaces the old one.
     */
    private ArrayList<SkinInfo> mCurrntSkinList = null;
    /**
     * Screen being built between a matching SingleScreenSetting start tag and its end tag. It is
     * null outside one, and that null is what stops child elements from being parsed.
     */
    private SkinInfo mSingleWidgetSkin = null;
    /**
     * Text item built by xmlPull from a DrawText start tag, waiting for its end tag to be added to
     * the open screen.
     */
    private SkinDrawTextInfo mOnneTextInfo = null;
    /**
     * Picture item built by xmlPull from a DrawPicture start tag, added to the open screen at its
     * end tag.
     */
    private SkinDrawIconInfo mOneDrawInfo = null;

    /**
     * Empties the parsed screens but keeps the list object, so a later getCurrentSkin returns null
     * instead of throwing. Before the first load it does nothing.
     */
    public void removeAllInfo() {
        if (mCurrntSkinList != null) {
            mCurrntSkinList.clear();
        }
    }

    /**
     * Returns the first screen, in document order, whose resolution string equals
     * Gl.getScreenResolution() and whose type equals stype, or null if none does. It needs a prior
     * load, since the list is null until then.
     */
    public SkinInfo getCurrentSkin(SkinInfo.ScreenResolution sresolution, SkinInfo.SkinType stype) throws Exception {
        MojiLog.debug("SkinLoader", "GetCurrentSkin()");
        for (int i = 0; i < mCurrntSkinList.size(); i++) {
            SkinInfo skin = mCurrntSkinList.get(i);
            if (skin.resolution.equals(Gl.getScreenResolution())) {
                if (skin.skinType == stype) {
                    return skin;
                }
            }
        }
        return null;
    }

    /**
     * Loads and parses the skin named by skinPath for a resolution string such as "480*800",
     * filling the screen list, and returns true. On any exception it logs and rethrows, and the
     * screens parsed before the failure stay in the list.
     */
    public boolean loadSkinConfiguredFile(Context mContext, String skinPath, String resolution) throws Exception {
        FileInputStream inputStream = null;
        InputStream rawStream = null;
        // A fresh parser on every call, so no state from an earlier parse carries over to this
        // one.
        mParser = Xml.newPullParser();
        // Fixed path for a decrypted copy. The finally block deletes it on every route, including
        // the raw-resource one where no copy is made.
        String destPath = mContext.getFilesDir() + "/setting.xml";
        try {
            File file;
            // "ORG" reads the bundled raw resource. A path starting with "ORGF" reads setting.xml
            // from the internal skin directory. Any other path, such as "myskin", reads
            // filesDir/myskin/setting.xml.
            if ("ORG".equals(skinPath)) {
                rawStream = mContext.getResources().openRawResource(R.drawable.org);
                mParser.setInput(rawStream, "utf-8");
            } else if (skinPath.startsWith("ORGF")) {
                // Example: "ORGF2" opens getInternalSkinDir(mContext) + "ORGF2/setting.xml"; the
                // two parts are joined with no separator added here.
                file = new File(SkinUtil.getInternalSkinDir(mContext) + skinPath + "/setting.xml");
                inputStream = new FileInputStream(file);
                mParser.setInput(inputStream, "utf-8");
            } else {
                file = new File(mContext.getFilesDir() + "/" + skinPath + "/setting.xml");
                FileInputStream settingStream = new FileInputStream(file);
                inputStream = settingStream;
                // verify.xml beside setting.xml is only checked for existence; when it is absent
                // the setting file is parsed as it is.
                file = new File(mContext.getFilesDir() + "/" + skinPath + "/verify.xml");
                MojiLog.info("SkinLoader", "1准备解密");
                if (file.exists()) {
                    SkinSDInfo skinInfo = SkinUtil.loadSkinInformation(skinPath, false);
                    // Decryption runs only when SkinUtil reports an engine version of 6.1 or more.
                    // A null result or a lower version, such as 6.0, parses the file directly.
                    if (skinInfo != null && skinInfo.getSkinEnginVersion() >= 6.1f) {
                        // newer skins ship an encrypted setting file: decrypt it to destPath and parse the copy
                        CipherUtil.createDefault().decryptStream(settingStream, destPath);
                        // inputStream now reads the decrypted copy at destPath, and that copy is
                        // the stream parsed below.
                        inputStream = new FileInputStream(destPath);
                    }
                }
                mParser.setInput(inputStream, "utf-8");
            }
            // Event codes are the XmlPullParser constants: 0 START_DOCUMENT, 1 END_DOCUMENT, 2
            // START_TAG, 3 END_TAG. Other events, such as text, fall to default and are skipped.
            int eventType = mParser.getEventType();
            // These keep SkinInformation values across events and hold until the next
            // SkinInformation element, so each screen gets the latest one seen before it.
            String author = "";
            String skinName = "";
            float skinEngineVersion = 5.0f;
            while (eventType != 1) {
                switch (eventType) {
                    case 0:
                        // A new list per document, so a reload drops the screens of the previous
                        // load rather than appending to them.
                        mCurrntSkinList = new ArrayList<>();
                        break;
                    case 2:
                        if ("SkinInformation".equals(mParser.getName())) {
                            // Name and Author may be null when absent; they are copied into each
                            // later screen as they are.
                            skinName = mParser.getAttributeValue(null, "Name");
                            author = mParser.getAttributeValue(null, "Author");
                            String skinEnginVer = mParser.getAttributeValue(null, "SkinEngineVersion");
                            if (skinEnginVer != null) {
                                // A non-numeric SkinEngineVersion throws NumberFormatException and
                                // aborts the whole load.
                                skinEngineVersion = Float.parseFloat(skinEnginVer);
                            }
                        } else if ("SingleScreenSetting".equals(mParser.getName())) {
                            String tsresolution = mParser.getAttributeValue(null, "Resolution");
                            // A screen with no Resolution attribute never matches, because
                            // equals(null) is false; the resolution argument itself must not be
                            // null.
                            if (resolution.equals(tsresolution) || ("240*400".equals(resolution) && "240*320".equals(tsresolution))) {
                                MojiLog.debug("SkinLoader", "SingleScreenSetting found");
                                // A new SkinInfo is made only when the Resolution attribute
                                // matches the requested resolution exactly, or is 240*320 when
                                // 240*400 is requested, for the fallback below. Name, author and
                                // engine version come from the SkinInformation element seen
                                // earlier. If that element comes after the screen, the defaults
                                // are used instead: empty strings and version 5.0.
                                mSingleWidgetSkin = new SkinInfo();
                                mSingleWidgetSkin.skinName = skinName;
                                mSingleWidgetSkin.author = author;
                                mSingleWidgetSkin.skinEnginVer = skinEngineVersion;
                                // DefaultMaskAlpha and DefaultMaskColor are required base-16
                                // values: "80" gives 128. A missing attribute makes parseInt throw
                                // and aborts the load.
                                mSingleWidgetSkin.defaultMaskAlpha = Integer.parseInt(mParser.getAttributeValue(null, "DefaultMaskAlpha"), 16);
                                mSingleWidgetSkin.defaultMaskColor = Integer.parseInt(mParser.getAttributeValue(null, "DefaultMaskColor"), 16);
                                // Stores the screen's own attribute, so a 240*320 screen taken for
                                // a 240*400 request keeps "240*320" here until the relabel pass
                                // after parsing.
                                mSingleWidgetSkin.resolution = mParser.getAttributeValue(null, "Resolution");
                                // This flag and the next three are required attributes. Any case
                                // of "true" gives true and any other value false; a missing one
                                // throws NullPointerException and aborts the load.
                                if (mParser.getAttributeValue(null, "useOrgNumberIcon").toLowerCase().equals("true")) {
                                    mSingleWidgetSkin.useOrgNumberIcon = true;
                                } else {
                                    mSingleWidgetSkin.useOrgNumberIcon = false;
                                }
                                if (mParser.getAttributeValue(null, "useOrgBackground").toLowerCase().equals("true")) {
                                    mSingleWidgetSkin.useOrgBackground = true;
                                } else {
                                    mSingleWidgetSkin.useOrgBackground = false;
                                }
                                if (mParser.getAttributeValue(null, "useOrgWeahterIcon").toLowerCase().equals("true")) {
                                    mSingleWidgetSkin.useOrgWeatherIcon = true;
                                } else {
                                    mSingleWidgetSkin.useOrgWeatherIcon = false;
                                }
                                if (mParser.getAttributeValue(null, "UseColorMask").toLowerCase().equals("true")) {
                                    mSingleWidgetSkin.useColorMask = true;
                                } else {
                                    mSingleWidgetSkin.useColorMask = false;
                                }
                                // WidgetType is required and case-sensitive. "4x2", "4x1", "5x2"
                                // and "5x1" map to their types; anything else, such as "4X2", maps
                                // to ST_UNKNOWN.
                                if (mParser.getAttributeValue(null, "WidgetType").equals("4x2")) {
                                    mSingleWidgetSkin.skinType = SkinInfo.SkinType.ST_4x2;
                                } else if (mParser.getAttributeValue(null, "WidgetType").equals("4x1")) {
                                    mSingleWidgetSkin.skinType = SkinInfo.SkinType.ST_4x1;
                                } else if (mParser.getAttributeValue(null, "WidgetType").equals("5x2")) {
                                    mSingleWidgetSkin.skinType = SkinInfo.SkinType.ST_5x2;
                                } else if (mParser.getAttributeValue(null, "WidgetType").equals("5x1")) {
                                    mSingleWidgetSkin.skinType = SkinInfo.SkinType.ST_5x1;
                                } else {
                                    mSingleWidgetSkin.skinType = SkinInfo.SkinType.ST_UNKNOWN;
                                }
                                // CanvasSize is optional. "480*320" splits on a literal asterisk,
                                // escaped because * is a regex metacharacter, into width 480 and
                                // height 320. An absent or empty value leaves both fields
                                // untouched.
                                if (mParser.getAttributeValue(null, "CanvasSize") != null) {
                                    if (!mParser.getAttributeValue(null, "CanvasSize").equals("")) {
                                        String[] sizes = mParser.getAttributeValue(null, "CanvasSize").split("\\*");
                                        mSingleWidgetSkin.canvasWidth = Integer.parseInt(sizes[0]);
                                        mSingleWidgetSkin.canvasHeight = Integer.parseInt(sizes[1]);
                                    }
                                }
                            }
                        }
                        // Child elements are read only while a matching SingleScreenSetting is
                        // open. DrawText and DrawPicture under a screen that is not parsed
                        // never reach xmlPull, so they are dropped.
                        if (mSingleWidgetSkin != null) {
                            // Also called for the SingleScreenSetting start tag that just opened
                            // the screen; there neither name matches and nothing happens.
                            xmlPull();
                            break;
                        }
                        break;
                    case 3:
                        // An end tag attaches the pending item to the open screen and then clears
                        // it, so each DrawText or DrawPicture is added once. A null pending item
                        // adds nothing.
                        if ("DrawText".equals(mParser.getName())) {
                            if (mOnneTextInfo != null) {
                                mSingleWidgetSkin.needDrawTextList.add(mOnneTextInfo);
                            }
                            mOnneTextInfo = null;
                        }
                        if ("DrawPicture".equals(mParser.getName())) {
                            if (mOneDrawInfo != null) {
                                mSingleWidgetSkin.needDrawIconList.add(mOneDrawInfo);
                            }
                            mOneDrawInfo = null;
                        }
                        // Closing a screen files it in the list and clears mSingleWidgetSkin,
                        // which stops child parsing until the next matching screen opens. For a
                        // screen that did not match, the field was already null and nothing is
                        // added.
                        if ("SingleScreenSetting".equals(mParser.getName())) {
                            if (mSingleWidgetSkin != null) {
                                mCurrntSkinList.add(mSingleWidgetSkin);
                            }
                            mSingleWidgetSkin = null;
                            break;
                        }
                        break;
                    default:
                        break;
                }
                // Advances to the next event; the loop ends once END_DOCUMENT is returned.
                eventType = mParser.next();
            }
            // Fallback for 240*400. If getCurrentSkin finds no 4x1 or no 4x2 screen, every 240*320
            // screen of type 4x1 or 4x2 is relabelled 240*400, both types even when only one was
            // missing. Example: a file with a 240*400 4x2 screen plus 240*320 4x1 and 4x2 screens
            // ends with two 4x2 screens marked 240*400, and a lookup by type takes the first in
            // document order.
            if (resolution.equals("240*400")) {
                SkinInfo skin4x1 = getCurrentSkin(SkinInfo.ScreenResolution.SR_240_400, SkinInfo.SkinType.ST_4x1);
                SkinInfo skin4x2 = getCurrentSkin(SkinInfo.ScreenResolution.SR_240_400, SkinInfo.SkinType.ST_4x2);
                if (skin4x1 == null || skin4x2 == null) {
                    for (int i = 0; i < mCurrntSkinList.size(); i++) {
                        SkinInfo skin = mCurrntSkinList.get(i);
                        if (skin.resolution.equals("240*320") && skin.skinType == SkinInfo.SkinType.ST_4x1) {
                            skin.resolution = "240*400";
                        }
                        if (skin.resolution.equals("240*320") && skin.skinType == SkinInfo.SkinType.ST_4x2) {
                            skin.resolution = "240*400";
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Logged twice and rethrown unchanged, so callers see the original exception type.
            MojiLog.error("SkinLoader", "LoadSkinConfingFile Exception", e);
            UserLog.log("SkinLoader", e);
            throw e;
        } finally {
            // The raw stream's close is not wrapped, so an error there propagates out of finally;
            // a close error on the file stream is swallowed.
            if (rawStream != null) {
                rawStream.close();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e2) {
                }
            }
            // Removes the decrypted copy after every call, whether or not decryption ran and
            // whether or not parsing succeeded. File.delete returns false rather than throwing
            // when there is nothing to delete.
            new File(destPath).delete();
        }
        // Reached only when no exception was thrown, so the result is always true; failure is
        // signalled only by the exception.
        return true;
    }

    /**
     * Reads the element the parser is positioned on. A DrawText start tag becomes a new pending
     * text item and a DrawPicture start tag a new pending picture item; any other element is
     * ignored. Call it only on a START_TAG, since it reads that element's attributes. A new item
     * replaces any pending one whose end tag has not yet been seen.
     */
    public void xmlPull() {
        if ("DrawText".equals(mParser.getName())) {
            mOnneTextInfo = new SkinDrawTextInfo();
            mOnneTextInfo.userSettingText = mParser.getAttributeValue(null, "TextKey");
            // Color is required and parsed as base-16: "FF0000" gives 16711680.
            mOnneTextInfo.color = Integer.parseInt(mParser.getAttributeValue(null, "Color"), 16);
            mOnneTextInfo.foneName = mParser.getAttributeValue(null, "Font");
            try {
                // Direction and Rotate are stored as raw strings and are null when absent.
                mOnneTextInfo.direction = mParser.getAttributeValue(null, "Direction");
            } catch (Exception e) {
                MojiLog.debugException("SkinLoader", "", e);
            }
            // "left" and "center" are matched exactly. Any other value, including a missing one or
            // "Left", gives RIGHT.
            if ("left".equals(mParser.getAttributeValue(null, "Align"))) {
                mOnneTextInfo.align = Paint.Align.LEFT;
            } else if ("center".equals(mParser.getAttributeValue(null, "Align"))) {
                mOnneTextInfo.align = Paint.Align.CENTER;
            } else {
                mOnneTextInfo.align = Paint.Align.RIGHT;
            }
            // ShadowBlurSize, ShadowOffsetX, ShadowOffsetY, Size, X, Y and ShadowSize are required
            // decimal integers, and ShadowColor is required base-16. A missing or malformed one
            // throws and aborts the whole load.
            mOnneTextInfo.shadowBlurSize = Integer.parseInt(mParser.getAttributeValue(null, "ShadowBlurSize"));
            mOnneTextInfo.shadowColor = Integer.parseInt(mParser.getAttributeValue(null, "ShadowColor"), 16);
            mOnneTextInfo.shadowOffsetX = Integer.parseInt(mParser.getAttributeValue(null, "ShadowOffsetX"));
            mOnneTextInfo.shadowOffsetY = Integer.parseInt(mParser.getAttributeValue(null, "ShadowOffsetY"));
            try {
                mOnneTextInfo.rotate = mParser.getAttributeValue(null, "Rotate");
            } catch (Exception e2) {
                MojiLog.debugException("SkinLoader", "", e2);
            }
            mOnneTextInfo.size = Integer.parseInt(mParser.getAttributeValue(null, "Size"));
            // UseShadow is required; any case of "true" turns the shadow on and any other value
            // turns it off.
            if (mParser.getAttributeValue(null, "UseShadow").toLowerCase().equals("true")) {
                mOnneTextInfo.useShadow = true;
            } else {
                mOnneTextInfo.useShadow = false;
            }
            mOnneTextInfo.x = Integer.parseInt(mParser.getAttributeValue(null, "X"));
            mOnneTextInfo.y = Integer.parseInt(mParser.getAttributeValue(null, "Y"));
            mOnneTextInfo.shadowSize = Integer.parseInt(mParser.getAttributeValue(null, "ShadowSize"));
            // Only an exact "CT_TIME" gives the time content type; every other Type value gives
            // CT_CUSTOM. A missing Type throws NullPointerException.
            if (mParser.getAttributeValue(null, "Type").equals("CT_TIME")) {
                mOnneTextInfo.contentType = SkinInfo.TextContentType.CT_TIME;
            } else {
                mOnneTextInfo.contentType = SkinInfo.TextContentType.CT_CUSTOM;
            }
            // Bold, Italic and Underline are optional. Only a present, non-empty value is parsed,
            // giving true for any case of "true" and false otherwise. When absent, the field keeps
            // whatever SkinDrawTextInfo set.
            if (!(mParser.getAttributeValue(null, "Bold") == null || mParser.getAttributeValue(null, "Bold").equals(""))) {
                mOnneTextInfo.bold = Boolean.parseBoolean(mParser.getAttributeValue(null, "Bold").toLowerCase());
            }
            if (!(mParser.getAttributeValue(null, "Italic") == null || mParser.getAttributeValue(null, "Italic").equals(""))) {
                mOnneTextInfo.italic = Boolean.parseBoolean(mParser.getAttributeValue(null, "Italic").toLowerCase());
            }
            if (!(mParser.getAttributeValue(null, "Underline") == null || mParser.getAttributeValue(null, "Underline").equals(""))) {
                mOnneTextInfo.underline = Boolean.parseBoolean(mParser.getAttributeValue(null, "Underline").toLowerCase());
            }
        }
        if ("DrawPicture".equals(mParser.getName())) {
            mOneDrawInfo = new SkinDrawIconInfo();
            mOneDrawInfo.customBitmapName = mParser.getAttributeValue(null, "FileName");
            // Type is required and matched exactly, case included, against each BitmapContentType
            // name. A value that matches none leaves contentType as SkinDrawIconInfo set it,
            // rather than failing.
            if (mParser.getAttributeValue(null, "Type").equals("CT_CUSTOM")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_CUSTOM;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_TIME_HOUR_TENS")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_TIME_HOUR_TENS;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_TIME_HOUR_UNITS")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_TIME_HOUR_UNITS;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_TIME_MINUTE_TENS")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_TIME_MINUTE_TENS;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_TIME_MINUTE_UNITS")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_TIME_MINUTE_UNITS;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_TIME_COLON")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_TIME_COLON;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_TIME_COLON_AUTO")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_TIME_COLON_AUTO;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_TIME_AMPM")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_TIME_AMPM;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_BACKGROUND")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_BACKGROUND;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_BACKGROUND_MASK")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_BACKGROUND_MASK;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_CURRENT")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_CURRENT;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_FORECAST_00_12")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_FORECAST_00_12;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_FORECAST_12_24")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_FORECAST_12_24;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_FORECAST_DAY_1")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_FORECAST_DAY_1;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_FORECAST_DAY_2")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_FORECAST_DAY_2;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_FORECAST_DAY_3")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_FORECAST_DAY_3;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_FORECAST_DAY_4")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_FORECAST_DAY_4;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_FORECAST_DAY_5")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_FORECAST_DAY_5;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_FORECAST_NIGHT_1")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_FORECAST_NIGHT_1;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_FORECAST_NIGHT_2")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_FORECAST_NIGHT_2;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_FORECAST_NIGHT_3")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_FORECAST_NIGHT_3;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_FORECAST_NIGHT_4")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_FORECAST_NIGHT_4;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_FORECAST_NIGHT_5")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_FORECAST_NIGHT_5;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON1_CURRENT")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON1_CURRENT;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON1_FORECAST_00_12")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON1_FORECAST_00_12;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON1_FORECAST_12_24")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON1_FORECAST_12_24;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON1_FORECAST_DAY_1")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON1_FORECAST_DAY_1;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON1_FORECAST_DAY_2")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON1_FORECAST_DAY_2;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON1_FORECAST_DAY_3")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON1_FORECAST_DAY_3;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON1_FORECAST_DAY_4")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON1_FORECAST_DAY_4;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON1_FORECAST_DAY_5")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON1_FORECAST_DAY_5;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON1_FORECAST_NIGHT_1")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON1_FORECAST_NIGHT_1;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON1_FORECAST_NIGHT_2")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON1_FORECAST_NIGHT_2;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON1_FORECAST_NIGHT_3")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON1_FORECAST_NIGHT_3;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON1_FORECAST_NIGHT_4")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON1_FORECAST_NIGHT_4;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON1_FORECAST_NIGHT_5")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON1_FORECAST_NIGHT_5;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON2_CURRENT")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON2_CURRENT;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON2_FORECAST_00_12")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON2_FORECAST_00_12;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON2_FORECAST_12_24")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON2_FORECAST_12_24;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON2_FORECAST_DAY_1")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON2_FORECAST_DAY_1;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON2_FORECAST_DAY_2")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON2_FORECAST_DAY_2;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON2_FORECAST_DAY_3")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON2_FORECAST_DAY_3;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON2_FORECAST_DAY_4")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON2_FORECAST_DAY_4;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON2_FORECAST_DAY_5")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON2_FORECAST_DAY_5;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON2_FORECAST_NIGHT_1")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON2_FORECAST_NIGHT_1;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON2_FORECAST_NIGHT_2")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON2_FORECAST_NIGHT_2;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON2_FORECAST_NIGHT_3")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON2_FORECAST_NIGHT_3;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON2_FORECAST_NIGHT_4")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON2_FORECAST_NIGHT_4;
            } else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON2_FORECAST_NIGHT_5")) {
                mOneDrawInfo.contentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON2_FORECAST_NIGHT_5;
            }
            // Height, Width, X and Y are required decimal integers; a missing or malformed one
            // throws and aborts the load.
            mOneDrawInfo.height = Integer.parseInt(mParser.getAttributeValue(null, "Height"));
            mOneDrawInfo.width = Integer.parseInt(mParser.getAttributeValue(null, "Width"));
            mOneDrawInfo.x = Integer.parseInt(mParser.getAttributeValue(null, "X"));
            mOneDrawInfo.y = Integer.parseInt(mParser.getAttributeValue(null, "Y"));
            // NeedScale is required; any case of "true" gives true and anything else false, while
            // a missing one throws NullPointerException.
            if (mParser.getAttributeValue(null, "NeedScale").toLowerCase().equals("true")) {
                mOneDrawInfo.needScale = true;
            } else {
                mOneDrawInfo.needScale = false;
            }
        }
    }
}

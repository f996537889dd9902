/*
 * Builds absolute paths to voice resources under the external storage directory. Each value is
 * computed once when the class loads, so a later change of that directory is not reflected. A
 * resource root holds download, festival and ad folders plus a VoiceRes tree split by category.
 * File constants join a category folder with a fixed name. Prefix constants and voiceBgStartFile
 * lack an extension, so callers must append more text to reach a file; the other file constants
 * end in .mp3.
 */
package com.dradenix.moweather.voice;

import android.os.Environment;

/** 语音资源相关 */
public class VoiceConstants {
    /** 资源目录 */
    public static final String resourceRoot = Environment.getExternalStorageDirectory()
            .getPath() + "/moji/resource/";

    /** 语音包存放的外部目录 */
    public static final String VOICE_DIR = Environment.getExternalStorageDirectory()
            .getPath() + "/moji/resource/voice/";

    /** 语音包已下载的标志文件 */
    public static final String downloadedFlagFile = Environment.getExternalStorageDirectory()
            .getPath() + "/moji/resource/voice/has_download.moji";

    /** 节日语音存放路径 */
    public static final String festivalDir = Environment.getExternalStorageDirectory()
            .getPath() + "/moji/resource/festival/";

    /** 广告语音存放路径 */
    public static final String adDir = Environment.getExternalStorageDirectory()
            .getPath() + "/moji/resource/ad/";

    /** 语音目录 */
    public static final String mojiVoiceDir = VoiceConstants.resourceRoot
            + "VoiceRes/moji/";
    /**
     * Each category folder is resourceRoot plus VoiceRes/, the category name and a trailing slash,
     * so file names can be appended directly.
     */
    public static final String numberVoiceDir = VoiceConstants.resourceRoot
            + "VoiceRes/number/";
    public static final String weatherVoiceDir = VoiceConstants.resourceRoot
            + "VoiceRes/weather/";
    public static final String windVoiceDir = VoiceConstants.resourceRoot
            + "VoiceRes/wind/";
    public static final String backgroundVoiceDir = VoiceConstants.resourceRoot
            + "VoiceRes/background/";
    public static final String helloVoiceDir = VoiceConstants.resourceRoot
            + "VoiceRes/hello/";
    public static final String timeVoiceDir = VoiceConstants.resourceRoot
            + "VoiceRes/time/";
    public static final String temperatureVoiceDir = VoiceConstants.resourceRoot
            + "VoiceRes/temperature/";
    public static final String trafficVoiceDir = VoiceConstants.resourceRoot
            + "VoiceRes/traffic/";
    public static final String weekVoiceDir = VoiceConstants.resourceRoot
            + "VoiceRes/week/";

    /** 广告的目录 */
    public static final String adVoiceDir = VoiceConstants.resourceRoot
            + "VoiceRes/ad/";

    /**
     * Prefix values end in an underscore with no extension; for example numFilePrefix + "3" ends
     * in VoiceRes/number/num_3, still without an extension.
     */
    public static final String numFilePrefix = numberVoiceDir + "num_";
    public static final String weatherFilePrefix = weatherVoiceDir + "weather_";
    public static final String windFilePrefix = windVoiceDir + "wind_";
    /**
     * Unlike voiceBgEndFile, which includes .mp3, this start file has no extension.
     */
    public static final String voiceBgStartFile = backgroundVoiceDir + "voice_bg_start";
    public static final String weekFilePrefix = weekVoiceDir + "week_";
    /**
     * Lives under VoiceRes/ad/, not under the separate adDir folder at the resource root.
     */
    public static final String adAdidasPrefix = adVoiceDir + "ad_adidas_";

    /**
     * Fixed time-phrase clips, all in the time folder.
     */
    public static final String todayIsFile = timeVoiceDir + "today_is.mp3";
    public static final String monthFile = timeVoiceDir + "month.mp3";
    public static final String dayFile = timeVoiceDir + "day.mp3";
    public static final String hourFile = timeVoiceDir + "hour.mp3";
    public static final String minuteFile = timeVoiceDir + "minute.mp3";
    public static final String nowIsFile = timeVoiceDir + "now_is.mp3";

    public static final String weekendFile = timeVoiceDir + "weekend.mp3";
    public static final String holidayFile = timeVoiceDir + "holiday.mp3";
    public static final String beforeDawnFile = timeVoiceDir + "before_dawn.mp3";

    /**
     * Greeting clips, all in the hello folder.
     */
    public static final String goodMorningFile = helloVoiceDir + "good_morning.mp3";
    public static final String goodForenoonFile = helloVoiceDir + "good_forenoon.mp3";
    public static final String goodAfternoonFile = helloVoiceDir + "good_afternoon.mp3";
    public static final String goodEveningFile = helloVoiceDir + "good_evening.mp3";
    public static final String hiFile = helloVoiceDir + "hi.mp3";

    /**
     * General connective clips are in the moji folder of VoiceRes.
     */
    public static final String startMojiFile = mojiVoiceDir + "start_moji.mp3";
    public static final String toFile = mojiVoiceDir + "to.mp3";
    public static final String noDataFile = mojiVoiceDir + "no_data.mp3";
    public static final String blankFile = mojiVoiceDir + "blank.mp3";
    public static final String blank1File = mojiVoiceDir + "blank1.mp3";

    public static final String degreeFile = temperatureVoiceDir + "degree.mp3";
    /**
     * Although grouped with degreeFile, this clip is in the wind folder, and andFile below is in
     * the moji folder.
     */
    public static final String levelFile = windVoiceDir + "level.mp3";
    public static final String andFile =   mojiVoiceDir + "and.mp3";

    public static final String lessThanFile = mojiVoiceDir + "lessthan.mp3";
    public static final String greaterThanFile = mojiVoiceDir + "greaterthan.mp3";

    public static final String todayFile = mojiVoiceDir + "today.mp3";
    public static final String tomorrowFile = mojiVoiceDir + "tomorrow.mp3";
    public static final String zhuanFile = mojiVoiceDir + "zhuan.mp3";

    /**
     * Complete path including .mp3, unlike the matching start file above.
     */
    public static final String voiceBgEndFile = backgroundVoiceDir + "voice_bg_end.mp3";

    /**
     * Time-folder clips covering day and night and parts of the day.
     */
    public static final String day2nightFile = timeVoiceDir + "day2night.mp3";
    public static final String night2dayFile = timeVoiceDir + "night2day.mp3";
    public static final String twoFile = timeVoiceDir + "two.mp3";
    public static final String wholeFile = timeVoiceDir + "whole.mp3";

    public static final String morningFile = timeVoiceDir + "morning.mp3";
    public static final String forenoonFile = timeVoiceDir + "forenoon.mp3";
    public static final String afternoonFile = timeVoiceDir + "afternoon.mp3";
    public static final String nightFile = timeVoiceDir + "night.mp3";
    public static final String nightfallFile = timeVoiceDir + "nightfall.mp3";

    /**
     * A complete .mp3 path in the same ad folder used by adAdidasPrefix.
     */
    public static final String adGlnyFile = adVoiceDir + "ad_glny.mp3";

    /**
     * Temperature clips come from the temperature folder, while the two limit clips below come
     * from the traffic folder.
     */
    public static final String temperatureFile = temperatureVoiceDir + "temperature.mp3";
    public static final String lowestTempFile = temperatureVoiceDir + "lowest_temp.mp3";
    public static final String subzeroFile = temperatureVoiceDir + "subzero.mp3";
    public static final String limitNumberFile = trafficVoiceDir + "limit_number.mp3";
    public static final String limitNoFile = trafficVoiceDir + "limit_no.mp3";

    /**
     * Holiday greetings are in the hello folder, not in festivalDir.
     */
    public static final String newYearFile = helloVoiceDir + "new_year.mp3";
    public static final String christmasFile = helloVoiceDir + "christmas.mp3";
}

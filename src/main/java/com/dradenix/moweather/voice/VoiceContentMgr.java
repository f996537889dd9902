/*
 * Assembles the spoken weather report for the current city. prepareVoiceFile turns the city's
 * comma-separated voice sequence and background strings into two ordered lists of clip file names,
 * expanding greeting and time placeholders into language-specific clips. An AsyncTask then
 * downloads any clip missing from the voice directory behind a progress dialog and reports to the
 * listener. combineForecastVoice and combineBackgroundVoice later read those lists and concatenate
 * the clip files byte for byte into Voice_forecast.mp3 and Voice_bg.mp3 in app-private storage.
 * The two lists are the shared state, so a combine reflects a prepare only after its listener has
 * been told it finished.
 */
package com.dradenix.moweather.voice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.util.FileUtil;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.image.BitmapDiskCache;
import com.dradenix.moweather.util.log.MojiLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class VoiceContentMgr {
    private static final String TAG = VoiceContentMgr.class.getSimpleName();
    private static VoiceContentMgr instance;
    /**
     * Clip names relative to VoiceConstants.VOICE_DIR, in speaking order; rebuilt by
     * prepareVoiceFile, pruned by its download task when a city clip fails, and concatenated by
     * combineForecastVoice.
     */
    private ArrayList<String> playList = new ArrayList<String>();
    /**
     * Clip names for the background track, filled by prepareVoiceFile and concatenated in order by
     * combineBackgroundVoice.
     */
    private ArrayList<String> backgroundList = new ArrayList<String>();
    /**
     * Context from the first getInstance call; used to inflate the download dialog and for the
     * private output files, and kept for the life of the singleton.
     */
    private Context context;
    /**
     * Listener of the most recent prepareVoiceFile call; the download task reads this field when
     * it ends, so a newer call replaces the listener an earlier running task will notify.
     */
    private OnPrepareFileListener listener;

    private VoiceContentMgr(Context c) {
        this.context = c;
    }

    /**
     * Creates the single instance on first use; later calls return it and ignore their context
     * argument.
     */
    public static VoiceContentMgr getInstance(Context context) {
        if (instance == null) {

            instance = new VoiceContentMgr(context);
        }
        return instance;
    }

    /**
     * context2 is used only for the progress dialog, which is shown only when it is an Activity.
     * Callbacks come from onPostExecute after downloads, or straight from the catch below when the
     * synchronous setup throws, such as for a missing voice record or an unparsable domain.
     */
    public void prepareVoiceFile(Context context2, boolean timeSwitch,
                                 OnPrepareFileListener listener) {
        this.listener = listener;
        try {
            // Both lists are rebuilt from scratch on every call, so names from a previous call
            // don't carry over.
            playList.clear();
            backgroundList.clear();
            FileUtil.createDir(VoiceConstants.VOICE_DIR);
            CityWeatherInfo cityWeatherInfo = WeatherData
                    .getCityInfo(Gl.getCurrentCityIndex());
            MojiLog.debug(TAG, "mVoice = " + cityWeatherInfo.mVoice.toString());
            // Each comma-separated piece is a clip name, a piece starting with '{bless}', or a
            // '#...#' group of ';'-separated items that is spoken only when timeSwitch is on.
            String[] seqs = cityWeatherInfo.mVoice.sequence.split(",");
            String[] bgs = cityWeatherInfo.mVoice.background.split(",");
            for (int i = 0; i < seqs.length; i++) {
                // Every '{bless}' in the piece becomes the greeting base name, e.g.
                // '{bless}_en.mp3' at 7:00 becomes 'good_morning_en.mp3'; the result then goes
                // through the checks below like any other piece.
                if (seqs[i].startsWith("{bless}")) {
                    seqs[i] = seqs[i].replace("{bless}", getGreetingVoice());
                }
                // Example: '#{time};now.mp3#' strips to '{time};now.mp3'; '{time}' expands to
                // clock clips for the UI language and 'now.mp3' is added only if it stays inside
                // the voice directory. With timeSwitch false the whole group is dropped.
                if (seqs[i].startsWith("#") && seqs[i].endsWith("#")) {
                    // play time voice
                    if (timeSwitch == true) {
                        String[] times = seqs[i].substring(1,
                                seqs[i].length() - 1).split(";");
                        for (int j = 0; j < times.length; j++) {
                            if (times[j].equals("{time}")) {
                                ArrayList<String> timeList = new ArrayList<String>();
                                // For a language other than these four the list stays empty and no
                                // time is spoken. Generated time clip names skip the isInVoiceDir
                                // check because they are built here, not read from the data.
                                if (Util.getLanguage().equals("CN")) {
                                    timeList = buildZhTimeVoices();
                                } else if (Util.getLanguage().equals("HK")) {
                                    timeList = buildHkTimeVoices();
                                } else if (Util.getLanguage().equals("TW")) {
                                    timeList = buildTwTimeVoices();
                                } else if (Util.getLanguage().equals("EN")) {
                                    timeList = buildEnTimeVoices();
                                }
                                playList.addAll(timeList);
                            } else if (times[j].endsWith(".mp3") && isInVoiceDir(times[j])) {
                                playList.add(times[j]);
                            }
                        }
                    }
                } else {
                    // Pieces that don't end in .mp3 or resolve outside the voice directory are
                    // skipped without any log.
                    if (seqs[i].endsWith(".mp3") && isInVoiceDir(seqs[i])) {
                        playList.add(seqs[i]);
                    }
                }
            }
            // paly background voice
            for (int i = 0; i < bgs.length; i++) {
                if (bgs[i].endsWith(".mp3") && isInVoiceDir(bgs[i])) {
                    backgroundList.add(bgs[i]);
                }
            }
            // The first character of domain is skipped and the rest parsed as an index into
            // mDomainList, e.g. 'x2' selects entry 2; a parse failure throws and reaches the catch
            // below.
            final int domainIndex = Integer
                    .parseInt(cityWeatherInfo.mVoice.domain.substring(1));
            final String domain = cityWeatherInfo.mDomainList.get(domainIndex);
            // The task is built and executed on the calling thread, whose Looper the progress
            // Handler binds to, and onPreExecute runs there synchronously inside execute.
            // Exceptions thrown inside the task never reach the surrounding catch.
            new AsyncTask<Void, Integer, Boolean>() {
                ArrayList<String> downloadList = new ArrayList<String>();
                Dialog dialog;
                TextView processTv;
                boolean cancelled = false;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // get needed downloads files
                    downloadList.clear();
                    // Only clips missing on disk are queued; a name that appears twice, or in both
                    // lists, is queued twice. An existing file is reused without being checked.
                    for (int i = 0; i < playList.size(); i++) {
                        MojiLog.debug(TAG, "playList: " + playList.get(i));
                        String path = VoiceConstants.VOICE_DIR + playList.get(i);
                        if (!(new File(path)).exists()) {
                            MojiLog.debug(VoiceContentMgr.this, "downloadList.add: "
                                    + playList.get(i));
                            downloadList.add(playList.get(i));
                        }
                    }
                    for (int i = 0; i < backgroundList.size(); i++) {
                        String path = VoiceConstants.VOICE_DIR + backgroundList.get(i);
                        if (!(new File(path)).exists()) {
                            MojiLog.debug(VoiceContentMgr.this, "downloadList.add: "
                                    + backgroundList.get(i));
                            downloadList.add(backgroundList.get(i));
                        }
                    }
                    // show dialog
                    if (downloadList.size() != 0) {
                        View view = LayoutInflater
                                .from(context)
                                .inflate(R.layout.dialog_download_voice_file, null);
                        processTv = (TextView) view
                                .findViewById(R.id.process_tv);
                        processTv.setText(ResUtil
                                .getStringById(R.string.loading_voice_file)
                                + " 0/" + downloadList.size());

                        // Touch outside is disabled, leaving cancel to the back key; cancelling
                        // only sets a flag that doInBackground reads after each file, so the file
                        // in progress still finishes.
                        dialog = new Dialog(context2, R.style.dialog);
                        dialog.setContentView(view);
                        dialog.setCanceledOnTouchOutside(false);// Disable
                        // touch outside to
                        // cancel
                        android.view.WindowManager.LayoutParams params = dialog
                                .getWindow().getAttributes();
                        // Width and height are both 55% of the screen width, giving a square; a
                        // 1080 px wide screen gives 594 x 594.
                        params.width = (int) (UiUtil.getScreenWidth() * 0.55f);
                        params.height = (int) (UiUtil.getScreenWidth() * 0.55f);

                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface paramDialogInterface) {
                                cancelled = true;
                            }
                        });
                        // For a non-Activity context the dialog is built but never shown, and
                        // downloads run without visible progress.
                        if (context2 instanceof Activity) {
                            dialog.show();
                        }
                    }
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    // Each file is fetched from domain + name into VOICE_DIR + name, in queue
                    // order.
                    for (int i = 0; i < downloadList.size(); i++) {
                        if (!BitmapDiskCache
                                .getInstance()
                                .downloadToFile(domain + downloadList.get(i),
                                        VoiceConstants.VOICE_DIR + downloadList.get(i))) {
                            MojiLog.debug(TAG, "download fail: "
                                    + VoiceConstants.VOICE_DIR + downloadList.get(i));
                            // Deleting the partial file means the next prepare sees it missing and
                            // queues it again.
                            FileUtil.deleteFile(VoiceConstants.VOICE_DIR + downloadList.get(i));

                            // Failed clips whose names start with 'city' are optional: the first
                            // matching playList entry is removed and downloading goes on. Any
                            // other failure ends the task with false.
                            if (downloadList.get(i).startsWith("city")) {
                                // Remove lose file
                                for (int j = 0; j < playList.size(); j++) {
                                    if (playList.get(j).equals(
                                            downloadList.get(i))) {
                                        playList.remove(j);
                                        break;
                                    }
                                }
                            } else {
                                return false;
                            }
                        }
                        // Judge is cancelled
                        if (cancelled) {
                            return false;
                        }
                        // publish process
                        if (handler != null) {
                            Message msg = handler.obtainMessage(123);
                            msg.arg1 = i;
                            handler.sendMessage(msg);
                        }
                    }
                    return true;
                }

                // This field initialiser runs when the task object is constructed, binding to the
                // constructing thread's Looper, so setText runs on that thread rather than the
                // background thread.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (processTv != null) {
                            switch (msg.what) {
                                case 123: {
                                    processTv.setText(ResUtil
                                            .getStringById(R.string.loading_voice_file)
                                            + " "
                                            + msg.arg1
                                            + "/"
                                            + downloadList.size());
                                    break;
                                }
                            }
                        }
                    }

                };

                // Dismisses the dialog first, then picks one callback: onCancelled whenever the
                // flag is set, even if the loop had returned true; otherwise onFinished with the
                // download result.
                protected void onDownloadResult(Boolean result) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (cancelled && VoiceContentMgr.this.listener != null) {
                        VoiceContentMgr.this.listener.onCancelled();
                    } else if (VoiceContentMgr.this.listener != null) {
                        VoiceContentMgr.this.listener.onFinished(result);
                    }
                }

                protected void onPostExecute(Boolean result) {
                    onDownloadResult(result);
                }
            }.execute();
        } catch (Exception e) {
            MojiLog.error(TAG, "prepare voice file Exception", e);
            if (this.listener != null) {
                this.listener.onFinished(false);
            }
        }
    }

    /**
     * Taiwan time clips: period clip, then hour and minute clips. Hours 2, 5 and 9 use their own
     * clip names instead of the number plus 'hour' pair. Example at 3:07: period, 3_tw_1,
     * hour_tw_1, 0_tw_1, 7_tw_1, minute_tw_1; at 9:00: period, hour900_tw_1.
     */
    private ArrayList<String> buildTwTimeVoices() {
        ArrayList<String> voices = new ArrayList<String>();
        String timePeriodVoice = getTimePeriodVoice();
        voices.add(timePeriodVoice);

        Calendar now = Calendar.getInstance();
        int hour = getHour12(now);
        int minute = getMinute(now);
        if (minute == 0) {
            if (hour == 2) {
                voices.add("hour200" + "_tw_1" + ".mp3");
            } else if (hour == 5) {
                voices.add("hour500" + "_tw_1" + ".mp3");
            } else if (hour == 9) {
                voices.add("hour900" + "_tw_1" + ".mp3");
            } else {
                voices.add(hour + "_tw_1" + ".mp3");
                voices.add("hour" + "00" + "_tw_1" + ".mp3");
            }
        } else {
            if (hour == 2) {
                voices.add("hour2" + "_tw_1" + ".mp3");
            } else if (hour == 5) {
                voices.add("hour5" + "_tw_1" + ".mp3");
            } else if (hour == 9) {
                voices.add("hour9" + "_tw_1" + ".mp3");
            } else {
                voices.add(hour + "_tw_1" + ".mp3");
                voices.add("hour" + "_tw_1" + ".mp3");
            }
            // Minutes 1 to 9 get a leading zero clip, so minute 5 speaks the 0 clip then the 5
            // clip.
            if (minute < 10) {
                voices.add("0_tw_1" + ".mp3");
            }
            voices.add(minute + "_tw_1" + ".mp3");
            voices.add("minute_tw_1" + ".mp3");
        }

        return voices;
    }

    /**
     * Hong Kong time clips: period, hour number, then hour00 for an exact hour, or hour, optional
     * zero, minute number and minute. Example at 15:00: afternoon_hk_1, 3_hk_1, hour00_hk_1.
     */
    private ArrayList<String> buildHkTimeVoices() {
        ArrayList<String> voices = new ArrayList<String>();
        String timePeriodVoice = getTimePeriodVoice();
        voices.add(timePeriodVoice);

        Calendar now = Calendar.getInstance();
        int hour = getHour12(now);
        int minute = getMinute(now);
        voices.add(hour + "_hk_1"+ ".mp3");
        if (minute == 0) {
            voices.add("hour00" + "_hk_1" + ".mp3");
        } else {
            voices.add("hour" + "_hk_1" + ".mp3");
            if (minute < 10) {
                voices.add("0_hk_1" + ".mp3");
            }
            voices.add(minute + "_hk_1" + ".mp3");
            voices.add("minute" + "_hk_1" + ".mp3");
        }
        return voices;
    }

    /**
     * English time clips carry no period clip: hour, optional minute, am or pm, then now. Example
     * 13:05 gives 1_en_1, 5_en_1, pm_en_1, now_en_1; at 0:30 the hour clip is 0_en_1 because only
     * hours above 12 are reduced.
     */
    private ArrayList<String> buildEnTimeVoices() {
        ArrayList<String> voices = new ArrayList<String>();

        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY); // 24hour
        int minute = getMinute(now);

        if (hour <= 12) {
            String hourVoice = hour + "_en_1.mp3";
            voices.add(hourVoice);
        } else {
            String hourVoice = (hour - 12) + "_en_1.mp3";
            voices.add(hourVoice);
        }

        // Minutes under 10 get no leading zero clip here, and an exact hour speaks no minute.
        if (minute != 0) {
            String minuteVoice = minute + "_en_1.mp3";
            voices.add(minuteVoice);
        }

        // Hour 12 takes the pm clip; hours 0 to 11 take am.
        if (hour < 12) {
            voices.add("am_en_1.mp3");
        } else {
            voices.add("pm_en_1.mp3");
        }

        voices.add("now_en_1.mp3");

        return voices;
    }

    /**
     * Mandarin time clips: period, hour, then hour00 for an exact hour, or hour, optional zero,
     * minute number and minute. Only hour 2 has its own clip name. Example at 14:30:
     * afternoon_zh_1, hour2_zh_1, hour_zh_1, 30_zh_1, minute_zh_1.
     */
    private ArrayList<String> buildZhTimeVoices() {
        ArrayList<String> voices = new ArrayList<String>();

        String timePeriodVoice = getTimePeriodVoice();
        voices.add(timePeriodVoice);

        Calendar now = Calendar.getInstance();
        int hour = getHour12(now);
        int minute = getMinute(now);
        if (hour == 2) {
            voices.add("hour2" + "_zh_1" + ".mp3");
        } else {
            voices.add(hour + "_zh_1" + ".mp3");
        }

        if (minute == 0) {
            voices.add("hour00" + "_zh_1" + ".mp3");
        } else {
            voices.add("hour" + "_zh_1" + ".mp3");
            if (minute < 10) {
                voices.add("0_zh_1" + ".mp3");
            }
            voices.add(minute + "_zh_1" + ".mp3");
            voices.add("minute" + "_zh_1" + ".mp3");
        }
        return voices;
    }

    /**
     * Maps the local 24-hour clock hour to a period clip plus language suffix: 13 falls in 12 to
     * 13 and gives noon, 21 gives evening2, and 0 falls through to night. Its boundaries differ
     * from getGreetingVoice's.
     */
    private String getTimePeriodVoice() {
        Date now = new Date();
        int hours = now.getHours();
        String timeVoice = "";
        if (hours >= 1 && hours < 5) {
            timeVoice = "morning" + getLanguageSuffix();
        } else if (hours >= 5 && hours < 9) {
            timeVoice = "morning2" + getLanguageSuffix();
        } else if (hours >= 9 && hours < 12) {
            timeVoice = "forenoon" + getLanguageSuffix();
        } else if (hours >= 12 && hours < 14) {
            timeVoice = "noon" + getLanguageSuffix();
        } else if (hours >= 14 && hours < 18) {
            timeVoice = "afternoon" + getLanguageSuffix();
        } else if (hours >= 18 && hours < 20) {
            timeVoice = "evening" + getLanguageSuffix();
        } else if (hours >= 20 && hours < 24) {
            timeVoice = "evening2" + getLanguageSuffix();
        } else {
            // 0 - 1
            timeVoice = "night" + getLanguageSuffix();
        }
        return timeVoice;
    }

    /**
     * Any language other than CN, HK and TW falls back to the _zh_1 suffix.
     */
    private String getLanguageSuffix() {
        if (Util.getLanguage().equals("CN")) {
            return "_zh_1.mp3";
        } else if (Util.getLanguage().equals("HK")) {
            return "_hk_1.mp3";
        } else if (Util.getLanguage().equals("TW")) {
            return "_tw_1.mp3";
        } else {
            return "_zh_1.mp3";
        }
    }

    /**
     * Runs only when city 0's show type is set and the voice type is 1 to 5; type 5 is also
     * skipped when the current city is not in daytime. Both skips return code 0 without writing.
     * Relies on prepareVoiceFile having filled backgroundList and downloaded its files.
     */
    public CombineResult combineBackgroundVoice() {
        CombineResult result = new CombineResult();
        ArrayList<InputStream> contentArray = null;
        FileOutputStream fileOutputStream = null;
        try {
            CityWeatherInfo cityWeatherInfo = WeatherData
                    .getCityInfo(Gl.getCurrentCityIndex());
            contentArray = new ArrayList<InputStream>();
            int voiceType = Util.getVoiceType();
            int weather = 0;

            boolean micType = UiUtil.isDaytime(cityWeatherInfo);

            if (WeatherData.getCityInfo(0).mShowType != CityWeatherInfo.ShowType.ST_NOSET
                    && ((weather = voiceType) >= 1 && weather <= 5)) {
                if (weather == 5 && !micType) {
                    result.code = 0;
                    return result;
                }
                // All inputs are opened before anything is written, so a missing clip fails with
                // FileNotFoundException before the output is opened.
                for (int i = 0; i < backgroundList.size(); i++) {
                    InputStream conten_inputStream = new FileInputStream(
                            VoiceConstants.VOICE_DIR + backgroundList.get(i));
                    contentArray.add(conten_inputStream);
                }

                // The old output is deleted before writing and again in each failure branch below,
                // so no partial Voice_bg.mp3 is left after an error.
                deleteBackgroundFile();
                // Mode 0 is Context.MODE_PRIVATE, which truncates and writes the file at the path
                // getFileStreamPath returns in deleteBackgroundFile.
                fileOutputStream = context.openFileOutput("Voice_bg.mp3", 0);
                for (int i = 0; i < contentArray.size(); i++) {
                    InputStream inputStream = contentArray.get(i);
                    int byteread = 0;
                    byte[] buffer = new byte[1024];
                    // Plain byte concatenation with a 1 KB buffer; a short read writes only its
                    // byteread bytes, so no stale buffer tail is copied. Nothing is re-encoded or
                    // trimmed.
                    while ((byteread = inputStream.read(buffer)) != -1) {
                        if (byteread < buffer.length) {
                            fileOutputStream.write(buffer, 0, byteread);
                        } else {
                            fileOutputStream.write(buffer);
                        }
                    }
                    fileOutputStream.flush();
                    inputStream.close();
                }
                result.code = CombineResult.OK;
            } else {
                result.code = 0;
            }
        } catch (FileNotFoundException e) {
            result.code = CombineResult.FILE_NOT_FOUND;
            MojiLog.error(TAG, "combine voice bg FileNotFoundException", e);
            deleteBackgroundFile();
            result.code = CombineResult.FILE_NOT_FOUND;
        } catch (IOException e) {
            result.code = CombineResult.FILE_OPERATE_ERROR;
            MojiLog.error(TAG, "combine voice bg IOException", e);
            deleteBackgroundFile();
            result.code = CombineResult.FILE_OPERATE_ERROR;
        } catch (Exception e) {
            result.code = CombineResult.VOICE_DATA_ERROR;
            MojiLog.error(TAG, "combine voice bg Exception", e);
            deleteBackgroundFile();
            result.code = CombineResult.VOICE_DATA_ERROR;
        } finally {
            // A failure while closing the output overrides the result code with
            // FILE_OPERATE_ERROR, even after a successful copy.
            contentArray.clear();
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    result.code = CombineResult.FILE_OPERATE_ERROR;
                    MojiLog.error(TAG, "close bg fileOutputStream input error",
                            e);
                }
            }
        }
        return result;
    }

    /**
     * Same gating and concatenation as combineBackgroundVoice, for playList into
     * Voice_forecast.mp3, with NOT_NEED_COMBINE for skips. timeSwitch is not read here; time clips
     * were fixed when prepareVoiceFile built playList.
     */
    public CombineResult combineForecastVoice(boolean timeSwitch) {
        CombineResult result = new CombineResult();
        ArrayList<InputStream> contentArray = null;
        FileOutputStream fileOutputStream = null;
        try {
            CityWeatherInfo cityWeatherInfo = WeatherData
                    .getCityInfo(Gl.getCurrentCityIndex());
            contentArray = new ArrayList<InputStream>();
            // voice type
            int voiceType = Util.getVoiceType();
            int weather = 0;

            // day or night
            boolean micType = UiUtil.isDaytime(cityWeatherInfo);
            if (WeatherData.getCityInfo(0).mShowType != CityWeatherInfo.ShowType.ST_NOSET
                    && ((weather = voiceType) >= 1 && weather <= 5)) {
                if (weather == 5 && !micType) {
                    result.code = CombineResult.NOT_NEED_COMBINE;
                    return result;
                }
                // Opening every clip before the old output is deleted means a missing clip leaves
                // the previous Voice_forecast.mp3 in place, as these catches don't delete it.
                for (int i = 0; i < playList.size(); i++) {
                    MojiLog.debug(TAG, "addVoiceFile: " + playList.get(i));
                    InputStream conten_inputStream = new FileInputStream(
                            VoiceConstants.VOICE_DIR + playList.get(i));
                    contentArray.add(conten_inputStream);
                }
                MojiLog.debug(TAG, "mVoiceContent.size() = " + playList.size());
                MojiLog.debug(TAG, "contentArray.size() = "
                        + contentArray.size());
                // Runs after all inputs are open and before the old file is deleted; an exception
                // from it lands in the generic catch as VOICE_DATA_ERROR.
                processStreams(contentArray, cityWeatherInfo);

                deleteForecastFile();
                fileOutputStream = context.openFileOutput("Voice_forecast.mp3",
                        0);
                for (int i = 0; i < contentArray.size(); i++) {
                    InputStream inputStream = contentArray.get(i);
                    int byteread = 0;
                    byte[] buffer = new byte[1024];
                    while ((byteread = inputStream.read(buffer)) != -1) {
                        if (byteread < buffer.length) {
                            fileOutputStream.write(buffer, 0, byteread);
                        } else {
                            fileOutputStream.write(buffer);
                        }
                    }
                    fileOutputStream.flush();
                    inputStream.close();
                }
                result.code = CombineResult.OK;
            } else {
                result.code = CombineResult.NOT_NEED_COMBINE;
            }
        } catch (FileNotFoundException e) {
            result.code = CombineResult.FILE_NOT_FOUND;
            MojiLog.error(TAG, "voice data FileNotFoundException", e);
        } catch (IOException e) {
            result.code = CombineResult.FILE_OPERATE_ERROR;
            MojiLog.error(TAG, "voice data IOException", e);
        } catch (Exception e) {
            result.code = CombineResult.VOICE_DATA_ERROR;
            MojiLog.error(TAG, "voice data error", e);
        } finally {
            contentArray.clear();
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    result.code = CombineResult.FILE_OPERATE_ERROR;
                    MojiLog.error(TAG,
                            "close weather fileOutputStream input error", e);
                }
            }
        }
        return result;
    }

    private void processStreams(ArrayList<InputStream> list,
                                CityWeatherInfo info) throws Exception {
        // The streams are currently combined without any processing.
    }

    /**
     * Returns a base name without suffix for '{bless}'. Hours 5 to 8 give good_morning, 9 to 11
     * good_morning2 (good_morning for EN), 12 to 19 good_afternoon, and 20 through 4 wrap to
     * good_evening.
     */
    private String getGreetingVoice() {
        Date now = new Date();
        int hours = now.getHours();
        String greetingVoice = "";
        if (hours >= 5 && hours < 9) {
            greetingVoice = "good_morning";
        } else if (hours >= 9 && hours < 12) {
            if ("EN".equals(Util.getLanguage())) {
                greetingVoice = "good_morning";
            } else {
                greetingVoice = "good_morning2";
            }
        } else if (hours >= 12 && hours < 20) {
            greetingVoice = "good_afternoon";
        } else {
            greetingVoice = "good_evening";
        }
        return greetingVoice;
    }

    // Hour on a 12-hour clock; noon is reported as 12
    private int getHour12(Calendar now) {
        int hour = now.get(Calendar.HOUR_OF_DAY); // 24hour
        int hour12 = now.get(Calendar.HOUR);
        MojiLog.debug(TAG, "hour = " + hour);
        MojiLog.debug(TAG, "hour12 = " + hour12);
        // At midnight both fields are 0 and 0 is returned, so the builders look up a 0 hour clip;
        // 12:40 gives 12, 0:40 gives 0, 13:40 gives 1.
        if (hour == 12 && hour12 == 0) {
            hour12 = 12;
        }
        return hour12;
    }

    private int getMinute(Calendar now) {
        int minute = now.get(Calendar.MINUTE);
        return minute;
    }

    /**
     * Keeps only names whose canonical path lies below VOICE_DIR; a name like '../x.mp3' resolves
     * elsewhere, returns false and the entry is skipped.
     */
    private boolean isInVoiceDir(String name) {
        try {
            String base = new File(VoiceConstants.VOICE_DIR).getCanonicalPath();
            String target = new File(VoiceConstants.VOICE_DIR + name).getCanonicalPath();
            // Appending the separator stops the directory itself, or a sibling whose name shares
            // the prefix, from passing.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A name whose path can't be resolved is treated as outside and dropped.
            return false;
        }
    }


    /**
     * Removes the private forecast output; a missing file is a no-op. Called before each rewrite.
     */
    public void deleteForecastFile() {
        File file = context.getFileStreamPath("Voice_forecast.mp3");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Removes the private background output; also called from every failure branch of
     * combineBackgroundVoice.
     */
    public void deleteBackgroundFile() {
        File file = context.getFileStreamPath("Voice_bg.mp3");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Non-static inner class, so instances need an enclosing VoiceContentMgr. code starts as
     * VOICE_DATA_ERROR, so a path that never sets it reports a data error.
     */
    public class CombineResult {
        public static final int OK = 0;
        public static final int FILE_NOT_FOUND = 1;
        public static final int FILE_OPERATE_ERROR = 2;
        public static final int VOICE_DATA_ERROR = 3;
        public static final int NOT_NEED_COMBINE = 4;
        public int code = VOICE_DATA_ERROR;
    }

    /**
     * onCancelled follows a cancelled download dialog; onFinished carries the download result, or
     * false after a setup exception. After onFinished(true) both lists and their files are ready
     * for the combine methods.
     */
    public static interface OnPrepareFileListener {
        public abstract void onFinished(boolean result);

        public abstract void onCancelled();
    }

}

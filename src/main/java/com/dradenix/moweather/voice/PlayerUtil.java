/*
 * Keeps one shared VoicePlayer and a playing flag in static fields, and offers three entry points
 * that start or stop the spoken weather report for the current city. Each entry point first
 * creates the player or swaps its finish listener. It then either stops playback or asks
 * VoiceContentMgr to prepare the voice files through a callback. On success, the forecast and
 * background tracks are combined and the player is prepared. Playback starts only if both combine
 * results have code 0 and prepare returned true; otherwise an error toast is shown.
 */
package com.dradenix.moweather.voice;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.event.VoiceAnimationEvent;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.util.CDialogManager;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;

import de.greenrobot.event.EventBus;

/** 语音天气 播放用 */
public class PlayerUtil {
    private static final String TAG = PlayerUtil.class.getSimpleName();

    /**
     * Id passed to cancelNotification; nothing in this class assigns it, so it holds the int
     * default 0 unless set from outside.
     */
    public static int notifyId;

    // 播放器和播放状态
    private static VoicePlayer player;
    /**
     * playWeatherVoice and playVoiceWithDialog choose between stopping and starting from this
     * flag, while stopPlaying and playVoiceOnly ask the player itself; it becomes true only right
     * after player.start().
     */
    private static boolean playing;

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationManager.cancel(int) removes only the notification posted under this id with
        // no tag.
        notificationManager.cancel(PlayerUtil.notifyId);
    }

    public static boolean isPlaying() {
        return playing;
    }

    public static void setPlaying(boolean playing) {
        PlayerUtil.playing = playing;
    }

    /**
     * 中止播放
     */
    public static void stopPlaying() {
        // Does nothing when no player exists or the player reports it is idle, and in that case
        // the playing flag is left as it was.
        if (player != null && player.isPlaying()) {
            player.stop();
            setPlaying(false);
        }
    }

    /**
     * 中止播放并取消通知
     * 
     * @param context
     *            context
     */
    public static void stopAndCancelNotification(Context context) {
        // Playback is stopped before the notification is removed; the notification is cancelled
        // even when nothing was playing.
        stopPlaying();
        cancelNotification(context);
    }

    /**
     * 释放所有资源
     */
    public static void release() {
        // Expects one of the play methods to have created the player; after this, the next play
        // call builds a fresh VoicePlayer.
        player.releasePlayers();
        player = null;
    }

    /**
     * 播放语音天气
     */
    public static void playWeatherVoice(final Context context) {
        // The listener is replaced on every call, so whichever entry point ran last decides what
        // happens when the voice ends; here it only clears the playing flag.
        if (player == null) {
            player = new VoicePlayer(context, new VoicePlayer.OnVoiceFinishedListener() {
                @Override
                public void onVoiceFinished() {
                    setPlaying(false);
                }
            });
        } else {
            player.setFinishedListener(new VoicePlayer.OnVoiceFinishedListener() {
                @Override
                public void onVoiceFinished() {
                    setPlaying(false);
                }
            });
        }

        // Works as a toggle: calling again while playing stops the voice instead of restarting it.
        if (isPlaying()) {
            if (player != null) {
                player.stop();
                setPlaying(false);
            }
        } else {
            // The city currently shown supplies the update timestamp, show type, daytime state and
            // voice data checked below.
            CityWeatherInfo cityInfo = WeatherData.getCityInfo(Gl
                    .getCurrentCityIndex());
            int type = Util.getDataState();
            new CDialogManager(context);
            boolean bIsDay = UiUtil.isDaytime(cityInfo);

            // Checks run in order and only the first failing one shows its toast: no city set
            // (judged by the city at index 0), stale data, external storage not ready, then empty
            // voice data.
            if (WeatherData
                    .getCityInfo(0).mShowType == CityWeatherInfo.ShowType.ST_NOSET) {
                Toast.makeText(context, R.string.dialog_widget_nocity,
                        Toast.LENGTH_SHORT).show();
            } else if (cityInfo.mLastUpdateTimeStamp < 1
                    || (cityInfo.mShowType == CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE)
                    || (type < 1 || type > 5)
                    || ((type == 5) && (!bIsDay))) {
                // Reached when the city was never updated, is marked for update, the data state is
                // outside 1 to 5, or it is 5 at night; for example state 5 at night lands here
                // while state 3 at night passes.
                Toast.makeText(context, R.string.dialog_widget_update,
                        Toast.LENGTH_SHORT).show();
            } else if (!Util.isSdCardReady()) {
                Toast.makeText(context,
                        R.string.voice_message_load_sd_error,
                        Toast.LENGTH_SHORT).show();
            } else if (cityInfo.mVoice.isNull()) {
                Toast.makeText(context, R.string.voice_is_empty, Toast.LENGTH_SHORT)
                        .show();
            } else {
                // 准备
                VoiceContentMgr.getInstance(Gl.getAppContext())
                    .prepareVoiceFile(context, false, new VoiceContentMgr.OnPrepareFileListener() {

                        @Override
                        public void onFinished(boolean success) {
                            if (success) {
                                // Both combine steps must report code 0 and player.prepare must
                                // return true; a failure in any of the three gives the same toast
                                // and leaves the flag false.
                                VoiceContentMgr.CombineResult result = VoiceContentMgr
                                        .getInstance(Gl.getAppContext()).combineForecastVoice(false);
                                VoiceContentMgr.CombineResult resultBg = VoiceContentMgr.
                                        getInstance(Gl.getAppContext()).combineBackgroundVoice();

                                boolean flag = player.prepare();

                                if ((result.code == 0) && (resultBg.code == 0) && flag) {
                                    player.start();
                                    setPlaying(true);
                                } else {
                                    MojiLog.error(TAG, "voice_play_error 1");
                                    Toast.makeText(context,
                                            context.getResources().getString(R.string.voice_play_error),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Same log text as the combine failure above, so the log alone
                                // does not tell the two branches apart.
                                MojiLog.error(TAG, "voice_play_error 1");
                                Toast.makeText(context,
                                        context.getResources().getString(R.string.voice_play_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Cancellation changes no state and shows no toast.
                        @Override
                        public void onCancelled() {
                            // do nothing.
                        }
                    });
            }
        }
    }

    /**
     * Variant that keeps UI animation in step by posting VoiceAnimationEvent on the default
     * EventBus: false when playback is stopped, cancelled or fails, true once preparation
     * succeeds. It skips the city and storage checks of playWeatherVoice and rejects only empty
     * voice data. Exceptions thrown while this method runs are logged and swallowed.
     */
    public static void playVoiceWithDialog(final Context context, CDialogManager mDialogManager, final VoicePlayer.OnVoiceFinishedListener listener) {
        try {
            if (player == null) {
                player = new VoicePlayer(context, listener);
            } else {
                player.setFinishedListener(listener);
            }
            if (isPlaying()) {
                player.stop();
                setPlaying(false);
                EventBus.getDefault().post(new VoiceAnimationEvent(false));
                // Stopping through this path also removes the notification, which playWeatherVoice
                // does not do.
                cancelNotification(context);
            } else {
                MojiLog.debug("tl", "prepareVoiceFile");
                if (WeatherData.getCityInfo(Gl.getCurrentCityIndex()).mVoice.isNull()) {
                    Toast.makeText(context, R.string.voice_is_empty, Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new VoiceAnimationEvent(false));
                } else {
                    VoiceContentMgr.getInstance(Gl.getAppContext()).prepareVoiceFile(context, false, new VoiceContentMgr.OnPrepareFileListener() {
                        @Override
                        public void onCancelled() {
                            EventBus.getDefault().post(new VoiceAnimationEvent(false));
                        }

                        @Override
                        public void onFinished(boolean success) {
                            MojiLog.debug("tl", "onPrepareFinish: " + success);
                            if (success) {
                                // Posted before combining, so a later combine or prepare failure
                                // posts false right after this true.
                                EventBus.getDefault().post(new VoiceAnimationEvent(true));
                                VoiceContentMgr.CombineResult result = VoiceContentMgr.getInstance(Gl.getAppContext()).combineForecastVoice(false);
                                VoiceContentMgr.CombineResult resultBg = VoiceContentMgr.getInstance(Gl.getAppContext()).combineBackgroundVoice();
                                boolean flag = player.prepare();
                                if ((result.code == 0) && (resultBg.code == 0) && flag) {
                                    player.start();
                                    setPlaying(true);
                                } else {
                                    EventBus.getDefault().post(new VoiceAnimationEvent(false));
                                    MojiLog.error(TAG, "voice_play_error 2");
                                    Toast.makeText(context, context.getResources().getString(R.string.voice_play_error), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                EventBus.getDefault().post(new VoiceAnimationEvent(false));
                                Toast.makeText(context, context.getResources().getString(R.string.voice_play_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            MojiLog.logException(TAG, "play voice error", ex);
        }

    }

    /**
     * Start-only entry point: when the player already reports playing, the call does nothing, so
     * it never stops playback. It passes true to prepareVoiceFile and combineForecastVoice where
     * the other two pass false, and on failure it also broadcasts the stop_play_voice action.
     */
    public static void playVoiceOnly(final Context context, final VoicePlayer.OnVoiceFinishedListener listener) {

        if (player == null) {
            player = new VoicePlayer(context, listener);
        } else {
            player.setFinishedListener(listener);
        }

        // Tests the player itself rather than the playing flag.
        if (!player.isPlaying()) {
            if (WeatherData.getCityInfo(Gl.getCurrentCityIndex()).mVoice.isNull()) {
                Toast.makeText(context, R.string.voice_is_empty, Toast.LENGTH_SHORT)
                        .show();
            } else {
                VoiceContentMgr.getInstance(Gl.getAppContext()).prepareVoiceFile(context, true, new VoiceContentMgr.OnPrepareFileListener() {

                    @Override
                    public void onFinished(boolean success) {
                        MojiLog.debug("tl", "onPrepareFinish: " + success);
                        if (success) {
                            VoiceContentMgr.CombineResult result = VoiceContentMgr
                                    .getInstance(Gl.getAppContext()).combineForecastVoice(true);
                            VoiceContentMgr.CombineResult resultBg = VoiceContentMgr.getInstance(Gl.getAppContext()).combineBackgroundVoice();

                            boolean flag = player.prepare();
                            if ((result.code == 0) && (resultBg.code == 0) && flag) {
                                player.start();
                                setPlaying(true);
                            } else {
                                // The intent carries only an action, so it reaches every receiver
                                // registered for that action.
                                Intent intent = new Intent();
                                intent.setAction("com.dradenix.moweather.stop_play_voice");
                                context.sendBroadcast(intent);
                                MojiLog.error(TAG, "voice_play_error 3");
                                Toast.makeText(context, context.getResources().getString(R.string.voice_play_error), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("com.dradenix.moweather.stop_play_voice");
                            context.sendBroadcast(intent);
                            Toast.makeText(context, context.getResources().getString(R.string.voice_play_error), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    // Cancellation sends no broadcast and no toast.
                    @Override
                    public void onCancelled() {
                        // do nothing
                    }
                });
            }
        }
    }
}

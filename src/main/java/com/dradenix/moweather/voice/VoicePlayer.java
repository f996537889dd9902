/*
 * Plays a voice forecast from mp3 files in the app's private file storage: an optional front ad,
 * then the forecast together with optional background music. prepare() must run first, since it
 * creates the players and the AudioManager the other methods use. start() prepares the ad
 * asynchronously, and the ad's completion calls startPlayback; otherwise start() calls
 * startPlayback directly, which prepares the background and forecast players. When the forecast
 * ends, playback either stops at once or fades the background through handler tasks and then
 * stops. stopPlayback releases the players, deletes the files, restores the saved volume and
 * notifies the listener, while a call-state listener pauses and resumes playback during phone
 * calls.
 */
package com.dradenix.moweather.voice;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dradenix.moweather.util.log.MojiLog;

import java.io.File;
import java.io.FileInputStream;

public class VoicePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private static final String TAG = VoicePlayer.class.getSimpleName();
    
	private Context context;
	private MediaPlayer forecastPlayer;
	private MediaPlayer bgPlayer;
	private MediaPlayer frontAdPlayer;
	/**
	 * Starts true and is cleared by prepare when the background file is missing; once false, later
	 * prepare calls on the same instance skip background music.
	 */
	private boolean hasBgMusic = true;
	private boolean hasFrontAd;
	private AudioManager audioManager;
	/**
	 * Music-stream volume captured before the fade, so stopPlayback can put the stream back to
	 * that level.
	 */
	private int savedVolume;
	private OnVoiceFinishedListener finishedListener;
    private TelephonyManager telephonyManager;
    private boolean pausedByCall;
    private boolean forecastPaused;
    private boolean bgPaused;
    /**
     * Created on the constructing thread's looper; it runs the fade and stop tasks, which
     * stopPlayback cancels.
     */
    private Handler handler = new Handler();
    /**
     * Set by stopPlayback and cleared by startPlayback; it ends the fade's rescheduling and makes
     * forecast completion stop immediately.
     */
    private boolean stopRequested;
    
    /**
     * Passes false so the volume captured at forecast completion, before the fade, is restored
     * instead of the faded level.
     */
    private Runnable stopTask = new Runnable() {
		
		@Override
		public void run() {
		    MojiLog.debug(TAG, "CloseAlertActivity stop false");
			stopPlayback(false);
		}
	};
    
	private Runnable volumeAdjustTask = new Runnable() {
		@Override
        public void run() {
	        adjustLowerVolume();
        }
	};

	public VoicePlayer(Context context, OnVoiceFinishedListener finishedListener) {
		this.context = context;
		this.finishedListener = finishedListener;
		telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		
	}
	
	public void setFinishedListener(OnVoiceFinishedListener finishedListener) {
	    this.finishedListener = finishedListener;
	}
	
	/**
	 * Creates the MediaPlayers; returns true on success, otherwise false.
	 */
	public boolean prepare() {
		// Only the forecast file is required; if it is missing, prepare returns false before the
		// ad or background players are created.
		try {
			String voiceForecastName = "Voice_forecast.mp3";
			
			File forecastFile = context.getFileStreamPath(voiceForecastName);
			//if the forecast mp3 does not exist, return false
			if (forecastFile.exists()) {
				forecastPlayer = openPlayer(voiceForecastName);
			} else {
				return false;
			}
			
			File frontFile = context.getFileStreamPath("Front_ad.mp3");
			if (frontFile != null && frontFile.exists()) {
			    MojiLog.debug(TAG, "frontFile.exists()");
				frontAdPlayer = openPlayer("Front_ad.mp3");
				hasFrontAd = true;
			} else {
				hasFrontAd = false;
			}
			
			if (hasBgMusic) {
				File bgFile = context.getFileStreamPath("Voice_bg.mp3");
				if (bgFile.exists()) {
					bgPlayer = openPlayer("Voice_bg.mp3");
				} else {
					hasBgMusic = false;
				}
			}
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            return true;
		} catch (Exception e) {
			MojiLog.error(TAG, "init mediaPlayer error", e);
			// releasePlayers also deletes the cached mp3 files, so a failed prepare removes them
			// too.
			releasePlayers();
			return false;
		}
	}
	
	public void start() {
	    // With an ad, only the ad is prepared here; the forecast starts from onCompletion. If
	    // hasFrontAd is true but the ad player is null, nothing starts.
	    if (hasFrontAd) {
            if(frontAdPlayer != null){
            	MojiLog.debug(TAG, "Start mFrontAdPlayer");
            	frontAdPlayer.prepareAsync();
            }
        } else {
            startPlayback();
        }
	}
	
	public void startPlayback() {
		if (hasBgMusic && bgPlayer != null) {
			bgPlayer.prepareAsync();
		}
		if (forecastPlayer != null) {
			forecastPlayer.prepareAsync();
		}
        // Every startPlayback call registers a new CallStateListener.
        telephonyManager.listen(new CallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
        stopRequested = false;
	}

	public void stop() {
	    stopPlayback(true);
	}

	/**
	 * Stopping runs in this order: capture the volume if asked, cancel pending tasks, mark the
	 * stop so a running fade ends, stop and release the players, restore the volume, and notify
	 * the listener.
	 */
	public void stopPlayback(boolean saveVolume) {
		if (saveVolume) {
	        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
		handler.removeCallbacks(volumeAdjustTask);
		handler.removeCallbacks(stopTask);
		stopRequested = true;
      //stop all mediaplayer
		if (forecastPlayer != null && forecastPlayer.isPlaying()) {
			forecastPlayer.stop();
		}
		if (bgPlayer != null) {
			if (bgPlayer.isPlaying()) {
				bgPlayer.stop();
			}
		}
		if (frontAdPlayer != null) {
			if (frontAdPlayer.isPlaying()) {
				frontAdPlayer.stop();
			}
		}
		// Cleared so a later start() skips the ad until prepare sets the flag again.
		hasFrontAd = false;
		releasePlayers();
		if (audioManager != null) {
			// With saveVolume false, the restored value is the one last captured, such as in
			// onCompletion before the fade.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
		} 
        notifyFinished();
	}
	
	public void releasePlayers() {
		//release resources
		if(forecastPlayer != null) {
			forecastPlayer.release();
			forecastPlayer = null;
		}
		if(bgPlayer != null){
			bgPlayer.release();
			bgPlayer = null;
		}
		if (frontAdPlayer != null) {
			frontAdPlayer.release();
			frontAdPlayer = null;
		}
		
        deleteCachedFiles();
	}

	public boolean isPlaying() {
		// The background player is not counted, so this is false during the fade after the
		// forecast has ended.
		return (forecastPlayer != null && forecastPlayer.isPlaying()) || (frontAdPlayer != null && frontAdPlayer.isPlaying());
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Each player starts as soon as its own asynchronous prepare finishes, so the background
		// and forecast start independently.
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	    MojiLog.debug(TAG, "onCompletion");
	    if (mp == forecastPlayer) {
            // Capturing the volume before the fade gives stopTask and the volume-zero path the
            // level to restore.
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Stops immediately unless background music is still playing and no stop has been
            // requested; otherwise the background fades out.
            if (bgPlayer == null || !bgPlayer.isPlaying() || stopRequested) {
                MojiLog.debug(TAG, "onCompletion stop true");
                stop();
            } else {
                // start lowering the volume after 2s
                handler.postDelayed(volumeAdjustTask, 2000);
                //stop after 4s
                handler.postDelayed(stopTask, 4000);
                // A change-state broadcast with "change" set to true is sent when the fade begins.
                Intent intent = new Intent();
                intent.setAction("com.dradenix.moweather.broadcast.changestate");
                intent.putExtra("change", true);
                context.sendBroadcast(intent);
            }
        } else if (mp == frontAdPlayer) {
            startPlayback();
        }
	}
	
	/**
	 * The fade lowers the volume once at 2000 ms and then every 120 ms, so about 17 steps fit
	 * before stopTask at 4000 ms; reaching zero earlier stops playback, and stopPlayback cancels
	 * stopTask.
	 */
	private void adjustLowerVolume() {
	    int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    MojiLog.debug(TAG, "volume = " + volume);
        // At zero, it stops without recapturing the volume, so the pre-fade level comes back, and
        // then it broadcasts the stop action.
        if (volume == 0) {
            MojiLog.debug(TAG, "adjustLowerVolume stop false");
            stopPlayback(false);
            Intent intent = new Intent();
            intent.setAction("com.dradenix.moweather.stop_play_voice");
            context.sendBroadcast(intent);
        } else {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
            if(!stopRequested){
            	// Removing before posting keeps a single fade chain running.
            	handler.removeCallbacks(volumeAdjustTask);
            	handler.postDelayed(volumeAdjustTask, 120);
            }
        }
	}

	/**
	 * Both listeners point to this object, so onPrepared and onCompletion tell the players apart
	 * by identity; the caller must later call prepareAsync.
	 */
	private MediaPlayer openPlayer(String name) throws Exception {
		FileInputStream fis = context.openFileInput(name);
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(fis.getFD());
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		return player;
	}

	/**
	 * Ringing and off-hook both pause playback; idle resumes only if a call caused the pause. The
	 * ad player is not paused.
	 */
	class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String arg1) {
			super.onCallStateChanged(state, arg1);
			switch (state) {
			case TelephonyManager.CALL_STATE_OFFHOOK:
				pausedByCall = true;
				pausePlayers();
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if (pausedByCall) {
					resumePlayers();
					pausedByCall = false;
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				pausedByCall = true;
				pausePlayers();
				break;
			}
		}
	}
	
	public interface OnVoiceFinishedListener {
		public void onVoiceFinished();
	}
	
	/**
	 * Called at the end of every stopPlayback, including the timed and volume-zero stops.
	 */
	public void notifyFinished() {
		if (finishedListener != null) {
		    MojiLog.debug(TAG, "mFinishedListener != null");
			finishedListener.onVoiceFinished();
		}
	}
	
    /**
     * delete cached mp3 file and bg mp3 file and front ad file.
     */
	private void deleteCachedFiles() {
	    // After this, prepare returns false until the forecast file is written again.
	    File forecastFile = context.getFileStreamPath("Voice_forecast.mp3");
        if (forecastFile != null && forecastFile.exists()) {
            forecastFile.delete();
        }
        File bgFile = context.getFileStreamPath("Voice_bg.mp3");
        if(bgFile != null && bgFile.exists()){
        	bgFile.delete();
        }
        File frontFile = context.getFileStreamPath("Front_ad.mp3");
        if(frontFile != null && frontFile.exists()){
        	frontFile.delete();
        }
	}
	
    /**
     * The flags record which players were actually playing, so resumePlayers restarts only those.
     */
    private void pausePlayers() {
        if (forecastPlayer != null && forecastPlayer.isPlaying()) {
            forecastPlayer.pause();
            forecastPaused = true;
        }
        if (bgPlayer != null && bgPlayer.isPlaying()) {
            bgPlayer.pause();
            bgPaused = true;
        }
    }
    
    private void resumePlayers() {
        // Only players that pausePlayers actually paused are started again.
        if (forecastPlayer != null && forecastPaused)
            forecastPlayer.start();
        if (bgPlayer != null && bgPaused)
            bgPlayer.start();
        // Both flags are cleared after a resume, so a later idle state does not restart anything.
        forecastPaused = false;
        bgPaused = false;
    }
}

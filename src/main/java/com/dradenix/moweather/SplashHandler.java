/*
 * Runs once after the splash delay. It records the status bar height from the window's visible
 * frame, then either warns about a too-narrow screen or routes to the first tutorial, the
 * replacement tutorial or the main screen, finishing the splash on each route. Each tutorial flag
 * read from StatusBarUtil is cleared once its tutorial is launched.
 */
package com.dradenix.moweather;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.common.StatusBarUtil;
import com.dradenix.moweather.activity.main.MainActivity;
import com.dradenix.moweather.activity.main.TutorialActivity;

class SplashHandler extends Handler {
    final SplashActivity activity;
    
    SplashHandler(SplashActivity activity) {
        this.activity = activity;
    }
    

    @SuppressLint("NewApi")
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // The visible frame begins below the status bar, so its top edge is taken as the bar's
            // height; a frame starting at y=50 gives 50.
            int statusBarHeight = frame.top;
            StatusBarUtil.setStatusBarHeight(statusBarHeight);
            Logger.d(SplashActivity.TAG, "statusbar height=" + statusBarHeight);
            // Screens 240 px wide or narrower get a warning dialog instead of navigation; the
            // splash stays until the dialog's OK button finishes it through DialogOkListener.
            if (activity.getResources().getDisplayMetrics().widthPixels <= 240) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.alert);
                builder.setMessage(R.string.low_dpi);
                builder.setPositiveButton(R.string.ok, new DialogOkListener(this));
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                // getHasRunTutorial is checked first, so when both flags are set the first
                // tutorial wins and the replacement flag stays set for a later launch.
                if (StatusBarUtil.getHasRunTutorial()) {
                    Intent intent = new Intent(activity, FirstTutorialActivity.class);
                    activity.overridePendingTransition(R.anim.alpha_no, R.anim.alpha_show);
                    activity.startActivity(intent);
                    StatusBarUtil.saveHasRunTutorial(false);
                } else if (StatusBarUtil.getReplaceTutorial()) {
                    Intent intent = new Intent(activity, TutorialActivity.class);
                    activity.overridePendingTransition(R.anim.alpha_no, R.anim.alpha_show);
                    activity.startActivity(intent);
                    StatusBarUtil.saveReplaceTutorial(false);
                } else {
                    Intent intent = new Intent(activity, MainActivity.class);
                    activity.overridePendingTransition(R.anim.alpha_no, R.anim.alpha_show);
                    activity.startActivity(intent);
                }
                activity.finish();

            }

        }
    };
    
}

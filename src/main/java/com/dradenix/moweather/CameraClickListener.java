/*
 * Handles a tap on the Sns screen's camera button. Depending on DeviceUtil.judeCameraReturn(), it
 * either asks PhotoShareManager to start photo capture or opens EmptyActivity, and then it logs
 * two Flurry events.
 */
package com.dradenix.moweather;

import android.content.Intent;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.dradenix.moweather.data.Constants;
import com.dradenix.moweather.common.Gl;
import com.dradenix.moweather.sns.EmptyActivity;
import com.dradenix.moweather.sns.PhotoShareManager;
import com.dradenix.moweather.util.DeviceUtil;

class CameraClickListener implements View.OnClickListener {
    
    final SnsActivity activity;

    CameraClickListener(SnsActivity main) {
        this.activity = main;
    }

    @Override
    public void onClick(View v) {
        // When the check returns false, capture starts directly with 0 as the second argument;
        // otherwise EmptyActivity is launched and two static values are set after it.
        if (!DeviceUtil.judeCameraReturn()) {
            PhotoShareManager.getInstance().startPhotographActivity(activity, 0);
        } else {
            Intent intent = new Intent(activity, EmptyActivity.class);
            activity.startActivity(intent);
            Gl.mFirstRunEmptyActivit = true;
            Constants.CAMERA_CODE = 0;
        }
        // Both events are logged on every tap, whichever branch ran.
        FlurryAgent.logEvent("ppv_camera");
        FlurryAgent.logEvent("fpv_take_photo");
    }
    
};

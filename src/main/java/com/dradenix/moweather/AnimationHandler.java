/*
 * Starts TutorialActivity's shared animation set on the image for the page index carried in
 * msg.what: 0 animates the first image and 1 the second, while other codes do nothing.
 */
package com.dradenix.moweather;

import android.os.Handler;
import android.os.Message;

class AnimationHandler extends Handler {

    final TutorialActivity activity;
    
    AnimationHandler(TutorialActivity main) {
        this.activity = main;
    }
    
    @Override
    public void handleMessage(Message msg) {
        // TutorialScrollListener posts the newly settled page index as msg.what.
        if (msg.what == 0) {
            activity.firstImage.startAnimation(activity.animationSet);
        } else if (msg.what == 1) {
            activity.secondImage.startAnimation(activity.animationSet);
        } else if (msg.what == 2) {
        } else if (msg.what == 3) {
        }
    };
                
    }

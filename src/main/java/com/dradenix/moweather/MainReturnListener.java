/*
 * Leaves the tutorial for the main screen: the button tap opens MainActivity and then finishes
 * TutorialActivity, so Back does not return to it.
 */
package com.dradenix.moweather;

import android.content.Intent;
import android.view.View;
import com.dradenix.moweather.activity.main.MainActivity;

class MainReturnListener implements View.OnClickListener {

    final TutorialActivity activity;

    MainReturnListener(TutorialActivity tutorialActivity) {
        this.activity = tutorialActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

}

/*
 * Closes the splash screen when the user confirms the low-resolution warning dialog that
 * SplashHandler shows, reaching the activity through the handler's field.
 */
package com.dradenix.moweather;

import android.content.DialogInterface;

class DialogOkListener implements DialogInterface.OnClickListener {

    final SplashHandler outer;
    
    DialogOkListener(SplashHandler splashHandler) {
       this.outer = splashHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.activity.finish();
    }
    
};

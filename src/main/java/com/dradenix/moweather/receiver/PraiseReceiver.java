/*
 * On the app's praise broadcast, stores the same 81015002 that PackageReceiver saves as its
 * version, as the praised version. Other actions are only logged.
 */
package com.dradenix.moweather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.util.log.MojiLog;

public class PraiseReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {

        MojiLog.debug(this, "onReceive: action = " + intent.getAction());

        if ("com.dradenix.moweather.praise".equals(intent.getAction()))
        {
            Gl.setPraisedVersion(v7version);
        }
    }

    private static final long v7version = 81015002;
}

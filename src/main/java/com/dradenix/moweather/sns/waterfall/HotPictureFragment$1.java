package com.dradenix.moweather.sns.waterfall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the waterfall when a BROADCAST_REFRESH_HOT intent arrives.
 */
class HotPictureFragment$1 extends BroadcastReceiver
{
    final HotPictureFragment fragment;

    HotPictureFragment$1(HotPictureFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        fragment.refreshWaterfall();
    }
}

package com.dradenix.moweather.sns.waterfall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the waterfall when a BROADCAST_REFRESH_FRIEND intent arrives.
 */
class FriendPictureFragment$2 extends BroadcastReceiver
{
    final FriendPictureFragment fragment;

    FriendPictureFragment$2(FriendPictureFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        fragment.refreshWaterfall();
    }
}

package com.dradenix.moweather.sns.waterfall;

import android.content.Intent;
import android.view.View;

import com.dradenix.moweather.common.AppPrefs;
import com.dradenix.moweather.sns.LoginActivity;
import com.dradenix.moweather.sns.PhotoShareManager;
import com.dradenix.moweather.sns.friend.SearchFriendActivity;

/**
 * Click on the login area: when logged in it opens friend search, otherwise it opens login and
 * asks for a refresh on return.
 */
class FriendPictureFragment$1 implements View.OnClickListener
{
    final FriendPictureFragment fragment;

    FriendPictureFragment$1(FriendPictureFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent();
        if (AppPrefs.isSnsLogin())
        {
            intent.setClass(fragment.getActivity(), SearchFriendActivity.class);
        }
        else
        {
            PhotoShareManager.getInstance().friendWaterfallNeedRefresh = true;
            intent.setClass(fragment.getActivity(), LoginActivity.class);
        }
        fragment.startActivity(intent);
    }
}

package com.dradenix.moweather.sns.waterfall;

import android.content.Intent;
import android.view.View;

import com.dradenix.moweather.common.AppPrefs;
import com.dradenix.moweather.common.Gl;
import com.dradenix.moweather.sns.PersonalTabActivity;
import com.dradenix.moweather.data.liveview.SnsUserInfo;
import com.dradenix.moweather.data.liveview.Picture;
import com.dradenix.moweather.util.DeviceUtil;

/**
 * Avatar click: a picture of your own opens your personal page; others open only when the picture
 * has a user id.
 */
class FriendPictureFragment$3 implements View.OnClickListener
{
    final FriendPictureFragment fragment;
    final Picture picture;

    FriendPictureFragment$3(FriendPictureFragment fragment, Picture picture)
    {
        this.fragment = fragment;
        this.picture = picture;
    }

    @Override
    public void onClick(View view)
    {
        SnsUserInfo userPara = Gl.getUserInfo();
        // Gl.getUserInfo() is dereferenced without a null check, so it must return a user whenever
        // isSnsLogin() is true.
        if (AppPrefs.isSnsLogin() && userPara.snsId.equals(picture.snsID))
        {
            Intent intent = new Intent();
            intent.setClass(fragment.getActivity(), PersonalTabActivity.class);
            intent.putExtra("from_camera", false);
            fragment.startActivity(intent);
        }
        else if (!DeviceUtil.isNull(picture.userID))
        {
            PersonalTabActivity.redirect(fragment.getActivity(), picture.snsID, picture.userID, picture.face, picture.nick);
        }
    }
}

/*
 * Writes the signed-in user's nickname into the launching Intent before the parent's onCreate
 * runs, so the inherited fans list shows it as its title.
 */
package com.dradenix.moweather.sns.friend;

import android.os.Bundle;

import com.dradenix.moweather.common.Gl;

/**
 * The signed-in user's own fans: the list of OthersFansActivity for one's own account (no
 * "otherSnsId"), titled with one's own nickname.
 */
public class MyFansActivity extends OthersFansActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("otherSnsNick", Gl.getUserInfo().nickName);
        super.onCreate(savedInstanceState);
    }
}

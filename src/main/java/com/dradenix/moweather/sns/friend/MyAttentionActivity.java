/*
 * Puts the signed-in user's nickname into the launching Intent before the parent's onCreate runs,
 * so the inherited follow list is titled with it.
 */
package com.dradenix.moweather.sns.friend;

import android.os.Bundle;

import com.dradenix.moweather.common.Gl;

/**
 * The signed-in user's own follows: the list of OthersAttentionActivity for one's own account (no
 * "otherSnsId"), titled with one's own nickname.
 */
public class MyAttentionActivity extends OthersAttentionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("otherSnsNick", Gl.getUserInfo().nickName);
        super.onCreate(savedInstanceState);
    }
}

/*
 * Wraps the SNS sign-in state held in Gl. Reading returns Gl's user only while Gl.isSnsLogin is
 * true, and signing out clears Gl's account only when the given id belongs to the signed-in user.
 */
package com.dradenix.moweather.util.db;

import android.content.Context;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.data.liveview.SnsUserInfo;

/**
 * 用户信息管理类.
 * The signed-in user of the older screens. The user is the one the main version keeps (Gl's SNS
 * user), so both see the same sign-in.
 */
public class SnsUserInfoManager {

    /**
     * The context is not used, because all state lives in Gl.
     */
    public SnsUserInfoManager(Context context) {
    }

    /** The signed-in user, or null when nobody is signed in. */
    public SnsUserInfo getSnsUserInfo() {
        return Gl.isSnsLogin() ? Gl.getSnsUserInfo() : null;
    }

    /** Signs the user out when it is the one signed in. */
    public void deleteUserInfoBySnsId(String snsId) {
        // A different snsId leaves the current sign-in untouched. The ids are compared with
        // equals, so they must match exactly.
        if (Gl.isSnsLogin() && Gl.getSnsUserInfo().getSnsUserSnsId().equals(snsId)) {
            Gl.clearSnsAccount();
        }
    }
}

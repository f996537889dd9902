/*
 * Writes one channel's authorisation in two steps: first the account row through AccountDbHelper,
 * closed at once, then the token and its expiry flag in one preferences commit.
 */
package com.dradenix.moweather.sns.auth;

import android.content.Context;

import com.dradenix.moweather.sns.ShareChannel;
import com.dradenix.moweather.util.db.AccountDbHelper;

/**
 * 保存第三方授权信息.
 * Keeps what a third-party authorisation answered: the account in AccountDbHelper and the token,
 * with whether it has expired, in the token store (shared preferences TOKEN_PREFS, keyed by
 * ShareChannel.toString()) that StatusBarUtil reads.
 */
public class ShareAuthStore {

    public static final String TOKEN_PREFS = "sns_oauth_token";
    /** suffix of the key that holds whether the channel's token has expired */
    public static final String EXPIRES = "_expires";

    public static void saveAuthInfo(String userId, String userName, String token, Context context,
            boolean isTokenExpires, ShareChannel channel, String iconUrl) {
        AccountDbHelper accounts = new AccountDbHelper(context);
        accounts.saveAccount(channel.toString(), userId, userName, iconUrl);
        accounts.close();
        // For CHANNEL_SINA the keys are "CHANNEL_SINA" and "CHANNEL_SINA_expires"; commit writes
        // both together before returning.
        context.getSharedPreferences(TOKEN_PREFS, Context.MODE_PRIVATE).edit()
                .putString(channel.toString(), token)
                .putBoolean(channel.toString() + EXPIRES, isTokenExpires).commit();
    }
}

/*
 * Maps the share target to its ShareChannel and asks the account database for a blog bound under
 * that channel. Nothing is cached: each getTypeExist call opens and closes a new AccountDbHelper,
 * so the answer reflects the database at the moment of asking.
 */
package com.dradenix.moweather.sns.share;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.sns.ShareChannel;
import com.dradenix.moweather.sns.friend.ShareType;
import com.dradenix.moweather.util.db.AccountDbHelper;

/**
 * 分享帐号.
 * Whether an account is bound for a share target (read from AccountDbHelper when asked).
 */
public class ShareAccount {

    private final ShareType type;

    public ShareAccount(ShareType type) {
        this.type = type;
    }

    public boolean getTypeExist() {
        ShareChannel channel;
        switch (type) {
        case Sina:
            channel = ShareChannel.CHANNEL_SINA;
            break;
        case Tencent:
            channel = ShareChannel.CHANNEL_TENCENT;
            break;
        case Facebook:
            channel = ShareChannel.CHANNEL_FACEBOOK;
            break;
        case Twitter:
            channel = ShareChannel.CHANNEL_TWITTER;
            break;
        case KakaoTalk:
            channel = ShareChannel.CHANNEL_KAKAO;
            break;
        // Wechat, WechatMoments and end have no channel here, so they always report no account.
        default:
            return false;
        }
        AccountDbHelper accounts = new AccountDbHelper(Gl.getAppContext());
        // Looked up by the channel's string form; any row found counts as bound, and the helper is
        // closed before returning.
        boolean exists = accounts.getBlogByShareType(channel.toString()) != null;
        accounts.close();
        return exists;
    }
}

// Stand-in for the Kakao Android SDK 1.0's KakaoLink: a message to KakaoTalk is kept in a list,
// logged and taken as sent; KakaoTalk is not started and nothing is sent anywhere.
package com.kakao;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class KakaoLink {

    private static final List<String> sent = new ArrayList<String>();

    private KakaoLink() {
    }

    public static KakaoLink getKakaoLink(Context context) {
        return new KakaoLink();
    }

    public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
        return new KakaoTalkLinkMessageBuilder();
    }

    /**
     * The context is unused here, whereas the Kakao SDK starts KakaoTalk with it.
     */
    public void sendMessage(String linkMessage, Context context) {
        synchronized (sent) {
            sent.add(linkMessage);
        }
        Log.d("Kakao", "KakaoTalk message " + linkMessage);
    }

    /** the messages sent so far, oldest first */
    public static List<String> getSentMessages() {
        synchronized (sent) {
            return new ArrayList<String>(sent);
        }
    }
}

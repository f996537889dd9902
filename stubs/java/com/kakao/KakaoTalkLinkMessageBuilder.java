// Stand-in for the Kakao Android SDK 1.0's KakaoTalkLinkMessageBuilder: builds the message that
// KakaoLink.sendMessage takes, as "text=...&image=url,w,h&appButton=..." in the order added.
package com.kakao;

public class KakaoTalkLinkMessageBuilder {

    private final StringBuilder message = new StringBuilder();

    KakaoTalkLinkMessageBuilder() {
    }

    public KakaoTalkLinkMessageBuilder addText(String text) {
        return add("text=" + text);
    }

    public KakaoTalkLinkMessageBuilder addImage(String url, int width, int height) {
        return add("image=" + url + "," + width + "," + height);
    }

    public KakaoTalkLinkMessageBuilder addAppButton(String text) {
        return add("appButton=" + text);
    }

    /**
     * There is no check and no URL encoding here; the Kakao SDK's build can throw
     * KakaoParameterException instead.
     */
    public String build() {
        return message.toString();
    }

    private KakaoTalkLinkMessageBuilder add(String part) {
        if (message.length() > 0) {
            message.append('&');
        }
        message.append(part);
        return this;
    }
}

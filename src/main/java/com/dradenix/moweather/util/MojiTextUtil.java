/*
 * Prepares comment text for display: it replaces bracketed emoticon codes with image spans built
 * from SnsMgr bitmaps, and it detects or strips a leading reply marker taken from the
 * R.string.reply resource. Both reply helpers first turn every ASCII colon into a full-width one,
 * so afterwards only that one colon character needs to be searched for.
 */
package com.dradenix.moweather.util;

import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.liveview.SnsMgr;
import com.dradenix.moweather.util.log.MojiLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MojiTextUtil {

    private final static String TAG = MojiTextUtil.class.getSimpleName();

    /**
     * 文字表情替换
     */
    public static SpannableString createEmojiSpannable(String originContent) {

        SpannableString spannable = new SpannableString(originContent);

        // Matches a bracket pair around two to four characters that are not a closing bracket,
        // such as [ab]; a code with no bitmap stays as plain text.
        Pattern patten = Pattern.compile("\\[[^]]{2,4}\\]"); // 字符串模式
        Matcher matcher = patten.matcher(originContent);// 查找指定正则在"originContent"中符合搜索的结果。
        while (matcher.find()) {
            String emoji = matcher.group();
            Bitmap emojiBitmap = SnsMgr.getInstance().getEmotionBitmap(emoji);
            if (emojiBitmap != null) {

                ImageSpan span = new ImageSpan(Gl.getContext(), emojiBitmap);
                spannable.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }
        return spannable;
    }

    public static String removeReplyPrefix(String originContent) {

        String replyContent = originContent;
        try {
            replyContent = replyContent.replace(":", "：");
            // Drops everything through the first full-width colon; with no colon, indexOf gives -1
            // and the whole text is kept. The result keeps the converted colons even when no
            // prefix is removed, and a null input comes back as null after the caught exception.
            if (replyContent.startsWith(ResUtil.getStringById(R.string.reply)))
                replyContent = replyContent.substring(replyContent.indexOf("：") + 1, replyContent.length());
        } catch (Exception e) {
            MojiLog.logError(TAG, "");
        }

        return replyContent;
    }

    /**
     * 得到回复字样的前缀
     */
    public static String extractReplyPrefix(String originContent) {

        // The prefix runs up to the first ASCII comma; if none exists, it runs through the first
        // colon.
        String prefix = originContent;
        try {
            prefix = prefix.replace(":", "：");
            // With neither a comma nor a colon, end is 0 and the prefix is empty; text that does
            // not start with the reply marker also gives an empty prefix.
            int end = prefix.indexOf(",") >= 0 ? prefix.indexOf(",") : prefix.indexOf("：") + 1;
            prefix = prefix.startsWith(ResUtil.getStringById(R.string.reply)) ? prefix.substring(0, end) : "";
        } catch (Exception e) {
            MojiLog.error(TAG, "", e);
        }

        return prefix;
    }


}

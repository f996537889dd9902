/*
 * Reads values out of XML strings with Android's pull parser: parseGoLink returns the href of the
 * first go element, and parseShortUrl returns the text of the last url_short element. The one
 * shared instance is created lazily by the synchronized getInstance. Both methods return an empty
 * string when nothing matches, and if parsing throws, they log through MojiLog.error and return
 * what they had found before the failure.
 */
package com.dradenix.moweather.util.parser;

import android.util.Xml;

import com.dradenix.moweather.util.log.MojiLog;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class XmlParser {

    private static XmlParser instance = null;

    private XmlParser() {

    }

    /**
     * Being synchronized, concurrent first calls still create only one instance.
     */
    public synchronized static XmlParser getInstance() {
        if (instance == null) {
            instance = new XmlParser();
        }
        return instance;
    }

    /**
     * 解析goto链接
     */
    public String parseGoLink(String input) {
        String result = "";
        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(new StringReader(input));
            int type = parser.getEventType();

            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("go".equals(parser.getName())) {
                            // Stops at the first go start tag without reading further; returns
                            // null if that tag has no href attribute.
                            return parser.getAttributeValue(null, "href");
                        }
                        break;
                    default:
                        break;
                }

                type = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MojiLog.error("XmlParser", e.getMessage(), e);
        }

        return result;
    }

    /**
     * 解析短链接
     */
    public String parseShortUrl(String input) {
        String result = "";
        XmlPullParser parser = Xml.newPullParser();

        String tag = "url_short";
        try {
            parser.setInput(new StringReader(input));

            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if (tag.equals(parser.getName())) {
                            // nextText moves to the end tag; each later url_short overwrites this
                            // value, so the last one wins.
                            result = parser.nextText();
                        }
                        break;

                    default:
                        break;
                }

                type = parser.next();
            }
        } catch (Exception e) {
            // Any url_short text found before the failure is kept and returned.
            MojiLog.error("XmlParser", e.getMessage(), e);
        }

        return result;
    }
}

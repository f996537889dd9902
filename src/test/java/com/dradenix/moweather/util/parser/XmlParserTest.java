/*
 * Checks XmlParser's link extraction and RegexUtil's character check on small inline inputs,
 * including that missing tags and input that is not XML both give an empty string rather than an
 * exception.
 */
package com.dradenix.moweather.util.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradenix.moweather.util.RegexUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {

    @Test
    public void goLinkIsTheHrefOfTheFirstGoTag() {
        String wml = "<wml><card><go href=\"http://a.example/1\"/><go href=\"http://b.example/2\"/></card></wml>";
        assertEquals("http://a.example/1", XmlParser.getInstance().parseGoLink(wml));
        // Neither a card without a go tag nor text that is not XML throws; both give "".
        assertEquals("", XmlParser.getInstance().parseGoLink("<wml><card/></wml>"));
        assertEquals("", XmlParser.getInstance().parseGoLink("not xml <"));
    }

    @Test
    public void shortUrlIsTheLastUrlShortText() {
        String xml = "<urls><url><url_short>http://t.cn/a</url_short></url>"
                + "<url><url_short>http://t.cn/b</url_short></url></urls>";
        // With two url_short elements, the later one is returned.
        assertEquals("http://t.cn/b", XmlParser.getInstance().parseShortUrl(xml));
        assertEquals("", XmlParser.getInstance().parseShortUrl("<urls/>"));
    }

    @Test
    public void feedbackTextAllowsAsciiOnly() {
        assertTrue(RegexUtil.matchesAllowedCharacters("Rain at 5pm? [ok] #1"));
        // Text made of characters outside ASCII is rejected.
        assertFalse(RegexUtil.matchesAllowedCharacters("\u5929\u6c14"));
    }
}

/*
 * Turns server XML replies into lists of skins, comments and authors using Android's pull parser,
 * and reads a saved skin description file one line at a time. Each XML method walks the event
 * stream once. A record element's start tag creates a fresh object and child start tags fill its
 * fields. For skins and comments, the matching end tag appends the record to the result. Authors
 * are appended as soon as their start tag is seen. All working values are locals, so the one
 * shared instance keeps no state between calls. Malformed XML and some number parse failures
 * propagate out of the XML methods, while the file reader catches everything and returns false.
 */
package com.dradenix.moweather.data.skin;

import android.util.Xml;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.PictureData;
import com.dradenix.moweather.util.MojiTextUtil;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SkinPullParser
{
    /**
     * Created lazily by getInstance. The class has no other fields, so sharing this instance
     * shares no per-call state.
     */
    private static SkinPullParser inst = null;

    private SkinPullParser()
    {
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two
     * instances; after the first call the same object is always returned.
     */
    public static synchronized SkinPullParser getInstance()
    {
        if (inst == null)
        {
            inst = new SkinPullParser();
        }
        return inst;
    }

    /**
     * 解析网络皮肤列表信息
     */
    public List<SkinSDInfo> getSkinInfos(String netResult) throws Exception
    {

        // Records come back in document order. A status element produces an entry just as a Skin
        // element does, carrying only status and comment-count fields.
        List<SkinSDInfo> skinInfos = new ArrayList<SkinSDInfo>();

        // Recomputed on every start tag, so it is true only while the parser sits on a status
        // element's own start tag.
        boolean isStatus = false;
        // The record being filled. It is null outside a Skin or status element, so child tags seen
        // there are ignored.
        SkinSDInfo info = null;

        XmlPullParser pullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

        pullParser.setInput(new StringReader(netResult)); // 设置输入流

        int eventType = pullParser.getEventType();

        // Each pass handles the current event and then advances with next(). The nextText() calls
        // inside the switch already move the parser to that child's end tag, so the following
        // next() steps past the child.
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if ("Skins".equals(pullParser.getName()))
                    {
                        // The count attribute on the Skins root is stored globally. An absent or
                        // empty value leaves the stored count unchanged, while non-numeric text
                        // throws NumberFormatException out of this method.
                        if ((pullParser.getAttributeValue("", "count")) != null && !(pullParser.getAttributeValue("", "count")).equals(""))
                        {
                            Gl.setSkinCount(Integer.parseInt(pullParser.getAttributeValue("", "count")));
                        }

                    }

                    isStatus = "status".equals(pullParser.getName());

                    if ("Skin".equals(pullParser.getName()) || isStatus)
                    {
                        // A new record starts for both Skin and status elements. The comment count
                        // comes from that element's commentNum attribute and stays null when the
                        // attribute is absent.
                        info = new SkinSDInfo();
                        if (isStatus)
                        {
                            // Status attributes are read by position, not by name: the first
                            // becomes the status number and the second the message, so their order
                            // in the reply matters.
                            int attributesCount = pullParser.getAttributeCount();
                            if (attributesCount != -1)
                            {

                                info.setStatusNum(pullParser.getAttributeValue(0));
                                info.setStatusMsg(pullParser.getAttributeValue(1));
                            }
                        }
                        // 读取评论数属性
                        info.setCommentsNum(pullParser.getAttributeValue("", "commentNum"));
                    }
                    // Child elements count only while a record is open. SkinIconAddress and the
                    // three SkinImage elements carry their data in url, width and height
                    // attributes; the others carry it as element text read with nextText().
                    if (info != null)
                    {
                        if ("SkinId".equals(pullParser.getName()))
                        {
                            info.setId(pullParser.nextText());
                        }
                        else if ("Name".equals(pullParser.getName()))
                        {
                            info.setName(pullParser.nextText());
                        }
                        else if ("Author".equals(pullParser.getName()))
                        {
                            info.setAuthor(pullParser.nextText());
                        }
                        else if ("DownNumber".equals(pullParser.getName()))
                        {
                            info.setDownNumber(pullParser.nextText());
                        }
                        else if ("Rating".equals(pullParser.getName()))
                        {
                            info.setRating(pullParser.nextText());
                        }
                        else if ("PublishTime".equals(pullParser.getName()))
                        {
                            info.setPublishTime(pullParser.nextText());
                        }
                        else if ("SkinSize".equals(pullParser.getName()))
                        {
                            info.setSkinSize(pullParser.nextText());
                        }
                        else if ("SkinIconAddress".equals(pullParser.getName()))
                        {
                            // Only attributes are read here and nextText() is not called, so this
                            // element's end tag arrives later as an ordinary event, which the
                            // END_TAG case ignores.
                            info.setSkinIconAddress(pullParser.getAttributeValue("", "url"));
                            info.setSkinIconWidth(pullParser.getAttributeValue("", "width"));
                            info.setSkinIconHeight(pullParser.getAttributeValue("", "height"));
                        }
                        else if ("SkinZipAddress".equals(pullParser.getName()))
                        {
                            info.setSkinZipAddress(pullParser.nextText());
                        }
                        // 读取3张图片的地址及宽高

                        else if ("SkinImage1".equals(pullParser.getName()))
                        {
                            info.setSkinImage1(pullParser.getAttributeValue("", "url"));
                            info.setSkinImage1_Width(pullParser.getAttributeValue("", "width"));
                            info.setSkinImage1_Height(pullParser.getAttributeValue("", "height"));

                        }
                        else if ("SkinImage2".equals(pullParser.getName()))
                        {
                            info.setSkinImage2(pullParser.getAttributeValue("", "url"));
                            info.setSkinImage2_Width(pullParser.getAttributeValue("", "width"));
                            info.setSkinImage2_Height(pullParser.getAttributeValue("", "height"));

                        }
                        else if ("SkinImage3".equals(pullParser.getName()))
                        {
                            info.setSkinImage3(pullParser.getAttributeValue("", "url"));
                            info.setSkinImage3_Width(pullParser.getAttributeValue("", "width"));
                            info.setSkinImage3_Height(pullParser.getAttributeValue("", "height"));
                        }
                        else if ("SkinDetailInfo".equals(pullParser.getName()))
                        {
                            info.setSkinDetailInfo(pullParser.nextText());
                        }
                        else if ("PayType".equals(pullParser.getName()))
                        {
                            info.setPayType(pullParser.nextText());
                        }
                        else if ("SkinEnginVersion".equals(pullParser.getName()))
                        {
                            // Text that is not a float, such as an empty string, is swallowed, and
                            // the record keeps its default engine version of 5.0.
                            String SkinEnginVersion = pullParser.nextText();

                            if (SkinEnginVersion != null)
                            {
                                try
                                {
                                    float Version = Float.parseFloat(SkinEnginVersion);
                                    info.setSkinEnginVersion(Version);
                                }
                                catch (Exception ex)
                                {
                                }

                            }

                        }
                        else if ("DownloadURL".equals(pullParser.getName()))
                        {
                            info.setSkinApkAddress(pullParser.nextText());
                        }
                        // 取得皮肤主题属性值
                        else if ("SkinShowType".equals(pullParser.getName()))
                        {
                            String ShowType = pullParser.nextText();

                            if (ShowType != null)
                            {
                                info.setShowType(ShowType);
                            }

                        }
                        // 特定皮肤分辨率取得
                        else if ("SkinResolution".equals(pullParser.getName()))
                        {

                            String skinResolution = pullParser.nextText();
                            if (skinResolution != null)
                            {
                                info.setSkinResolution(skinResolution);
                            }

                        }
                        else if ("PayType".equals(pullParser.getName()))
                        {
                            info.setPayType(pullParser.nextText());
                        }
                        else if ("Price".equals(pullParser.getName()))
                        {
                            // The text is parsed as an int and divided by 100 with integer
                            // division, so 1999 becomes 19 and 99 becomes 0. Non-numeric text
                            // leaves the price at 0 on a fresh record.
                            try
                            {
                                int price = Integer.parseInt(pullParser.nextText());
                                info.setPrice(price / 100);
                            }
                            catch (Exception ex)
                            {
                            }

                        }

                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Closing a Skin or status element appends the record and clears it, so stray
                    // child tags after it are skipped until the next record opens.
                    if ("Skin".equals(pullParser.getName()) || "status".equals(pullParser.getName()))
                    {
                        skinInfos.add(info);
                        info = null;
                    }
                    break;
            }
            eventType = pullParser.next();
        }
        return skinInfos;
    }

    /**
     * 解析皮肤评论信息
     * 
     * @param netResult
     * @return 返回皮肤评论信息
     * @throws Exception
     */
    public List<PictureData.PicCommentsInfo> getSkinCommentsInfo(String netResult) throws Exception
    {
        // Stays null when the reply is empty or is just the text 2 once surrounding whitespace is
        // trimmed. Callers therefore get null rather than an empty list in those cases.
        List<PictureData.PicCommentsInfo> picCommentsInfoList = null;
        if (!Util.isEmpty(netResult) && !netResult.trim().equals("2"))
        {
            picCommentsInfoList = new ArrayList<PictureData.PicCommentsInfo>();
            PictureData.PicCommentsInfo comment = null;

            XmlPullParser pullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
            pullParser.setInput(new StringReader(netResult)); // 设置输入流
            int eventType = pullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // A status element also opens a record, but only a comment end tag adds a
                        // record to the list. A status record is therefore filled and then
                        // replaced by the next comment, or dropped.
                        boolean isComment = "status".equals(pullParser.getName());

                        if ("comment".equals(pullParser.getName()) || isComment)
                        {
                            comment = new PictureData.PicCommentsInfo();
                        }
                        if (null != comment)
                        {
                            if ("Content".equals(pullParser.getName()))
                            {
                                comment.comment = pullParser.nextText();
                            }
                            else if ("UserId".equals(pullParser.getName()))
                            {
                                comment.userId = pullParser.nextText();
                            }
                            else if ("VoteScore".equals(pullParser.getName()))
                            {
                                comment.voteScore = pullParser.nextText();
                            }
                            else if ("SnsID".equals(pullParser.getName()))
                            {
                                comment.snsId = pullParser.nextText();
                            }
                            else if ("NickName".equals(pullParser.getName()))
                            {
                                comment.name = pullParser.nextText();
                            }
                            else if ("FaceURL".equals(pullParser.getName()))
                            {
                                comment.face = pullParser.nextText();
                            }
                            else if ("Timestamp".equals(pullParser.getName()))
                            {
                                comment.timestamp = pullParser.nextText();
                            }
                            else if ("commentId".equals(pullParser.getName()))
                            {
                                comment.commentId = pullParser.nextText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // When a comment closes, a non-empty body is split into its reply prefix
                        // and the remaining text. A missing nickname becomes a localized label
                        // followed by the user id. The display string joins name and body with a
                        // full-width colon before emoji spans are built.
                        if ("comment".equals(pullParser.getName()))
                        {
                            if (!Util.isEmpty(comment.comment))
                            {
                                // 非空的再去处理
                                comment.recommentStr = MojiTextUtil.extractReplyPrefix(comment.comment);
                                comment.comment = MojiTextUtil.removeReplyPrefix(comment.comment);
                            }

                            if (Util.isEmpty(comment.name))
                            {
                                comment.name = ResUtil.getStringById(R.string.skin_moyou) + comment.userId;
                            }

                            comment.wholeCommentStr = MojiTextUtil.createEmojiSpannable(comment.name + "：" + comment.comment);

                            picCommentsInfoList.add(comment);
                        }
                        break;
                }
                eventType = pullParser.next();
            }

        }
        return picCommentsInfoList;
    }

    /**
     * Fills skinTheme from a text file at fileDir/fileName, one value per line in this fixed
     * order: id, rating, publish time, size, 4x1 icon path, 4x2 icon path, show type. Lines past
     * the seventh are ignored, and a shorter file leaves the remaining fields as they were; a
     * three-line file, for example, sets only id, rating and publish time. Returns false when the
     * file is missing or when any exception is caught and logged, and true once every line has
     * been read.
     */
    public boolean parseSkinInfo(SkinSDInfo skinTheme, String fileDir, String fileName)
    {
        boolean result = false;
        try
        {
            File skinZipFile = new File(fileDir + "/" + fileName);

            if (!skinZipFile.exists())
                return false;
            
            FileInputStream fis = new FileInputStream(skinZipFile);
            BufferedReader bReader = new BufferedReader(new InputStreamReader(fis));

            String line = "";
            // Zero-based index of the current line, which selects the field that the line fills.
            int c = 0;
            while ((line = bReader.readLine()) != null)
            {
                switch (c)
                {
                    case 0:
                        skinTheme.setId(line);
                        break;
                    case 1:
                        skinTheme.setRating(line);
                        break;
                    case 2:
                        skinTheme.setPublishTime(line);
                        break;
                    case 3:
                        skinTheme.setSkinSize(line);
                        break;
                    case 4:
                        skinTheme.setSkinIcon4x1path(line);
                        break;

                    case 5:
                        skinTheme.setSkinIcon4x2path(line);
                        break;
                    case 6:
                        skinTheme.setShowType(line);
                        break;
                }
                c++;
            }
            
            if (fis != null)
            {
                fis.close();
            }
            if (bReader != null)
            {
                bReader.close();
            }
            
            result = true;

        }
        catch (Exception e)
        {
            MojiLog.error("SkinPullParser", "parseSkinInfo Exception ", e);
        }
        return result;

    }

    /**
     * Builds one SkinAuthorInfo per author element from its attributes and adds it to the list
     * immediately, so a later child element can still update it. The id, totalCount and
     * totalDownload values go through Integer.parseInt, so a missing or non-numeric attribute
     * throws NumberFormatException out of the method.
     */
    public List<SkinAuthorInfo> getAuthorInfo(String netResult) throws Exception
    {

        List<SkinAuthorInfo> authorList = new ArrayList<SkinAuthorInfo>();
        SkinAuthorInfo authorInfo = null;
        // Name of the element holding the per-device count: r, then screen height, x, then width,
        // so a 1920 by 1080 screen looks for an element named r1920x1080.
        String deviceSign = "r" + UiUtil.getResolutionHeight() + "x" + UiUtil.getResolutionWidth();

        XmlPullParser pullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

        pullParser.setInput(new StringReader(netResult)); // 设置输入流

        int eventType = pullParser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    // The authors root is skipped, and any element that is neither author nor the
                    // device-sign name is ignored.
                    if (!"authors".equals(pullParser.getName()))
                    {
                        if ("author".equals(pullParser.getName()))
                        {
                            authorInfo = new SkinAuthorInfo();
                            authorInfo.setAuthorId(Integer.parseInt(pullParser.getAttributeValue("", "id")));
                            authorInfo.setAuthorName(pullParser.getAttributeValue("", "name"));
                            authorInfo.setAuthorDesc(pullParser.getAttributeValue("", "desc"));
                            authorInfo.setAuthorIconUrl(pullParser.getAttributeValue("", "icon"));
                            authorInfo.setTotalCount(Integer.parseInt(pullParser.getAttributeValue("", "totalCount")));
                            authorInfo.setDownloadCount(Integer.parseInt(pullParser.getAttributeValue("", "totalDownload")));
                            authorList.add(authorInfo);
                        }
                        else if (deviceSign.equals(pullParser.getName()))
                        {
                            // Updates the most recently opened author; the element text must be an
                            // integer, or NumberFormatException is thrown.
                            authorInfo.setPersonalCount(Integer.parseInt(pullParser.nextText()));
                            MojiLog.debug("SkinPullParser", "fitNum+" + authorInfo.getPersonalCount());
                        }

                    }
                    break;
            }
            eventType = pullParser.next();
        }
        return authorList;
    }
}

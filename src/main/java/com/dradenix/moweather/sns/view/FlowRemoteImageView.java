/*
 * Image view for picture feed items that draws overlays on top of the base image: a like badge in
 * the top-right corner, plus optional location, date, city name and comment count at baselineY.
 * initResources loads the shared static bitmaps and textPaint. layoutContent then wraps the
 * location text and fixes the badge position from the view width. onDraw paints each overlay whose
 * needDraw flag is set. The like count comes from setPraiseCount or, while that is zero, from
 * pictureInfo, and a release on the badge area starts a like request through CommentInfo or opens
 * login when not signed in.
 */
package com.dradenix.moweather.sns.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import com.dradenix.moweather.R;
import com.dradenix.moweather.common.Gl;
import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.common.StatusBarUtil;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.sns.LoginActivity;
import com.dradenix.moweather.sns.data.CommentInfo;
import com.dradenix.moweather.sns.data.PictureInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FlowRemoteImageView extends RemoteImageView
{
    private static final String logTag = FlowRemoteImageView.class.getSimpleName();

    /**
     * Badge bitmaps are static, so every instance shares one decoded copy; initResources reloads
     * each one only when it is null or has been recycled.
     */
    private static Bitmap praiseBackground; // 点赞背景
    private static Bitmap praiseIcon; // 点赞小icon
    private static Bitmap hotPraiseBackground;
    private static Bitmap hotPraiseEmptyBackground;
    private static Bitmap praiseIconNormal;
    private static Bitmap commentIcon;



    /**
     * Location and the like badge are drawn by default; date, city name and comment start off and
     * must be turned on by their setters.
     */
    private boolean needDrawLocation = true;
    private boolean needDrawDate;
    private boolean needDrawCityName;
    private boolean needDrawComment;
    private static Bitmap praiseIconPraised;
    private String location = "";
    /**
     * Wrapped pieces of location built by layoutContent; only the first is ever drawn, with an
     * ellipsis after it when there are more.
     */
    private ArrayList<String> locationLines;
    /**
     * Zero means no count has been set; drawPraise then reads pictureInfo.praiseCount, and a zero
     * result hides the small badge.
     */
    private int praiseCount; // 点赞数
    private String praiseText; // 点赞文字
    /**
     * Left edge of the badge, set by layoutContent from the view width and the layout chosen by
     * fromHot.
     */
    private float praiseX; // 点赞画的位置
    private boolean needDrawPraise = true;
    private DateFormat fullDateFormat;
    private DateFormat timeFormat;
    /**
     * Month-day pattern used both for the Chinese display form and for the same-day test in
     * updateDateText; englishDateFormat is pinned to Locale.ENGLISH so its month names stay
     * English whatever the default locale is.
     */
    private DateFormat chineseDateFormat;
    private DateFormat englishDateFormat;
    /**
     * Last successfully formatted date; left unchanged when the source is empty or fails to parse.
     */
    private String dateText;
    /**
     * Selects the large badge layout with 12dp text instead of 9dp, and an 18-character city limit
     * instead of 10.
     */
    private boolean fromHot;
    /**
     * Chooses which icon the large badge shows; the small badge does not read it.
     */
    private boolean praised;
    private String praiseSrc;

    /**
     * @return the praiseSrc
     */
    public String getPraiseSrc() {
        return praiseSrc;
    }

    /**
     * @param praiseSrc the praiseSrc to set
     */
    public void setPraiseSrc(String praiseSrc) {
        this.praiseSrc = praiseSrc;
    }
    /**
     * Shared by every instance and built once with the context of the first view that needs it, so
     * later taps show that same toast.
     */
    private static Toast loginToast;
    /**
     * Badge and badge-text rectangles for the large layout, recomputed on each layoutContent call
     * while fromHot is set.
     */
    private RectF hotRect;
    private RectF hotTextRect;
    protected Paint textPaint;

    /**
     * Both constructors set up the same formatters and an empty line list; the full and month-day
     * formats use the default locale.
     */
    public FlowRemoteImageView(Context context)
    {
        super(context);
        
        fullDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        timeFormat = new SimpleDateFormat("HH:mm");
        chineseDateFormat = new SimpleDateFormat("MM月dd日");
        englishDateFormat = new SimpleDateFormat("MMM d", Locale.ENGLISH);
        locationLines = new ArrayList<String>();
    }
    
    public FlowRemoteImageView(Context context,AttributeSet attrs) {
        super(context,attrs);   
         fullDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
         timeFormat = new SimpleDateFormat("HH:mm");
         chineseDateFormat = new SimpleDateFormat("MM月dd日");
         englishDateFormat = new SimpleDateFormat("MMM d", Locale.ENGLISH);
         locationLines = new ArrayList<String>();
    }
    
    @Override
    public boolean isBorder() {
		return border;
	}

	@Override
	public void setBorder(boolean border) {
		this.border = border;
	}

	public void setLocation(String location)
    {
        this.location = location;
    }

    public String getLocation()
    {
        return location;
    }

    /**
     * Wraps the location before super.layoutContent and places the badge after it. Both branches
     * use textPaint and the small-badge branch uses praiseBackground, so initResources has to have
     * run first. A null or empty location leaves locationLines as it was.
     */
    @Override
    protected void layoutContent()
    {
        // 自动换行
        
        if (location != null && !"".equals(location))
        {
            locationLines.clear();
            float[] widths = new float[location.length()];
            contentPaint.getTextWidths(location, widths);
            int lineStart = 0;
            String tempLine = new String();
            float lineWidth = 0;
            // Greedy wrap. A character is kept while the running width stays under width - 13dp,
            // or when it starts the line. Otherwise the current line is closed and the same
            // character is retried on a new line.
            while (lineStart != location.length())
            {
                // Example: limit 87px (width 100, density 1) and 10px characters. Eight characters
                // reach 80 and stay, and the ninth makes 90 and closes the line. lineWidth then
                // resets to 0 and the ninth is counted again as 10 at the start of the next line.
                lineWidth += widths[lineStart];
                
                // The empty-line test keeps a single character that is wider than the limit on its
                // own line; without it the loop would keep closing empty lines and never advance.
                if (tempLine.length() == 0 || lineWidth < width - 13 * density)
                {
                    tempLine += location.toCharArray()[lineStart];
                    lineStart++;
                }
                else
                {
                    locationLines.add(tempLine);
                    tempLine = new String();
                    lineWidth = 0;
                }

                // The last partial line is added here because the loop stops as soon as lineStart
                // reaches the end.
                if (lineStart == location.length())
                {
                    locationLines.add(tempLine);
                }
            }
        }
        super.layoutContent();
        
        if(fromHot){
            // The large badge is 48dp wide and 3dp from the right edge. For example, width 300px
            // at density 2 gives praiseX 300 - 6 - 96 = 198, and hotRect spans 198..294 across and
            // 8..52 down.
            praiseX = width - 3 * density - 48 * density;
            hotRect = new RectF(praiseX, 4 * density, width - 3 * density, 4 * density + 22 * density);
            // The text rectangle starts 43/3 dp, about 14.3dp, inside the badge.
            hotTextRect = new RectF(praiseX + 43 * density / 3, 4 * density, width - 3 * density, 4 * density + 22 * density);
            textPaint.setTextSize(12 * density);
            
        }else{
            // 设置点赞的数字位置
            textPaint.setTextSize(9 * density);
            // The small badge sits 4dp from the right edge; e.g. width 300px at density 2 with a
            // 56px background gives 300 - 8 - 56 = 236.
            praiseX = width - 4 * density - praiseBackground.getWidth();
        }
    }
    
    
    
    /**
     * Calls super first, then builds the white anti-aliased textPaint at 12dp, which layoutContent
     * later resizes to 9dp or 12dp.
     */
    @Override
    protected void initResources()
    {
        super.initResources();
        
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        
        
        if(praiseBackground == null || praiseBackground.isRecycled()){
            praiseBackground = BitmapFactory.decodeResource(getResources(), R.drawable.moweather_par_countbar);
            // Scaled to a fixed dp size; at density 2 this is 56 by 31 pixels after rounding.
            praiseBackground = Bitmap.createScaledBitmap(praiseBackground, Math.round(28 * density), Math.round(15.5f * density), true);
        }

        
        if(praiseIcon == null || praiseIcon.isRecycled()){
            praiseIcon = BitmapFactory.decodeResource(getResources(), R.drawable.moweather_thumb_up_logo);
            praiseIcon = Bitmap.createScaledBitmap(praiseIcon, Math.round(8.6f * density), Math.round(7.7f * density), true);
        }


        
        if(hotPraiseBackground == null || hotPraiseBackground.isRecycled()){
            // These decodes scale by the screen densityDpi divided by opt.inDensity rather than to
            // fixed dp sizes; e.g. at 480 dpi the image comes out 480/360 = 4/3 of its resource
            // pixel size.
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inScaled = true;
            opt.inDensity = 360;
            opt.inTargetDensity = Gl.Ct().getResources().getDisplayMetrics().densityDpi;
            hotPraiseBackground = BitmapFactory.decodeResource(getResources(), R.drawable.moweather_par_main_page_picturebox_bg_trend_rectangle, opt);
        }
        
        if(hotPraiseEmptyBackground == null || hotPraiseEmptyBackground.isRecycled()){
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inScaled = true;
            opt.inDensity = 360;
            opt.inTargetDensity = Gl.Ct().getResources().getDisplayMetrics().densityDpi;
            hotPraiseEmptyBackground = BitmapFactory.decodeResource(getResources(), R.drawable.moweather_par_main_page_picturebox_bg_trend_thumb_up_circle, opt);
        }

        if(praiseIconNormal == null || praiseIconNormal.isRecycled()){
            praiseIconNormal = BitmapFactory.decodeResource(getResources(), R.drawable.moweather_par_countbar_logo);
            praiseIconNormal = Bitmap.createScaledBitmap(praiseIconNormal, Math.round(density * 13), Math.round(density * 11), true);
        }
        
        if(praiseIconPraised == null || praiseIconPraised.isRecycled()){
            praiseIconPraised = BitmapFactory.decodeResource(getResources(), R.drawable.moweather_par_countbar_logo_thumb_up);
            praiseIconPraised = Bitmap.createScaledBitmap(praiseIconPraised, Math.round(density * 13), Math.round(density * 11), true);
        }
        
        
        if(commentIcon == null || commentIcon.isRecycled()){
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inScaled = true;
            // Same approach with a different source density; at 560 dpi the icon is scaled by
            // 560/280 = 2.
            opt.inDensity = 280;
            opt.inTargetDensity = Gl.Ct().getResources().getDisplayMetrics().densityDpi;
            commentIcon = BitmapFactory.decodeResource(getResources(), R.drawable.moweather_par_main_page_text_comment_simbol, opt);
        }

        
        
    }

    /**
     * The base image is drawn first so every overlay lands on top of it; each overlay is gated
     * only by its own flag.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {

        super.onDraw(canvas);

        // 绘制点赞图标
        
        if (needDrawPraise)
        {
            drawPraise(canvas);
        }

        // 绘制地理位置
        if (needDrawLocation)
        {
            drawLocation(canvas);
        }

        if (needDrawDate)
        {
            drawDate(canvas);
        }

        if (needDrawCityName)
        {
            drawCityName(canvas);
        }
        
        if(needDrawComment){
           drawComment(canvas); 
        }
    }

    /**
     * Shown only when commentcount is set and is not "0". The count is right-aligned 7dp from the
     * right edge, and the icon sits directly to its left with its bottom 2dp above the view's
     * bottom.
     */
    private void drawComment(Canvas canvas)
    {
        if(pictureInfo != null && !DeviceUtil.isNull(pictureInfo.commentcount) && !"0".equals(pictureInfo.commentcount)){
            canvas.drawBitmap(commentIcon, width - contentPaint.measureText(pictureInfo.commentcount) - 7 * density - commentIcon.getWidth(), height - commentIcon.getHeight() - 2 * density, null);
            canvas.drawText(pictureInfo.commentcount, width - contentPaint.measureText(pictureInfo.commentcount) - 7 * density, baselineY - density, contentPaint);
        }
    }

    /**
     * Draws only the first wrapped line, 5dp from the left; further lines are replaced by an
     * ellipsis after it, so the location never takes more than one row.
     */
    private void drawLocation(Canvas canvas)
    {
        if (location != null && !"".equals(location))
        {
            if (locationLines.size() == 1)
            {
                canvas.drawText(locationLines.get(0) , 5 * density, baselineY, contentPaint);
            }
            else if (locationLines.size() > 1)
            {
                canvas.drawText(locationLines.get(0) + "…" , 5 * density, baselineY, contentPaint);
            }
        }
    }

    /**
     * Reformats on every draw, preferring pictureInfo.dt over the inherited fallbackDate. The text
     * is right-aligned 5dp from the right edge, and nothing is drawn until some date has formatted
     * once.
     */
    private void drawDate(Canvas canvas) {
        
        if(pictureInfo!=null){
            updateDateText(pictureInfo.dt);
        }else{
            updateDateText(fallbackDate);
        }
        
        if (dateText != null) {
            canvas.drawText(dateText, width - contentPaint.measureText(dateText) - 5 * density, baselineY, contentPaint);
        }
    }

    /**
     * Converts source to the local time zone as yyyy/MM/dd HH:mm, parses that back and picks one
     * of three forms; any exception is printed and dateText stays as it was.
     */
    private void updateDateText(String source) {
        
        
        if (source == null || "".equals(source)) {
            return;
        }
        
        try {
            Date today = new Date();
            String mDate = DeviceUtil.convertTimeToMyTimeZone(source, "yyyy/MM/dd HH:mm");
            Date date = fullDateFormat.parse(mDate);
            String temp = chineseDateFormat.format(date);
            Locale curLocale = Gl.sLocales[StatusBarUtil.getDisplayLanguage()];

            // The same-day test compares month and day only. A match shows the moweather_sns_today
            // string, a space and HH:mm, e.g. that string followed by " 14:05".
            if (chineseDateFormat.format(today).equals(temp)) {
                dateText = Gl.Ct().getString(R.string.moweather_sns_today) + " " + timeFormat.format(date);
            } else if (curLocale.getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry()) || curLocale.getCountry().equals(Locale.TRADITIONAL_CHINESE.getCountry())) {
                dateText = temp;
            } else {
                dateText = englishDateFormat.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Prefers pictureInfo.cityName, cut to its first maxLength characters plus "…" once it has
     * maxLength or more. With the limit 10, a 12-character name shows 10 characters and the
     * ellipsis, and a name of exactly 10 is drawn whole with the ellipsis added. Without a city
     * name it falls back to the location line.
     */
    private void drawCityName(Canvas canvas)
    {
        int maxLength = 0;
        
        if(fromHot){
            maxLength = 18;
        }else{
            maxLength = 10;
        }
        
        if (pictureInfo != null && pictureInfo.cityName != null && !"".equals(pictureInfo.cityName))
        {
            if (pictureInfo.cityName.length() < maxLength)
            {
                canvas.drawText(pictureInfo.cityName , 5 * density, baselineY, contentPaint);
            }
            else
            {
                canvas.drawText(pictureInfo.cityName.substring(0, maxLength) + "…" , 5 * density, baselineY, contentPaint);
            }
        }
        else
        {

            if (locationLines.size() > 0 && locationLines.get(0).length() > maxLength)
            {
                // The cut is written back into locationLines, so it lasts until the next
                // layoutContent. Repeating it on later draws gives the same string, because the
                // first maxLength characters do not change.
                locationLines.set(0, locationLines.get(0).substring(0, maxLength) + "…");
            }

            // drawLocation draws nothing for an empty location and adds its own ellipsis when
            // there are several lines.
            drawLocation(canvas);
        }
    }

    /**
     * Draws the large badge when fromHot is set, otherwise the small one. With no likes the small
     * badge is skipped, while the large layout shows an empty circle with the normal icon.
     */
    private void drawPraise(Canvas canvas)
    {
        try
        {
            // Only a zero count is refreshed from pictureInfo, so a nonzero value from
            // setPraiseCount or an earlier draw is kept even after setPictureInfo.
            if (praiseCount == 0 && pictureInfo != null)
            {
                praiseCount = pictureInfo.praiseCount;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (praiseCount != 0)
        {
            praiseText = String.valueOf(praiseCount);
            if(fromHot){
                canvas.drawBitmap(hotPraiseBackground, praiseX, 4 * density, null);
                
                if(praised){
                    canvas.drawBitmap(praiseIconPraised, praiseX + 4.5f * density, 9 * density, null);
                }else{
                    canvas.drawBitmap(praiseIconNormal, praiseX + 4.5f * density, 9 * density, null);
                }
                // Counts of 1000 and up are shortened here; smaller ones keep the plain number set
                // above.
                updatePraiseText();

                float praiseIconWidth = textPaint.measureText(praiseText);
                float rlayout1WidthSum = praiseX + 3 * density + praiseIconNormal.getWidth();
                float rlayout2WidthSum = rlayout1WidthSum + 1*density;
                // Centers the text in the space right of the icon. With width 300, density 2,
                // praiseX 198, a 26px icon and 20px text, rlayout1WidthSum is 230 and the offset
                // is (300 - 230 - 20 - 18)/2 = 16, so the text starts at 232 + 16 = 248. The y
                // value puts the ascent line at 7.5dp, since ascent is negative.
                float offsetForGravity = (width - rlayout1WidthSum- praiseIconWidth - 4 * density - 5 * density)/2 ;
                canvas.drawText(praiseText,   rlayout2WidthSum+ offsetForGravity,7.5f*density - textPaint.ascent(), textPaint);
                
            }else{
                canvas.drawBitmap(praiseBackground, praiseX, 4 * density, null);
                canvas.drawBitmap(praiseIcon, praiseX + 4 * density, 8.5f * density, null);
                // The small badge fits two digits, so counts over 99 show "N"; this branch does
                // not shorten with updatePraiseText, so 1500 also shows "N".
                if (praiseCount > 99){
                    praiseText = "N";
                }
                float praiseIconWidth = textPaint.measureText(praiseText);
                float rlayout1WidthSum = praiseX + 4 * density + praiseIcon.getWidth();
                // Centers the text in the gap between the icon and the right edge of the
                // background, keeping 4dp margins on each side of that gap.
                float offsetForGravity = (praiseBackground.getWidth() - 4 * density - praiseIcon.getWidth() - praiseIconWidth - 4 * density)/2 ;
                canvas.drawText(praiseText,   rlayout1WidthSum+ offsetForGravity,6.5f*density - textPaint.ascent(), textPaint);
            }
        }
        else
        {
            if(fromHot){
                // The empty circle is offset 16dp into the badge area, and the icon is centered
                // across its width using integer pixel halves.
                canvas.drawBitmap(hotPraiseEmptyBackground, praiseX + 16f * density, 4 * density, null);
                canvas.drawBitmap(praiseIconNormal, praiseX + 16f * density + (hotPraiseEmptyBackground.getWidth() - praiseIconNormal.getWidth())/2, 9 * density, null);
            }
        }
    }

    /**
     * Counts 1000 to 9999 become their thousands digit followed by the moweather_sns_ten_thousand
     * string, e.g. 4321 gives "4" plus that string. From 10000 up, the count is divided by 10000
     * and followed by moweather_sns_wan, e.g. 25000 gives "2" plus it. Below 1000, praiseText is
     * left as the caller set it.
     */
    private void updatePraiseText()
    {
        String ten_thousand_string =  Gl.Ct().getString(R.string.moweather_sns_ten_thousand);
        if (praiseCount > 999 && praiseCount <=1999)
        {
            praiseText = 1 + ten_thousand_string;
        }
        else if (praiseCount > 1999 && praiseCount <= 2999)
        {
            praiseText = 2 + ten_thousand_string;
        }
        else if (praiseCount > 2999 && praiseCount <= 3999)
        {
            praiseText = 3 + ten_thousand_string;
        }
        else if (praiseCount > 3999 && praiseCount <= 4999)
        {
            praiseText = 4 + ten_thousand_string;
        }
        else if (praiseCount > 4999 && praiseCount <= 5999)
        {
            praiseText = 5 + ten_thousand_string;
        }
        else if (praiseCount > 5999 && praiseCount <= 6999)
        {
            praiseText = 6 + ten_thousand_string;
        }
        else if (praiseCount > 6999 && praiseCount <= 7999)
        {
            praiseText = 7 + ten_thousand_string;
        }
        else if (praiseCount > 7999 && praiseCount <= 8999)
        {
            praiseText = 8 + ten_thousand_string;
        }
        else if (praiseCount > 8999 && praiseCount <= 9999)
        {
            praiseText = 9 + ten_thousand_string;
        }
        else if (praiseCount > 9999)
        {
            praiseText = praiseCount / 10000 + Gl.Ct().getString(R.string.moweather_sns_wan);
        }
    }

    public void setNeedDrawLocation(boolean need)
    {
        needDrawLocation = need;
    }
    
    public boolean isNeedDrawLocation()
    {
        return needDrawLocation;
    }

    public void setNeedDrawPraise(boolean need)
    {
        needDrawPraise = need;
    }

    public boolean isNeedDrawPraise()
    {
        return needDrawPraise;
    }

    /**
     * A nonzero value takes precedence over pictureInfo.praiseCount in drawPraise; setting 0 lets
     * the next draw read pictureInfo again.
     */
    public void setPraiseCount(int count)
    {
        praiseCount = count;
    }

    public int getPraiseCount()
    {
        return praiseCount;
    }

    /**
     * The flag is inherited; onTouchEvent handles badge taps only while it is set.
     */
    public boolean isNeedTouchPraise()
    {
        return needTouchPraise;
    }

    public void setNeedTouchPraise(boolean needTouchPraise)
    {
        this.needTouchPraise = needTouchPraise;
    }

    /**
     * Only stores the reference: praiseCount is not reset and this method requests no redraw.
     */
    @Override
    public void setPictureInfo(PictureInfo pictureInfo)
    {
        this.pictureInfo = pictureInfo;
    }

    @Override
    public PictureInfo getPictureInfo()
    {
        return pictureInfo;
    }

    @Override
    public void setNeedDrawCorner(boolean needDrawCorner)
    {
    	this.needDrawCorner = needDrawCorner;
    }

    @Override
    public boolean isNeedDrawCorner()
    {
        return needDrawCorner;
    }

    @Override
    public boolean isPersonalPhotosPic()
    {
        return personalPhotosPic;
    }

    @Override
    public void setIsPersonalPhotosPic(boolean isPersonalPhotosPic)
    {
        this.personalPhotosPic = isPersonalPhotosPic;
    }

    /**
     * One like task per view, created on the first badge tap and reused afterwards.
     */
    private CommentInfo praiseTask;

    /**
     * A release inside the badge area while needTouchPraise is set is handled here and returns
     * true without calling super. Every other event gets press feedback on the drawable and then
     * goes to the base handler.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // 判断是否点上了点赞的按钮，如果是则启动点赞
        boolean flag = true;

        if (needTouchPraise && event.getAction() == MotionEvent.ACTION_UP && isPraiseAreaTouched(event) )
        {
            
            // The checks run in order, network and then login. Only a logged-in user with a
            // connection starts the task, and a task that is still running is not started again.
            if(DeviceUtil.isConnectInternet(getContext())){
                if(StatusBarUtil.isSnsLogin()){
                    if(praiseTask == null){
                        praiseTask = new CommentInfo(this);
                    }
                    if(!praiseTask.isExcuting()){
                        praiseTask.excutePraiseTask();
                    }
    
                }else{
                    
                    // The toast is built once and reused, and the login screen is then opened on
                    // top.
                    if(loginToast == null){
                        loginToast = Toast.makeText(getContext(), this.getResources().getString(R.string.moweather_sns_no_login), Toast.LENGTH_SHORT);
                    }
                    
                    loginToast.show();
                    
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    
                }
            }else{
                Toast.makeText(getContext(), this.getResources().getString(R.string.moweather_sns_no_net_work), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // Press feedback applies only outside the badge area, and only for a clickable view
            // with a drawable: alpha 100 on down, back to 255 on up or cancel.
            if(!isPraiseAreaTouched(event) && isClickable() && getDrawable() != null){
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    Logger.d(logTag, "ACTION_UP");
                    getDrawable().setAlpha(255);
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    Logger.d(logTag, "ACTION_DOWN");
                    getDrawable().setAlpha(100);
                }

                if (event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    Logger.d(logTag, "ACTION_CANCEL");
                    getDrawable().setAlpha(255);
                }
            }
            flag = super.onTouchEvent(event);
        }

        return flag;
    }

    /**
     * The hit area is the 40dp square in the top-right corner; e.g. width 300 at density 2 accepts
     * x above 220 and y below 80.
     */
    private boolean isPraiseAreaTouched(MotionEvent event)
    {
        return event.getX() > width - 40 * density && event.getY() < 40 * density; 
    }

    public void setNeedDrawDate(boolean need) {
        needDrawDate = need;
        
    }

    public boolean isNeedDrawDate() {
        return needDrawDate;
        
    }
    
    public boolean isNeedDrawCityName() {
        return needDrawCityName;
    }

    /**
     * Changing the city-name flag also clears needDrawLocation, so a later setNeedDrawLocation
     * call decides whether the location line is drawn as well.
     */
    public void setNeedDrawCityName(boolean need) {
        this.needDrawCityName = need;
        // 不再绘制原来的地点信息
        needDrawLocation = false;
    }

    /**
     * Takes effect for placement on the next layoutContent, which sets praiseX and the text size;
     * drawPraise and drawCityName read it at draw time.
     */
    public void setFromHot(boolean fromHot) {
        this.fromHot = fromHot;
    }

    public boolean isFromHot() {
        return fromHot;
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
    }

    public boolean isPraised() {
        return praised;
    }

    public boolean isNeedDrawComment() {
        return needDrawComment;
    }

    public void setNeedDrawComment(boolean needDrawComment) {
        this.needDrawComment = needDrawComment;
    }

   
}

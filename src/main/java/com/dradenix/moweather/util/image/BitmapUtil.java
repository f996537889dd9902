/*
 * Static bitmap helpers. They pick a decode sample size, scale uniformly, scale and center-crop to
 * an exact size, recycle bitmaps, and compose widget images. scaleAndCrop always passes FIT_EXACT
 * to fitBitmap. fitBitmap resamples only when the needed scale is outside [0.9, 1], then crops the
 * center to the target size. Both buildWidgetImage overloads draw two nine-patches, two icons and
 * an optional AM/PM label on a 230x218 canvas. They save the result through
 * SkinUtil.saveBitmapToPrivateDir and return a Uri built from the app files directory and the file
 * name.
 */
package com.dradenix.moweather.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.Uri;

import com.dradenix.moweather.activity.liveview.BitmapCache;
import com.dradenix.moweather.data.skin.SkinUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.log.MojiLog;

/**
 * 图片处理类
 * 
 */
public class BitmapUtil {

	/**
	 * the inSampleSize flag if set to a value > 1, requests the decoder to
	 * subsample the original image, returning a smaller image to save memory.
	 * The sample size is the number of pixels in either dimension that
	 * correspond to a single pixel in the decoded bitmap. For example,
	 * inSampleSize == 4 returns an image that is 1/4 the width/height of the
	 * original, and 1/16 the number of pixels. So this function use for find
	 * inSampleSize.
	 * 
	 **/
	public static int calculateInSampleSize(
            BitmapFactory.Options bfOptions, int sw, int sh) {
        // Returns the smaller of the two rounded source-to-target ratios, or 1 when a ratio cannot
        // be formed.
        int inSampleSize = 1;
        int dh = bfOptions.outHeight;
        int dw = bfOptions.outWidth;

        // A zero target or unknown bounds means no subsampling.
        if (sw == 0 || sh == 0 || dh == 0 || dw == 0)
            return inSampleSize;

        // Example: a 1000x800 source and a 300x300 target give ch = round(2.67) = 3 and cw =
        // round(3.33) = 3, so the result is 3.
        int ch = Math.round((float) dh / (float) sh);
        int cw = Math.round((float) dw / (float) sw);

        // A ratio rounds to 0 when the source is under half the target size, for example
        // round(100/300) = 0, so the result falls back to 1.
        if (cw == 0 || ch == 0)
            return inSampleSize;

        // Both branches take the smaller ratio, so the decoded image shrinks no further than its
        // less-oversized dimension allows.
        if (dh >= sh && dw >= sw) {
            if (ch < cw) {
                inSampleSize = ch;
            } else {
                inSampleSize = cw;
            }
        } else {
            if (ch < cw) {
                inSampleSize = ch;
            } else {
                inSampleSize = cw;
            }
        }

        return inSampleSize;
	}
	
	public static void recycleBitmap(Bitmap bitmap){
		// Null and already-recycled bitmaps are skipped, so repeated calls do nothing.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
        }
	}
	
	
	/**
     * 缩放bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
    	int width = bitmap.getWidth();   
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();   
        matrix.setScale(scale, scale);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newbmp;
    }
    
    /**
     * 根据设置缩放图片并截剪掉四周多余的图片
     * 
     * @param source
     *            原图
     * @param destWidth
     *            要缩放的新宽度
     * @param destHeight
     *            要缩放的新高度
     * @return 缩放后四周被剪的图
     */
    public static Bitmap scaleAndCrop(Bitmap source, int destWidth, int destHeight, int recycleInputBitmap) {
        float scale;

        if (source == null) {
            // A null source, for example from a failed decode upstream, passes through as null.
            return null;
        }

        if (source.getWidth() < source.getHeight()) {
            scale = ((float) destWidth) / source.getWidth();
        } else {
            scale = ((float) destHeight) / source.getHeight();
        }

        Matrix dest = new Matrix();
        dest.setScale(scale, scale);
        return fitBitmap(dest, source, destWidth, destHeight, recycleInputBitmap |
                FIT_EXACT);
	}
	
	 /**
	  * 缩放因子不在[0.9, 1]内时按矩阵缩放，然后居中裁剪到目标尺寸
	  */
	 private static Bitmap fitBitmap(Matrix destMatrix, Bitmap source, int destWidth,
	            int destHeight, int recycleInputBitmap) {
	        final int FIT_EXACT = 0x1;
	        final int FIT_RECYCLE_INPUT = 0x2;

	        // The two flag bits are read independently from one int, with the same values as the
	        // class constants below.
	        boolean fitExactly = ((recycleInputBitmap & FIT_EXACT) != 0);
	        boolean shouldRecycleSource = ((recycleInputBitmap & FIT_RECYCLE_INPUT) != 0);
	        
	        int deltaX = source.getWidth() - destWidth;
	        int deltaY = source.getHeight() - destHeight;
	        // Padding path: used only without FIT_EXACT and when the source is smaller than the
	        // target in some dimension. The source's central part is drawn centered on a
	        // transparent ARGB_8888 canvas. Example: a 100x300 source with a 200x200 target gives
	        // src (0,50,100,250) and dst (50,0,150,200).
	        if (!fitExactly && (deltaX < 0 || deltaY < 0)) {

	            Bitmap b2 = Bitmap.createBitmap(destWidth, destHeight, 
	                    Bitmap.Config.ARGB_8888);
	            Canvas c = new Canvas(b2);

	            int deltaXHalf = Math.max(0, deltaX / 2);
	            int deltaYHalf = Math.max(0, deltaY / 2);
	            Rect src = new Rect(
	                    deltaXHalf,
	                    deltaYHalf,
	                    deltaXHalf + Math.min(destWidth, source.getWidth()),
	                    deltaYHalf + Math.min(destHeight, source.getHeight()));
	            int dstX = (destWidth  - src.width())  / 2;
	            int dstY = (destHeight - src.height()) / 2;
	            Rect dst = new Rect(
	                    dstX,
	                    dstY,
	                    destWidth - dstX,
	                    destHeight - dstY);
	            c.drawBitmap(source, src, dst, null);
	            if (shouldRecycleSource) {
	                source.recycle();
	            }
	            return b2;
	        }
	        
	        float bitmapWidthF = source.getWidth();
	        float bitmapHeightF = source.getHeight();

	        float bitmapAspect = bitmapWidthF / bitmapHeightF;
	        float viewAspect   = (float) destWidth / destHeight;
	        float scale = 0.f;

	        // A source wider than the target is matched on height, otherwise on width, so the
	        // scaled image covers the target and overflows on at most one axis.
	        if (bitmapAspect > viewAspect) {
	            scale = destHeight / bitmapHeightF;
	            // Scales in [0.9, 1] skip resampling and keep the source slightly larger; the
	            // center crop below trims it. Example: 210x220 to 200x200 gives 200/210 = 0.952,
	            // so no matrix is used, and the crop starts at (5,10).
	            if(scale < .9f || scale > 1f){
	                destMatrix.setScale(scale, scale);
	            }else{
	                destMatrix = null;
	            }
	        } else {
	            scale = destWidth / bitmapWidthF;
	            if(scale < .9f || scale > 1f){
                    destMatrix.setScale(scale, scale);
                }else{
                    destMatrix = null;
                }
	        }

	        Bitmap b1;
	        if (destMatrix != null) {
	            b1 = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
	                    destMatrix, true);
	        } else {
	            b1 = source;
	        }
	        // The source is recycled here only when the matrix produced a new bitmap.
	        if (shouldRecycleSource && (b1 != source)) {
	            source.recycle();
	        }

	        // Example: 400x300 to 200x200 scales by 0.667 to about 267x200, so dx1 = 67 and the
	        // crop starts at x = 33.
	        int dx1 = Math.max(0, b1.getWidth() - destWidth);
	        int dy1 = Math.max(0, b1.getHeight() - destHeight);

	        Bitmap b2 = Bitmap.createBitmap(
	                b1,
	                dx1 / 2,
	                dy1 / 2,
	                destWidth,
	                destHeight);

	        // createBitmap can return its input unchanged when the crop covers the whole bitmap,
	        // and that object must not be recycled.
	        if (b2 != b1) {
	            // b1 is freed when it is an intermediate created here, or when the caller allowed
	            // recycling of the source that b1 equals.
	            if (shouldRecycleSource || b1 != source) {
	                b1.recycle();
	            }
	        }

	        return b2;
	    }
	    
	    private static final int FIT_EXACT          = 0x1;

	    /**
	     * Package-visible, so BitmapDiskCache in this package can request recycling of the input.
	     */
	    static final int FIT_RECYCLE_INPUT  = 0x2;
	

	
	/**
	 * 检查图片是否合收或者为空
	 * @param bitmap
	 * @return
	 */
	public static boolean isRecycledOrNull(final Bitmap bitmap) {
		return bitmap == null || bitmap.isRecycled();
	}
	
	/**
	 * 当内存不足时，释放当前所有图片内存
	 */
	public static void clearCache(){
		// Empties the BitmapCache singleton; decodeLocalBitmap calls this after an
		// OutOfMemoryError.
		BitmapCache.getInstance().clear();
	}

    /**
     * layoutType 1 or 2 keeps the top 109 rows and 3 or 4 keeps rows 109 to 217. The file name
     * comes from isHour and the type, for example isHour with type 3 gives "hour1_3.png". Any
     * other type keeps the full image with an empty name.
     */
    public static Uri buildWidgetImage(NinePatch leftNinePatch, NinePatch rightNinePath,
            Context context, boolean isHour, int layoutType, int leftIcon, int rightIcon) {
        int screenWidth = UiUtil.getScreenWidth();
        Bitmap leftBtmp = BitmapFactory.decodeResource(context.getResources(), leftIcon);
        Bitmap rightBtmp = BitmapFactory.decodeResource(context.getResources(), rightIcon);
        // Both icons are forced to 74x108 and drawn side by side, meeting at x = 116.
        Bitmap leftIconMap = Bitmap.createScaledBitmap(leftBtmp, 74, 108, true);
        Bitmap rightIconMap = Bitmap.createScaledBitmap(rightBtmp, 74, 108, true);

        Bitmap bitmap = Bitmap.createBitmap(230, 218, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The filter turns on anti-aliasing and bitmap filtering for every draw on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        SkinUtil.draw9PathToLayer(context, leftNinePatch, new Rect(0, 0, 230, 218), canvas, null);
        // The right nine-patch is inset 4 px horizontally and drawn over the left one.
        SkinUtil.draw9PathToLayer(context, rightNinePath, new Rect(4, 0, 226, 218), canvas, null);

        canvas.drawBitmap(leftIconMap, new Rect(0, 0, 74, 108), new Rect(42, 58, 116, 166), null);
        canvas.drawBitmap(rightIconMap, new Rect(0, 0, 74, 108), new Rect(116, 58, 190, 166), null);

        // 绘制AM/PM
        if (isHour) {
            SkinUtil.TimeInfo timeInfo = new SkinUtil.TimeInfo(context);
            // Drawn after the icons so the label sits on top of them, at baseline (16,38) with
            // size 30.
            drawAmPm(canvas, timeInfo, 30, 16, 38);
        }

        String path = "";

        if (layoutType == 1) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, 230, 109);
            path = isHour ? "hour1_1.png" : "minute1_1.png";
        } else if (layoutType == 2) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, 230, 109);
            path = isHour ? "hour1_2.png" : "minute1_2.png";
        } else if (layoutType == 3) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 109, 230, 109);
            path = isHour ? "hour1_3.png" : "minute1_3.png";
        } else if (layoutType == 4) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 109, 230, 109);
            path = isHour ? "hour1_4.png" : "minute1_4.png";
        }

        if(screenWidth <= 400){
            Bitmap scaledBitmap = Bitmap
                    .createScaledBitmap(bitmap, 100, 100, true);
            SkinUtil.saveBitmapToPrivateDir(context, path, scaledBitmap);
            scaledBitmap.recycle();
        }
        // Screens up to 640 px wide save a 150x150 copy; wider screens save the cropped bitmap at
        // its own size.
        if (screenWidth <= 640) {
            Bitmap scaledBitmap = Bitmap
                    .createScaledBitmap(bitmap, 150, 150, true);
            SkinUtil.saveBitmapToPrivateDir(context, path, scaledBitmap);
            scaledBitmap.recycle();
        } else {
            SkinUtil.saveBitmapToPrivateDir(context, path, bitmap);
        }

        leftIconMap.recycle();
        rightIconMap.recycle();
        // Uri.parse of a plain path yields a Uri with no scheme, pointing at the name under the
        // files directory.
        Uri uri = Uri.parse(context.getFilesDir() + "/" + path);
        bitmap.recycle();

        return uri;
    }

    /**
     * Takes the file name from the caller and saves the full 230x218 composition without cropping.
     * The right icon's source rectangle uses its actual size.
     */
    public static Uri buildWidgetImage(NinePatch leftNinePatch, NinePatch rightNinePath,
            Context context, boolean isHour, String path, int leftIcon, int rightIcon) {

        int screenWidth = UiUtil.getScreenWidth();
        Bitmap leftBtmp = BitmapFactory.decodeResource(context.getResources(), leftIcon);
        Bitmap rightBtmp = BitmapFactory.decodeResource(context.getResources(), rightIcon);
        Bitmap leftIconMap = Bitmap.createScaledBitmap(leftBtmp, 74, 108, true);
        Bitmap rightIconMap = Bitmap.createScaledBitmap(rightBtmp, 74, 108, true);

        Bitmap bitmap = Bitmap.createBitmap(230, 218, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        SkinUtil.draw9PathToLayer(context, leftNinePatch, new Rect(0, 0, 230, 218), canvas, null);
        SkinUtil.draw9PathToLayer(context, rightNinePath, new Rect(4, 0, 226, 218), canvas, null);

        canvas.drawBitmap(leftIconMap, new Rect(0, 0, 74, 108), new Rect(42, 58, 116, 166), null);
        canvas.drawBitmap(rightIconMap, new Rect(0, 0, rightIconMap.getWidth(), rightIconMap.getHeight()), new Rect(116, 58, 190, 166), null);

        // 绘制AM/PM
        if (isHour) {
            SkinUtil.TimeInfo timeInfo = new SkinUtil.TimeInfo(context);
            drawAmPm(canvas, timeInfo, 30, 16, 38);
        }
        leftIconMap.recycle();
        rightIconMap.recycle();

        if (screenWidth <= 400) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
            SkinUtil.saveBitmapToPrivateDir(context, path, scaledBitmap);
            scaledBitmap.recycle();
        }
        if (screenWidth <= 640) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
            SkinUtil.saveBitmapToPrivateDir(context, path, scaledBitmap);
            scaledBitmap.recycle();
        } else {
            SkinUtil.saveBitmapToPrivateDir(context, path, bitmap);
        }
        bitmap.recycle();

        return Uri.parse(context.getFilesDir() + "/" + path);
    }


    /**
     * 在12小时模式下，显示AM/PM
     *
     */
    private static void drawAmPm(Canvas canvas, SkinUtil.TimeInfo timeInfo, int fontSize, int x, int y) {
        MojiLog.verbose("BitmapUtil", "drawAM/PM is24HourFormat= " + timeInfo.is24HourFormat
                + " isPM= " + timeInfo.isPM);

        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        paint.setColor(0xFFA9A6A6);
        paint.setTextAlign(Paint.Align.LEFT);

        if (!timeInfo.is24HourFormat) {
            canvas.drawText(timeInfo.isPM ? "PM" : "AM", x, y, paint);
        }
    }
}

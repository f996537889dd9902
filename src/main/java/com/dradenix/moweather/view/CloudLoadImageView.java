/*
 * Draws a pulsing cloud loading indicator: a border bitmap grows and shrinks around its center,
 * with a fixed center bitmap drawn over it. Bitmaps are decoded lazily by loadBitmaps, which
 * onDraw calls on every frame, so bitmaps recycled by destroyDrawingCache or setWhiteStyle are
 * decoded again before drawing. startAnimation and clearAnimation only flip a flag. While the flag
 * is set, onDraw advances the scale and calls invalidate to schedule the next frame.
 */
package com.dradenix.moweather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradenix.moweather.R;
import com.dradenix.moweather.util.image.BitmapUtil;

public class CloudLoadImageView extends ImageView {

    private Bitmap centerBitmap;
    private Bitmap borderBitmap;
    private Paint maskPaint;
    private Paint borderPaint;
    private Matrix centerMatrix = new Matrix();
    private Matrix borderMatrix = new Matrix();
    /**
     * Current border scale, kept between 1.0 and 1.5 by onDraw.
     */
    private float scale = 1;
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Change in scale per frame. Its sign flips at each end of the range, so a full
     * grow-and-shrink cycle takes about 100 frames.
     */
    private float scaleStep = 0.01f;
    private boolean animating = false;

    public CloudLoadImageView(Context context) {
        super(context);
        init();
    }

    public CloudLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CloudLoadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void destroyDrawingCache() {
        super.destroyDrawingCache();
        BitmapUtil.recycleBitmap(borderBitmap);
        BitmapUtil.recycleBitmap(centerBitmap);
    }

    /**
     * Field initializers have already run before this point, so whiteStyle is still false and the
     * blue bitmaps are decoded.
     */
    private void init() {
        loadBitmaps();
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        // The view is sized to fit the largest scaled border. A 40 × 40 border gives 61 × 61
        // pixels (40 × 1.5 = 60, plus 1).
        this.setLayoutParams(new RelativeLayout.LayoutParams(Math.round(borderBitmap.getWidth() * 1.5f) + 1, Math.round(borderBitmap.getHeight() * 1.5f) + 1));
    }

    private boolean whiteStyle = false;

    /**
     * Recycling first forces loadBitmaps to decode the white variants. The view size set in init
     * is not recomputed.
     */
    public void setWhiteStyle() {
        whiteStyle = true;
        borderBitmap.recycle();
        borderBitmap = null;
        centerBitmap.recycle();
        centerBitmap = null;
        loadBitmaps();
    }

    private void loadBitmaps() {
        if (whiteStyle) {
            if (borderBitmap == null || borderBitmap.isRecycled()) {
                borderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cloud_loading_border);
            }
            if (centerBitmap == null || centerBitmap.isRecycled()) {
                centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cloud_loading_center);
            }
        } else {
            if (borderBitmap == null || borderBitmap.isRecycled()) {
                borderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cloud_loading_border_blue);
            }
            if (centerBitmap == null || centerBitmap.isRecycled()) {
                centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cloud_loading_center_blue);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        loadBitmaps();
        canvas.setDrawFilter(drawFilter);
        // Moves the origin so the unscaled border is centered in the view; integer division drops
        // odd half pixels.
        canvas.translate(getWidth() / 2 - borderBitmap.getWidth() / 2, getHeight() / 2 - borderBitmap.getHeight() / 2);

        if (animating) {
            // Scaling about the bitmap's own center keeps the growing border centered.
            borderMatrix.setScale(scale, scale, borderBitmap.getWidth() / 2, borderBitmap.getHeight() / 2);
            canvas.drawBitmap(borderBitmap, borderMatrix, borderPaint);

            scale += scaleStep;
            if (scale >= 1.5f) {
                scaleStep = -0.01f;
            }
            if (scale <= 1.00f) {
                scaleStep = 0.01f;
            }

            // The center bitmap is drawn last with the identity matrix, so it stays at its
            // original size on top of the border.
            canvas.drawBitmap(centerBitmap, centerMatrix, maskPaint);
            // Requesting another draw from inside onDraw keeps the loop running until
            // clearAnimation clears the flag.
            invalidate();
        } else {
            canvas.drawBitmap(centerBitmap, centerMatrix, maskPaint);
        }
    }

    @Override
    public void startAnimation(Animation animation) {
        animating = true;
        this.invalidate();
    }

    @Override
    public void clearAnimation() {
        animating = false;
        this.invalidate();
    }
}

/*
 * Shows a picture by URL in an ImageView, taking it from the shared BitmapCache when caching is
 * on, or else starting an ImageLoadTask for it. Drawing runs in one of two modes. In circle mode
 * the image is kept in the bitmap field, and onDraw crops it to a centred square and masks it into
 * a disc. Otherwise normal ImageView drawing runs, optionally followed by a frame drawable and a
 * rounded-corner overlay. onLayout recomputes the overlay rectangles whenever the size changes,
 * and a static SparseArray lets all instances share frame drawables by resource ID.
 */
package com.dradenix.moweather.sns.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dradenix.moweather.R;
import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.util.DisplayUtil;
import com.dradenix.moweather.sns.BitmapCache;
import com.dradenix.moweather.sns.model.PictureInfo;

public class RemoteImageView extends ImageView {

	/**
	 * In circle mode this holds the image to draw. drawCircle overwrites it with the masked square
	 * that getCircleBitmap returns, so later draws start from that square.
	 */
	Bitmap bitmap;
	protected boolean border = false;
	protected boolean circle = false;
	/**
	 * loadImage starts a new task only while this is null.
	 */
	protected ImageLoadTask loadTask;
	protected boolean needCache;
	protected String time;
	protected String pictureID;
	protected String url;
	protected int imageWidth;
	int imageHeight;
	protected Paint paint;
	protected int viewWidth;
	protected int viewHeight;
	/**
	 * Set in init to 11dp in pixels. layoutRects also uses it to place gradientRect above a line
	 * of text.
	 */
	protected float textSize;
	protected float density;

	protected boolean needDrawCorner = false;
	protected RectF gradientRect = new RectF();
	protected float cornerY;
	protected RectF fullRect = new RectF();
	protected boolean needBlackBkg = false;

	protected PictureInfo pictureInfo;

	protected boolean personalPhotosPic = false;

	protected Path clipPath = new Path();
	public boolean isPraised;
	protected boolean loadAnimation = false;

	/**
	 * Frame drawn when border is on; its Drawable is looked up in drawableCache by this ID.
	 */
	protected int bkgFrameResID = R.drawable.default_photo_bkg;
	protected boolean touchClickable = true;

	/**
	 * When true, onTouchEvent leaves the drawable undimmed for touches in the top-right corner
	 * area.
	 */
	protected boolean clickableTouch = false;

	/**
	 * Static and keyed by resource ID, so every view shares one Drawable per frame resource.
	 * Because that object is shared, drawBkgFrame sets its bounds just before each draw.
	 */
	protected static SparseArray<Drawable> drawableCache = new SparseArray<Drawable>();

	public static String URL_HEAD_FILE = "files&&";
	public static String URL_HEAD_DEFAULT_SKIN = "SKIN_DEFAULT";

	/** 标识是否加载完成 **/
	private boolean loadComplete = false;

	/** 图片加载完成后的回调 **/
	LoadNotify loadNotify;
	
	public RemoteImageView(Context context) {
		super(context);
		init();
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	// 获取图片高度
	public int getImageHeight() {
		return imageHeight;
	}

	// 设置显示黑色背景
	public void setIsNeedBlackBkg(boolean isNeedBlackBkg) {
		this.needBlackBkg = isNeedBlackBkg;
	}

	// 获取是否显示黑色背景
	public boolean getIsNeedBlackBkg() {
		return this.needBlackBkg;
	}

	// 设置图片高度
	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	// 获取当前是否执行动画
	public boolean isIsloadAnnimation() {
		return loadAnimation;
	}

	// 设置是否执行动画
	public void setIsloadAnnimation(boolean isloadAnnimation) {
		this.loadAnimation = isloadAnnimation;
	}

	// 是否需要边框
	public boolean isBorder() {
		return border;
	}

	public void setBorder(boolean border) {
		this.border = border;
	}

	// 是否需要圆形头像
	public boolean isCircle() {
		return circle;
	}

	public void setCircle(boolean circle) {
		this.circle = circle;
	}

	// 是否需要进行内存缓存
	public boolean isNeedCache() {
		return needCache;
	}

	public void setNeedCache(boolean needCache) {
		this.needCache = needCache;
	}

	// 获取上次加载图片的时间
	public String getTime() {
		return time;
	}

	// 设置上次加载图片的时间
	public void setTime(String time) {
		this.time = time;
	}

	// 设置图片的url
	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public String getPictureID() {
		return pictureID;
	}

	public void setPictureID(String pictureID) {
		this.pictureID = pictureID;
	}

	public void setImageWidth(int width) {
		this.imageWidth = width;
	}

	/**
	 * Loads and caches the frame drawable for this ID only if no entry is there yet.
	 */
	public void setBkgFrameResID(int resId) {
		this.bkgFrameResID = resId;
		if (drawableCache.get(resId) == null) {
			drawableCache.put(resId, DisplayUtil.getDrawableByID(resId));
		}
	}

	/**
	 * Stores the URL first, because loadImage() and recycle both read the field.
	 */
	public void loadImage(String url) {
		setUrl(url);
		loadImage();
	}

	/**
	 * Does nothing when DeviceUtil.isNull reports the URL as empty. With caching on, a hit fires
	 * the LoadNotify callback and shows the image at once, and no task starts.
	 */
	public void loadImage() {
		if (!DeviceUtil.isNull(url)) {
			Bitmap b = null;
			if (needCache) {
				b = BitmapCache.getInstance().getBitmap(url);
				if (null != b && null != loadNotify) {
					getLoadNotify().onImageLoadCompleted();
				}
				// A cache hit shows the cached bitmap in circle and other modes alike.
				if (b != null && circle) {
					Logger.d(TAG, "setbitmap");
					bitmap = b;
					invalidate();
				} else if (b != null) {
					setImageBitmap(b);
				}
			}

			// If creating or starting the task throws, the error is logged and loadTask is cleared
			// so a later call can try again.
			try {
				// 如果缓存中图片不为空直接显示
				if (b == null || b.isRecycled()) {
					// While a task exists, later calls start nothing, even with a different URL.
					if (null == loadTask) {
						loadTask = new ImageLoadTask(this, this.url);
						loadTask.execute();
					}
				}
			} catch (Exception e) {
				Logger.e(TAG, "", e);
				loadTask = null;
			}
		}
	}

	static final String TAG = RemoteImageView.class.getSimpleName();

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Rects are rebuilt only when the size has changed, not on every layout pass.
		if (viewWidth != getWidth() || viewHeight != getHeight()) {
			viewWidth = getWidth();
			viewHeight = getHeight();
			layoutRects();
		}
	}

	/**
	 * Example at density 2 (textSize 22) and viewHeight 200: height = 200 - 22 - 5 = 173,
	 * gradientRect top = 173 - 10 = 163, cornerY = 200 - 12 = 188.
	 */
	protected void layoutRects() {
		float height = viewHeight - textSize - 2.5f * density;
		gradientRect = new RectF(0.0f, height - 5.0f * density, viewWidth,
				viewHeight);
		cornerY = viewHeight - 6.0f * density;
		fullRect = new RectF(0.0f, 0.0f, viewWidth, viewHeight);
	}

	/**
	 * Called by both constructors. Field initializers have already run by then, so bkgFrameResID
	 * holds the default frame, which is cached here.
	 */
	protected void init() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		density = dm.density;
		textSize = 11.0f * density;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextSize(textSize);

		// 背景边框缓存
		if (drawableCache.get(bkgFrameResID) == null) {
			drawableCache.put(bkgFrameResID, DisplayUtil
					.getDrawableByID(bkgFrameResID));
		}
	}

	/**
	 * @see android.widget.ImageView#getDrawable()
	 */
	@Override
	public Drawable getDrawable() {
		// In circle mode the ImageView itself holds no image, so each call returns a new
		// BitmapDrawable that wraps the bitmap field.
		if (circle) {
			return new BitmapDrawable(bitmap);
		}
		return super.getDrawable();
	}

	/**
	 * @see android.widget.ImageView#setImageBitmap(android.graphics.Bitmap)
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		// Circle mode only stores the bitmap and redraws. In the other mode, a null or recycled
		// bitmap is ignored and the previous image stays shown.
		if (circle) {
			bitmap = bm;
			invalidate();
		} else {
			if (getIsNeedBlackBkg()) {
				// 设置背景颜色
				setBackgroundColor(Color.BLACK);
			}
			if (null != bm && !bm.isRecycled()) {
				super.setImageBitmap(bm);
			}
		}
	}

	@Override
	public void setImageDrawable(Drawable d) {
		// In circle mode the drawable must be a BitmapDrawable; any other type throws
		// ClassCastException.
		if (circle) {
			bitmap = ((BitmapDrawable) d).getBitmap();
			invalidate();
		} else {
			super.setImageDrawable(d);
		}
	}

	/**
	 * @see android.widget.ImageView#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Circle mode skips ImageView drawing entirely. Otherwise the frame is painted over the
		// image, and the corner overlay goes on top of both.
		if (circle) {
			drawCircle(canvas);
		} else {
			super.onDraw(canvas);
			if (border) {
				drawBkgFrame(canvas);
			}
			if (needDrawCorner) {
				drawCorner(canvas);
			}
		}
	}

	/**
	 * Paints an oval with a default (black) paint as the backdrop, then scales the masked square
	 * to the full view bounds.
	 */
	private void drawCircle(Canvas canvas) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
		canvas.drawOval(new RectF(0, 0, this.getWidth(), this.getHeight()),
				mPaint);
		bitmap = getCircleBitmap();
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Rect dst = new Rect(0, 0, this.getWidth(), this.getHeight());
		canvas.drawBitmap(bitmap, src, dst, mPaint);
	}

	/**
	 * With no bitmap, it decodes the default head icon, stores it and returns it unmasked; the
	 * next call then masks it. For 300x200: roundPx = 100, clip = 50, src = (50,0,250,200), and
	 * the output is 200x200.
	 */
	public Bitmap getCircleBitmap() {
		Logger.d(TAG, "getCircleBitmap");
		Bitmap sbmp;
		if (bitmap == null) {
			Logger.d(TAG, "bitmap == null");
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.headicon_default);
			sbmp = bitmap;
		} else {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			float roundPx;
			float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
			if (width <= height) {
				// Integer division: an odd width of 201 gives 100, not 100.5.
				roundPx = width / 2; // 圆角

				left = 0;
				top = 0;
				right = width;
				bottom = width;

				height = width;
				dst_left = 0;
				dst_top = 0;
				dst_right = width;
				dst_bottom = width;
			} else {
				roundPx = height / 2; // 圆角

				// Also integer division: for 301x200, clip = 50 and src spans 50..251, so 201
				// pixels are scaled into 200.
				float clip = (width - height) / 2;
				left = clip;
				right = width - clip;
				top = 0;
				bottom = height;
				width = height;
				dst_left = 0;
				dst_top = 0;
				dst_right = height;
				dst_bottom = height;
			}
			sbmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(sbmp);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			Paint paint = new Paint();
			Rect src = new Rect((int) left, (int) top, (int) right,
					(int) bottom);
			Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right,
					(int) dst_bottom);
			RectF rectF = new RectF(dst);

			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			// Clears to transparent so that pixels outside the disc stay empty.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(0xff424242);
			// A corner radius of half the side turns the rectangle into a circle. Only its alpha
			// matters, because SRC_IN keeps the bitmap's own colours.
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			// SRC_IN keeps bitmap pixels only where the disc was drawn.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, src, dst, paint);
		}
		return sbmp;
	}

	private void drawCorner(Canvas canvas) {
		// Math.round means density 1.5 gives 4.5, which rounds to 5.
		int roundRadius = Math.round(3.0f * density); // 矩形四个角上圆的半径
		float[] outerR = new float[] { roundRadius, roundRadius, roundRadius,
				roundRadius, roundRadius, roundRadius, roundRadius, roundRadius };
		float[] innerR = new float[] { roundRadius, roundRadius, roundRadius,
				roundRadius, roundRadius, roundRadius, roundRadius, roundRadius };

		// The inner rect insets every side by roundRadius, so the shape is a ring that covers the
		// view's edges. At density 2 it is a 6px border with rounded inner and outer corners.
		RoundRectShape roundRectShape = new RoundRectShape(outerR, new RectF(
				roundRadius, roundRadius, roundRadius, roundRadius), innerR);
		ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
		// Uses the size stored by onLayout, unlike drawBkgFrame, which reads getWidth and
		// getHeight.
		shapeDrawable.setBounds(0, 0, viewWidth, viewHeight);
		Paint p = shapeDrawable.getPaint(); // 获取画笔
		p.setColor(DisplayUtil.getColorById(R.color.photo_corner_color));
		shapeDrawable.draw(canvas);
	}

	private void drawBkgFrame(Canvas canvas) {
		Drawable drawable = drawableCache.get(bkgFrameResID);
		// When no drawable is cached for this ID, no frame is drawn.
		if (drawable != null) {
			drawable.setBounds(0, 0, this.getWidth(), this.getHeight());
			drawable.draw(canvas);
		}
	}

	/**
	 * Shows the placeholder, removes this URL from the cache when caching is on, then cancels any
	 * running load.
	 */
	public void recycle() {
		this.setImageResource(R.drawable.default_photo);
		if (needCache) {
			BitmapCache.getInstance().removeCacheBitmap(url);
		}
		cancleLoad();
	}

	public void cancleLoad() {
		if (loadTask != null) {
			// cancel(true) may interrupt the task. loadTask stays set, so loadImage on this view
			// starts no new task afterwards.
			loadTask.cancel(true);
		}
	}

	public void setPictureInfo(PictureInfo pictureInfo) {
		this.pictureInfo = pictureInfo;
	}

	public PictureInfo getPictureInfo() {
		return pictureInfo;
	}

	public void setNeedDrawCorner(boolean needDrawCorner) {
		this.needDrawCorner = needDrawCorner;
	}

	public boolean isNeedDrawCorner() {
		return needDrawCorner;
	}

	public boolean isPersonalPhotosPic() {
		return personalPhotosPic;
	}

	public void setIsPersonalPhotosPic(boolean personalPhotosPic) {
		this.personalPhotosPic = personalPhotosPic;
	}

	/**
	 * 是否可点击
	 * 
	 * @return
	 */
	public boolean isTouchClickable() {
		return touchClickable;
	}

	/**
	 * 设置是否可点击
	 * 
	 * @param touchClickable
	 */
	public void setIsTouchClickable(boolean touchClickable) {
		this.touchClickable = touchClickable;
	}

	/**
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both branches dim the drawable to alpha 100 on down and restore 255 on up or cancel.
		// clickableTouch only adds the corner exemption. Every path still passes the event to
		// super, so click handling is kept.
		if (clickableTouch) {
			if (isInCornerArea(event)) { // 如果点到角上，则不会高亮
				return super.onTouchEvent(event);
			}

			if (isClickable() && getDrawable() != null && isTouchClickable()) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Logger.d(TAG, "ACTION_UP");
					getDrawable().setAlpha(255);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Logger.d(TAG, "ACTION_DOWN");
					getDrawable().setAlpha(100);
				}
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					Logger.d(TAG, "ACTION_CANCEL");
					getDrawable().setAlpha(255);
				}
			}
		} else {
			if (isClickable() && getDrawable() != null && isTouchClickable()) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Logger.d(TAG, "ACTION_UP");
					getDrawable().setAlpha(255);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Logger.d(TAG, "ACTION_DOWN");
					getDrawable().setAlpha(100);
				}
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					Logger.d(TAG, "ACTION_CANCEL");
					getDrawable().setAlpha(255);
				}
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * True for the top-right square 40dp on a side. At density 2 with viewWidth 720, that means x
	 * > 640 and y < 80.
	 */
	private boolean isInCornerArea(MotionEvent event) {
		float x = event.getX();
		float r = density * 40;
		float y = event.getY();
		if (x > viewWidth - r && y < density * 40) {
			return true;
		}
		return false;
	}

	public boolean isLoadcomplete() {
		return loadComplete;
	}

	public void setLoadcomplete(boolean loadcomplete) {
		this.loadComplete = loadcomplete;
	}

	public LoadNotify getLoadNotify() {
		return loadNotify;
	}

	public void setLoadNotify(LoadNotify loadNotify) {
		this.loadNotify = loadNotify;
	}
}

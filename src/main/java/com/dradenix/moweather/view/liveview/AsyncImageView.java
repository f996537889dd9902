/*
 * Shows the bitmap for a url: first from an in-memory BitmapCache, otherwise through a background
 * ImageLoadTask. loadImage looks in the injected cache or the shared BitmapCache instance and
 * shows a hit at once. It starts a task only when no usable bitmap was found and no task for the
 * same url is pending. The task decodes from a resource, BitmapDiskCache or BitmapCache's disk
 * store according to the url form, caches the result in memory when caching is enabled, and shows
 * it, optionally fading it in. Subclasses react to layout size changes through onImageSizeChanged.
 */
package com.dradenix.moweather.view.liveview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.liveview.BitmapCache;
import com.dradenix.moweather.util.MojiAsyncTask;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.image.BitmapDiskCache;
import com.dradenix.moweather.util.image.BitmapUtil;
import com.dradenix.moweather.util.log.MojiLog;

/**
 * 自带异步加载的ImageView
 * 
 * 
 */
public abstract class AsyncImageView extends ImageView {
	public static final String TAG = AsyncImageView.class.getSimpleName();

	/**
	 * 使用BitmapDiskCache加载
	 */
	public static String DISK_CACHE_PREFIX = "files&&";
	/**
	 * 默认皮肤
	 */
	public static String DEFAULT_SKIN_URL = "SKIN_DEFAULT";

	/** 是否下载成功图片 */
	private boolean loaded = false;

	/**
	 * 通知加载图片结束
	 */
	public static interface IAsyncImageViewNotify {
		/**
		 * 图片加载结束
		 */
		void onImageLoaded();
	}

	/**
	 * 是否要淡入动画
	 */
	protected boolean fadeIn = false;
	/**
	 * 图片地址
	 */
	protected String url;
	/**
	 * 宽度
	 */
	protected int width;
	/**
	 * 高度
	 */
	protected int height;

	/**
	 * 上次布局的宽高
	 */
	protected int lastWidth, lastHeight;
	/**
	 * 是否启用缓存
	 */
	protected boolean cacheEnabled;
	/**
	 * 位图缓存
	 */
	protected BitmapCache bitmapCache;
	/**
	 * 异步加载任务
	 */
	protected ImageLoadTask loadTask;
	/**
	 * 加载图片结束事件
	 */
	private IAsyncImageViewNotify notifyListener;

	/**
	 * 取消下载
	 */
	public void cancelLoad() {
		if (loadTask != null) {
			// loadTask is left set here; the task's onCancelled clears it when it runs.
			loadTask.cancel(true);
		}
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * 设置位图缓存
	 * 
	 * @param bitmapCache
	 */
	public void setBitmapCache(BitmapCache bitmapCache) {
		this.bitmapCache = bitmapCache;
	}

	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	/**
	 * 设置图片高度
	 * 
	 * @param height
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * 是否要淡入动画
	 * 
	 * @param fadeIn
	 */
	public void setFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	/**
	 * 设置图片地址
	 * 
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}

	/**
	 * 设置图片宽度
	 * 
	 * @param width
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/** Loads the picture at url. */
	public void loadImage(String url) {
		setUrl(url);
		loadImage();
	}

	/**
	 * 加载图片
	 */
	public void loadImage() {
		// An empty url does nothing: nothing is shown and no task starts.
		if (Util.isEmpty(url))
			return;

		// 先从内存加载
		Bitmap image = null;
		// The memory lookup runs only when caching is enabled; an injected cache is used in place
		// of the shared instance.
		if (this.cacheEnabled) {
			if (bitmapCache != null) {
				image = bitmapCache.get2(url);
			} else {
				image = BitmapCache.getInstance().get2(url);
			}
			// On a cache hit the listener is notified before the bitmap is set.
			if (!BitmapUtil.isRecycledOrNull(image) && notifyListener != null)
				getNotifyListener().onImageLoaded();
			if (!BitmapUtil.isRecycledOrNull(image))
				this.setImageBitmap(image);
		}

		// 再从文件加载
		try {
			// Only one task runs at a time; a pending task for a different url is cancelled and
			// replaced.
			if (loadTask != null && !loadTask.imageUrl.equals(url)) {
				loadTask.cancel(true);
				loadTask = null;
			}
			// A decode starts only on a miss and when no task is pending, so repeated calls for
			// the same url do not start duplicates. With caching disabled, image stays null and a
			// task is always attempted.
			if ((image == null || image.isRecycled()) && loadTask == null) {
				loadTask = new ImageLoadTask(url);
				loadTask.execute();
			}
		} catch (Exception e) {
			MojiLog.error(TAG, "", e);
			// Resetting the reference lets the next loadImage call try again.
			loadTask = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The size fields start at 0, so the first layout with a nonzero size fires
		// onImageSizeChanged; a layout at an unchanged size does not.
		if (this.lastWidth != getWidth() || this.lastHeight != getHeight()) {
			this.lastWidth = getWidth();
			this.lastHeight = getHeight();
			onImageSizeChanged();
		}
	}

	/**
	 * 异步加载图片
	 * 
	 * 
	 */
	private class ImageLoadTask extends MojiAsyncTask<Void, Void, Bitmap> {
		/**
		 * Fixed per task; loadImage compares it with the current url to decide whether to replace
		 * the task.
		 */
		String imageUrl = "";

		/**
		 * 构造函数
		 * 
		 * @param imageUrl
		 */
		public ImageLoadTask(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoaded(false);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clears the reference only if it is still this task, so a cancelled old task never
			// erases the reference to its replacement.
			if (loadTask == this) {
				loadTask = null;
			}
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bmp = null;
			try {
				// 默认皮肤
				if (imageUrl.equals(DEFAULT_SKIN_URL)) {
					// The exact default-skin key loads the bundled preview resource and ignores
					// width and height.
					bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.default_preview);
				} else if (imageUrl.startsWith(DISK_CACHE_PREFIX)) {
					// 以BitmapDiskCache方式加载
					bmp = BitmapDiskCache.getInstance().decodeLocalBitmap(imageUrl.replace(DISK_CACHE_PREFIX, ""), width, height);
				} else {
					// Any other url goes to BitmapCache's disk store. Width and height are read
					// from the view's fields on the background thread, so they must be set before
					// loadImage.
					bmp = BitmapCache.getInstance().getDiskBitmap(imageUrl, width, height);
				}
			} catch (Exception e) {
				// A failure is logged and yields null, which onPostExecute treats as nothing to
				// show.
				MojiLog.error(TAG, "", e);
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null result leaves the view unchanged, keeps loaded false and sends no
			// notification.
			if (result != null) {
				// 缓存在内存
				if (cacheEnabled && !BitmapUtil.isRecycledOrNull(result)) {
					if (bitmapCache != null) {
						bitmapCache.put(result, imageUrl);
					} else {
						BitmapCache.getInstance().put(result, imageUrl);
					}
				}

				if (fadeIn) {
					Drawable[] array = new Drawable[] { new ColorDrawable(android.R.color.transparent), new BitmapDrawable(getResources(), result) };
					TransitionDrawable drawable = new TransitionDrawable(array);
					// Fades from the first layer to the bitmap over 200 ms.
					drawable.startTransition(200);
					// When the view carries a tag_url, the result is shown only if it matches that
					// tag. This guards a reused view from showing an older url's image. Without a
					// tag the result is always shown.
					if (getTag(R.id.tag_url) != null) {
						if (imageUrl.equals(getTag(R.id.tag_url))) {
							setImageDrawable(drawable);
						}
					} else {
						setImageDrawable(drawable);
					}
				} else {
					if (getTag(R.id.tag_url) != null) {
						if (imageUrl.equals(getTag(R.id.tag_url))) {
							setImageBitmap(result);
						}
					} else {
						setImageBitmap(result);
					}
				}
				// loaded is set and the listener notified even when the tag check kept the bitmap
				// off screen.
				setLoaded(true);
				// 通知事件
				if (notifyListener != null) {
					getNotifyListener().onImageLoaded();
				}
			}
			// Clearing the finished task lets the next loadImage start a new one.
			if (loadTask == this) {
				loadTask = null;
			}
		}
	};

	/**
	 * 布局尺寸发生改变
	 */
	protected abstract void onImageSizeChanged();

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public IAsyncImageViewNotify getNotifyListener() {
		return notifyListener;
	}

}

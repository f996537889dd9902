/*
 * Fits a drawable inside the view and lets the user pinch to zoom between minScale and maxScale,
 * drag a zoomed image, and tap to animate between the fitted size and 2x. One shared Matrix
 * carries every change. currentScale tracks zoom relative to the fitted size, and after each
 * change fixTranslate clamps the translation. TouchListener passes each event to the scale and
 * gesture detectors, then applies the matrix. Taps post messages to TouchImageHandler, which calls
 * the animate methods every 30 ms until the target is reached.
 */
package com.dradenix.moweather.sns.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

@SuppressLint("NewApi")
public class TouchImageView extends ImageView {

	static final String TAG = TouchImageView.class.getSimpleName();

	/**
	 * DRAG lets ACTION_MOVE pan the image. ZOOM, set when a pinch begins, stops that panning until
	 * the next ACTION_DOWN.
	 */
	ScaleMode mode = ScaleMode.NONE;

	Matrix matrix = new Matrix();

	PointF lastTouch = new PointF();

	private float maxScale = 3.0f;

	private float minScale = 1.0f;

	/**
	 * Zoom relative to the fitted size. fitImage rebuilds the matrix only while this is exactly 1.
	 */
	float currentScale = 1f;

	float viewWidth;

	float viewHeight;

	/**
	 * Displayed size at the fitted scale, set by fitImage; multiplied by currentScale to get the
	 * current size.
	 */
	float imageWidth;

	float imageHeight;

	/**
	 * While true, taps are ignored so a second animation cannot start.
	 */
	private boolean inAnimation;

	ScaleGestureDetector scaleDetector;

	GestureDetector gestureDetector;

	private float[] matrixValues;

	// 处理图片缩放的handler
	Handler handler = new TouchImageHandler(this);

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public TouchImageView(Context context) {
		super(context);
		setup(context);
	}

	private void setup(Context context) {
		if (getScaleType() != ScaleType.MATRIX) {
			setScaleType(ScaleType.MATRIX);
		}
		matrixValues = new float[9];

		scaleDetector = new ScaleGestureDetector(context,
				new ScaleListener(this));

		this.setOnTouchListener(new TouchListener(this));

		gestureDetector = new GestureDetector(new GestureListener(this, this));
	}

	/**
	 * Records the spec sizes as the view size and refits the image each time the view is measured.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		fitImage();
	}

	public void setMaxZoomScale(int scale) {
		maxScale = scale;
	}

	public void setMinZoomScale(int scale) {
		minScale = scale;
	}

	/**
	 * 操作matrix显示缩放的动画
	 * 
	 * @param view
	 */
	final void animateZoomIn(View view) {
		// 最多放大
		if (currentScale < 2.0f) {
			currentScale *= 1.08f;
		} else {
			fixTranslate();
			if (view != null) {
				((ImageView) view).setImageMatrix(matrix);
			}
			currentScale = 2f;
			inAnimation = false;
			return;
		}

		if (currentScale > 2.0f) {
			float scale = 2.0f / (currentScale / 1.08f);
			matrix.postScale(scale, scale, viewWidth / 2, viewHeight / 2);
		} else {
			matrix.postScale(1.08f, 1.08f, viewWidth / 2, viewHeight / 2);
		}
		fixTranslate();
		if (view != null) {
			((ImageView) view).setImageMatrix(matrix);
		}

		inAnimation = true;

		// Removing pending messages first keeps at most one step queued.
		handler.removeMessages(1);
		handler.sendMessageDelayed(handler.obtainMessage(1), 30);
	}

	/**
	 * 操作matrix显示恢复动画
	 * 
	 * @param view
	 */
	final void animateZoomOut(View view) {
		// 最多恢复到默认大小
		if (currentScale > 1.0f) {
			currentScale *= 0.92f;
		} else {
			fixTranslate();
			if (view != null) {
				((ImageView) view).setImageMatrix(matrix);
			}
			currentScale = 1f;
			inAnimation = false;
			return;
		}

		if (currentScale < 1.0f) {
			float scale = 1.0f / (currentScale / 0.92f);
			matrix.postScale(scale, scale, viewWidth / 2, viewHeight / 2);
		} else {
			matrix.postScale(0.92f, 0.92f, viewWidth / 2, viewHeight / 2);
		}
		fixTranslate();
		if (view != null) {
			((ImageView) view).setImageMatrix(matrix);
		}

		inAnimation = true;

		handler.removeMessages(2);
		handler.sendMessageDelayed(handler.obtainMessage(2), 30);
	}

	/**
	 * Only an exact 1.0 triggers zoom-in. Zoom-out and pinch clamping set that value exactly,
	 * while any other pinched scale leads to zoom-out.
	 */
	final void onTouching(View view, MotionEvent event) {
		if (inAnimation) {
			return;
		}

		if (currentScale == 1.0f) {
			// 如果当前是原图，放大图片
			handler.sendMessage(handler.obtainMessage(1));
		} else {
			// 如果当前图片是放大后的，恢复原状
			handler.sendMessage(handler.obtainMessage(2));
		}

		lastTouch.set(event.getX(), event.getY());
	}

	/**
	 * Clamps the factor so the scale stays within limits. For example, 2.8 times 1.2 would give
	 * 3.36, so the scale becomes 3 and the factor 3/2.8 = 1.071. The matrix is not applied here;
	 * TouchListener applies it afterwards.
	 */
	private void onScale(ScaleGestureDetector detector) {
		float currentFactor = detector.getScaleFactor();
		float oldScale = currentScale;
		currentScale *= currentFactor;

		if (currentScale > maxScale) {
			currentScale = maxScale;
			currentFactor = maxScale / oldScale;
		} else if (currentScale < minScale) {
			currentScale = minScale;
			currentFactor = minScale / oldScale;
		}

		// 如果图片宽或者高不大于view宽或者高，以view中心缩放
		if ((imageWidth * currentScale <= viewWidth || imageHeight
				* currentScale <= viewHeight)) {
			matrix.postScale(currentFactor, currentFactor, viewWidth / 2,
					viewHeight / 2);
		} else {
			matrix.postScale(currentFactor, currentFactor,
					detector.getFocusX(), detector.getFocusY());
		}
		fixTranslate();
	}

	// 缩放后，平移图片滑动后不能full screen
	final void fixTranslate() {
		matrix.getValues(matrixValues);
		float transX = matrixValues[Matrix.MTRANS_X];
		float transY = matrixValues[Matrix.MTRANS_Y];

		// 判断是否需要平移
		float fixTransX = getFixDelta(transX, viewWidth, imageWidth
				* currentScale);
		float fixTransY = getFixDelta(transY, viewHeight, imageHeight
				* currentScale);

		if (fixTransX != 0 || fixTransY != 0) {
			matrix.postTranslate(fixTransX, fixTransY);
		}
	}

	/**
	 * Allowed range: [0, view - content] when the content fits, else [view - content, 0]. For view
	 * 1000 and content 1500, trans 100 gives -100 and trans -600 gives 100.
	 */
	private float getFixDelta(float trans, float viewSize, float contentSize) {
		float minTrans, maxTrans;

		if (contentSize <= viewSize) {
			minTrans = 0;
			maxTrans = viewSize - contentSize;
		} else {
			minTrans = viewSize - contentSize;
			maxTrans = 0;
		}

		if (trans < minTrans) {
			return -trans + minTrans;
		}
		if (trans > maxTrans) {
			return -trans + maxTrans;
		}

		return 0;
	}

	/**
	 * Blocks dragging along an axis where the scaled image fits inside the view.
	 */
	final float getFixDragTrans(float delta, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			return 0;
		}
		return delta;
	}

	/**
	 * Runs only at scale 1, so a new measure does not undo a zoom. For example, a 400x800 view and
	 * an 800x800 image give fitScale 0.5, a 400x400 image and a translation of (0, 200).
	 */
	private void fitImage() {
		if (currentScale == 1f) {
			Drawable drawable = getDrawable();
			if (drawable == null) {
				return;
			}

			float intrinsicWidth = drawable.getIntrinsicWidth();
			float intrinsicHeight = drawable.getIntrinsicHeight();

			// 计算图片完整显示在view中的缩放比例，适应不同size图片
			float fitScale = Math.min(viewWidth / intrinsicWidth, viewHeight / intrinsicHeight);
			matrix.setScale(fitScale, fitScale);

			imageWidth = intrinsicWidth * fitScale;
			imageHeight = intrinsicHeight * fitScale;

			float redundantYSpace = viewHeight - imageHeight;
			float redundantXSpace = viewWidth - imageWidth;

			matrix.postTranslate(redundantXSpace / 2, redundantYSpace / 2);
			setImageMatrix(matrix);
		}
		fixTranslate();
	}

	enum ScaleMode {
		NONE, DRAG, ZOOM
	}

	/** Two fingers scale the picture. */
	static class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		final TouchImageView view;

		ScaleListener(TouchImageView view) {
			this.view = view;
		}

		/**
		 * Switching to ZOOM stops one-finger panning for the rest of the gesture.
		 */
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			view.mode = ScaleMode.ZOOM;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			view.onScale(detector);
			return true;
		}
	}

	/** Hands each touch to the detectors; one finger drags a zoomed picture. */
	static class TouchListener implements View.OnTouchListener {
		final TouchImageView view;

		TouchListener(TouchImageView view) {
			this.view = view;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The detectors see the event first, so scale changes and taps are handled before the
			// mode switch below.
			view.scaleDetector.onTouchEvent(event);
			view.gestureDetector.onTouchEvent(event);
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				view.lastTouch.set(event.getX(), event.getY());
				view.mode = ScaleMode.DRAG;
				break;
			case MotionEvent.ACTION_MOVE:
				if (view.mode == ScaleMode.DRAG) {
					float dx = view.getFixDragTrans(event.getX() - view.lastTouch.x, view.viewWidth, view.imageWidth * view.currentScale);
					float dy = view.getFixDragTrans(event.getY() - view.lastTouch.y, view.viewHeight, view.imageHeight * view.currentScale);
					view.matrix.postTranslate(dx, dy);
					view.fixTranslate();
					view.lastTouch.set(event.getX(), event.getY());
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				view.mode = ScaleMode.NONE;
				break;
			}
			// Applied after every event, because onScale and the drag branch change only the
			// matrix.
			view.setImageMatrix(view.matrix);
			// Consuming every event means the view's own onTouchEvent never receives them.
			return true;
		}
	}

	/** A tap zooms in, or back to the fitted picture. */
	static class GestureListener extends GestureDetector.SimpleOnGestureListener {
		final TouchImageView owner;
		final TouchImageView view;

		GestureListener(TouchImageView owner, TouchImageView view) {
			this.owner = owner;
			this.view = view;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			owner.onTouching(view, e);
			return true;
		}
	}
}

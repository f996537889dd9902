/*
 * Scales its drawable to the view's full width, keeps the aspect ratio and centres it, using a
 * matrix and no touch handling. onMeasure records the view size and refits. currentScale is never
 * changed here, so every measure refits, and fixTranslate then clamps the translation with the
 * same rule TouchImageView uses.
 */
package com.dradenix.moweather.sns.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TutorialImage extends ImageView {
	
	private Matrix matrix = new Matrix();

	private float currentScale = 1f;

	private float viewWidth;

	private float viewHeight;

	private float imageWidth;

	private float imageHeight;

	private float[] matrixValues;

	public TutorialImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

	public TutorialImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public TutorialImage(Context context) {
		super(context);
		setup(context);
	}

	private void setup(Context context) {
		if (getScaleType() != ScaleType.MATRIX) {
			setScaleType(ScaleType.MATRIX);
		}
		matrixValues = new float[9];
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		fitImage();
	}

	// 缩放后平移图片,滑动后不能full screen
	private void fixTranslate() {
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
	 * Allowed range is [0, view - content] when the content fits, else [view - content, 0]. The
	 * return value is the shift needed to bring trans into that range, or 0.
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
	 * Width decides the scale even if the height then overflows. For example, a 400x600 view and
	 * an 800x2000 image give scale 0.5 and a 400x1000 image. The Y translation is -200, which lies
	 * inside the allowed range [-400, 0], so fixTranslate leaves it.
	 */
	private void fitImage() {
		if (currentScale == 1f) {
			Drawable drawable = getDrawable();
			if (drawable == null) {
				return;
			}

			float intrinsicWidth = drawable.getIntrinsicWidth();
			float intrinsicHeight = drawable.getIntrinsicHeight();

			float widthScale = viewWidth / intrinsicWidth;
			matrix.setScale(widthScale, widthScale);

			imageWidth = intrinsicWidth * widthScale;
			imageHeight = intrinsicHeight * widthScale;

			float redundantYSpace = viewHeight - imageHeight;
			float redundantXSpace = viewWidth - imageWidth;

			matrix.postTranslate(redundantXSpace / 2, redundantYSpace / 2);
			setImageMatrix(matrix);
		}
		fixTranslate();
	}

}

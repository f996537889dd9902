/*
 * Keeps the full text set by callers and, on the next draw, swaps the shown text for a version cut
 * to at most maxLines lines and ending in "...". onTextChanged records the full text and marks it
 * dirty. onDraw then runs resetText, which measures with a StaticLayout built from the view's
 * paint, content width and line spacing. The result is written back through setText while a flag
 * stops that write from replacing the stored full text. Listeners hear about it only when the cut
 * state flips.
 */
package com.dradenix.moweather.sns.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * TextView which limits its text to a maximum number of lines, cutting it at
 * the last space that still fits and appending "...".
 */
public class EllipsizingTextView extends TextView {

	private boolean ellipsized;
	private int maxLines = 3;
	/**
	 * Last text set from outside; every cut starts from it, so a shortened text is never cut a
	 * second time.
	 */
	private String fullText;
	private boolean textChanged = false;
	private boolean settingText;
	/**
	 * Kept in step with setLineSpacing so the measuring layout spaces lines the same way the view
	 * does.
	 */
	private float spacingMultiplier = 1.0f;
	private float spacingAdd = 0.0f;
	private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<EllipsizeListener>();

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EllipsizingTextView(Context context) {
		super(context);
	}

	public void addEllipsizeListener(EllipsizeListener listener) {
		if (listener == null) {
			throw new NullPointerException();
		}
		ellipsizeListeners.add(listener);
	}

	public void removeEllipsizeListener(EllipsizeListener listener) {
		ellipsizeListeners.remove(listener);
	}

	public boolean isEllipsized() {
		return ellipsized;
	}

	@Override
	public void setLineSpacing(float add, float mult) {
		this.spacingAdd = add;
		this.spacingMultiplier = mult;
		super.setLineSpacing(add, mult);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// The setText in resetText also lands here; the flag keeps it from overwriting fullText
		// with the shortened text.
		if (!settingText) {
			textChanged = true;
			fullText = text.toString();
		}
	}

	@Override
	public void setEllipsize(TextUtils.TruncateAt where) {
		// Ellipsize settings are not respected
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (textChanged) {
			// Clears any platform ellipsizing through super, because this class's own setEllipsize
			// ignores the call.
			super.setEllipsize(null);
			resetText();
		}
		super.onDraw(canvas);
	}

	private void resetText() {
		String workingText = fullText;
		boolean ellipsized = false;
		Layout layout = buildLayout(workingText);
		if (layout.getLineCount() > maxLines) {
			// Takes the text through the end of the last allowed line, e.g. the third line of a
			// 5-line layout. It then drops whole trailing words until the text plus "..." fits. A
			// text with no space left ends the loop and still gets "..." even if it overflows.
			workingText = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
			while (buildLayout(workingText + "...").getLineCount() > maxLines) {
				int lastSpace = workingText.lastIndexOf(' ');
				if (lastSpace == -1) {
					break;
				}
				workingText = workingText.substring(0, lastSpace);
			}
			workingText = workingText + "...";
			ellipsized = true;
		}
		if (!workingText.equals(getText())) {
			settingText = true;
			try {
				setText(workingText);
			} finally {
				settingText = false;
			}
		}
		textChanged = false;
		// Listeners are told only on a change, so repeated draws with the same outcome stay
		// silent.
		if (ellipsized != this.ellipsized) {
			this.ellipsized = ellipsized;
			for (EllipsizeListener listener : ellipsizeListeners) {
				listener.ellipsizeStateChanged(ellipsized);
			}
		}
	}

	private Layout buildLayout(String workingText) {
		// Width is the content width, so the result depends on the view already having a laid-out
		// width.
		StaticLayout l = new StaticLayout(workingText, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL,
				spacingMultiplier, spacingAdd, false);
		return l;
	}

	/** Told when the text gets or loses its "..." cut. */
	public interface EllipsizeListener {
		void ellipsizeStateChanged(boolean ellipsized);
	}
}

/*
 * Draws the text itself, one character at a time, with its own grey paint at 15dp; super.onDraw is
 * never called, so the TextView's own drawing is skipped. Each character is measured and placed
 * after the previous one. It wraps to a new line when it would pass maxWidth less a right inset,
 * and a newline also starts a line. On the fourth line, once the room left at 85% of maxWidth is
 * too small, "..." is drawn and drawing stops.
 */
package com.dradenix.moweather.sns.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class EllipsizeTextView extends TextView {
    private Paint paint = new Paint();
    private float maxWidth;
    private float textSize;
    private float rightInset;
    private String text;
    private float paddingLeft;
    private float paddingTop;
    private float density;
    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        init();
    }
    
    private void init() {
        density = getResources().getDisplayMetrics().density;
        textSize = density * 15f;
        paint.setTextSize(textSize);
        paint.setColor(Color.rgb(140, 147, 170));
        paint.setAntiAlias(true);
        // Default width budget: with density 2 this is 340px and the text size is 30px.
        maxWidth = density * 170f;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        text = this.getText().toString();
        if(text==null) return;
        char[] message = text.toCharArray();
        float lineOffset = 0f;
        int line = 0;
        float charWidth;
        for(int i=0;i<message.length;i++) {
            charWidth = paint.measureText(message, i, 1);
            // The first line keeps 30 extra pixels free on its right, on top of the right padding.
            if(line == 0) rightInset = 30 + getPaddingRight();
            else rightInset = getPaddingRight();
            if(message[i] == '\n') {
                line ++;
                lineOffset = 0;
            } else {
                if(maxWidth-lineOffset-rightInset<charWidth) { //换行
                    line++;
                    lineOffset = 0;
                }
                // Line index 3 is the fourth line. With density 2 and no padding, "..." replaces
                // the next character once 289 minus the offset reached is below that character's
                // width.
                if(line==3 && maxWidth*0.85-lineOffset-rightInset<charWidth) {
                    canvas.drawText("...", lineOffset + paddingLeft, (line+1) * textSize + paddingTop, paint);
                    return;
                }
                canvas.drawText(message, i, 1, lineOffset + paddingLeft, (line+1) * textSize + paddingTop, paint);
                lineOffset += charWidth;
            }
        }
    }

    @Override
    public void setWidth(int pixels) {
        // Replaces the default width budget with a raw pixel value and redraws; the TextView
        // version is not called.
        maxWidth = pixels;
        invalidate();
    }
    

}

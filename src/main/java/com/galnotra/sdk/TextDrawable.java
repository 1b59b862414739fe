/*
 * Drawable that paints one line of text in a fixed size and colour, sized to the text's measured
 * bounds. The constructor measures the text once into textBounds, and the intrinsic width and
 * height come from that measurement. draw applies the current alpha and colour filter on every
 * call and places the text at the top-left of getBounds.
 */
package com.galnotra.sdk;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {
    
    private String text;
    private float textSize;
    private int textColor;
    private Paint paint;
    private Rect textBounds = new Rect();
    private int alpha;
    private ColorFilter colorFilter;
    
    public TextDrawable(String text, float textSize, int textColor) {
        this.text = text;
        this.textSize = textSize;
        this.textColor = textColor;
        this.alpha = 0xFF;
        
        paint = new Paint();
        paint.setTextSize(this.textSize);
        paint.setColor(this.textColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        // text must be non-null, since its length is read here.
        paint.getTextBounds(this.text, 0, this.text.length(), textBounds);
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            Rect bounds = getBounds();
            // save and restoreToCount undo the translate, so later drawing on the same canvas is
            // not shifted.
            int count = canvas.save();
            canvas.translate(bounds.left, bounds.top);
            paint.setAlpha(alpha);
            paint.setColorFilter(colorFilter);
            // The baseline sits getIntrinsicHeight pixels below the top of the bounds. For
            // example, bounds starting at (10, 20) and text 14 pixels tall put the baseline at
            // canvas y 34.
            canvas.drawText(text, 0, getIntrinsicHeight(), paint);
            canvas.restoreToCount(count);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }
    
    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        colorFilter = cf;
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as UNKNOWN whatever the current alpha is.
        return PixelFormat.UNKNOWN;
    }
    
    @Override
    public int getIntrinsicWidth() {
        return textBounds == null ? super.getIntrinsicWidth() : textBounds.width();
    }
    
    @Override
    public int getIntrinsicHeight() {
        return textBounds == null ? super.getIntrinsicHeight() : textBounds.height();
    }
    
}

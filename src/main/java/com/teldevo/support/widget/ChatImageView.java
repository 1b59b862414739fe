/*
 * Draws the image clipped to a chat bubble: a rounded rectangle plus a small triangular arrow on
 * the left or right edge. The two-argument constructor reads the arrow side, arrow height and
 * corner radius from XML attributes. On each draw, onDraw rebuilds one clip path from the canvas
 * clip bounds, reusing preallocated Rect, RectF and Path objects. On API 17 and below, the view
 * draws on a software layer and takes its height from the drawable's aspect ratio.
 */
package com.teldevo.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.teldevo.support.R;

/**
 * 显示图片或带圆角的Bubble Image
 */
public class ChatImageView extends AppCompatImageView {

    public ChatImageView(Context context) {
        super(context);
    }

    public ChatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChatImageView);
        // A value of 0 draws the arrow on the left; onDraw treats any other value as a right
        // arrow.
        arrowPosition = a.getInt(R.styleable.ChatImageView_arrow_position, 0); // 左箭头
        // With the default 0, the triangle collapses and only the rounded rectangle clips the
        // image.
        arrowHeight = a.getDimensionPixelSize(R.styleable.ChatImageView_arrow_height, 0); // 箭头高度
        roundedRadius = a.getDimensionPixelSize(R.styleable.ChatImageView_rounded_radius, 0);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) // software layer for clipPath on API 17 and below
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public ChatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * These are kept as fields so onDraw allocates nothing per frame; they are reset or
     * overwritten on every call.
     */
    private Rect clipRect = new Rect();
    private Rect contentRect = new Rect();
    private RectF roundRect = new RectF();
    private Path clipPath = new Path();
    private int arrowPosition;
    private int arrowHeight;
    private int roundedRadius;

    @Override
    protected void onDraw(Canvas canvas) {
        // The arrow is half as wide as it is tall. For example, arrowHeight 20 gives a triangle 10
        // px wide whose base runs from y 20 to y 40, with its tip at y 30.
        int horizontalLen = arrowHeight / 2;
        int verticalLen = arrowHeight;
        canvas.getClipBounds(clipRect);
        contentRect.set(clipRect);
        clipPath.reset();
        if (arrowPosition == 0) { // 左箭头
            // Shrinking the body by the arrow width keeps the rounded corners from overlapping the
            // triangle.
            contentRect.left += horizontalLen;
            clipPath.moveTo(horizontalLen, verticalLen);
            clipPath.lineTo(horizontalLen, verticalLen + verticalLen);
            clipPath.lineTo(0, horizontalLen + verticalLen);
        } else { // 右箭头
            contentRect.right -= horizontalLen;
            clipPath.moveTo(contentRect.right, verticalLen);
            clipPath.lineTo(contentRect.right, verticalLen + verticalLen);
            clipPath.lineTo(clipRect.right, horizontalLen + verticalLen);
        }
        clipPath.close();
        roundRect.set(contentRect);
        // Both shapes go into one path, so a single clipPath keeps pixels inside either the arrow
        // or the body.
        clipPath.addRoundRect(roundRect, roundedRadius, roundedRadius, Path.Direction.CCW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    // on API 17 and below, height follows the drawable's aspect ratio at the given width
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Drawable drawable = getDrawable();
            // Without a drawable or a positive intrinsic size, the division below would be
            // meaningless or divide by zero.
            if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int drawableWidth = drawable.getIntrinsicWidth();
                int drawableHeight = drawable.getIntrinsicHeight();
                // For example, width 300 with a 200x100 drawable gives a height of 300*100/200 =
                // 150.
                int height = width * drawableHeight / drawableWidth;
                setMeasuredDimension(width, height);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.HashSet;
import java.util.Set;

/**
 * This class is used to do the drawable for editText.
 *
 */
public class DrawableEditText extends EditText {

    /**
     * Index of the left compound drawable.
     */
    public static final int DRAWABLE_LEFT = 0;

    /**
     * Index of the top compound drawable.
     */
    public static final int DRAWABLE_TOP = 1;

    /**
     * Index of the right compound drawable.
     */
    public static final int DRAWABLE_RIGHT = 2;

    /**
     * Index of the bottom compound drawable.
     */
    public static final int DRAWABLE_BOTTOM = 3;

    private DrawableClickListener drawableClickListener;

    /**
     * Only indices added here react to touches; while it is empty no drawable responds, even with
     * a listener set.
     */
    private final Set<Integer> directionEnabled = new HashSet<Integer>();

    /**
     * constructor.
     * @param context Context
     */
    public DrawableEditText(Context context) {
        super(context);
    }

    /**
     * constructor.
     * @param context Context
     * @param attrs AttributeSet
     */
    public DrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * constructor.
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyle defStyle
     */
    public DrawableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * setting the click listener.
     * @param drawableClickListener the clikc listener.
     */
    public void setDrawableClickListener(
            DrawableClickListener drawableClickListener) {
        this.drawableClickListener = drawableClickListener;
    }

    /**
     * setting the directionEnabled.
     * @param direction direction.
     */
    public void setDirectionEnable(int... direction) {
        // A null argument is ignored and duplicate indices collapse in the set; there is no way to
        // disable a direction again.
        if (direction != null) {
            for (int d : direction) {
                directionEnabled.add(d);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (drawableClickListener != null && event != null) {

            int action = event.getAction();

            final float listenerX = event.getX();

            final float listenerY = event.getY();

            final Drawable[] drawables = getCompoundDrawables();

            // Consuming the down on a drawable keeps the gesture with this view so the matching up
            // arrives here; EditText's own handling never sees that down.
            if (action == MotionEvent.ACTION_DOWN) {
                // Left, top, right, bottom are tried in order, so where corner areas overlap the
                // lowest index wins.
                for (int i = DRAWABLE_LEFT; i <= DRAWABLE_BOTTOM; i++) {
                    if (isTouchOnDrawable(listenerX, listenerY, i, drawables[i])) {
                        return true;

                    }
                }

            } else if (action == MotionEvent.ACTION_UP) {
                // The up is tested on its own coordinates, so a press that starts on one drawable
                // and ends on another reports the second.
                for (int i = DRAWABLE_LEFT; i <= DRAWABLE_BOTTOM; i++) {
                    if (isTouchOnDrawable(listenerX, listenerY, i, drawables[i])) {
                        // The listener's result is returned directly and EditText's own handling
                        // is skipped for this up event.
                        return drawableClickListener.onDrawableClick(this, i,
                                drawables[i]);
                    }
                }

            }

        }

        // Moves, cancels and touches outside enabled drawables go to EditText's normal handling.
        return super.onTouchEvent(event);

    }

    /**
     * get DrawableScreenBounds.
     * @param drawableIndex drawableIndex
     * @return bounds.
     */
    public Rect getDrawableScreenBounds(int drawableIndex) {

        Rect rect = getDrawableBounds(drawableIndex);

        if (rect == null) {
            return null;
        }

        Rect bounds = new Rect();

        // The view's visible rectangle in root coordinates gives the offset added to the local
        // bounds.
        getGlobalVisibleRect(bounds);

        return new Rect(bounds.left + rect.left, bounds.top + rect.top,
                bounds.left + rect.right, bounds.top + rect.bottom);

    }

    /**
     * get DrawableBounds.
     * @param drawableIndex drawableIndex
     * @return bounds, or null when there is no drawable at that index.
     */
    public Rect getDrawableBounds(int drawableIndex) {

        Rect rect = null;

        // drawableIndex must be 0 to 3, since getCompoundDrawables returns exactly four entries;
        // other values throw.
        Drawable drawable = getCompoundDrawables()[drawableIndex];

        if (drawable != null) {
            switch (drawableIndex) {

            // Example: paddingLeft 10, drawable width 24 and drawable padding 8 give a strip x 0
            // to 42 over the full height.
            case DRAWABLE_LEFT:
                // left top right bottom
                rect = new Rect(0, 0, getPaddingLeft()
                        + drawable.getIntrinsicWidth()
                        + getCompoundDrawablePadding(), getMeasuredHeight());
                break;

            case DRAWABLE_TOP:
                // left top right bottom
                rect = new Rect(0, 0, getMeasuredWidth(), getPaddingTop()
                        + drawable.getIntrinsicHeight()
                        + getCompoundDrawablePadding());
                break;

            // Example: measured width 300, paddingRight 10, width 24, padding 8 give a left edge
            // at 258.
            case DRAWABLE_RIGHT:
                // left top right bottom
                rect = new Rect(getMeasuredWidth() - getPaddingRight()
                        - drawable.getIntrinsicWidth()
                        - getCompoundDrawablePadding(), 0, getMeasuredWidth(),
                        getMeasuredHeight());
                break;

            case DRAWABLE_BOTTOM:
                // left top right bottom
                rect = new Rect(0, getMeasuredHeight() - getPaddingBottom()
                        - drawable.getIntrinsicHeight()
                        - getCompoundDrawablePadding(), getMeasuredWidth(),
                        getMeasuredHeight());
                break;

            default:
                break;
            }
        }

        return rect;

    }

    /**
     * judment whether touch on Drawable.
     * @param x x
     * @param y y
     * @param direction direction
     * @param drawable drawable
     * @return whether the point lies on the enabled drawable.
     */
    public boolean isTouchOnDrawable(float x, float y, int direction,
            Drawable drawable) {

        // An absent drawable or a direction not enabled never counts as a hit.
        if (drawable == null || !directionEnabled.contains(direction)) {
            return false;
        }

        switch (direction) {

        case DRAWABLE_LEFT:
            // Uses the same areas as getDrawableBounds with inclusive edges, so a touch exactly on
            // the edge counts.
            return (x >= 0
                    && x <= getPaddingLeft()
                            + drawable.getIntrinsicWidth()
                            + getCompoundDrawablePadding() && (y >= 0 && y <= getMeasuredHeight()));

        case DRAWABLE_TOP:
            return (x >= 0
                    && x <= getMeasuredWidth() && (y >= 0 && y <= getPaddingTop()
                    + drawable.getIntrinsicHeight()
                    + getCompoundDrawablePadding()));

        case DRAWABLE_RIGHT:
            return (x >= getMeasuredWidth() - getPaddingRight()
                    - drawable.getIntrinsicWidth()
                    - getCompoundDrawablePadding() && (x <= getMeasuredWidth() && y >= 0 && y <= getMeasuredHeight()));

        case DRAWABLE_BOTTOM:
            return (x >= 0
                    && x <= getMeasuredWidth() && (y >= getMeasuredHeight()
                    - getPaddingBottom()
                    - drawable.getIntrinsicHeight()
                    - getCompoundDrawablePadding() && y <= getMeasuredHeight()));

        default:
            return false;

        }

    }

    /**
     * the abstract interface for drawableClickListener.
     *
     */
    public static interface DrawableClickListener {

        /**
         * the method that click which drawable to do the opetator.
         * @param editText editText
         * @param direction direction
         * @param drawable drawable
         * @return whether the click was handled.
         */
        boolean onDrawableClick(View editText, int direction, Drawable drawable);

    }

}

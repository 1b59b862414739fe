/*
 * Spaces the visible children of a RadioGroup apart by setting each child's margin before the
 * group measures them. The gap sizes come only from XML attributes and default to 0 pixels. The
 * first visible child gets no gap. Each later child gets the width gap at its leading edge when
 * horizontal, which is the right edge in right-to-left layouts, or the height gap at its top when
 * vertical.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.galnotra.sdk.R;

import java.lang.reflect.Method;

/**
 * This class is extend from RadioGroup,which can add dividers between radios
 * that added to the group
 *
 */
public class DividerRadioGroup extends RadioGroup {

    /**
     * Horizontal gap in pixels; no setter exists here, so it changes only through XML attributes.
     */
    private int dividerWidth = 0;

    private int dividerHeight = 0;

    /**
     * With no attributes both gaps stay 0, so every margin written in onMeasure is 0.
     */
    public DividerRadioGroup(Context context) {
        super(context);
        loadAttributes(context, null);
    }

    public DividerRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    // load custom attrs
    private void loadAttributes(Context context, AttributeSet attrs) {

        // A null attribute set leaves the 0 defaults in place.
        if (context != null && attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs,
                    R.styleable.DividerRadioGroup);
            if (array != null) {
                dividerWidth = array.getDimensionPixelSize(
                        R.styleable.DividerRadioGroup_radiogroup_divider_width,
                        0);
                dividerHeight = array.getDimensionPixelSize(
                        R.styleable.DividerRadioGroup_radiogroup_divider_height,
                        0);
            }

        }

    }

    // re-measure each radio
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int count = getChildCount();

        for (int i = 0; i < count; i++) {

            View child = getChildAt(i);

            if (child == null || child.getVisibility() == GONE) {
                continue;
            }

            // Index 0 means no visible child comes before this one, and -1 (child not found) also
            // counts as first. Example: when the first child is gone, the second child is the
            // first visible one and gets no gap.
            boolean isFirst = getVisibleChildIndex(child) <= 0;

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) child
                    .getLayoutParams();

            // Margins are rewritten on every measure pass, so a change in visibility moves the
            // zero margin to the new first visible child.
            if (layoutParams != null) {
                switch (getOrientation()) {
                    case HORIZONTAL:
                        if (isRtlLayout()) {
                            layoutParams.rightMargin = isFirst ? 0 : dividerWidth;
                        } else {
                            layoutParams.leftMargin = isFirst ? 0 : dividerWidth;
                        }
                        break;

                    case VERTICAL:
                        layoutParams.topMargin = isFirst ? 0 : dividerHeight;
                        break;

                    default:
                        break;
                }
            }
         }

        // Runs after the margins are written so the measurement uses them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    // get visible index of target child
    private int getVisibleChildIndex(View child) {

        // Counts the visible children ahead of the target in child order.
        int index = 0;

        int count = getChildCount();

        for (int i = 0; i < count; i++) {

            View listChild = getChildAt(i);

            if (listChild == child) {
                return index;
            }

            if (listChild != null && listChild.getVisibility() != GONE) {
                index++;
            }

        }

        return -1;

    }

    // check whether the layout is rtl layout
    private boolean isRtlLayout() {

        boolean isLayoutRtlArgument = false;

        // isLayoutRtl is looked up on View by reflection; if the lookup or the call throws, the
        // group is treated as left-to-right.
        try {
            Method method = View.class
                    .getDeclaredMethod("isLayoutRtl");
            method.setAccessible(true);
            isLayoutRtlArgument = (Boolean) method.invoke(this);
        } catch (Exception ignore) {

        }

        return isLayoutRtlArgument;

    }

}

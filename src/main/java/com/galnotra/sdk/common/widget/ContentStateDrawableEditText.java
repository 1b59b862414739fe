package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.galnotra.sdk.R;

/**
 * This class extends DrawableEditText and is custom editext.
 * 
 */
public class ContentStateDrawableEditText extends DrawableEditText {

    /**
     * this attr is defined to indicate that the edittext's content is valid..
     */
    private static final int[] stateContentValid = {R.attr.state_content_valid};

    /**
     * a flag of judment context is validated.
     */
    private boolean contentValid;

    /**
     * Constructor. initialize the content state.
     * @param context the context of the view.
     */
    public ContentStateDrawableEditText(Context context) {
        super(context);
        initContentState(context);
    }

    /**
     * Constructor. initial the content state of the context.
     * 
     * @param context the context of the view.
     * @param attrs the xml attributes of the view.
     */
    public ContentStateDrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentState(context);
    }

    /**
     * Constructor. initial the content state of the context.
     * 
     * @param context the context of the view.
     * @param attrs the xml attributes of the view.
     * @param defStyle defStyle
     */
    public ContentStateDrawableEditText(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initContentState(context);
    }

    /**
     * this initial edittext which is not valid.
     * 
     * @param context the context of the view.
     */
    private void initContentState(Context context) {
        contentValid = false;
    }

    /**
     * adds the content valid state when the content is valid.
     * 
     * @param extraSpace the number of extraSpace
     * @return the drawable state.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState;
        // While the flag is false no content-valid entry is added, so state-list drawables fall
        // back to their other items.
        if (contentValid) {
            // Reserves one extra slot for the single state_content_valid entry;
            // mergeDrawableStates needs that free slot.
            drawableState = super.onCreateDrawableState(extraSpace + 1);

            mergeDrawableStates(drawableState, stateContentValid);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }

        return drawableState;
    }

    /**
     * a method for seting.
     * 
     * @param isValid whether the content is valid.
     */
    public void setContentValid(boolean isValid) {
        // Skips the refresh when the value is unchanged, so repeated calls with the same flag do
        // not rebuild the drawable state.
        if (contentValid != isValid) {
            contentValid = isValid;
            // Makes the view rebuild its state through onCreateDrawableState so selectors pick up
            // the new flag.
            refreshDrawableState();
        }
    }
}

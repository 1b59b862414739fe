package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galnotra.sdk.R;

/**
 * This class extends ImageView and is custom imageview.
 * 
 */
public class ContentStateImageView extends ImageView {

    /**
     * this attr is defined to indicate that the view's content is valid..
     */
    private static final int[] stateContentValid = {R.attr.state_content_valid};

    /**
     * a flag of judment context is validated.
     */
    private boolean contentValid;

    /**
     * Constructor. initial the content state of the context.
     * 
     * @param context the context of the view.
     */
    public ContentStateImageView(Context context) {
        super(context);
        initContentState(context);
    }

    /**
     * Constructor. initial the content state of the context.
     * 
     * @param context the context of the view.
     * @param attrs the xml attributes of the view.
     */
    public ContentStateImageView(Context context, AttributeSet attrs) {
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
    public ContentStateImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initContentState(context);
    }

    /**
     * this initial imageview which is not valid.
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
    public int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState;
        // With contentValid false the array holds only the parent's states and selectors use their
        // non-valid items.
        if (contentValid) {
            // The +1 leaves room for the one state_content_valid entry merged below.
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
        // Refreshes only on a real change, so setting the same value again costs nothing.
        if (contentValid != isValid) {
            contentValid = isValid;
            // Triggers onCreateDrawableState again so the image's selector reflects the new flag.
            refreshDrawableState();
        }
    }

}

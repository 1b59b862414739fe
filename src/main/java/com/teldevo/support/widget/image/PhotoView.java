package com.teldevo.support.widget.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * the image browser's view: a plain ImageView in place of the zoomable PhotoView (not served)
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

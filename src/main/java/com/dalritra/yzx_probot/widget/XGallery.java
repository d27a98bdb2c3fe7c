package com.dalritra.yzx_probot.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container for the device gallery on the main screen. The screen gives it no pages yet, so it
 * only lays out the children declared in the layout, like a plain FrameLayout.
 */
public class XGallery extends FrameLayout {

    public XGallery(Context context) {
        super(context);
    }

    public XGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Told which page became the selected one.
     */
    public interface OnGalleryPageSelectListener {
        void onGalleryPageSelected(int position);
    }
}

// Stand-in for the daimajia swipe library's SwipeLayout (not served here): a plain FrameLayout.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    public enum ShowMode {
        LayDown, PullOut
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in does not swipe, so the mode changes nothing. */
    public void setShowMode(ShowMode mode) {
    }
}

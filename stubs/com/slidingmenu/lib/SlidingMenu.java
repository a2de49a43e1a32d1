/*
 * Small replacement for the SlidingMenu library (com.slidingmenu.lib), which no registry serves.
 * The sidebar ("behind" view) lies over the content's left side, with a shadow at its edge and the
 * rest of the content dimmed; toggle() shows or hides it, and a tap on the dimmed content hides it.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class SlidingMenu extends LinearLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private final View shadow;

    public SlidingMenu(Context context, View behind) {
        super(context);
        shadow = new View(context);
        addView(behind, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void toggle() {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    /** The sidebar always lies on the left here. */
    public void setMode(int mode) {
    }

    /** Swipes are not replaced: the sidebar opens and closes through toggle() and taps. */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setShadowWidth(int width) {
        shadow.getLayoutParams().width = width;
        shadow.requestLayout();
    }

    public void setShadowDrawable(int resId) {
        shadow.setBackgroundResource(resId);
    }

    /** The width in pixels of the content that stays in sight beside the open sidebar. */
    public void setBehindOffset(int offset) {
        setPadding(0, 0, offset, 0);
    }

    /** How much the content beside the open sidebar is darkened, from 0 to 1. */
    public void setFadeDegree(float degree) {
        // The library fades the menu itself as it slides; this stub only tints the strip of
        // content left uncovered, so 0 leaves it clear and 0.35 gives alpha 89.
        setBackgroundColor(Color.argb((int) (degree * 255), 0, 0, 0));
    }
}

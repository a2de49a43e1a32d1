/*
 * Stand-in for the old ad SDK's AdView (com.google.ads), which no registry serves.
 * A plain, empty view group that layouts can hold (no height while empty); loadAd fetches and shows nothing.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    /**
     * Ad attributes in the layout XML, such as the ad size and unit ID, are not read here, unlike
     * the SDK's AdView.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // no ad service here
    }
}

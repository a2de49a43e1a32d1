/*
 * Small replacement for the SlidingMenu library's SlidingFragmentActivity (com.slidingmenu.lib),
 * which no registry serves: an ActionBarSherlock fragment activity whose sidebar layout is put into
 * its own view tree, over the content, by setBehindContentView.
 */
package com.slidingmenu.lib.app;

import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

    private SlidingMenu slidingMenu;

    /** Call after setContentView. */
    public void setBehindContentView(int layoutResID) {
        slidingMenu = new SlidingMenu(this, getLayoutInflater().inflate(layoutResID, null));
        addContentView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Gives null until setBehindContentView has run, unlike the library's activity, which already
     * builds its SlidingMenu in onCreate.
     */
    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void toggle() {
        slidingMenu.toggle();
    }
}

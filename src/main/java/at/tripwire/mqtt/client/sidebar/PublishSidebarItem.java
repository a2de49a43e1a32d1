/*
 * Sidebar entry for publishing: icon and label come from resources, one PublishFragment is created
 * on first getFragment and reused, and there is no description.
 */
package at.tripwire.mqtt.client.sidebar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import at.tripwire.mqtt.client.R;
import at.tripwire.mqtt.client.fragment.PublishFragment;

/**
 * SidebarItem for PublishFragment
 */
public class PublishSidebarItem implements SidebarItem {

    private PublishFragment instance;

    @Override
    public Drawable getDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.ic_sidebar_publish);
    }

    @Override
    public String getName(Context context) {
        return context.getResources().getString(R.string.publish);
    }

    @Override
    public Fragment getFragment() {
        // Created on first request only; every later call returns this same instance.
        if (instance == null) {
            instance = new PublishFragment();
        }
        return instance;
    }

    @Override
    public String getDescription(Context context) {
        // Null is allowed by the SidebarItem contract and means the entry shows no description.
        return null;
    }
}

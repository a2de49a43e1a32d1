/*
 * Sidebar entry for the connection settings: icon and label come from resources, one
 * SettingsFragment is created on first getFragment and reused, and there is no description.
 */
package at.tripwire.mqtt.client.sidebar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import at.tripwire.mqtt.client.R;
import at.tripwire.mqtt.client.fragment.SettingsFragment;

/**
 * SidebarItem for SettingsFragment
 */
public class SettingsSidebarItem implements SidebarItem {

    private SettingsFragment instance;

    @Override
    public Drawable getDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.ic_sidebar_settings);
    }

    @Override
    public String getName(Context context) {
        return context.getResources().getString(R.string.settings);
    }

    @Override
    public Fragment getFragment() {
        if (instance == null) {
            // Created on first request only; every later call returns this same instance, so the
            // form is not rebuilt from scratch.
            instance = new SettingsFragment();
        }
        return instance;
    }

    @Override
    public String getDescription(Context context) {
        // Null is allowed by the SidebarItem contract and means no description.
        return null;
    }
}

package at.tripwire.mqtt.client.sidebar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

/**
 * One sidebar entry: icon, name, optional description and the fragment it shows.
 */
public interface SidebarItem {

    Drawable getDrawable(Context context);

    String getName(Context context);

    /**
     * Optional short description of item,
     * may be NULL.
     */
    String getDescription(Context context);

    Fragment getFragment();
}

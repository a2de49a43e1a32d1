/*
 * Sidebar entry for stored messages: icon and label come from resources, one
 * StoredMessagesFragment is created on first getFragment and reused, and the description counts
 * stored notifications through the listener passed to the constructor.
 */
package at.tripwire.mqtt.client.sidebar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import at.tripwire.mqtt.client.R;
import at.tripwire.mqtt.client.bo.Notification;
import at.tripwire.mqtt.client.fragment.StoredMessagesFragment;

import java.util.List;

/**
 * SidebarItem for StoredMessagesFragment
 */
public class StoredMessagesSidebarItem implements SidebarItem {

    /**
     * Supplies the stored notification list; only its size is used here.
     */
    public interface Listener {
        List<Notification> getStoredNotifications();
    }

    private StoredMessagesFragment instance;
    private Listener listener;

    public StoredMessagesSidebarItem(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Drawable getDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.ic_sidebar_stored_messages);
    }

    @Override
    public String getName(Context context) {
        return context.getResources().getString(R.string.stored_messages);
    }

    @Override
    public Fragment getFragment() {
        // Created lazily once; later calls return the same fragment, the one whose
        // notifyDataSetChanged the activity can call.
        if (instance == null) {
            instance = new StoredMessagesFragment();
        }
        return instance;
    }

    @Override
    public String getDescription(Context context) {
        // Counted again on every call; with 2 stored entries it returns "2 stored messages", a
        // fixed English text.
        return listener.getStoredNotifications().size() + " stored messages";
    }
}

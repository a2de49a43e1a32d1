/*
 * Sidebar entry for subscriptions: icon and label come from resources, one SubscribeFragment is
 * created on first getFragment and reused, and the description counts topics through the listener
 * passed to the constructor.
 */
package at.tripwire.mqtt.client.sidebar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import at.tripwire.mqtt.client.R;
import at.tripwire.mqtt.client.bo.Topic;
import at.tripwire.mqtt.client.fragment.SubscribeFragment;

import java.util.List;

/**
 * SidebarItem for SubscribeFragment
 */
public class SubscribeSidebarItem implements SidebarItem {

    /**
     * Supplies the topic list whose size goes into the description.
     */
    public interface Listener {
        List<Topic> getTopics();
    }

    private SubscribeFragment instance;
    private Listener listener;

    public SubscribeSidebarItem(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Drawable getDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.ic_sidebar_subscribe);
    }

    @Override
    public String getName(Context context) {
        return context.getResources().getString(R.string.subscribe);
    }

    @Override
    public Fragment getFragment() {
        // Created lazily once; every later call returns this same fragment instance.
        if (instance == null) {
            instance = new SubscribeFragment();
        }
        return instance;
    }

    @Override
    public String getDescription(Context context) {
        // Counted again on every call; with 4 topics it returns "4 subscriptions", a fixed English
        // text not taken from resources.
        return listener.getTopics().size() + " subscriptions";
    }
}

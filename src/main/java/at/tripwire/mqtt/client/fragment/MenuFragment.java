/*
 * Builds the sliding sidebar: a menu of five entries, the saved broker URL and port, a connect
 * button and a connection indicator. Sidebar entries reach the host's MenuListener through small
 * listeners, so they read notifications, topics and stored messages from the host when drawn. Taps
 * on entries go to the host through onMenuSelected and move the highlight. The host reports
 * connection changes through notifyConnectionStateChanged and list changes through
 * notifyDataSetChanged. The getters expose the fragments held by three of the entries.
 */
package at.tripwire.mqtt.client.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import at.tripwire.mqtt.client.R;
import at.tripwire.mqtt.client.adapter.SidebarAdapter;
import at.tripwire.mqtt.client.bo.Notification;
import at.tripwire.mqtt.client.bo.Topic;
import at.tripwire.mqtt.client.sidebar.DashboardSidebarItem;
import at.tripwire.mqtt.client.sidebar.PublishSidebarItem;
import at.tripwire.mqtt.client.sidebar.SettingsSidebarItem;
import at.tripwire.mqtt.client.sidebar.SidebarItem;
import at.tripwire.mqtt.client.sidebar.StoredMessagesSidebarItem;
import at.tripwire.mqtt.client.sidebar.SubscribeSidebarItem;
import at.tripwire.mqtt.client.util.Utils;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends SherlockFragment {

    private SubscribeSidebarItem subscribeSidebarItem;
    private DashboardSidebarItem dashboardSidebarItem;
    private StoredMessagesSidebarItem storedMessagesSidebarItem;
    private SettingsSidebarItem settingsSidebarItem;

    private SidebarAdapter adapter;

    private MenuListener callback;

    private TextView urlTextView;
    private TextView portTextView;

    private Button connectionButton;

    private View connectionIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each listener forwards to callback when called rather than capturing a list, so the
        // entries see the host's current data; callback is already set because onAttach precedes
        // onCreate.
        dashboardSidebarItem = new DashboardSidebarItem(new DashboardSidebarItem.Listener() {

            @Override
            public List<Notification> getNotifications() {
                return callback.getNotifications();
            }
        });

        subscribeSidebarItem = new SubscribeSidebarItem(new SubscribeSidebarItem.Listener() {

            @Override
            public List<Topic> getTopics() {
                return callback.getTopics();
            }
        });

        storedMessagesSidebarItem = new StoredMessagesSidebarItem(new StoredMessagesSidebarItem.Listener() {

            @Override
            public List<Notification> getStoredNotifications() {
                return callback.getStoredNotifications();
            }
        });

        settingsSidebarItem = new SettingsSidebarItem();

        // The order here fixes the adapter positions: dashboard 0, subscribe 1, publish 2, stored
        // messages 3, settings 4. The highlight starts on position 0, the dashboard.
        List<SidebarItem> menu = new ArrayList<SidebarItem>();
        menu.add(dashboardSidebarItem);
        menu.add(subscribeSidebarItem);
        menu.add(new PublishSidebarItem());
        menu.add(storedMessagesSidebarItem);
        menu.add(settingsSidebarItem);

        adapter = new SidebarAdapter(getActivity(), menu);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            this.callback = (MenuListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MenuListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sidebar_menu, null);

        ListView sidebarMenu = (ListView) view.findViewById(R.id.slidebarMenuList);
        sidebarMenu.setAdapter(adapter);
        sidebarMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The host is told first, then the highlight moves; notifyDataSetChanged is needed
                // because setActive alone does not redraw the rows.
                callback.onMenuSelected((SidebarItem) adapter.getItem(position));
                adapter.setActive(position);
                adapter.notifyDataSetChanged();
            }
        });

        urlTextView = (TextView) view.findViewById(R.id.sidebarmenuUrl);
        portTextView = (TextView) view.findViewById(R.id.sidebarmenuPort);

        connectionButton = (Button) view.findViewById(R.id.connectButton);
        connectionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = Utils.getUrl(getActivity());
                // Without a saved URL there is nothing to connect to, so the tap opens the
                // settings entry instead of calling onConnect.
                if (url != null && url.length() > 0) {
                    callback.onConnect();
                } else {
                    callback.onMenuSelected(settingsSidebarItem);
                }
            }
        });

        connectionIndicator = view.findViewById(R.id.connectionIndicator);

        return view;
    }

    /**
     * Redraws the sidebar rows so they re-read names, descriptions and icons from their entries.
     */
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * May be called from a non-UI thread, so the view updates are posted to the UI thread; nothing
     * happens when the fragment has no activity.
     */
    public void notifyConnectionStateChanged(final boolean connected) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The activity is checked again inside run because the fragment can detach
                    // between posting and running; the views stay null until onCreateView has run.
                    if (urlTextView != null && getActivity() != null) {
                        String savedUri = Utils.getUrl(getActivity());

                        // An empty or missing saved URL shows the not_available text instead.
                        urlTextView.setText(savedUri != null && savedUri.length() > 0 ? savedUri : getString(R.string.not_available));
                    }

                    if (portTextView != null && getActivity() != null) {
                        String savedPort = String.valueOf(Utils.getPort(getActivity()));
                        portTextView.setText(savedPort != null && savedPort.length() > 0 ? savedPort : getString(R.string.not_available));
                    }

                    if (connectionButton != null && getActivity() != null) {
                        // While connected, the connect button is hidden and the indicator uses the
                        // connected color; when disconnected, the button shows again.
                        connectionButton.setVisibility(connected ? View.GONE : View.VISIBLE);
                    }

                    if (connectionIndicator != null && getActivity() != null) {
                        connectionIndicator.setBackgroundColor(getResources().getColor(connected ? R.color.connected : R.color.disconnected));
                    }
                }
            });
        }
    }

    public SubscribeFragment getSubscribeFragment() {
        // Returns the fragment the subscribe entry holds, cast to SubscribeFragment; the dashboard
        // and stored-messages getters below follow the same pattern.
        return (SubscribeFragment) subscribeSidebarItem.getFragment();
    }

    public DashboardFragment getDashboardFragment() {
        return (DashboardFragment) dashboardSidebarItem.getFragment();
    }

    public StoredMessagesFragment getStoredMessagesFragment() {
        return (StoredMessagesFragment) storedMessagesSidebarItem.getFragment();
    }

    public interface MenuListener {

        public List<Notification> getNotifications();

        public List<Notification> getStoredNotifications();

        public List<Topic> getTopics();

        public void onMenuSelected(SidebarItem sidebarItem);

        public void onConnect();
    }
}

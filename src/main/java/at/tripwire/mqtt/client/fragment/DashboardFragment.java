/*
 * Shows received notifications, newest first, in a list backed by NotificationAdapter, and keeps
 * the action bar subtitle at the current count. The hosting activity must implement
 * DashboardListener: it supplies the list and handles both the clear action and taps on the
 * empty-state view. After changing the list, the host calls notifyDataSetChanged here, which
 * refreshes the rows, the subtitle and the empty-state visibility together.
 */
package at.tripwire.mqtt.client.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import at.tripwire.mqtt.client.R;
import at.tripwire.mqtt.client.adapter.NotificationAdapter;
import at.tripwire.mqtt.client.bo.Notification;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

public class DashboardFragment extends SherlockFragment {

    private DashboardListener callback;

    private NotificationAdapter adapter;
    private View noNotificationsView;

    private MenuItem menuClear;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The adapter listener forwards to callback only when called; callback is set in onAttach,
        // which runs before onCreate, so it exists when the list is first read.
        adapter = new NotificationAdapter(getActivity(), new NotificationAdapter.Listener() {

            @Override
            public List<Notification> getNotifications() {
                return callback.getNotifications();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, null);

        noNotificationsView = view.findViewById(R.id.noNotifications);
        // The empty-state view is shown only when the host's list is empty at inflation time;
        // later changes go through notifyDataSetChanged.
        if (adapter.getCount() > 0) {
            noNotificationsView.setVisibility(View.GONE);
        } else {
            noNotificationsView.setVisibility(View.VISIBLE);
        }
        noNotificationsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.onToggle();
            }
        });

        ListView messageList = (ListView) view.findViewById(R.id.messageList);
        messageList.setAdapter(adapter);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menuClear = menu.add(R.string.clear_list);
        menuClear.setIcon(R.drawable.ic_menu_trash).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // Compared by identity with the item created in onCreateOptionsMenu; any other item goes
        // to the superclass.
        if (item == menuClear) {
            callback.onClear();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails early with a readable message if the host activity does not implement
            // DashboardListener.
            this.callback = (DashboardListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DashboardListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        setActionBarInfos();
    }

    public void notifyDataSetChanged() {
        // The host may call this before onCreate has built the adapter or before onCreateView has
        // built the empty-state view; each null check skips the parts that do not exist yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();

            setActionBarInfos();

            if (noNotificationsView != null) {

                noNotificationsView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
            }
        } else {
            Log.e("MyMQTT", "adapter is null...");
        }
    }

    private void setActionBarInfos() {
        // With 5 notifications the subtitle reads 5, then a space, then the received_messages
        // text; this needs an attached activity and a built adapter.
        getSherlockActivity().getSupportActionBar().setSubtitle(adapter.getCount() + " " + getString(R.string.received_messages));
    }

    public interface DashboardListener {
        public List<Notification> getNotifications();

        public void onToggle();

        public void onClear();
    }
}

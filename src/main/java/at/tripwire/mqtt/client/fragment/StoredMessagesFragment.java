/*
 * Lists stored notifications and publishes one again when it is tapped. The list is held by the
 * hosting activity, which must implement StoredMessagesListener. The adapter built in onCreate
 * reads the list through callback and forwards removals as onRemoveNotification. A hint is shown
 * while nothing is stored, and tapping it calls onToggle. After changing its stored list, the
 * activity calls notifyDataSetChanged so the list and the hint refresh.
 */
package at.tripwire.mqtt.client.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import at.tripwire.mqtt.client.R;
import at.tripwire.mqtt.client.adapter.StoredMessagesAdapter;
import at.tripwire.mqtt.client.bo.Notification;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.List;

/**
 * List all stored messages, an action on a message will send it again.
 */
public class StoredMessagesFragment extends SherlockFragment {

    /**
     * Contract for the hosting activity; the fragment keeps no copy of the notifications itself.
     */
    public interface StoredMessagesListener {
        List<Notification> getStoredNotifications();

        void onRemoveNotification(Notification notification);

        void onPublishNotification(Notification notification);

        void onToggle();
    }

    private StoredMessagesAdapter adapter;
    private StoredMessagesListener callback;
    private View noStoredMessagesView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter's listener reads callback only when it is called, so it relies on onAttach,
        // which runs before onCreate, having set it.
        adapter = new StoredMessagesAdapter(getActivity(), new StoredMessagesAdapter.Listener() {
            @Override
            public List<Notification> getStoredNotifications() {
                return callback.getStoredNotifications();
            }

            @Override
            public void removeItem(int position) {
                // Maps a list position to its notification; the removal itself is left to the
                // activity.
                callback.onRemoveNotification((Notification) adapter.getItem(position));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stored_messages, null);

        noStoredMessagesView = view.findViewById(R.id.noStoredMessages);
        // The empty view is shown only while no message is stored; notifyDataSetChanged keeps it
        // in step.
        if (adapter.getCount() > 0) {
            noStoredMessagesView.setVisibility(View.GONE);
        } else {
            noStoredMessagesView.setVisibility(View.VISIBLE);
        }
        noStoredMessagesView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.onToggle();
            }
        });

        ListView messageList = (ListView) view.findViewById(R.id.storedMessageList);
        messageList.setAdapter(adapter);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Notification message = (Notification) adapter.getItem(position);

                //sending message again
                callback.onPublishNotification(new Notification(message.getTopic(), message.getMessage()));
                Toast.makeText(getActivity(), R.string.message_published, Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            this.callback = (StoredMessagesListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement StoredMessagesListener");
        }
    }

    /**
     * The adapter exists only after onCreate; an earlier call logs an error and changes nothing.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // Same rule as in onCreateView: the hint is visible only while the adapter has zero
            // items.
            noStoredMessagesView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        } else {
            Log.e("MyMQTT", "adapter is null...");
        }
    }
}

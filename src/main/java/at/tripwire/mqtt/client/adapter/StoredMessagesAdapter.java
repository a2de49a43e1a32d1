/*
 * Lists the stored notifications that a Listener supplies, in list order, with the topic above the
 * message and a remove icon on each row. Tapping the icon hands the row's position back to the
 * Listener, which owns the list and does the removal. The adapter re-reads the list on each call
 * and holds no copy.
 */
package at.tripwire.mqtt.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import at.tripwire.mqtt.client.R;
import at.tripwire.mqtt.client.bo.Notification;

import java.util.List;

public class StoredMessagesAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private Listener listener;

    public StoredMessagesAdapter(Context context, Listener listener) {
        this.listener = listener;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listener.getStoredNotifications().size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike the dashboard adapter, positions map straight to list indexes, so the position
        // passed to removeItem is the index in getStoredNotifications.
        return listener.getStoredNotifications().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_layout, parent, false);
        }

        Notification notification = (Notification) getItem(position);

        TextView topic = (TextView) convertView.findViewById(R.id.text1);
        topic.setText(notification.getTopic());

        TextView message = (TextView) convertView.findViewById(R.id.text2);
        message.setText(notification.getMessage());

        View removeIcon = convertView.findViewById(R.id.removeItem);
        // A new click listener is set on every bind, so a recycled row reports the position it now
        // shows, not the one it was created for.
        removeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.removeItem(position);
            }
        });

        return convertView;
    }


    public static interface Listener {
        public List<Notification> getStoredNotifications();
        public void removeItem(int position);
    }
}

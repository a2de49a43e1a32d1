/*
 * Feeds a ListView with the notifications that a Listener supplies, reading the list from its end
 * so the last-added entry shows first. Each row shows the message, the topic and a color strip
 * chosen by topic through the shared ColorMap. The list is fetched from the Listener on every
 * call, so after notifyDataSetChanged the count and rows follow the caller's current list.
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
import at.tripwire.mqtt.client.util.ColorMap;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private Listener listener;

    private ColorMap colorMap = ColorMap.getInstance();

    public NotificationAdapter(Context context, Listener listener) {
        this.listener = listener;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listener.getNotifications().size();
    }

    @Override
    public Object getItem(int position) {
        // Position 0 maps to the last list element: with 3 notifications, position 0 reads index 2
        // and position 2 reads index 0.
        return listener.getNotifications().get(getCount() - position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; every field below is rewritten, so no text or
        // color from an earlier notification remains.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.message_layout, parent, false);
        }

        Notification message = (Notification) getItem(position);

        TextView messageTextView = (TextView) convertView.findViewById(R.id.text1);
        messageTextView.setText(message.getMessage());

        TextView topicMessage = (TextView) convertView.findViewById(R.id.text2);
        topicMessage.setText(message.getTopic());

        View colorView = convertView.findViewById(R.id.color);
        colorView.setBackgroundColor(colorMap.getColor(message.getTopic()));

        return convertView;
    }


    public static interface Listener {
        public List<Notification> getNotifications();
    }
}

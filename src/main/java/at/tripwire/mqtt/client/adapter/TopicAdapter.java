/*
 * Lists subscribed topics from a Listener in list order, showing each name with the time it was
 * added, formatted in the default date-time style. Each row's remove icon passes the row position,
 * which equals the list index, to the Listener's removeItem.
 */
package at.tripwire.mqtt.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import at.tripwire.mqtt.client.R;
import at.tripwire.mqtt.client.bo.Topic;

import java.text.SimpleDateFormat;
import java.util.List;

public class TopicAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private SimpleDateFormat formater;

    private Listener listener;

    public TopicAdapter(Context context, Listener listener) {
        this.listener = listener;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One formatter per adapter, reused for every row rather than built in getView.
        formater = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance();
    }

    @Override
    public int getCount() {
        return listener.getTopics().size();
    }

    @Override
    public Object getItem(int position) {
        return listener.getTopics().get(position);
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

        Topic topic = (Topic) getItem(position);
        TextView topicName = (TextView) convertView.findViewById(R.id.text1);
        topicName.setText(topic.getName());

        TextView topicDate = (TextView) convertView.findViewById(R.id.text2);
        // The added time goes through the shared formatter, so all rows use the same default
        // date-time pattern.
        topicDate.setText(formater.format(topic.getAdded().getTime()));


        View removeIcon = convertView.findViewById(R.id.removeItem);
        // Rebound on each call so a recycled row removes the topic it now shows.
        removeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.removeItem(position);
            }
        });

        return convertView;
    }


    public static interface Listener {
        public List<Topic> getTopics();
        public void removeItem(int position);
    }
}

/*
 * Lists subscribed topics and lets the user add one by name. The topics live in the hosting
 * activity, which must implement SubscribeListener. The adapter built in onCreate reads them
 * through callback and sends removals as onUnsubscribe, while the add button sends onSubscribe
 * with a new Topic. A hint shows while no topic exists and, when tapped, focuses the topic field.
 * The activity calls notifyDataSetChanged after changing its topics to refresh the list and the
 * hint.
 */
package at.tripwire.mqtt.client.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import at.tripwire.mqtt.client.R;
import at.tripwire.mqtt.client.adapter.TopicAdapter;
import at.tripwire.mqtt.client.bo.Topic;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.List;

/**
 * List subscribed topics and add more topics.
 * Also allows to unsubscribe topics.
 */
public class SubscribeFragment extends SherlockFragment {

    private TopicAdapter adapter;
    private View noTopicsView;

    public interface SubscribeListener {
        List<Topic> getTopics();

        void onUnsubscribe(Topic topic);

        void onSubscribe(Topic topic);
    }

    private SubscribeListener callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new TopicAdapter(getActivity(), new TopicAdapter.Listener() {

            @Override
            public List<Topic> getTopics() {
                return callback.getTopics();
            }

            @Override
            public void removeItem(int position) {
                // Maps a list position to its Topic; unsubscribing and updating the list is up to
                // the activity.
                callback.onUnsubscribe((Topic) adapter.getItem(position));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscribe, null);

        final EditText topicTextView = (EditText) view.findViewById(R.id.topic);
        Button addTopicButton = (Button) view.findViewById(R.id.addTopic);

        addTopicButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //add topic
                callback.onSubscribe(new Topic(topicTextView.getText().toString()));
                // Cleared only after onSubscribe has received the text, so the next topic can be
                // typed straight away.
                topicTextView.setText("");
            }
        });

        noTopicsView = view.findViewById(R.id.noTopics);
        if (adapter.getCount() > 0) {
            noTopicsView.setVisibility(View.GONE);
        } else {
            noTopicsView.setVisibility(View.VISIBLE);
        }
        noTopicsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the empty-list hint moves focus to the input field so the first topic
                // can be entered.
                topicTextView.requestFocus();
            }
        });

        ListView topicList = (ListView) view.findViewById(R.id.topicList);
        topicList.setAdapter(adapter);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            this.callback = (SubscribeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SubscribeListener");
        }
    }

    /**
     * Unlike the stored-messages version, the hint view is checked for null, so a call after
     * onCreate but before onCreateView only refreshes the adapter.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (noTopicsView != null) {
                noTopicsView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
            }
        } else {
            Log.e("MyMQTT", "adapter is null...");
        }
    }
}

/*
 * Lets the user publish a message to a topic one or more times, save it for later, and abort a
 * running series. Publishing runs in an AsyncTask. Before the loop, the inputs are locked and the
 * abort item is shown. Each publish goes to the host's PublishListener, with progress on a 0 to
 * 10000 scale. At the end the form is unlocked and the message cleared. The abort menu item sets a
 * volatile flag that the background loop checks before each publish.
 */
package at.tripwire.mqtt.client.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import at.tripwire.mqtt.client.R;
import at.tripwire.mqtt.client.bo.Notification;
import at.tripwire.mqtt.client.bo.Topic;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class PublishFragment extends SherlockFragment {

    private PublishListener callback;

    private AutoCompleteTextView topicAutoCompleteTextView;
    private EditText messageEditText;

    private MenuItem menuSave;
    private MenuItem menuAbort;

    /**
     * Written by the abort menu item on the UI thread and read by the background loop, hence
     * volatile; it is reset at the start and end of each run.
     */
    private volatile boolean abort;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_publish, null);

        topicAutoCompleteTextView = (AutoCompleteTextView) view.findViewById(R.id.topic);
        // callback is set in onAttach, which runs before onCreateView. Topic names fill the
        // autocomplete suggestions; with no topics, the field takes free text only.
        List<Topic> topics = callback.getTopics();
        if (topics != null && topics.size() > 0) {
            List<String> topicNames = new ArrayList<String>(topics.size());
            for (Topic t : topics) {
                topicNames.add(t.getName());
            }

            topicAutoCompleteTextView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_dropdown_layout, topicNames));
        }

        messageEditText = (EditText) view.findViewById(R.id.message);

        final EditText sendCountEditText = (EditText) view.findViewById(R.id.sendCount);

        final Button publishButton = (Button) view.findViewById(R.id.publish);
        publishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new task is made per tap; the publish button stays disabled until
                // onPostExecute, so runs do not overlap.
                AsyncTask<Void, Integer, Void> task = new AsyncTask<Void, Integer, Void>() {

                    @Override
                    protected void onPreExecute() {
                        abort = false;

                        topicAutoCompleteTextView.setEnabled(false);
                        messageEditText.setEnabled(false);
                        sendCountEditText.setEnabled(false);
                        publishButton.setEnabled(false);

                        // menuAbort is created in onCreateOptionsMenu, so this relies on the
                        // options menu existing before the first publish tap.
                        menuAbort.setVisible(true);
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // An empty count field, or one that holds no int, means one publish. A
                        // count of zero or less publishes nothing, and completion is still reported.
                        int sendCount = 1;
                        if (sendCountEditText.getText() != null && sendCountEditText.getText().length() > 0) {
                            try {
                                sendCount = Integer.parseInt(sendCountEditText.getText().toString());
                            } catch (NumberFormatException e) {
                                // keep one publish
                            }
                        }


                        for (int i = 0; i < sendCount && !abort; i++) {
                            // Topic and message are read from the fields on every pass; the fields
                            // are disabled during the run, so the text stays the same. A publish
                            // already under way finishes even if abort is set, because the flag is
                            // checked only before the next one.
                            callback.onPublishNotification(new Notification(topicAutoCompleteTextView.getText().toString(), messageEditText.getText().toString()));

                            // Progress is scaled to 0..10000: with sendCount 4, the passes report
                            // 2500, 5000, 7500 and 10000.
                            int progress = (int) ((((double) (i+1)) / sendCount) * 10000);
                            publishProgress(progress);
                        }

                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        callback.onProgressChanged(values[0]);
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        abort = false;

                        // Reports full progress even after an abort or a count of zero, so the
                        // host's indicator ends at 10000.
                        callback.onProgressChanged(10000);

                        // Only the message is cleared; the topic and send count keep their values
                        // for the next run.
                        messageEditText.setText("");

                        topicAutoCompleteTextView.setEnabled(true);
                        messageEditText.setEnabled(true);
                        sendCountEditText.setEnabled(true);
                        publishButton.setEnabled(true);

                        menuAbort.setVisible(false);

                        Toast.makeText(publishButton.getContext(), R.string.message_published, Toast.LENGTH_SHORT).show();
                    }
                };

                task.execute();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            this.callback = (PublishListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PublishListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menuAbort = menu.add(R.string.abort);
        menuAbort.setIcon(R.drawable.ic_menu_abort).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        // Hidden until a publish run starts.
        menuAbort.setVisible(false);

        menuSave = menu.add(R.string.save_message);
        menuSave.setIcon(R.drawable.ic_menu_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        if (item == menuSave) {
            String topic = topicAutoCompleteTextView.getText().toString();

            // Saving needs a non-empty topic; the message may be empty.
            if (topic != null && topic.length() > 0) {
                callback.onSaveNotification(new Notification(topic, messageEditText.getText().toString()));
            } else {
                Toast.makeText(getActivity(), R.string.set_topic, Toast.LENGTH_SHORT).show();
            }
        } else if (item == menuAbort) {
        	// Only sets the flag; the running task stops before its next publish and then
        	// completes normally through onPostExecute.
        	abort = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    public static interface PublishListener {
        public void onPublishNotification(Notification notification);
        public void onSaveNotification(Notification notification);
        public List<Topic> getTopics();

        public void onProgressChanged(int progress);
    }
}

/*
 * Shows a form for the MQTT server URL, port, username and password, filled from the values Utils
 * has saved, and writes them back through Utils when the save button is pressed. The hosting
 * activity must implement SettingsListener; onAttach binds it, and after each save the fragment
 * calls onConnect on it. The options menu adds a rate entry that opens the app's store page.
 */
package at.tripwire.mqtt.client.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import at.tripwire.mqtt.client.R;
import at.tripwire.mqtt.client.util.Utils;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Settings for the MQTT connection.
 */
public class SettingsFragment extends SherlockFragment {

    private EditText url;
    private EditText port;
    private EditText username;
    private EditText password;
    /**
     * Set in onAttach to the hosting activity, which runs before the view exists, so it is set by
     * the time the save button can be clicked.
     */
    private SettingsListener callback;
    private MenuItem menuRate;

    /**
     * Implemented by the hosting activity; onConnect is called once after each save, never when
     * the URL field is empty.
     */
    public interface SettingsListener {
        void onConnect();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called and the rate item never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // create layout
        View view = inflater.inflate(R.layout.fragment_settings, null);

        // get elements of the view
        url = (EditText) view.findViewById(R.id.url);
        port = (EditText) view.findViewById(R.id.port);
        username = (EditText) view.findViewById(R.id.username);
        password = (EditText) view.findViewById(R.id.password);


        // Must run after the four fields are looked up, since setDefaults writes into them.
        setDefaults();

        Button saveSettingsButton = (Button) view.findViewById(R.id.saveSettings);
        saveSettingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With an empty URL the click does nothing at all: no save, no toast and no
                // onConnect.
                if(url.getText().length() > 0) {
                    int mqttPort = Utils.MQTT_DEFAULT_PORT;
                    try {
                        // An empty or non-numeric field such as "" or "abc" throws and leaves
                        // mqttPort at Utils.MQTT_DEFAULT_PORT, while "1884" becomes 1884.
                        mqttPort = Integer.parseInt(port.getText().toString());
                    } catch (NumberFormatException nfe) {
                        // keep the default port
                    }

                    //save settings
                    Utils.saveSettings(getActivity(), url.getText().toString(), mqttPort, username.getText().toString(), password.getText().toString());
                    Toast.makeText(getActivity(), R.string.settings_saved, Toast.LENGTH_SHORT).show();

                    // Called only after saveSettings, so the listener can read the values just
                    // stored.
                    callback.onConnect();
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // If the activity does not implement SettingsListener, the cast fails and is rethrown
            // with a message naming the activity.
            this.callback = (SettingsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SettingsListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Kept in a field so onOptionsItemSelected can recognise the item by identity.
        menuRate = menu.add(R.string.rate_app);
        menuRate.setIcon(R.drawable.ic_menu_rate).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        // Only the rate item is handled here; every other item goes to the superclass, whose
        // result is returned.
        if (item == menuRate) {
            handled = true;
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName()));
            startActivity(marketIntent);
            Toast.makeText(getActivity(), R.string.your_feedback, Toast.LENGTH_SHORT).show();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void setDefaults() {
        url.setText(Utils.getUrl(getActivity()));
        int savedPort = Utils.getPort(getActivity());
        // A saved port equal to the default is shown as an empty field, and saving that empty
        // field parses back to the default, so the round trip keeps the value.
        port.setText(savedPort == Utils.MQTT_DEFAULT_PORT ? "" : String.valueOf(savedPort));
        username.setText(Utils.getUsername(getActivity()));
        password.setText(Utils.getPassword(getActivity()));
    }
}

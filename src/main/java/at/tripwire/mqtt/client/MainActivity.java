/*
 * Hosts the app's screens in a sliding-sidebar activity and owns one MQTT client, kept in a static
 * field so that every instance of the activity shares it. Fragments call back through their
 * listener interfaces to subscribe, unsubscribe, publish, save or remove messages. The activity
 * then updates its three lists, writes subscriptions and stored messages through Storage, and
 * refreshes the sidebar and the visible content fragment. Connecting and disconnecting run on
 * background threads, and broker callbacks hand list changes and toasts to the UI thread. onStart
 * connects and resubscribes saved topics when no client is connected, and onDestroy disconnects.
 */
package at.tripwire.mqtt.client;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import at.tripwire.mqtt.client.bo.Notification;
import at.tripwire.mqtt.client.bo.Topic;
import at.tripwire.mqtt.client.fragment.DashboardFragment;
import at.tripwire.mqtt.client.fragment.MenuFragment;
import at.tripwire.mqtt.client.fragment.PublishFragment;
import at.tripwire.mqtt.client.fragment.SettingsFragment;
import at.tripwire.mqtt.client.fragment.StoredMessagesFragment;
import at.tripwire.mqtt.client.fragment.SubscribeFragment;
import at.tripwire.mqtt.client.sidebar.SidebarItem;
import at.tripwire.mqtt.client.util.Storage;
import at.tripwire.mqtt.client.util.Utils;

import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Main activity. handles all fragments and action bar.
 */
public class MainActivity extends SlidingFragmentActivity implements DashboardFragment.DashboardListener, MenuFragment.MenuListener,
		SettingsFragment.SettingsListener, SubscribeFragment.SubscribeListener,
		PublishFragment.PublishListener, StoredMessagesFragment.StoredMessagesListener, MqttCallback {
	/**
	 * Static, so each onCreate reassigns it to the newest activity's manager.
	 */
	private static FragmentManager fragmentManager;
	private MenuFragment menuFragment;
	/**
	 * Replaced on every connect and read by isConnected, so a recreated activity sees the client
	 * that an earlier instance left behind.
	 */
	private static MqttClient mqtt;

	/**
	 * Loaded from Storage and rewritten after each successful subscribe or unsubscribe; connecting
	 * from onStart resubscribes every entry.
	 */
	private List<Topic> topics;
	/**
	 * Messages received in this session only; never persisted, and emptied by onClear.
	 */
	private List<Notification> notifications;
	private List<Notification> storedNotifications;

	/**
	 * Written by the connector thread and read by the UI runnable it posts; each successful
	 * connect resets it so a previous error id is not shown again.
	 */
	private int connectMessage = R.string.successfully_connected;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before content is set, so this runs before
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
		fragmentManager = getSupportFragmentManager();

		topics = Storage.readSubscriptions();
		notifications = new ArrayList<Notification>();
		storedNotifications = Storage.readStoredNotifications();

		setContentView(R.layout.activity_layout);
		setBehindContentView(R.layout.sidebar_layout);

		this.setSupportProgressBarVisibility(false);

		// executePendingTransactions attaches the menu fragment at once, and the dashboard
		// fragment added below is obtained from it.
		if (findViewById(R.id.sidebar_container) != null) {
			menuFragment = new MenuFragment();
			fragmentManager.beginTransaction().replace(R.id.sidebar_container, menuFragment).commit();
			fragmentManager.executePendingTransactions();
		}
		if (findViewById(R.id.fragment_container) != null) {
			fragmentManager.beginTransaction().add(R.id.fragment_container, menuFragment.getDashboardFragment()).commit();
			getSupportActionBar().setTitle(getString(R.string.dashboard));
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setShadowWidth(15);
		sm.setShadowDrawable(R.drawable.default_shadow);
		sm.setBehindOffset(90);
		sm.setFadeDegree(0.35f);
		
		Utils.loadAd(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// If a connected client already exists, for example one kept from an earlier instance, it
		// is reused and saved topics are not subscribed again.
		if (!isConnected()) {
			connect(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		disconnect();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		// Home is enabled as up in onCreate, so tapping it opens or closes the sidebar.
		case android.R.id.home:
			toggle();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public void onMenuSelected(SidebarItem item) {
		// If the chosen screen is already shown, no transaction runs and the sidebar is just
		// closed.
		if (!fragmentManager.findFragmentById(R.id.fragment_container).equals(item.getFragment())) {
			getSupportActionBar().setSubtitle(null);
			getSupportActionBar().setTitle(item.getName(this));
			fragmentManager.beginTransaction().replace(R.id.fragment_container, item.getFragment()).commit();
		}
		toggle();
	}
	
	@Override
	public void onConnect() {
		// A connect the user asks for skips the saved topics and shows a toast when no broker url
		// is set.
		connect(false);
	}

	private void connect(final boolean subscribeToSavedTopics) {
		final String url = Utils.getUrl(MainActivity.this);
		if (url != null && url.length() > 0) {
			Thread t = new Thread("MqttConnector") {
				@Override
				public void run() {
					try {
						// Any connected previous client is disconnected before the field is
						// pointed at a new one.
						if (mqtt != null && mqtt.isConnected()) {
							mqtt.disconnect();
						}
						String serverUrl = "tcp://" + url + ":" + Utils.getPort(MainActivity.this);
						// A fresh random client id is made for every connection, and
						// MemoryPersistence keeps in-flight state in memory only.
						String id = MqttClient.generateClientId();
						Log.d("MyMQTT", "mqtt client id: " + id);
						mqtt = new MqttClient(serverUrl, id, new MemoryPersistence());
						mqtt.setCallback(MainActivity.this);

						String username = Utils.getUsername(MainActivity.this);
						// An empty or missing username gives a connect without credentials.
						if (username == null || username.length() <= 0) {
							mqtt.connect();
						} else {
							// set user credentials
							MqttConnectOptions options = new MqttConnectOptions();
							options.setUserName(username);
							options.setPassword(Utils.getPassword(MainActivity.this).toCharArray());
							mqtt.connect(options);
						}
						connectMessage = R.string.successfully_connected;
						// All saved topics go out in one subscribe call; if it fails, the error is
						// only logged and success is still reported.
						if (subscribeToSavedTopics && !topics.isEmpty()) {
							String[] topicList = new String[topics.size()];
							for (int i = 0; i < topicList.length; i++) {
								topicList[i] = topics.get(i).getName();
							}
							try {
								mqtt.subscribe(topicList);
							} catch (MqttException e) {
								Log.e("MyMQTT", "can't subscribe to topics", e);
							}
						}

						Log.d("MyMQTT", "Successfully connected to server: " + serverUrl);
					} catch (MqttException e) {
						Log.e("MyMQTT", "Unable to initialize push service.", e);
						connectMessage = R.string.error_connecting_to_broker;
					}
					// The connection state is reported after both success and failure, and the
					// toast is posted because this code runs off the UI thread.
					menuFragment.notifyConnectionStateChanged(isConnected());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MainActivity.this, connectMessage, Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
			t.start();
		} else {
			Log.e("MyMQTT", "can't connect to server, is the server-url correct?");
			// An automatic connect from onStart fails without a toast; only a connect the user
			// asked for shows one.
			if (!subscribeToSavedTopics) {
				Toast.makeText(this, R.string.enter_broker_url, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onSubscribe(final Topic topic) {
		// The broker subscription is made on the calling thread and the list update is posted to
		// the UI thread. A topic already in the list is still sent to the broker, but the list is
		// left unchanged and a toast says so.
		if (isConnected()) {
			try {
				mqtt.subscribe(topic.getName());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!topics.contains(topic)) {
							topics.add(topic);
							Log.d("MyMQTT", "add subsription: " + topic);
							notifySubscribeFragment();
							Storage.writeSubscriptions(topics);
						} else {
							Log.d("MyMQTT", "subsription already in list: " + topic);
							Toast.makeText(MainActivity.this, R.string.subscription_already_added, Toast.LENGTH_SHORT).show();
						}
					}
				});

			} catch (MqttException | IllegalArgumentException e) {
				// On either exception the list stays unchanged and the not_added toast is shown.
				Log.e("MyMQTT", "can't subscribe to topic", e);
				Toast.makeText(MainActivity.this, R.string.not_added, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(MainActivity.this, R.string.not_connected, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onUnsubscribe(final Topic topic) {
		if (isConnected()) {
			try {
				// Removing the topic from the list is posted to the UI thread and relies on
				// Topic.equals to find the entry.
				mqtt.unsubscribe(topic.getName());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						topics.remove(topic);
						Log.d("MyMQTT", "remove subsription: " + topic);
						notifySubscribeFragment();
						Storage.writeSubscriptions(topics);
					}
				});
			} catch (MqttException e) {
				Log.e("MyMQTT", "can't unsubscribe to topic", e);
				Toast.makeText(MainActivity.this, R.string.not_removed, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(MainActivity.this, R.string.not_connected, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPublishNotification(Notification notification) {
		// The payload is the message text as getBytes encodes it, sent at QoS 0 (at most once).
		// When disconnected, the message is dropped without any feedback.
		MqttMessage message = new MqttMessage(notification.getMessage().getBytes());
		message.setQos(0);
		if (isConnected()) {
			try {
				mqtt.getTopic(notification.getTopic()).publish(message);
				Log.d("MyMQTT", "message sent: " + notification.getTopic() + " - " + notification.getMessage());
			} catch (MqttException | IllegalArgumentException e) {
				Log.e("MyMQTT", "error publishing message", e);
			}
		}
	}

	@Override
	public void onProgressChanged(int progress) {
		// Drives the window progress bar requested in onCreate.
		setSupportProgress(progress);
	}

	@Override
	public void onSaveNotification(Notification notification) {
		// The whole list is written again after every add or remove.
		storedNotifications.add(notification);
		notifyStoredMessageFragment();
		Storage.writeStoredNotifications(storedNotifications);
		Log.d("MyMQTT", "message saved: " + notification.getTopic() + " - " + notification.getMessage());
		Toast.makeText(MainActivity.this, R.string.successfully_saved, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRemoveNotification(Notification notification) {
		storedNotifications.remove(notification);
		notifyStoredMessageFragment();
		Storage.writeStoredNotifications(storedNotifications);
		Log.d("MyMQTT", "message removed: " + notification.getTopic() + " - " + notification.getMessage());
	}

	private void disconnect() {
		// the client is taken now, so that the thread never disconnects the one that an activity
		// started meanwhile (after a rotation) has put in the shared field
		final MqttClient client = mqtt;
		Thread t = new Thread("MqttDisconnector") {
			@Override
			public void run() {
				try {
					if (client != null && client.isConnected()) {
						client.disconnect();
					}
					Log.d("MyMQTT", "successfully disconnected.");
				} catch (MqttException e) {
					Log.e("MyMQTT", "unable to disconnect", e);
				}
				// isConnected reads the shared field, which may already hold a newer client than
				// the one disconnected here.
				menuFragment.notifyConnectionStateChanged(isConnected());
			}
		};
		t.start();

	}

	private boolean isConnected() {
		// True only when a client exists and reports itself connected.
		return mqtt != null && mqtt.isConnected();
	}

	@Override
	public void connectionLost(Throwable cause) {
		// Runs on the client's thread, so the toast is posted to the UI thread; no reconnect is
		// attempted here.
		Log.e("MyMQTT", "lost connection to server", cause);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, R.string.lost_connection, Toast.LENGTH_SHORT).show();
			}
		});
		menuFragment.notifyConnectionStateChanged(isConnected());
	}

	@Override
	public void messageArrived(final String topic, final MqttMessage m) throws Exception {
		Log.d("MyMQTT", topic + ": " + m.toString());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifications.add(new Notification(topic, m.toString()));
				notifyDashboardFragment();
			}
		});
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}

	@Override
	public void onClear() {
		// Clears only this session's messages; stored notifications are kept.
		notifications.clear();
		notifyDashboardFragment();
	}

	/**
	 * The content fragment is refreshed only while visible, but the sidebar menu is always
	 * refreshed.
	 */
	private void notifySubscribeFragment() {
		if (menuFragment.getSubscribeFragment().isVisible()) {
			menuFragment.getSubscribeFragment().notifyDataSetChanged();
		}
		menuFragment.notifyDataSetChanged();
	}

	private void notifyDashboardFragment() {
		if (menuFragment.getDashboardFragment().isVisible()) {
			menuFragment.getDashboardFragment().notifyDataSetChanged();
		}
		menuFragment.notifyDataSetChanged();
	}

	private void notifyStoredMessageFragment() {
		if (menuFragment.getStoredMessagesFragment().isVisible()) {
			menuFragment.getStoredMessagesFragment().notifyDataSetChanged();
		}
		menuFragment.notifyDataSetChanged();
	}

	@Override
	public List<Topic> getTopics() {
		return topics;
	}

	@Override
	public List<Notification> getNotifications() {
		return notifications;
	}

	@Override
	public List<Notification> getStoredNotifications() {
		return storedNotifications;
	}

	@Override
	public void onToggle() {
		toggle();
	}
}

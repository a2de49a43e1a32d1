/*
 * Drives MainActivity against a live mosquitto to check the settings screen, the connect button,
 * the sidebar's connection indicator and the rate menu item. Each test keeps its broker and
 * controller in fields so that tearDown can close the activity before it stops the broker. A test
 * that stops the broker itself sets the field to null so the broker is not stopped twice.
 * Connection results are observed only through toasts and view state, polled with Driver's wait
 * helpers.
 */
package at.tripwire.mqtt.client;

import static at.tripwire.mqtt.client.Driver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import at.tripwire.mqtt.client.bo.Topic;
import at.tripwire.mqtt.client.util.Storage;
import at.tripwire.mqtt.client.util.Utils;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Broker settings, connecting and disconnecting, and the rate item. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ConnectionTest {

    private Broker broker;
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() throws Exception {
        // Closing the activity first lets its MQTT client disconnect while the broker still
        // listens.
        if (controller != null) {
            close(controller);
        }
        if (broker != null) {
            broker.stop();
        }
    }

    /**
     * Connected means the connect button is gone and the indicator has the connected colour.
     * Disconnected means the button is visible and the indicator has the disconnected colour.
     */
    private static void assertSidebarConnected(MainActivity activity, boolean connected) {
        View button = activity.findViewById(R.id.connectButton);
        assertEquals(connected ? View.GONE : View.VISIBLE, button.getVisibility());
        int colour = activity.getResources().getColor(connected ? R.color.connected : R.color.disconnected);
        assertEquals(colour, ((ColorDrawable) activity.findViewById(R.id.connectionIndicator).getBackground()).getColor());
    }

    /**
     * It is used with waitFor because the button changes some time after the toast. isShown,
     * unlike getVisibility, also requires every parent view to be visible.
     */
    private static Callable<Boolean> connectButtonVisible(final MainActivity activity, final boolean visible) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.connectButton).isShown() == visible;
            }
        };
    }

    @Test
    public void settingsShowAndSaveTheBrokerThenConnect() throws Exception {
        broker = Broker.start();
        controller = start();
        MainActivity activity = controller.get();
        // Row 4 of the sidebar is Settings. Both fields start empty because nothing has been saved
        // yet.
        openScreen(activity, 4);
        assertEquals("", text(activity, R.id.url));
        assertEquals("", text(activity, R.id.port));

        // an empty URL stores nothing and does not connect
        type(activity, R.id.port, "1234");
        activity.findViewById(R.id.saveSettings).performClick();
        // With an empty URL no toast appears, and the stored port stays 1883 even though 1234 was
        // typed.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1883, Utils.getPort(activity));

        type(activity, R.id.url, "127.0.0.1");
        type(activity, R.id.port, String.valueOf(broker.port));
        // An empty user name makes the app connect without credentials, which the anonymous broker
        // accepts.
        type(activity, R.id.username, "");
        activity.findViewById(R.id.saveSettings).performClick();
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
        // The save toast appears first, and the connection result arrives later from another
        // thread, hence the wait.
        waitForToast("Successfully connected");
        assertEquals("127.0.0.1", Utils.getUrl(activity));
        assertEquals(broker.port, Utils.getPort(activity));
        assertEquals("127.0.0.1", text(activity, R.id.sidebarmenuUrl));
        assertEquals(String.valueOf(broker.port), text(activity, R.id.sidebarmenuPort));
        assertSidebarConnected(activity, true);

        // a port that is no number falls back to 1883, which the field shows empty
        type(activity, R.id.port, "abc");
        activity.findViewById(R.id.saveSettings).performClick();
        assertEquals(1883, Utils.getPort(activity));
        close(controller);

        // Settings are written straight to storage so the next start can show that the screen
        // fills every field from them, password included.
        Utils.saveSettings(activity, "localhost", 1883, "user", "secret");
        controller = start();
        activity = controller.get();
        openScreen(activity, 4);
        assertEquals("localhost", text(activity, R.id.url));
        assertEquals("", text(activity, R.id.port));
        assertEquals("user", text(activity, R.id.username));
        assertEquals("secret", text(activity, R.id.password));
    }

    @Test
    public void connectButtonConnectsAndTheSidebarFollowsTheConnection() throws Exception {
        broker = Broker.start();
        // Nothing of this broker listens on port + 1, so the connect attempt at start fails.
        Utils.saveSettings(RuntimeEnvironment.getApplication(), "127.0.0.1", broker.port + 1, "", "");
        controller = start();
        final MainActivity activity = controller.get();
        waitForToast("Error connecting to broker");
        assertSidebarConnected(activity, false);

        Utils.saveSettings(activity, "127.0.0.1", broker.port, "", "");
        // toggle opens the sidebar, where the connect button sits.
        activity.toggle();
        activity.findViewById(R.id.connectButton).performClick();
        waitForToast("Successfully connected");
        waitFor(connectButtonVisible(activity, false));
        assertSidebarConnected(activity, true);

        // Stopping the broker under a live connection drives the lost-connection path. The field
        // is set to null afterwards so that tearDown skips it.
        broker.stop();
        waitForToast("Lost connection");
        waitFor(connectButtonVisible(activity, true));
        assertSidebarConnected(activity, false);
        broker = null;
    }

    @Test
    public void connectButtonWithoutUrlOpensSettings() throws Exception {
        // With no broker and no saved URL, the connect button opens Settings instead of
        // connecting.
        controller = start();
        MainActivity activity = controller.get();
        activity.toggle();
        activity.findViewById(R.id.connectButton).performClick();
        idle();
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        assertTrue(activity.findViewById(R.id.saveSettings).isShown());
    }

    @Test
    public void credentialsLogIn() throws Exception {
        // This broker refuses anonymous clients, so only the matching password connects.
        broker = Broker.start("user", "secret");
        Utils.saveSettings(RuntimeEnvironment.getApplication(), "127.0.0.1", broker.port, "user", "wrong");
        controller = start();
        waitForToast("Error connecting to broker");
        close(controller);

        // controller.get() still returns the destroyed activity, which is enough as a Context for
        // saving settings.
        Utils.saveSettings(controller.get(), "127.0.0.1", broker.port, "user", "secret");
        controller = start();
        waitForToast("Successfully connected");
        assertSidebarConnected(controller.get(), true);
    }

    @Test
    public void startConnectsAndSubscribesToSavedTopicsAndDestroyDisconnects() throws Exception {
        broker = Broker.start();
        // no saved topic: the connection stays up
        controller = startConnected(broker);
        // The 300 ms pause gives any disconnect soon after connecting time to replace the latest
        // toast before it is checked.
        Thread.sleep(300);
        idle();
        assertEquals("Successfully connected", ShadowToast.getTextOfLatestToast());
        assertSidebarConnected(controller.get(), true);
        close(controller);
        // The broker log shows that destroying the activity sent a DISCONNECT packet rather than
        // just dropping the socket.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return broker.log.toString().contains("Received DISCONNECT");
            }
        });

        // The + wildcard matches exactly one level, so home/kitchen/temp is delivered and counted
        // once.
        Storage.writeSubscriptions(Arrays.asList(new Topic("home/+/temp")));
        controller = startConnected(broker);
        MainActivity activity = controller.get();
        broker.publish("home/kitchen/temp", "21");
        waitFor(subtitle(activity, "1 received messages"));
    }

    @Test
    public void rateOpensTheMarket() throws Exception {
        controller = start();
        MainActivity activity = controller.get();
        openScreen(activity, 4);
        clickMenuItem(activity, "Rate");
        // Robolectric records the intent that the item fired, so the intent itself can be checked.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=at.tripwire.mqtt.client", intent.getDataString());
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
    }
}

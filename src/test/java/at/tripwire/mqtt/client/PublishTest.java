/*
 * Publishes from the Publish screen to a live mosquitto and counts what an outside subscriber
 * receives. It also checks the Abort action bar item, and saves, lists, resends and removes stored
 * messages. Before each test a broker starts, two topics are written to storage, the app connects
 * and row 2 opens Publish. After each test the activity is closed before the broker stops. Stored
 * messages are also checked as the JSON file written under external storage.
 */
package at.tripwire.mqtt.client;

import static at.tripwire.mqtt.client.Driver.*;
import static org.junit.Assert.*;

import android.os.Environment;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.ProgressBar;

import at.tripwire.mqtt.client.bo.Topic;
import at.tripwire.mqtt.client.util.Storage;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Publishing, and saving and resending messages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PublishTest {

    private Broker broker;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void connect() throws Exception {
        broker = Broker.start();
        // The topics are written before the activity starts, and the test below expects them as
        // suggestions in the topic field.
        Storage.writeSubscriptions(Arrays.asList(new Topic("news"), new Topic("weather")));
        controller = startConnected(broker);
        activity = controller.get();
        openScreen(activity, 2);
    }

    @After
    public void tearDown() throws Exception {
        close(controller);
        broker.stop();
    }

    /**
     * Fills the three Publish fields, where count is how many times the message is sent.
     */
    private void type(String topic, String message, String count) {
        Driver.type(activity, R.id.topic, topic);
        Driver.type(activity, R.id.message, message);
        Driver.type(activity, R.id.sendCount, count);
    }

    @Test
    public void publishSendsTheMessageCountTimes() throws Exception {
        AutoCompleteTextView topic = (AutoCompleteTextView) activity.findViewById(R.id.topic);
        assertEquals("news", topic.getAdapter().getItem(0));
        assertEquals("weather", topic.getAdapter().getItem(1));
        // The subscription comes before publishing, because a new subscriber receives only
        // messages published after it subscribed.
        List<String> received = broker.subscribe("news");

        // The window's horizontal progress bar is found by its framework id name.
        int progressId = activity.getResources().getIdentifier("progress_horizontal", "id", "android");
        ProgressBar progress = (ProgressBar) activity.getWindow().getDecorView().findViewById(progressId);
        assertEquals(0, progress.getProgress());
        type("news", "hello", "3");
        activity.findViewById(R.id.publish).performClick();
        // While a run is in progress the message field and publish button are disabled.
        assertFalse(activity.findViewById(R.id.message).isEnabled());
        assertFalse(activity.findViewById(R.id.publish).isEnabled());
        waitForToast("Message published");
        // 10000 is the end value of window progress, reached when the run finishes.
        assertEquals(10000, progress.getProgress());
        assertEquals("", text(activity, R.id.message));
        assertTrue(activity.findViewById(R.id.publish).isEnabled());
        // A count of 3 gives three identical entries, which arrive on Paho's thread, hence the
        // wait.
        waitFor(size(received, 3));
        assertEquals(Arrays.asList("hello", "hello", "hello"), received);

        // an empty count sends once
        type("news", "once", "");
        // The reset keeps waitForToast from matching the previous Message published toast at once.
        ShadowToast.reset();
        activity.findViewById(R.id.publish).performClick();
        waitForToast("Message published");
        waitFor(size(received, 4));

        // a count beyond int sends once, as an empty one does
        type("news", "once more", "99999999999");
        ShadowToast.reset();
        activity.findViewById(R.id.publish).performClick();
        waitForToast("Message published");
        waitFor(size(received, 5));
        // The extra 200 ms shows that no further copies arrive after the fifth.
        Thread.sleep(200);
        assertEquals(5, received.size());

        // no topic sends nothing, and the run still ends
        type("", "nowhere", "");
        ShadowToast.reset();
        activity.findViewById(R.id.publish).performClick();
        waitForToast("Message published");
    }

    @Test
    public void abortStopsPublishing() throws Exception {
        // Before any run, the Abort item is not shown.
        assertNull(menuItem(activity, "Abort"));
        // Ten million sends cannot finish before the Abort click.
        type("news", "flood", "10000000");
        activity.findViewById(R.id.publish).performClick();
        idle();
        clickMenuItem(activity, "Abort");
        // An aborted run still ends with the published toast and re-enables the button.
        waitForToast("Message published");
        assertTrue(activity.findViewById(R.id.publish).isEnabled());
        idle();
        // The Abort item is gone again once the run has ended.
        assertNull(menuItem(activity, "Abort"));

        // a run goes on to its end after the screen is left
        activity.toggle();
        type("news", "more", "1000");
        ShadowToast.reset();
        activity.findViewById(R.id.publish).performClick();
        // The sidebar opened by toggle lets tapRow switch to the dashboard while the 1000 sends
        // are still under way.
        tapRow(activity, 0);
        waitForToast("Message published");
    }

    @Test
    public void savedMessagesAreListedResentAndRemoved() throws Exception {
        type("news", "saved one", "");
        clickMenuItem(activity, "Save message");
        assertEquals("Message saved", ShadowToast.getTextOfLatestToast());
        type("weather", "saved two", "");
        clickMenuItem(activity, "Save message");
        type("", "no topic", "");
        clickMenuItem(activity, "Save message");
        // Without a topic nothing is saved and a toast asks for one, so the count below stays at
        // 2.
        assertEquals("Please set a topic", ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.getStoredNotifications().size());
        // The file keeps the messages in the order they were saved, each with qos 0.
        assertEquals("[{\"topic\":\"news\",\"message\":\"saved one\",\"qos\":0},"
                + "{\"topic\":\"weather\",\"message\":\"saved two\",\"qos\":0}]", storedFile());

        openScreen(activity, 3);
        ListView sidebar = (ListView) activity.findViewById(R.id.slidebarMenuList);
        // Row 3 of the sidebar is Stored messages, and its info text shows the count.
        assertEquals("2 stored messages", text(sidebar.getChildAt(3), R.id.menuInfo));
        ListView list = (ListView) activity.findViewById(R.id.storedMessageList);
        assertFalse(activity.findViewById(R.id.noStoredMessages).isShown());
        assertEquals("weather", text(list.getChildAt(1), R.id.text1));
        assertEquals("saved two", text(list.getChildAt(1), R.id.text2));

        List<String> received = broker.subscribe("weather");
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The toast is checked without waiting, so tapping a stored message must publish it within
        // the click.
        assertEquals("Message published", ShadowToast.getTextOfLatestToast());
        waitFor(size(received, 1));
        assertEquals("saved two", received.get(0));

        // Removing row 0 rewrites the file with only the remaining message.
        list.getChildAt(0).findViewById(R.id.removeItem).performClick();
        idle();
        assertEquals(1, list.getChildCount());
        assertEquals("weather", text(list.getChildAt(0), R.id.text1));
        assertEquals("[{\"topic\":\"weather\",\"message\":\"saved two\",\"qos\":0}]", storedFile());

        close(controller);
        // A fresh start reads the stored messages back from that file.
        controller = start();
        activity = controller.get();
        assertEquals("saved two", activity.getStoredNotifications().get(0).getMessage());
        assertEquals(1, activity.getStoredNotifications().size());
    }

    private static String storedFile() throws Exception {
        // The path is relative to Robolectric's external storage directory.
        return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "myMqtt/stored_notifications.dat").toPath()));
    }
}

/*
 * Adds and removes subscriptions on the Subscribe screen against a live mosquitto. It checks the
 * topics file, the sidebar count, and the refusal of duplicate, empty and offline topics, then
 * checks how received messages appear on the dashboard. Each test connects to a fresh broker first
 * and closes the activity before that broker stops. Messages come from mosquitto_pub and arrive on
 * MQTT threads, so tests wait on the activity's lists or subtitle before asserting.
 */
package at.tripwire.mqtt.client;

import static at.tripwire.mqtt.client.Driver.*;
import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.widget.ListView;


import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Subscribing to topics and receiving their messages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SubscribeTest {

    private Broker broker;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void connect() throws Exception {
        broker = Broker.start();
        controller = startConnected(broker);
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        close(controller);
        broker.stop();
    }

    private void add(String topic) {
        type(activity, R.id.topic, topic);
        activity.findViewById(R.id.addTopic).performClick();
        // idle runs the UI work that the add button posts.
        idle();
    }

    private static String topicsFile() throws Exception {
        // Subscriptions are stored as JSON in topics.dat under external storage.
        return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "myMqtt/topics.dat").toPath()));
    }

    private String sidebarInfo(int row) {
        return text(((ListView) activity.findViewById(R.id.slidebarMenuList)).getChildAt(row), R.id.menuInfo);
    }

    @Test
    public void addedTopicsAreSubscribedListedAndSaved() throws Exception {
        openScreen(activity, 1);
        // Row 1 opens Subscribe, and with no topics its placeholder is shown.
        assertTrue(activity.findViewById(R.id.noTopics).isShown());
        add("a/b");
        add("c");
        ListView list = (ListView) activity.findViewById(R.id.topicList);
        assertEquals(2, list.getChildCount());
        assertFalse(activity.findViewById(R.id.noTopics).isShown());
        assertEquals("a/b", text(list.getChildAt(0), R.id.text1));
        assertEquals("c", text(list.getChildAt(1), R.id.text1));
        // A row's second line starts with today's date in the default date format.
        assertTrue(text(list.getChildAt(0), R.id.text2).startsWith(DateFormat.getDateInstance().format(new Date())));
        // The JSON escapes / as \/, so a/b is stored as a\/b.
        assertEquals("[{\"topic\":\"a\\/b\"},{\"topic\":\"c\"}]", topicsFile());
        activity.toggle();
        idle();
        assertEquals("2 subscriptions", sidebarInfo(1));
        activity.toggle();

        add("c");
        // A second c is refused with a toast, as is an empty name, so the list stays at two
        // topics.
        assertEquals("Topic is already added", ShadowToast.getTextOfLatestToast());
        add("");
        assertEquals("Topic not added", ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.getTopics().size());

        broker.publish("a/b", "one");
        broker.publish("c", "two");
        // Each subscribed topic receives one message, so two notifications are expected.
        waitFor(size(activity.getNotifications(), 2));

        // removing unsubscribes
        list.getChildAt(0).findViewById(R.id.removeItem).performClick();
        idle();
        assertEquals(1, list.getChildCount());
        assertEquals("c", text(list.getChildAt(0), R.id.text1));
        assertEquals("[{\"topic\":\"c\"}]", topicsFile());
        // lost goes to the removed topic and must not arrive, so three notifications are expected
        // rather than four, the last being three.
        broker.publish("a/b", "lost");
        broker.publish("c", "three");
        waitFor(size(activity.getNotifications(), 3));
        assertEquals("three", activity.getNotifications().get(2).getMessage());

        // read back on the next start
        close(controller);
        controller = start();
        activity = controller.get();
        // Only c survives the restart, because removing a/b rewrote the file.
        assertEquals("c", activity.getTopics().get(0).getName());
        assertEquals(1, activity.getTopics().size());
    }

    @Test
    public void notConnectedAddsNothing() throws Exception {
        // Stopping the broker makes the app lose its connection before the add.
        broker.stop();
        waitForToast("Lost connection");
        openScreen(activity, 1);
        add("a/b");
        assertEquals("Not connected", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getTopics().isEmpty());
        // A new broker is started so that tearDown has one to stop.
        broker = Broker.start();
    }

    @Test
    public void receivedMessagesShowNewestFirstUntilCleared() throws Exception {
        openScreen(activity, 1);
        add("x");
        add("y");
        openScreen(activity, 0);
        broker.publish("x", "first");
        broker.publish("y", "second");
        broker.publish("x", "third");
        waitFor(subtitle(activity, "3 received messages"));
        ListView list = (ListView) activity.findViewById(R.id.messageList);
        idle();
        assertFalse(activity.findViewById(R.id.noNotifications).isShown());
        // The list shows the newest message first, so its order is the reverse of publishing.
        String[] messages = { "third", "second", "first" };
        String[] topics = { "x", "y", "x" };
        for (int i = 0; i < 3; i++) {
            assertEquals(messages[i], text(list.getChildAt(i), R.id.text1));
            assertEquals(topics[i], text(list.getChildAt(i), R.id.text2));
        }
        // Rows of one topic share a colour and different topics differ: rows 0 and 2 are x, row 1
        // is y.
        int x = ((ColorDrawable) list.getChildAt(0).findViewById(R.id.color).getBackground()).getColor();
        int y = ((ColorDrawable) list.getChildAt(1).findViewById(R.id.color).getBackground()).getColor();
        assertEquals(x, ((ColorDrawable) list.getChildAt(2).findViewById(R.id.color).getBackground()).getColor());
        assertNotEquals(x, y);
        activity.toggle();
        idle();
        assertEquals("3 notifications", sidebarInfo(0));
        activity.toggle();

        // Clear list empties the messages, resets the subtitle to 0 and shows the placeholder
        // again.
        clickMenuItem(activity, "Clear list");
        assertEquals("0 received messages", activity.getSupportActionBar().getSubtitle());
        assertEquals(0, list.getChildCount());
        assertTrue(activity.findViewById(R.id.noNotifications).isShown());
    }
}

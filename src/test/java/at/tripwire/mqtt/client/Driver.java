/*
 * Shared steps for the Robolectric tests: starting and closing MainActivity, typing into fields,
 * tapping sidebar rows and action bar items, and waiting for asynchronous results. MQTT callbacks
 * run on real threads while the main looper only advances when asked, so every wait loop calls
 * idle before it checks a condition. Tests start an activity with start or startConnected and must
 * end it with close, so that the next test begins without leftover client threads.
 */
package at.tripwire.mqtt.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import at.tripwire.mqtt.client.util.Utils;

import com.android.internal.view.menu.ActionMenuItemView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Uses MainActivity as a person would: starts it, taps rows and menu items, waits for the screen. */
final class Driver {

    /** Starts MainActivity as Android does, with no toast shown yet. */
    static ActivityController<MainActivity> start() {
        // It clears any toast recorded by an earlier activity, so waitForToast sees only new ones.
        ShadowToast.reset();
        // setup runs create, start, post-create and resume, and makes the window visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Saves the broker's address and starts MainActivity, which connects to it. */
    static ActivityController<MainActivity> startConnected(Broker broker) throws Exception {
        Utils.saveSettings(RuntimeEnvironment.getApplication(), "127.0.0.1", broker.port, "", "");
        ActivityController<MainActivity> controller = start();
        waitForToast("Successfully connected");
        return controller;
    }

    /** Destroys the activity and waits for its MQTT threads, so that the next test starts clean. */
    static void close(ActivityController<MainActivity> controller) throws Exception {
        controller.pause().stop().destroy();
        // Each thread whose name starts with Mqtt is joined for up to 10 s. A thread still alive
        // after that is left running, and the method goes on.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Mqtt")) {
                t.join(10000);
            }
        }
        // Work posted during teardown runs here.
        idle();
    }

    /** Runs what is due on the main thread, frames included. */
    static void idle() {
        // It advances the main looper's clock by 100 ms and runs every task and frame callback due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // It checks every 20 ms for up to 15 s, running the main looper before each check because
        // results posted from MQTT threads appear only after that. When time runs out, the test
        // fails.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast counts. An earlier toast with the same text would match at
                // once unless ShadowToast was reset first.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static Callable<Boolean> subtitle(final MainActivity activity, final String subtitle) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return subtitle.equals(activity.getSupportActionBar().getSubtitle());
            }
        };
    }

    /**
     * Meant for synchronized lists filled on other threads; only size is read.
     */
    static Callable<Boolean> size(final List<?> list, final int size) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.size() == size;
            }
        };
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(MainActivity activity, int id) {
        // Searching from the decor view finds any view in the window, including action bar views.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Opens the sidebar with the home button and taps a row. */
    static void openScreen(MainActivity activity, int row) {
        // android.R.id.home is the action bar's home button, which toggles the sidebar.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        tapRow(activity, row);
        idle();
    }

    /** Taps a row of the open sidebar. */
    static void tapRow(MainActivity activity, int row) {
        ListView sidebar = (ListView) activity.findViewById(R.id.slidebarMenuList);
        // getChildAt counts only rows that are laid out, so the row must be on screen. Both
        // position and id are the row index.
        sidebar.performItemClick(sidebar.getChildAt(row), row, row);
    }

    /** The action bar item with this title, or null when it is not shown. */
    static View menuItem(MainActivity activity, String title) {
        return find(activity.getWindow().getDecorView(), title);
    }

    private static View find(View view, String title) {
        // Only shown ActionMenuItemView instances match, so an item that is hidden or not in the
        // bar yields null.
        if (view instanceof ActionMenuItemView && view.isShown()
                && title.equals(String.valueOf(((ActionMenuItemView) view).getItemData().getTitle()))) {
            return view;
        }
        // The search is depth-first over children in order, and the first match wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void clickMenuItem(MainActivity activity, String title) {
        // When the item is not shown this throws NullPointerException, which fails the test.
        menuItem(activity, title).performClick();
        idle();
    }
}

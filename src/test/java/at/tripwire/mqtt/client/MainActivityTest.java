/*
 * Checks what MainActivity shows with no broker: the dashboard with its empty placeholder, the
 * action bar title, subtitle and up flag, and the five sidebar rows with their names, counts and
 * icons. It also checks that the white highlight follows the open screen. The second test walks
 * rows 4, 3 and 0. It confirms that each row opens the matching screen and closes the sidebar, and
 * that empty placeholders and the home button toggle the sidebar. Each test closes its activity at
 * the end.
 */
package at.tripwire.mqtt.client;

import static at.tripwire.mqtt.client.Driver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainActivityTest {

    /**
     * Returns the colour behind a row's activeItem view. The asserts below expect white for the
     * open screen and transparent for the others.
     */
    private static int highlight(ListView sidebar, int row) {
        return ((ColorDrawable) sidebar.getChildAt(row).findViewById(R.id.activeItem).getBackground()).getColor();
    }

    @Test
    public void startShowsDashboardAndSidebar() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        ActionBar bar = activity.getSupportActionBar();
        assertEquals("Dashboard", bar.getTitle());
        assertEquals("0 received messages", bar.getSubtitle());
        // DISPLAY_HOME_AS_UP is a bit flag, so it is tested with a mask.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(activity.findViewById(R.id.noNotifications).isShown());

        activity.toggle();
        idle();
        ListView sidebar = (ListView) activity.findViewById(R.id.slidebarMenuList);
        String[] names = { "Dashboard", "Subscribe", "Publish", "Stored messages", "Settings" };
        // null marks rows whose info view must be hidden. The other rows must show exactly these
        // texts.
        String[] infos = { "0 notifications", "0 subscriptions", null, "0 stored messages", null };
        assertEquals(5, sidebar.getChildCount());
        for (int i = 0; i < 5; i++) {
            View row = sidebar.getChildAt(i);
            assertEquals(names[i], text(row, R.id.menuName));
            assertEquals(infos[i] != null, row.findViewById(R.id.menuInfo).isShown());
            if (infos[i] != null) {
                assertEquals(infos[i], text(row, R.id.menuInfo));
            }
            assertNotNull(((ImageView) row.findViewById(R.id.menuImage)).getDrawable());
        }
        assertEquals(Color.WHITE, highlight(sidebar, 0));
        close(controller);
    }

    @Test
    public void sidebarRowsOpenScreensAndToggle() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        View sidebarMenu = activity.getSlidingMenu();
        ListView sidebar = (ListView) activity.findViewById(R.id.slidebarMenuList);

        openScreen(activity, 4);
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        assertNull(activity.getSupportActionBar().getSubtitle());
        assertTrue(activity.findViewById(R.id.saveSettings).isShown());
        // Opening a screen from the sidebar also closes the sidebar.
        assertFalse(sidebarMenu.isShown());
        activity.toggle();
        idle();
        // With Settings open, row 4 is highlighted white and row 0 turns transparent.
        assertEquals(Color.WHITE, highlight(sidebar, 4));
        assertEquals(Color.TRANSPARENT, highlight(sidebar, 0));
        activity.toggle();

        openScreen(activity, 3);
        assertEquals("Stored messages", activity.getSupportActionBar().getTitle());
        // Once Stored messages replaces Settings, the save button is gone and findViewById returns
        // null.
        assertNull(activity.findViewById(R.id.saveSettings));
        // the empty placeholder and the home button toggle the sidebar
        activity.findViewById(R.id.noStoredMessages).performClick();
        assertTrue(sidebarMenu.isShown());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertFalse(sidebarMenu.isShown());

        openScreen(activity, 0);
        assertEquals("Dashboard", activity.getSupportActionBar().getTitle());
        idle();
        assertEquals("0 received messages", activity.getSupportActionBar().getSubtitle());
        activity.findViewById(R.id.noNotifications).performClick();
        assertTrue(sidebarMenu.isShown());
        close(controller);
    }
}

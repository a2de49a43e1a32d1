/*
 * Starts MainActivity under Robolectric with native graphics and prints the action bar title and
 * subtitle. It then prints each sidebar item's name, followed by its description when there is
 * one. Finally it draws the whole window into a bitmap and saves it as a PNG. It asserts nothing,
 * and the activity is taken through pause, stop and destroy at the end.
 */
package at.tripwire.mqtt.client;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import at.tripwire.mqtt.client.sidebar.SidebarItem;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs MainActivity under Robolectric as Android starts it, prints what the screen
 * shows and saves it as target/screen.png. Not part of the test run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launcher {

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        System.out.println(activity.getSupportActionBar().getTitle());
        System.out.println(activity.getSupportActionBar().getSubtitle());
        ListView sidebar = (ListView) activity.findViewById(R.id.slidebarMenuList);
        // Items come from the adapter rather than the row views, so rows that are not laid out are
        // listed too.
        for (int i = 0; i < sidebar.getAdapter().getCount(); i++) {
            SidebarItem item = (SidebarItem) sidebar.getAdapter().getItem(i);
            String description = item.getDescription(activity);
            System.out.println("  " + item.getName(activity) + (description != null ? " - " + description : ""));
        }

        View root = activity.getWindow().getDecorView().getRootView();
        // The bitmap takes the root view's laid-out size, which follows from the w360dp-h640dp
        // qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        controller.pause().stop().destroy();
    }
}

/*
 * Holds shared constants, the broker connection settings and ad loading. The settings are kept in
 * a private SharedPreferences file, written together by saveSettings and read back one value at a
 * time by the getters, which fall back to an empty string or the default port when nothing has
 * been saved. loadAd requests an ad with a fixed keyword set, but only in activities whose layout
 * contains the ad view.
 */
package at.tripwire.mqtt.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import at.tripwire.mqtt.client.R;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.HashSet;
import java.util.Set;

public final class Utils {

    /**
     * Log tag, also used by Storage.
     */
    public static final String TAG = "MyMQTT";
    /**
     * Returned by getPort until a port is saved.
     */
    public static final int MQTT_DEFAULT_PORT = 1883;
    // shared prefs
    private static final String PREFERENCE_NAME = "mqtt-client";
    /**
     * Preference keys; saveSettings and the getters must use the same keys, or saved values read
     * back as defaults.
     */
    private static final String URL = "url";
    private static final String PORT = "port";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    // keywords for ad block
    private static final Set<String> AD_KEYWORDS = new HashSet<String>();

    static {
        // The static block fills the set once when the class loads, and every ad request reuses
        // it.
        AD_KEYWORDS.add("mqtt");
        AD_KEYWORDS.add("ibm");
        AD_KEYWORDS.add("pc");
        AD_KEYWORDS.add("smartphone");
        AD_KEYWORDS.add("internet");
        AD_KEYWORDS.add("m2m");
        AD_KEYWORDS.add("internet of things");
        AD_KEYWORDS.add("notifications");
        AD_KEYWORDS.add("car");
        AD_KEYWORDS.add("bmw");
    }

    /**
     * All four values go through one editor, and commit writes them to disk synchronously before
     * returning.
     */
    public static void saveSettings(Context context, String url, int port, String username, String password) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(URL, url);
        spe.putInt(PORT, port);
        spe.putString(USERNAME, username);
        spe.putString(PASSWORD, password);
        spe.commit();
    }

    public static String getUrl(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when no URL has been saved, and the other string getters do the
        // same.
        return sp.getString(URL, "");
    }

    public static int getPort(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sp.getInt(PORT, MQTT_DEFAULT_PORT);
    }

    public static String getUsername(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sp.getString(USERNAME, "");
    }

    public static String getPassword(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sp.getString(PASSWORD, "");
    }

    public static void loadAd(Activity activity) {
        // only activities whose layout has an ad view get an ad
        final AdView adView = (AdView) activity.findViewById(R.id.adView);
        // findViewById returns null when the activity's layout has no adView, and in that case no
        // request is made.
        if (adView != null) {
            final AdRequest adRequest = new AdRequest();
            adRequest.setGender(AdRequest.Gender.MALE);
            adRequest.setKeywords(AD_KEYWORDS);
            adView.loadAd(adRequest);
        }
    }
}

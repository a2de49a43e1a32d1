/*
 * Stores received notifications and subscribed topics as JSON arrays in two files in a directory
 * under the external storage root. Each read method loads the whole file, parses it as an array of
 * objects and builds a list of `Notification` or `Topic` objects. Read errors are logged, and the
 * method returns whatever it parsed before the error. Each write method first builds the whole
 * array, then creates the directory if it is missing and replaces the file, returning false if
 * either step fails.
 */
package at.tripwire.mqtt.client.util;

import static at.tripwire.mqtt.client.util.Utils.TAG;

import android.os.Environment;
import android.util.Log;

import at.tripwire.mqtt.client.bo.Notification;
import at.tripwire.mqtt.client.bo.Topic;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * File operations for notifications and subscriptions
 *
 */
public final class Storage {

    /**
     * Both names are resolved inside DIRECTORY, so the read and write methods for one kind of data
     * must use the same constant.
     */
    private static final String TOPICS_FILENAME = "topics.dat";
    private static final String STORED_NOTIFICATIONS_FILENAME = "stored_notifications.dat";
    private static final String DIRECTORY = "myMqtt/";
    /**
     * JSON keys for each array entry; both files use TOPIC, and only notification entries also
     * carry MESSAGE and QOS.
     */
    private static final String TOPIC = "topic";
    private static final String MESSAGE = "message";
    private static final String QOS = "qos";

    public static List<Notification> readStoredNotifications() {
        List<Notification> notifications = new ArrayList<Notification>();
        // Joining the strings gives a relative path such as myMqtt/stored_notifications.dat, which
        // is resolved against the external storage root.
        File file = new File(Environment.getExternalStorageDirectory(), DIRECTORY + STORED_NOTIFICATIONS_FILENAME);
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks and the lines are joined without separators, so the
            // parser sees one continuous string.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();

            // An empty file or any non-array content throws JSONException here, so the caller gets
            // an empty list.
            JSONArray jsonNotifications = new JSONArray(sb.toString());
            for (int i = 0; i < jsonNotifications.length(); i++) {
                JSONObject jsonNotification = jsonNotifications.getJSONObject(i);
                // A missing key makes getString or getInt throw, which ends the loop; entries
                // added before that stay in the returned list.
                notifications.add(new Notification(jsonNotification.getString(TOPIC),
                        jsonNotification.getString(MESSAGE),
                        jsonNotification.getInt(QOS)));
            }
        } catch (IOException e) {
            // A missing file raises FileNotFoundException, an IOException, so the first run before
            // any write returns an empty list instead of failing.
            Log.e(TAG, "Error reading file " + e);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing file " + e);
        }
        // Never null: on any error the list holds only the entries parsed so far.
        return notifications;
    }

    public static boolean writeStoredNotifications(List<Notification> notifications) {
        boolean success = false;
        JSONArray jsonNotifications = new JSONArray();
        try {
            for(Notification notification : notifications) {
                JSONObject jsonNotification = new JSONObject();
                jsonNotification.put(TOPIC, notification.getTopic());
                jsonNotification.put(MESSAGE, notification.getMessage());
                jsonNotification.put(QOS, notification.getQos());
                jsonNotifications.put(jsonNotification);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error adding json array", e);
            // Returns before any file access, so the existing file stays unchanged when
            // serialization fails.
            return success;
        }

        File directory = new File(Environment.getExternalStorageDirectory(), DIRECTORY);
        // If the directory cannot be created, opening the writer below throws IOException and the
        // method returns false.
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File file = new File(directory, STORED_NOTIFICATIONS_FILENAME);
        try {
            // FileWriter truncates the existing file, and try-with-resources closes the writer
            // even when write throws.
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
                bw.write(jsonNotifications.toString());
                bw.flush();
            }
            // Reached only when the write and close both finish without an exception.
            success = true;
        } catch (IOException e) {
            Log.e(TAG, "Error writing " + file, e);
        }
        return success;
    }

    public static List<Topic> readSubscriptions() {
        List<Topic> topics = new ArrayList<Topic>();
        File file = new File(Environment.getExternalStorageDirectory(), DIRECTORY + TOPICS_FILENAME);
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();

            JSONArray jsonTopics = new JSONArray(sb.toString());
            for (int i = 0; i < jsonTopics.length(); i++) {
                JSONObject jsonTopic = jsonTopics.getJSONObject(i);
                // Only the topic name is read, and any other keys in the entry are ignored.
                topics.add(new Topic(jsonTopic.getString(TOPIC)));
            }
        } catch (IOException e) {
            Log.e(TAG, "Error reading file " + e);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing file " + e);
        }
        return topics;
    }

    public static boolean writeSubscriptions(List<Topic> topics) {
        boolean success = false;
        JSONArray jsonTopics = new JSONArray();
        try {
            for(Topic topic : topics) {
                JSONObject jsonTopic = new JSONObject();
                // Each topic becomes an object with only its name, matching what readSubscriptions
                // reads back.
                jsonTopic.put(TOPIC, topic.getName());
                jsonTopics.put(jsonTopic);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error adding json array", e);
            return success;
        }

        File directory = new File(Environment.getExternalStorageDirectory(), DIRECTORY);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File file = new File(directory, TOPICS_FILENAME);
        try {
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
                bw.write(jsonTopics.toString());
                bw.flush();
            }
            success = true;
        } catch (IOException e) {
            Log.e(TAG, "Error writing " + file, e);
        }
        return success;
    }
}

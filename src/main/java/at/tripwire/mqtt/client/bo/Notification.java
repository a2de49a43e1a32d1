/*
 * Holds a topic, its payload text and a QoS level, set once in the constructor and only read
 * afterwards.
 */
package at.tripwire.mqtt.client.bo;

/**
 * A message on a topic: one received from the broker, or one stored to be sent again.
 */
public class Notification {

    private String topic;
    private String message;
    private int qos;

    public Notification(String topic, String message) {
        // Without a QoS argument the level is 0.
        this(topic, message, 0);
    }

    public Notification(String topic, String message, int qos) {
        this.topic = topic;
        this.message = message;
        this.qos = qos;
    }

    public String getTopic() {
        return topic;
    }

    public String getMessage() {
        return message;
    }

    public int getQos() {
        return qos;
    }
}

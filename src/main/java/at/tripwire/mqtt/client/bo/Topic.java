/*
 * Pairs a topic name with the moment the object was created. Equality and hashing use the name
 * alone, so two instances with the same name count as one in sets and contains checks, whatever
 * their times.
 */
package at.tripwire.mqtt.client.bo;

import java.util.Calendar;

/**
 * A subscribed topic and the time it was added. Two topics with the same name are equal.
 */
public class Topic {

    private String name;
    private Calendar added;

    public Topic(String name) {
        this.name = name;
        // Calendar.getInstance() captures the current time in the default time zone and locale.
        this.added = Calendar.getInstance();
    }

    public String getName() {
        return name;
    }

    public Calendar getAdded() {
        return added;
    }

    @Override
    public boolean equals(Object o) {
        // A null name throws NullPointerException here, and also in hashCode.
        return o instanceof Topic && name.equals(((Topic) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}

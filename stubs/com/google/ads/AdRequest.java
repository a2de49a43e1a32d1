/*
 * Stand-in for the old ad SDK's AdRequest (com.google.ads), which no registry serves.
 * It only holds what the app sets on a request; nothing is sent anywhere.
 */
package com.google.ads;

import java.util.Set;

public class AdRequest {

    public enum Gender {
        MALE, FEMALE
    }

    private Gender gender;
    private Set<String> keywords;

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setKeywords(Set<String> keywords) {
        this.keywords = keywords;
    }
}

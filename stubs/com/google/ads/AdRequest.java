/*
 * Stand-in for the old ad SDK's AdRequest (com.google.ads), which no registry serves.
 * It takes what the app sets on a request and sends nothing anywhere.
 */
package com.google.ads;

import java.util.Set;

public class AdRequest {

    public enum Gender {
        MALE, FEMALE
    }

    /**
     * Gender and keywords are dropped here, unlike the SDK's AdRequest, which keeps them for ad
     * targeting.
     */
    public void setGender(Gender gender) {
    }

    public void setKeywords(Set<String> keywords) {
    }
}

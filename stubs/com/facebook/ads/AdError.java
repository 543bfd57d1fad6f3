package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's ad error (not served): why no ad was loaded.
 */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}

package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's settings (not served): there is no ad server to tell
 * about test devices.
 */
public class AdSettings {
    public static void addTestDevice(String deviceHash) {
    }
}

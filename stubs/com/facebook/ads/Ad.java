package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's ad type (not served): the ads of this build never load.
 */
public interface Ad {
}

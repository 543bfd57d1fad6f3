/*
 * Immutable percent-and-message pair passed from artwork sync to its progress callback.
 */
package com.renrarix.music.service;

class ProgressInfo {

    final int percent;
    final String message;

    ProgressInfo(int percent, String message) {
        this.percent = percent;
        this.message = message;
    }
}

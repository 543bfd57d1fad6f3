/*
 * Tells MusicPlayerFragment.updateUi which part of the player to refresh.
 */
package com.renrarix.music.ui;

enum UpdateKind {
    Queue, PlayState, Meta
}

/*
 * Handler that turns the delayed message 4 queued by EqualizerFragment.showOverlay into a
 * hideOverlay call.
 */
package com.renrarix.music.ui;

import android.os.Message;

import com.renrarix.music.util.WeakHandler;

class EqualizerHandler extends WeakHandler {

    public EqualizerHandler(EqualizerFragment fragment) {
        super(fragment);
    }

    @Override
    public void handleMessage(Message message) {
        // When getReference returns null the message is dropped.
        final EqualizerFragment fragment = (EqualizerFragment) getReference();
        if (fragment == null) {
            return;
        }
        switch (message.what) {
            // 4 is the only code handled, and every other code is ignored.
            case 4: {
                  fragment.hideOverlay();
                break;
            }
        }
    }

}

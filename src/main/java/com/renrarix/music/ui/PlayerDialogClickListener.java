/*
 * Dialog button listener that finishes the player fragment's host activity; PlayerHandler attaches
 * it to the OK button of its service error dialog.
 */
package com.renrarix.music.ui;

import android.content.DialogInterface;

class PlayerDialogClickListener implements DialogInterface.OnClickListener {
    final PlayerHandler handler;
    final MusicPlayerFragment fragment;

    PlayerDialogClickListener(PlayerHandler handler, MusicPlayerFragment fragment) {
        this.handler = handler;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getActivity().finish();
    }

}

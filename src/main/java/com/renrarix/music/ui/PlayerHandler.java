/*
 * Runs the player fragment's queued work, holding the fragment only weakly so a pending message
 * does nothing once the fragment is collected. Message 1 redraws progress and reposts through
 * scheduleUpdate with the returned delay, message 800 moves the queue to the page in arg1, and
 * message 2 shows a non-cancelable error dialog whose OK finishes the activity.
 */
package com.renrarix.music.ui;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.renrarix.music.App;
import com.renrarix.music.R;
import com.renrarix.music.service.IMusicPlayerService;

import java.lang.ref.WeakReference;

class PlayerHandler extends Handler {
	private final WeakReference fragmentRef;

    public PlayerHandler(MusicPlayerFragment playerFragment) {
        fragmentRef = new WeakReference(playerFragment);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2: {
                MusicPlayerFragment fragment = (MusicPlayerFragment) fragmentRef.get();
                if (fragment != null) {
                    new AlertDialog.Builder(fragment.getActivity())
                            .setTitle(R.string.service_start_error_title)
                            .setMessage(R.string.service_start_error_msg)
                            .setPositiveButton(android.R.string.ok, new PlayerDialogClickListener(this, fragment))
                            .setCancelable(false).show();
                }
                break;
            }

            // The loop ends when scheduleUpdate declines to post once onStop sets stopped.
            case 1: {
                MusicPlayerFragment fragment = (MusicPlayerFragment) fragmentRef.get();
                if (fragment != null) {
                    fragment.scheduleUpdate(fragment.updateProgress());
                }
                break;
            }

            case 800: {
                MusicPlayerFragment fragment = (MusicPlayerFragment) fragmentRef.get();
                if (fragment != null) {
                    IMusicPlayerService service = fragment.getService();
                    if (service != null) {
                        try {
                            int page = msg.arg1;
                            // Skipped when the page already matches the current index, as after
                            // onItemClick moves the pager itself.
                            if (page != App.getPlaybackQueue().getCurrentIndex()) {
                                service.setQueuePosition(page);
                            }
                        } catch (RemoteException ignored) {
                        }
                    }
                }
                break;
            }

            default:
                break;
        }
	}
}

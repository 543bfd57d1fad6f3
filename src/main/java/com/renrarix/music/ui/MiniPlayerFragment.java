/*
 * Compact player bar that shows the current track's title, artist and album art, a play/pause
 * button and a 1000-step progress bar, and expands or collapses the host's sliding panel when the
 * bar is tapped. Track details come from App.getPlaybackQueue(), and play state comes from the
 * IMusicPlayerService that the host activity, which must implement PlayerPanelHost, hands out.
 * While playback runs, scheduleProgress keeps one message 1 pending on the handler; pausing
 * removes it and draws the bar once through updateProgress. updateUi chooses between those two
 * paths from isPlaying.
 */
package com.renrarix.music.ui;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrarix.music.App;
import com.renrarix.music.R;
import com.renrarix.music.service.IMusicPlayerService;
import com.renrarix.music.ui.activity.PlayerPanelHost;
import com.renrarix.music.ui.widgets.SlidingUpPanelLayout;
import com.renrarix.music.util.ArtLoader;

/**
 * Mini player controls; tapping the bar opens or closes the sliding player
 * panel.
 */
public class MiniPlayerFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = MiniPlayerFragment.class.getSimpleName();

	private ImageView playButton;
	private ImageView thumbnail;
	private TextView titleText;
	private TextView subtitleText;
	private ProgressBar progressBar;
	/**
	 * Only message code 1 goes through here; scheduleProgress replaces it, and onDestroyView and
	 * the paused paths remove it.
	 */
	private final WeakHandler handler = new WeakHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_mini_player, container,
				false);
		playButton = (ImageView) root.findViewById(R.id.button);
		thumbnail = (ImageView) root.findViewById(R.id.thumbnail);
		titleText = (TextView) root.findViewById(R.id.track_pager_title_text);
		subtitleText = (TextView) root.findViewById(R.id.subtitle);

		playButton.setOnClickListener(this);
		root.findViewById(R.id.root_view).setOnClickListener(this);

		progressBar = (ProgressBar) root.findViewById(R.id.progress);
		// The 0 to 1000 range matches the per-mille scaling in updateProgress.
		progressBar.setMax(1000);
		progressBar.setProgress(0);
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops a pending progress message once the views are released.
		handler.removeMessages(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button:
			togglePlayback();
			break;

		case R.id.root_view:
			SlidingUpPanelLayout panel = getMusicPlayerActivity()
					.getSlidingPanel();
			if (!panel.isPanelExpanded()) {
				panel.expandPanel();
			} else {
				panel.collapsePanel();
			}
			break;

		default:
			break;
		}
	}

	private PlayerPanelHost getMusicPlayerActivity() {
		// Throws ClassCastException if the host activity does not implement PlayerPanelHost.
		return (PlayerPanelHost) getActivity();
	}

	private void togglePlayback() {
		IMusicPlayerService service = getMusicPlayerActivity()
				.getPlayerService();

		try {

			if (service != null) {
				// Pausing cancels the tick and draws the frozen position once, and resuming starts
				// ticking at once; updateUi then repeats that choice and refreshes icon and texts.
				if (service.isPlaying()) {
					service.pause();
					handler.removeMessages(1);
					updateProgress();
				} else {
					service.resume();
					scheduleProgress(0);
				}
				updateUi();
			}
		} catch (RemoteException ignored) {
		}
	}

	private IMusicPlayerService getService() {
		return getMusicPlayerActivity().getPlayerService();
	}

	public void updateUi() {

		// Leaves the views as they are while detached or finishing, or when the host has no
		// service.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		if (getService() == null) {
			return;
		}

		try {
			if (getService().isPlaying()) {
				playButton.setImageResource(R.drawable.btn_playback_ic_pause);
				scheduleProgress(0);
			} else {
				playButton.setImageResource(R.drawable.btn_playback_ic_play);
				handler.removeMessages(1);
				updateProgress();
			}
			long albumId = App.getPlaybackQueue().getCurrentAlbumId();
			ArtLoader.loadAlbumArt(thumbnail, albumId);
			titleText.setText(App.getPlaybackQueue().getCurrentTitle());
			subtitleText.setText(App.getPlaybackQueue().getCurrentArtist());
		} catch (RemoteException ignored) {
		}
	}

	/**
	 * Returns the delay to the next whole second of position, or 0 when detached, without a
	 * service or on RemoteException.
	 */
	final long updateProgress() {

		if (getActivity() == null || getActivity().isFinishing()) {
			return 0;
		}

		if (getService() == null) {
			return 0;
		}
		try {
			long position = getService().getPosition();
			long duration = getService().getDuration();
			// Aligned on the whole second of getPosition, e.g. 4300 gives 700.
			long remaining = 1000 - (position % 1000);

			// A zero or negative getDuration would divide by zero, so the bar is reset to 0
			// instead.
			if (position >= 0 && duration > 0) {
				// Scaled in long arithmetic before the cast, e.g. position 30000 of 120000 gives
				// 250.
				progressBar.setProgress((int) (1000 * position / duration));
			} else {
				progressBar.setProgress(0);
			}
			// return the number of milliseconds until the next full second, so
			// the counter can be updated at just the right time
			return remaining;
		} catch (RemoteException ignore) {
		}
		return 0;
	}

	/**
	 * Posts only while the service reports playing, and removes any earlier message 1 first so at
	 * most one is pending; any exception, not just RemoteException, is swallowed.
	 */
	public void scheduleProgress(long delay) {

		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		if (getService() == null) {
			return;
		}

		try {
			if (getService().isPlaying()) {
				Message msg = handler.obtainMessage(1);
				handler.removeMessages(1);
				handler.sendMessageDelayed(msg, delay);
			}
		} catch (Exception ignored) {
		}
	}

	public void onQueueChanged() {
		// ignore
	}

	/**
	 * A play-state or track change refreshes the controls.
	 */
	public void onPlayStateChanged() {
		updateUi();
	}

	public void onMetaChanged() {
		updateUi();
	}

}

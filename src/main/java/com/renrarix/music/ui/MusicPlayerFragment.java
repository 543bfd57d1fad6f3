/*
 * Full player screen: a pager of album-cover pages, one per queue entry, track texts and counters,
 * background art, a 1000-step seek bar with elapsed and total time, and transport, shuffle,
 * repeat, overflow and queue buttons. The three change callbacks feed updateUi an UpdateKind,
 * which redraws the pager and art or only the play icon. Progress runs as a loop: scheduleUpdate
 * posts message 1 to PlayerHandler, which calls updateProgress and reposts with the returned delay
 * until onStop sets stopped. A settled swipe becomes a delayed message 800 that moves the
 * service's queue position, and seekPosition lets drags and held prev/next buttons show a position
 * ahead of the service.
 */
package com.renrarix.music.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrarix.music.App;
import com.renrarix.music.R;
import com.renrarix.music.service.IMusicPlayerService;
import com.renrarix.music.ui.activity.PlayerPanelHost;
import com.renrarix.music.ui.widgets.RepeatingImageButton;
import com.renrarix.music.util.ArtLoader;
import com.renrarix.music.util.FormatUtils;
import com.renrarix.music.util.ImageTransform;
import com.renrarix.music.util.PlaybackQueue;
import com.renrarix.music.util.PopupMenuBuilder;
import com.renrarix.music.util.MediaTypes.MediaCategory;
import com.renrarix.music.util.MediaTypes.RepeatMode;
import com.renrarix.music.util.MediaTypes.ShuffleMode;

public class MusicPlayerFragment extends Fragment
		implements
		ViewPager.OnPageChangeListener,
		View.OnClickListener,
		AdapterView.OnItemClickListener,
		SeekBar.OnSeekBarChangeListener,
		RepeatingImageButton.RepeatListener {

	public static final String TAG = MusicPlayerFragment.class.getSimpleName();

	private PlayerPagerAdapter pagerAdapter;
	private ViewPager pager;
	private TextView trackPagerTitle;
	private TextView subtitle;
	private TextView currentTrackNumber;
	private TextView totalTrackNumber;
	private ImageView background;

	private RepeatingImageButton prevButton;
	private ImageButton pauseButton;
	private RepeatingImageButton nextButton;
	private ImageButton shuffleButton;
	private ImageButton repeatButton;

	private TextView currentTime;
	private TextView totalTime;
	private SeekBar progressBar;
	private Toast toast;

	/**
	 * -1 means updateProgress shows the service position; any value of 0 or more is shown instead,
	 * set while dragging the bar or holding prev/next.
	 */
	private long seekPosition = -1;
	/**
	 * Position captured when a prev/next hold starts; hold deltas are measured from it, and it
	 * shifts by a track's duration when the seek crosses into another track.
	 */
	private long seekBase = 0;
	/**
	 * True between touch start and stop on the seek bar, so onProgressChanged keeps seekPosition
	 * on display instead of clearing it.
	 */
	private boolean tracking = false;
	/**
	 * Reset to 0 at touch start and hold start; the hold seeks store the delta of their last
	 * issued seek here, and onProgressChanged stores elapsedRealtime.
	 */
	private long lastSeekTime;
	/**
	 * Track length cached by updateDuration and used to scale the seek bar in both directions;
	 * while it is not above 0, updateProgress shows --:-- and a full bar.
	 */
	private long duration;
	/**
	 * scheduleUpdate posts nothing while this is true, which ends the progress loop.
	 */
	private boolean stopped;
	/**
	 * Set by onItemClick so that the next updateUi refreshes only texts and counters, then clears
	 * itself.
	 */
	private boolean suppressPageChange = false;
	private final PlayerHandler handler = new PlayerHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once per fragment instance and attached to each new ViewPager that onCreateView
		// inflates.
		pagerAdapter = new PlayerPagerAdapter(getChildFragmentManager());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_music_player, container,
				false);

		pager = (ViewPager) root.findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		trackPagerTitle = (TextView) root
				.findViewById(R.id.track_pager_title_text);
		subtitle = (TextView) root.findViewById(R.id.subtitle);
		currentTrackNumber = (TextView) root
				.findViewById(R.id.current_track_number);
		totalTrackNumber = (TextView) root.findViewById(R.id.total_track_number);
		background = (ImageView) root.findViewById(R.id.background);

		currentTime = (TextView) root.findViewById(R.id.currenttime);
		totalTime = (TextView) root.findViewById(R.id.totaltime);

		prevButton = (RepeatingImageButton) root.findViewById(R.id.prev);
		prevButton.setOnClickListener(this);
		prevButton.setRepeatListener(this, 260);
		pauseButton = (ImageButton) root.findViewById(R.id.pause);
		pauseButton.setOnClickListener(this);
		nextButton = (RepeatingImageButton) root.findViewById(R.id.next);
		nextButton.setOnClickListener(this);
		nextButton.setRepeatListener(this, 260);
		shuffleButton = (ImageButton) root.findViewById(R.id.shuffle);
		shuffleButton.setOnClickListener(this);
		repeatButton = (ImageButton) root.findViewById(R.id.repeat);
		repeatButton.setOnClickListener(this);

		progressBar = (SeekBar) root.findViewById(R.id.progress);
		progressBar.setOnSeekBarChangeListener(this);
		progressBar.setMax(1000);

		root.findViewById(R.id.playlist_toggle).setOnClickListener(this);
        root.findViewById(R.id.overflow).setOnClickListener(this);

        pager.setPageMargin(getResources().getDimensionPixelOffset(
                R.dimen.viewpager_margin));

		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		stopped = false;

		// Restarts the progress loop that onStop ended and redraws pages and texts.
		refreshQueue();
	}

	@Override
	public void onStop() {
		stopped = true;
		// Cancels both the progress tick and any pending page-to-track switch.
		handler.removeMessages(1);
		handler.removeMessages(800);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		pagerAdapter = null;
		ArtLoader.clear(background);
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView listView, View view, int i, long id) {
		IMusicPlayerService service = getMusicPlayerActivity()
				.getPlayerService();
		if (service != null) {
			try {
				// If setCurrentItem below changes page, onPageSelected posts message 800, which
				// PlayerHandler skips when the page equals the queue's current index; the flag
				// makes the next updateUi skip moving the pager and reloading art.
				suppressPageChange = true;
				service.setQueuePosition(i);
                pager.setCurrentItem(App.getPlaybackQueue().getCurrentIndex(), false);
			} catch (RemoteException ignored) {
			}
		}
	}

	public void onQueueChanged() {
		updateUi(UpdateKind.Queue);
	}

	public void onPlayStateChanged() {
		updateUi(UpdateKind.PlayState);
	}

	public void onMetaChanged() {
		updateUi(UpdateKind.Meta);
	}

	private PlayerPanelHost getMusicPlayerActivity() {
		return (PlayerPanelHost) getActivity();
	}

	public void refreshQueue() {
		if (getService() != null) {
			// Texts, page count and page follow the queue as on a queue change.
			updateUi(UpdateKind.Queue);
			// The delay to the next whole second that refreshAll returns becomes the first tick of
			// the progress loop.
			scheduleUpdate(refreshAll());
		}
	}

	/**
	 * Null while detached or finishing, or when the host is not a PlayerPanelHost.
	 */
	final IMusicPlayerService getService() {
		IMusicPlayerService service = null;
		if (getActivity() != null && !getActivity().isFinishing()
				&& getActivity() instanceof PlayerPanelHost) {
			service = getMusicPlayerActivity().getPlayerService();
		}
		return service;
	}

	private void updateUi(UpdateKind updateKind) {
		if (getService() == null) {
			return;
		}

		int totalCount = App.getPlaybackQueue().size();
		int currentTrackPosition = App.getPlaybackQueue().getCurrentIndex() + 1;

		trackPagerTitle.setText(App.getPlaybackQueue().getCurrentTitle());
		subtitle.setText(App.getPlaybackQueue().getCurrentArtist());
		currentTrackNumber.setText(Integer.toString(currentTrackPosition));
		totalTrackNumber.setText(Integer.toString(totalCount));

        // The flag swallows exactly one update of any kind after onItemClick.
        if (suppressPageChange) {
            suppressPageChange = false;
        } else {
            switch (updateKind) {
                // Queue has no break, so after resizing the adapter and jumping to the index
                // without animation it also runs the Meta steps: art reload and refreshAll.
                case Queue:
                    pagerAdapter.setCount(PlaybackQueue.INSTANCE.size());
                    pagerAdapter.notifyDataSetChanged();
                    pager.setCurrentItem(App.getPlaybackQueue().getCurrentIndex(), false);
                case Meta:
                    pager.setCurrentItem(App.getPlaybackQueue().getCurrentIndex(), true);

                    final int fontColor = App.getAppResources().getColor(R.color.font_default);
                    final long albumId = App.getPlaybackQueue().getCurrentAlbumId();
                    // Loads the current album's art into the background, fitted to the view and
                    // passed through ImageTransform; a solid font_default colour fills it while
                    // loading and when loading fails.
                    App.getImageLoader().load(ArtLoader.getAlbumArtUri(albumId))
                            .placeholder(new ColorDrawable(fontColor))
                            .error(new ColorDrawable(fontColor))
                            .transform(new ImageTransform(App.getImageLoader())).fit().into(background);
                    refreshAll();
                    break;
                case PlayState:
                    // Play-state changes only swap the play/pause icon here.
                    updatePlayIcon();
                    break;
            }
        }
	}

    @Override
    public void onPageScrollStateChanged(int state) {
        // ignore
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ignore
    }

    // switch to the selected page's track once the pager has rested on it for a while
    @Override
	public void onPageSelected(int position) {
		// Each selection cancels the earlier pending switch and posts a new one carrying the page
		// in arg1, 800 ms out, so a fast run of swipes switches only to the last page.
		handler.removeMessages(800);
		Message msg = handler.obtainMessage(800);
		msg.arg1 = position;
		handler.sendMessageDelayed(msg, 800);
	}

	public void showOverflowMenu(View view) {
        IMusicPlayerService service = getMusicPlayerActivity().getPlayerService();
		if (service == null)
			return;

		// trackId and audioId read the same media-store id; the menu gets the current track as a
		// single-track item.
		final long trackId = App.getPlaybackQueue().getCurrentMediaStoreId();
		final long audioId = App.getPlaybackQueue().getCurrentMediaStoreId();
		final long albumId = App.getPlaybackQueue().getCurrentAlbumId();
		final String uriString = App.getPlaybackQueue().getCurrentPath();
		final String displayName = App.getPlaybackQueue().getCurrentTitle();
		final String artist = App.getPlaybackQueue().getCurrentArtist();
        final String album = App.getPlaybackQueue().getCurrentAlbum();

        new PopupMenuBuilder(getActivity(), view, R.menu.popup_player_overflow)
                .setTrackTitle(displayName)
                .setTrackId(trackId)
                .setFilePath(uriString)
                .setAlbumName(album)
                .setAlbumId(albumId)
                .setArtistName(artist)
                .setTrackId(audioId)
                .setSourceId(trackId)
                .setType(MediaCategory.SingleTrack)
                .setFragmentManager(getActivity().getSupportFragmentManager())
                .setSecondaryName(artist)
                .setPlaybackService(service).build().show();
	}

	@Override
	public void onClick(View v) {
        IMusicPlayerService service = getMusicPlayerActivity().getPlayerService();
		// Every button, including overflow and playlist_toggle, does nothing without a service.
		if (service == null)
			return;

		switch (v.getId()) {
		case R.id.shuffle:
			toggleShuffle();
			break;

		case R.id.repeat:
			toggleRepeat();
			break;

		case R.id.prev:
			try {
				// Values under 2000 take the first branch; anything else goes through
				// seek(0) and resume.
				if (service.getPosition() < 2000) {
					service.previous();
				} else {
					service.seek(0);
					service.resume();
				}
			} catch (RemoteException ignored) {
			}
			break;

		case R.id.pause:
			togglePlayPause();
			break;

		case R.id.next:
			try {
				service.next();
			} catch (RemoteException ignored) {
			}
			break;

		case R.id.overflow:
			showOverflowMenu(v);
			break;

		case R.id.playlist_toggle: {
			startActivity(new Intent(getActivity(), NowPlayingActivity.class));
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		// Raising tracking keeps each seek made during the drag on display until
		// onStopTrackingTouch.
		lastSeekTime = 0;
		tracking = true;
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
		IMusicPlayerService service = getMusicPlayerActivity()
				.getPlayerService();
		if (service == null || !fromuser)
			return;
		lastSeekTime = SystemClock.elapsedRealtime();
		// Maps the 0 to 1000 bar back onto the cached duration, e.g. progress 250 of a 200000
		// track gives 50000; the service is sought on every user move.
		seekPosition = duration * progress / 1000;
		try {
			service.seek(seekPosition);
		} catch (RemoteException ignored) {
		}

		// Changes outside a touch drag redraw at once and then drop the override, so the service
		// position is shown again.
		if (!tracking) {
			updateProgress();
			seekPosition = -1;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		seekPosition = -1;
		tracking = false;
	}

	@Override
	public void onRepeat(View v, long howlong, int repcnt) {
		switch (v.getId()) {
		case R.id.prev:
			seekBackward(repcnt, howlong);
			break;

		case R.id.next:
			seekForward(repcnt, howlong);
			break;
		default:
			break;
		}
	}

	private void showToast(int resid) {
		// One Toast is created lazily and reused, so each call replaces its text.
		if (toast == null) {
			toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
		}
		toast.setText(resid);
		toast.show();
	}

	private void seekBackward(int repcnt, long howlong) {
		IMusicPlayerService service = getMusicPlayerActivity()
				.getPlayerService();
		if (service == null)
			return;

		try {
			// The first call of a hold only records the start position and does not seek.
			if (repcnt == 0) {
				seekBase = service.getPosition();
				lastSeekTime = 0;
			} else {
                // Distance grows with hold time, 10 times below 5000 and 40 times past it, e.g.
                // 2000 gives 20000 and 6000 gives 50000 + 40000 = 90000; both formulas give 50000
                // at 5000.
                long delta = howlong < 5000 ? 10 * howlong : 50000 + (howlong - 5000) * 40;
				long newSeekPos = seekBase - delta;
				// Below 0 steps to the previous track and shifts base and target by that track's
				// duration, read after previous(), e.g. target -10000 with a 180000 track becomes
				// 170000.
				if (newSeekPos < 0) {
					service.previous();
					long duration = service.getDuration();
					seekBase += duration;
					newSeekPos += duration;
				}
				// Seeks only when delta has moved more than 250 past the last issued seek, or when
				// repcnt is negative; e.g. after a seek at 20000, 20200 is skipped and 20300
				// seeks. Skipped steps still show through seekPosition.
				if (delta - lastSeekTime > 250 || repcnt < 0) {
					service.seek(newSeekPos);
					lastSeekTime = delta;
				}
				// A negative repcnt clears the override so the display returns to the service
				// position.
				if (repcnt >= 0) {
					seekPosition = newSeekPos;
				} else {
					seekPosition = -1;
				}
				updateProgress();
			}
		} catch (RemoteException ignored) {
		}
	}

	private void seekForward(int repcnt, long howlong) {
		IMusicPlayerService service = getMusicPlayerActivity()
				.getPlayerService();
		if (service == null)
			return;

		try {
			if (repcnt == 0) {
				seekBase = service.getPosition();
				lastSeekTime = 0;
			} else {
                long delta = howlong < 5000 ? 10 * howlong : 50000 + (howlong - 5000) * 40;
				long newSeekPos = seekBase + delta;
				// Read before next(), so crossing subtracts the length of the track being left,
				// e.g. target 190000 on a 180000 track becomes 10000 on the next.
				long duration = service.getDuration();

				if (newSeekPos >= duration) {
					service.next();
					seekBase -= duration;
					newSeekPos -= duration;
				}
				if (delta - lastSeekTime > 250 || repcnt < 0) {
					service.seek(newSeekPos);
					lastSeekTime = delta;
				}
				if (repcnt >= 0) {
					seekPosition = newSeekPos;
				} else {
					seekPosition = -1;
				}
				updateProgress();
			}
		} catch (RemoteException ignored) {
		}
	}

	private void togglePlayPause() {
		IMusicPlayerService service = getMusicPlayerActivity()
				.getPlayerService();
		try {
			if (service != null) {
				if (service.isPlaying()) {
					service.pause();
				} else {
					service.resume();
				}
				this.updateProgress();
				this.updatePlayIcon();
			}
		} catch (RemoteException ignored) {
		}
	}

	private void toggleShuffle() {
		IMusicPlayerService service = getMusicPlayerActivity()
				.getPlayerService();
		if (service == null)
			return;
		try {
			service.toggleShuffle();
			// The mode is read back after the toggle; only On and Off produce a toast.
			ShuffleMode shuffleMode = ShuffleMode.fromValue(service
					.getShuffleMode());

			switch (shuffleMode) {
			case On:
				showToast(R.string.shuffle_on_notif);
				break;
			case Off:
				showToast(R.string.shuffle_off_notif);
				break;
			default:
				break;
			}
			updateRepeatIcon();
			updateShuffleIcon();
		} catch (RemoteException ignored) {
		}
	}

	private void toggleRepeat() {
		IMusicPlayerService service = getMusicPlayerActivity()
				.getPlayerService();
		if (service == null)
			return;
		try {
			service.cycleRepeatMode();
			RepeatMode repeatMode = RepeatMode.fromValue(service.getRepeatMode());

			switch (repeatMode) {
			case None:
				showToast(R.string.repeat_off_notif);
				break;
			case All:
				showToast(R.string.repeat_all_notif);
				break;
			case One:
				showToast(R.string.repeat_current_notif);
				break;
			default:
				break;
			}

			updateRepeatIcon();
			updateShuffleIcon();
		} catch (RemoteException ignored) {
		}
	}

	/**
	 * Removing the pending message 1 before posting keeps a single tick queued; PlayerHandler
	 * answers it with updateProgress and calls back here with the returned delay.
	 */
	void scheduleUpdate(long delay) {
		if (!stopped) {
			Message msg = handler.obtainMessage(1);
			handler.removeMessages(1);
			handler.sendMessageDelayed(msg, delay);
		}
	}

	public long refreshAll() {
		// updateDuration runs first because updateProgress scales by the duration field.
		updateDuration();
		updatePlayIcon();
		updateShuffleIcon();
		updateRepeatIcon();
		return updateProgress();
	}

	final long updateProgress() {
		IMusicPlayerService service = getMusicPlayerActivity()
				.getPlayerService();
		// Without a service, or after RemoteException below, the loop retries in 500 ms.
		if (service == null)
			return 500;
		try {
			// A pending drag or hold position takes precedence over the position the service
			// reports.
			long position = seekPosition >= 0 ? seekPosition : service
					.getPosition();
			// Milliseconds to the next whole second, e.g. 61250 gives 750.
			long remaining = 1000 - (position % 1000);

			// Needs a non-negative position and a known duration, otherwise the counter shows
			// --:-- and the bar is full; e.g. 45000 of 180000 sets 250.
			if ((position >= 0) && (duration > 0)) {
				currentTime.setText(FormatUtils.formatDuration(getActivity(),
						position / 1000));

				if (service.isPlaying()) {
					currentTime.setVisibility(View.VISIBLE);
				} else {
					// blink the counter
					int vis = currentTime.getVisibility();
					currentTime
							.setVisibility(vis == View.INVISIBLE ? View.VISIBLE
									: View.INVISIBLE);
					// Paused ticks come every 500 ms, so each visibility state lasts half a
					// second.
					remaining = 500;
				}

				progressBar.setProgress((int) (1000 * position / duration));
			} else {
				currentTime.setText("--:--");
				progressBar.setProgress(1000);
			}
			// return the number of milliseconds until the next full second, so
			// the counter can be updated at just the right time
			return remaining;
		} catch (RemoteException ignored) {
		}
		return 500;
	}

	private void updateRepeatIcon() {
		IMusicPlayerService service = getMusicPlayerActivity()
				.getPlayerService();
		if (service == null)
			return;
		try {
			// Mode 1 shows the repeat-once icon, 2 repeat-all, and any other value off.
			switch (service.getRepeatMode()) {
			case 1:
				repeatButton.setImageResource(R.drawable.ic_mp_repeat_once_btn);
				break;
			case 2:
				repeatButton.setImageResource(R.drawable.ic_mp_repeat_all_btn);
				break;
			default:
				repeatButton.setImageResource(R.drawable.ic_mp_repeat_off_btn);
				break;
			}
		} catch (RemoteException ignored) {
		}
	}

	private void updateShuffleIcon() {
		IMusicPlayerService service = getMusicPlayerActivity()
				.getPlayerService();
		if (service == null)
			return;
		try {
			// Only mode 0 counts as off; every other value shows the on icon.
			switch (service.getShuffleMode()) {
			case 0:
				shuffleButton
						.setImageResource(R.drawable.ic_mp_shuffle_off_btn);
				break;
			default:
				shuffleButton
						.setImageResource(R.drawable.ic_mp_shuffle_on_btn);
				break;
			}
		} catch (RemoteException ignored) {
		}
	}

	private void updatePlayIcon() {
		IMusicPlayerService service = getMusicPlayerActivity()
				.getPlayerService();
		try {
			if (service != null && service.isPlaying()) {
				pauseButton.setImageResource(R.drawable.btn_playback_ic_pause);
			} else {
				pauseButton.setImageResource(R.drawable.btn_playback_ic_play);
			}
		} catch (RemoteException ignored) {
		}
	}

	private void updateDuration() {
		IMusicPlayerService service = getMusicPlayerActivity()
				.getPlayerService();
		if (service != null) {
			try {
				// The field keeps its old value when there is no service or the call fails.
				duration = service.getDuration();
				totalTime.setText(FormatUtils.formatDuration(getActivity(),
						duration / 1000));
			} catch (RemoteException ignored) {
			}
		}
	}

}

/*
 * Shows a full-screen player over the lock screen that mirrors and controls playback through a
 * bound IMusicPlayerService. onStart binds the service and registers receivers for playback and
 * system broadcasts, and onStop undoes each of these and clears the service field; while that
 * field is null, most service-backed updates do nothing. updateProgress redraws the elapsed time
 * and returns the delay until it next changes, and scheduleRefresh posts handler message 1 with
 * that delay unless the activity is stopped. Key presses go first to the keyGrid seek handlers,
 * then d-pad keys go to rewind and fastForward, which share their seek state fields with onKeyUp.
 */
package com.renrarix.music.ui;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrarix.music.App;
import com.renrarix.music.R;
import com.renrarix.music.service.IMusicPlayerService;
import com.renrarix.music.service.MediaPlaybackService;
import com.renrarix.music.ui.widgets.DigitalClock;
import com.renrarix.music.ui.widgets.RepeatingImageButton;
import com.renrarix.music.util.AlbumArt;
import com.renrarix.music.util.ArtLoader;
import com.renrarix.music.util.FormatUtils;
import com.renrarix.music.util.ImageTransform;
import com.renrarix.music.util.LibraryStats;
import com.renrarix.music.util.MediaTypes.RepeatMode;
import com.renrarix.music.util.MediaTypes.ShuffleMode;

import java.util.Date;

public class ScreenlockActivity extends Activity {
   private TextView currentTimeView;
   private TextView totalTimeView;
   private ProgressBar progressBar;
   private ImageView albumArtView;
   private ImageView backgroundView;
   Context appContext;
   private TextView artistNameView;
   private TextView albumNameView;
   private TextView trackNameView;
   private View unlockView;
   private RepeatingImageButton prevButton;
   private ImageButton pauseButton;
   private RepeatingImageButton nextButton;
   private DigitalClock clockView;
   private TextView dateView;
   private TextView batteryView;
   private TextView playlistPositionView;
   private TextView playlistLengthView;
   private String dateFormatPattern;
   /**
    * Stays -1 until the first battery broadcast reaches updateBatteryLevel.
    */
   private int batteryLevel = -1;
   /**
    * Window dim amount used by applyWindowDim when not dimmed; dimActive is used when dimmed is
    * true.
    */
   private final float dimNormal = 0.4F;
   private final float dimActive = 0.8F;
   private boolean hasDpad;
   boolean dimmed = false;
   private boolean fullScreen;
   /**
    * Set in onStop and cleared in onStart; scheduleRefresh posts nothing while it is true, so the
    * refresh loop stops once the activity is stopped.
    */
   private boolean paused;
   private int screenOffTimeout = 30000;
   /**
    * True once a d-pad key has auto-repeated, so onKeyUp treats the release as the end of a held
    * seek rather than a tap.
    */
   private boolean seeking = false;
   /**
    * Playback position captured on the first key-down of a rewind or fast-forward; each later
    * repeat offsets from it, and it is set to -1 after a held release.
    */
   private long seekPosition = 0L;
   /**
    * Cached from the service in updateTrackInfo; updateProgress divides by it and shows "--:--"
    * while it is 0 or less.
    */
   long trackDuration;
   boolean seekPending;
   /**
    * Position shown while a held seek is in progress, because seeks are sent at most every 250 of
    * offset; -1 means show the service's own position.
    */
   long pendingSeekPosition;
   /**
    * Offset at which the last seek was actually sent, used to throttle seeks while a key is held.
    */
   long lastSeekStep;
   IMusicPlayerService service = null;
   ImageButton shuffleButton;
   ImageButton repeatButton;
   /**
    * 1 makes top-row grid keys jump to a tenth of the track, and 0 makes grid keys step relative
    * to the previous grid key.
    */
   private int controlMode;
   /**
    * Column and row of the last grid key handled by onGridKey; both are set to -1 after a key that
    * is not in the grid.
    */
   private int gridColumn;
   private int gridRow;
   private final Handler handler;
   private BroadcastReceiver metaReceiver;
   private ServiceConnection serviceConnection;
   private SeekBar.OnSeekBarChangeListener seekBarListener;
   private View.OnClickListener shuffleClickListener;
   private View.OnClickListener repeatClickListener;
   private View.OnClickListener pauseClickListener;
   private View.OnClickListener unlockClickListener;
   private View.OnClickListener prevClickListener;
   private View.OnClickListener nextClickListener;
   private RepeatingImageButton.RepeatListener prevRepeatListener;
   private RepeatingImageButton.RepeatListener nextRepeatListener;
   private final BroadcastReceiver screenStateReceiver;
   // Key codes laid out as three keyboard rows of ten keys each
   private final int[][] keyGrid;

   /**
    * Listeners, receivers and the handler are created here so that onCreate, onStart and onStop
    * always find them non-null.
    */
   public ScreenlockActivity() {
      this.seekBarListener = new ProgressSeekListener(this);
      this.shuffleClickListener = new ShuffleClickListener(this);
      this.repeatClickListener = new RepeatClickListener(this);
      this.pauseClickListener = new PlayPauseClickListener(this);
      this.unlockClickListener = new UnlockClickListener(this);
      this.prevClickListener = new PreviousClickListener(this);
      this.nextClickListener = new NextClickListener(this);
      this.prevRepeatListener = new SeekBackRepeatListener(this);
      this.nextRepeatListener = new SeekForwardRepeatListener(this);
      this.screenStateReceiver = new ScreenStateReceiver(this);
      this.keyGrid = new int[][]{{45, 51, 33, 46, 48, 53, 49, 37, 43, 44}, {29, 47, 32, 34, 35, 36, 38, 39, 40, 67}, {54, 52, 31, 50, 30, 42, 41, 55, 56, 66}};
      this.serviceConnection = new ScreenlockServiceConnection(this);
      this.pendingSeekPosition = -1L;
      this.seekPending = false;
      this.handler = new ScreenlockHandler(this);
      this.metaReceiver = new MetaChangeReceiver(this);
   }

   public void onCreate(Bundle icicle) {
      super.onCreate(icicle);
      // Hardware volume keys change music volume here.
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      this.appContext = this.getApplicationContext();
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.fullScreen = true;
      // These flags let this screen appear over the keyguard.
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
      this.setContentView(R.layout.activity_screenlock);
      this.currentTimeView = (TextView)this.findViewById(R.id.currenttime);
      this.totalTimeView = (TextView)this.findViewById(R.id.totaltime);
      this.progressBar = (ProgressBar)this.findViewById(android.R.id.progress);
      this.albumArtView = (ImageView)this.findViewById(R.id.album);
      this.artistNameView = (TextView)this.findViewById(R.id.artistname);
      this.albumNameView = (TextView)this.findViewById(R.id.albumname);
      this.trackNameView = (TextView)this.findViewById(R.id.trackname);
      this.backgroundView = (ImageView)this.findViewById(R.id.background);
      this.unlockView = this.findViewById(R.id.unlock);
      this.unlockView.setOnClickListener(this.unlockClickListener);
      this.prevButton = (RepeatingImageButton)this.findViewById(R.id.prev);
      this.prevButton.setOnClickListener(this.prevClickListener);
      // While the button is held, the repeat listener is called every 260 and passes the hold time
      // on to rewind.
      this.prevButton.setRepeatListener(this.prevRepeatListener, 260L);
      this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      this.pauseButton.requestFocus();
      this.pauseButton.setOnClickListener(this.pauseClickListener);
      this.nextButton = (RepeatingImageButton)this.findViewById(R.id.next);
      this.nextButton.setOnClickListener(this.nextClickListener);
      this.nextButton.setRepeatListener(this.nextRepeatListener, 260L);
      // Starts in absolute mode, so top-row grid keys seek to fixed tenths of the track until the
      // slash key switches modes.
      this.controlMode = 1;
      // Without a d-pad, isControlFocused is always
      // false and left/right keys fall through.
      this.hasDpad = this.getResources().getConfiguration().navigation == Configuration.NAVIGATION_DPAD;
      this.shuffleButton = (ImageButton)this.findViewById(R.id.shuffle);
      this.shuffleButton.setOnClickListener(this.shuffleClickListener);
      this.repeatButton = (ImageButton)this.findViewById(R.id.repeat);
      this.repeatButton.setOnClickListener(this.repeatClickListener);
      this.playlistPositionView = (TextView)this.findViewById(R.id.playlist_position);
      this.playlistLengthView = (TextView)this.findViewById(R.id.playlist_length);
      // Only a SeekBar can be dragged, so only then does the layout's progress view get a change
      // listener; a plain ProgressBar just displays progress.
      if(this.progressBar instanceof SeekBar) {
         SeekBar seeker = (SeekBar)this.progressBar;
         seeker.setOnSeekBarChangeListener(this.seekBarListener);
      }

      // updateProgress computes progress on the same 0 to 1000 scale, for example 45000 of 180000
      // gives 250.
      this.progressBar.setMax(1000);
      this.clockView = (DigitalClock)this.findViewById(R.id.time);
      this.dateView = (TextView)this.findViewById(R.id.date);
      this.batteryView = (TextView)this.findViewById(R.id.battery);
      this.clockView.getRootView().requestFocus();
      // Passing 0 for both animations shows this screen with no transition.
      this.overridePendingTransition(0, 0);
   }

   /**
    * Only level is kept; showBattery always uses the charging icon and text, whatever plugged and
    * status hold.
    */
   final void updateBatteryLevel(int plugged, int status, int level) {
      this.batteryLevel = level;
      this.showBattery();
   }

   private void showBattery() {
      if(this.batteryView != null) {
         this.batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_lock_idle_charging, 0);
         this.batteryView.setText(this.getString(R.string.battery_charging_level, new Object[]{Integer.valueOf(this.batteryLevel)}));
         this.batteryView.setVisibility(View.VISIBLE);
      }

   }

   /**
    * The background and the foreground album art are loaded from the same album id taken from the
    * playback queue.
    */
   private void loadAlbumArt() {
      long albumId = App.getPlaybackQueue().getCurrentAlbumId();
      Bitmap bitmap;
      BitmapDrawable drawable;
      // Below API 14 the background bitmap is decoded and transformed on the calling thread; any
      // exception leaves the previous background in place.
      if(Build.VERSION.SDK_INT < 14) {
         try {
            bitmap = AlbumArt.loadBitmap(this, ArtLoader.getAlbumArtUri(albumId));
            if(bitmap != null) {
               ImageTransform transform = new ImageTransform(App.getImageLoader());
               bitmap = transform.transform(bitmap);
               drawable = new BitmapDrawable(this.getResources(), bitmap);
               this.backgroundView.setImageDrawable(drawable);
            }
         } catch (Exception e) {
            ;
         }
      } else {
         // Otherwise the image loader fills the background, with black shown both while loading
         // and on error.
         App.getImageLoader().load(ArtLoader.getAlbumArtUri(albumId)).placeholder(new ColorDrawable(Color.BLACK)).error(new ColorDrawable(Color.BLACK)).transform(new ImageTransform(App.getImageLoader())).fit().into(this.backgroundView);
      }

      // The album art view always falls back to the cd_music drawable when no art is found.
      App.getImageLoader().load(ArtLoader.getAlbumArtUri(albumId)).placeholder(R.drawable.cd_music).error(R.drawable.cd_music).fit().into(this.albumArtView);
   }

   final void updateDate() {
      if(this.dateView != null) {
         Date now = new Date();
         // dateFormatPattern is set in onResume, so this relies on onResume having run first.
         this.dateView.setText(DateFormat.format(this.dateFormatPattern, now));
      }

   }

   void applyWindowDim(boolean animate) {
      View view = this.findViewById(R.id.window_tint);
      if(view != null) {
         if(this.service == null) {
            ;
         }

         Window win = this.getWindow();
         WindowManager.LayoutParams winParams = win.getAttributes();
         // dimAmount only takes effect while DIM_BEHIND is set.
         winParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
         winParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
         if(this.fullScreen) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
         }

         winParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
         // Dimmed mode uses the stronger dim of 0.8 and turns button backlights off with 0;
         // undimmed uses 0.4 and -1, which leaves button brightness to the system.
         if(this.dimmed) {
            winParams.dimAmount = this.dimActive;
            winParams.buttonBrightness = 0.0F;
            view.startAnimation(AnimationUtils.loadAnimation(this, animate?R.anim.dim:R.anim.dim_instant));
         } else {
            winParams.dimAmount = this.dimNormal;
            winParams.buttonBrightness = -1.0F;
            view.startAnimation(AnimationUtils.loadAnimation(this, animate?R.anim.undim:R.anim.undim_instant));
         }

         // None of the flag or dim changes above take effect until the attributes are written back
         // here.
         win.setAttributes(winParams);
      }
   }

   public void onStop() {
      // Setting paused before removing the pending refresh keeps a refresh that runs in between
      // from posting a new one.
      this.paused = true;
      this.handler.removeMessages(1);
      // Each receiver registered in onStart must be unregistered here, because unregistering a
      // receiver that is not registered throws.
      this.unregisterReceiver(this.metaReceiver);
      // The binding made in onStart is released whether or not it has connected.
      this.unbindService(this.serviceConnection);

      this.unregisterReceiver(this.screenStateReceiver);
      // Clearing the field makes every service-backed method a no-op until onStart binds again.
      this.service = null;
      super.onStop();
   }

   public void onStart() {
      super.onStart();
      this.paused = false;
      // BIND_AUTO_CREATE starts the service if it is not running.
      this.bindService(new Intent(App.getContext(), MediaPlaybackService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
      IntentFilter playbackFilter = new IntentFilter();
      playbackFilter.addAction("com.renrarix.musicmobi.pixi.musicplayer.playstatechanged");
      playbackFilter.addAction("com.renrarix.musicmobi.pixi.musicplayer.metachanged");
      this.registerReceiver(this.metaReceiver, new IntentFilter(playbackFilter));
      this.updateTrackInfo();
      this.updatePlaylistInfo();
      // Starts the refresh loop; with no service yet, updateProgress returns 500, so the first
      // refresh comes after 500.
      this.scheduleRefresh(this.updateProgress());
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.intent.action.DATE_CHANGED");
      filter.addAction("android.intent.action.BATTERY_CHANGED");
      filter.addAction(UiModeManager.ACTION_EXIT_DESK_MODE);
      filter.addAction("com.android.deskclock.MIDNIGHT");
      filter.addAction("android.intent.action.SCREEN_OFF");
      filter.addAction("android.intent.action.SCREEN_ON");
      filter.addCategory("android.intent.category.HOME");
      this.registerReceiver(this.screenStateReceiver, filter);
      LibraryStats.logEvent("SCREEN_LOCK");
   }

   public void onNewIntent(Intent intent) {
      // Stores the new intent so that later getIntent calls see it instead of the one that first
      // started the activity.
      this.setIntent(intent);
   }

   public void onResume() {
      super.onResume();
      // Loaded on every resume, before anything calls updateDate.
      this.dateFormatPattern = this.getString(R.string.full_wday_month_day_no_year);
      this.updateTrackInfo();
      this.updatePlaylistInfo();
      this.updatePlayPauseIcon();
      // Reread on every resume; if the setting is missing, the previous value, at first 30000, is
      // kept.
      this.screenOffTimeout = Settings.System.getInt(this.getContentResolver(), "screen_off_timeout", this.screenOffTimeout);
   }

   public void onPause() {
      super.onPause();
   }

   // Seeks by a few steps depending on where the pressed key lies relative to the previous one
   private boolean onGridKey(int keycode) {
      byte delta = 0;
      if(this.service != null) {
         for(int c = 0; c < 10; ++c) {
            for(int r = 0; r < 3; ++r) {
               if(this.keyGrid[r][c] == keycode) {
                  // Pressing the same key again leaves delta at 0, so the seek below moves by
                  // nothing but the key is still consumed.
                  if(c != this.gridColumn || r != this.gridRow) {
                     // Example: the last key was at row 0, column 3 and the new one is at row 0,
                     // column 6, so delta is 1 and the position moves forward by 5.
                     if(r == 0 && this.gridRow == 0 && c > this.gridColumn) {
                        delta = 1;
                     } else if(r == 0 && this.gridRow == 0 && c < this.gridColumn) {
                        delta = -1;
                     } else if(r == 2 && this.gridRow == 2 && c > this.gridColumn) {
                        delta = -1;
                     } else if(r == 2 && this.gridRow == 2 && c < this.gridColumn) {
                        delta = 1;
                     } else if(r < this.gridRow && c <= 4) {
                        delta = 1;
                     } else if(r < this.gridRow && c >= 5) {
                        delta = -1;
                     } else if(r > this.gridRow && c <= 4) {
                        delta = -1;
                     } else if(r > this.gridRow && c >= 5) {
                        delta = 1;
                     }
                  }

                  this.gridColumn = c;
                  this.gridRow = r;

                  try {
                     this.service.seek((long)(this.service.getPosition() + delta * 5));
                  } catch (RemoteException e) {
                     ;
                  }

                  this.updateProgress();
                  return true;
               }
            }
         }

         // No grid key matched, so delta is still 0 and the method returns false, letting the key
         // reach the switch in onKeyDown.
         this.gridColumn = this.gridRow = -1;
      }

      return delta != 0;
   }

   // Seeks to a tenth of the track per key of the top keyboard row
   private boolean seekToGridKey(int keycode) {
      boolean handled = false;
      if(this.service != null) {
         for(int c = 0; c < 10; ++c) {
            if(this.keyGrid[0][c] == keycode) {
               // Column c maps to c times 10 percent, for example column 7 seeks to duration times
               // 70 / 100, and column 0 seeks to the start.
               int percent = c * 100 / 10;

               try {
                  this.service.seek(this.service.getDuration() * (long)percent / 100L);
               } catch (RemoteException e) {
                  ;
               }

               this.updateProgress();
               return true;
            }
         }
      }

      return handled;
   }

   public boolean onKeyUp(int keyCode, KeyEvent event) {
      boolean handled = true;
      // On the d-pad left and right keys, a release with no repeats counts as a
      // tap, while a release after repeats passes -1 to make the seek code issue a final call.
      switch(keyCode) {
      case KeyEvent.KEYCODE_DPAD_LEFT:
         try {
            if(this.isControlFocused()) {
               if(this.service != null) {
                  // A tap leaves seeking false with seekPosition at the start position captured on
                  // key-down; for a tap within the first 1000 this goes to the previous track,
                  // otherwise it restarts the current one.
                  if(!this.seeking && this.seekPosition >= 0L) {
                     this.pauseButton.requestFocus();
                     if(this.seekPosition < 1000L) {
                        this.service.previous();
                     } else {
                        this.service.seek(0L);
                     }
                  } else {
                     // Passing -1 forces rewind to send its last seek and to clear
                     // pendingSeekPosition, and seekPosition -1 marks the held seek as finished.
                     this.rewind(-1, event.getEventTime() - event.getDownTime());
                     this.pauseButton.requestFocus();
                     this.seekPosition = -1L;
                  }
               }

               // These are reset whether or not a service is bound, so the next press starts with
               // fresh seek state.
               this.seeking = false;
               this.pendingSeekPosition = -1L;
               return handled;
            }
         } catch (RemoteException e) {
            ;
         }
         // When no control button has focus, or the service call throws, the release is not
         // consumed and false is returned.
         break;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
         try {
            if(this.isControlFocused()) {
               if(this.service != null) {
                  if(!this.seeking && this.seekPosition >= 0L) {
                     this.pauseButton.requestFocus();
                     // A tap on right always skips to the next track; unlike left, there is no
                     // restart case.
                     this.service.next();
                  } else {
                     this.fastForward(-1, event.getEventTime() - event.getDownTime());
                     this.pauseButton.requestFocus();
                     this.seekPosition = -1L;
                  }
               }

               this.seeking = false;
               this.pendingSeekPosition = -1L;
               return handled;
            }
         } catch (RemoteException e) {
            ;
         }
      }

      return false;
   }

   private boolean isControlFocused() {
      // All three controls count, so left and right seek even while the pause button has focus.
      return this.hasDpad && (this.prevButton.isFocused() || this.nextButton.isFocused() || this.pauseButton.isFocused());
   }

   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled = true;
      int repeatCount = event.getRepeatCount();
      // controlMode starts at 1 and the slash key flips it between 0 and 1. The grid handlers run
      // first, so in mode 0 any key in keyGrid, including S, is consumed before the switch while a
      // service is bound.
      if(this.controlMode == 0) {
         handled = this.onGridKey(keyCode);
      } else {
         handled = this.seekToGridKey(keyCode);
      }

      if(!handled) {
         switch(keyCode) {
         case KeyEvent.KEYCODE_DPAD_LEFT:
            if(this.isControlFocused()) {
               // Focus moves to the button that matches the direction, so the release handler and
               // the visible focus agree.
               if(!this.prevButton.hasFocus()) {
                  this.prevButton.requestFocus();
               }

               this.rewind(repeatCount, event.getEventTime() - event.getDownTime());
               return true;
            }
            break;
         case KeyEvent.KEYCODE_DPAD_RIGHT:
            if(this.isControlFocused()) {
               if(!this.nextButton.hasFocus()) {
                  this.nextButton.requestFocus();
               }

               this.fastForward(repeatCount, event.getEventTime() - event.getDownTime());
               return true;
            }
            break;
         case KeyEvent.KEYCODE_DPAD_CENTER:
         case KeyEvent.KEYCODE_SPACE:
            this.togglePlayPause();
            return true;
         case KeyEvent.KEYCODE_S:
            this.toggleShuffle();
            return true;
         case KeyEvent.KEYCODE_SLASH:
            this.controlMode = 1 - this.controlMode;
            return true;
         }
      }

      // Keys that neither grid handler nor the switch consumed return false here.
      return handled;
   }

   final void rewind(int repeat_count, long event_downtime) {
      if(this.service != null) {
         try {
            // Repeat count 0 is the initial key-down; it only records the start position and
            // resets the throttle, and the seek begins on the first repeat.
            if(repeat_count == 0) {
               this.seekPosition = this.service.getPosition();
               this.lastSeekStep = 0L;
               this.seeking = false;
            } else {
               this.seeking = true;
               long offset = 0L;
               // Seek speeds up once the key has been held for five seconds
               if(event_downtime < 5000L) {
                  // Example: a 2000 hold gives an offset of 20000 and a 7000 hold gives 40 times
                  // 2000 plus 50000, which is 130000; both formulas give 50000 at 5000, so the
                  // speed changes with no jump.
                  offset = 10L * event_downtime;
               } else {
                  offset = 40L * (event_downtime - 5000L) + 50000L;
               }

               long newpos = this.seekPosition - offset;
               // Going past the start moves to the previous track and shifts the start point and
               // newpos by that track's duration, so the rewind continues from its end.
               if(newpos < 0L) {
                  this.service.previous();
                  long duration = this.service.getDuration();
                  this.seekPosition += duration;
                  newpos += duration;
               }

               // A seek is sent only once the offset has grown by more than 250 since the last
               // one, or on the final call from onKeyUp, so a held key does not flood the service
               // with seeks.
               if(offset - this.lastSeekStep > 250L || repeat_count < 0) {
                  this.service.seek(newpos);
                  this.lastSeekStep = offset;
               }

               if(repeat_count >= 0) {
                  // Between throttled seeks, updateProgress shows this target instead of the
                  // service's position.
                  this.pendingSeekPosition = newpos;
               } else {
                  this.pendingSeekPosition = -1L;
               }

               this.updateProgress();
            }
         } catch (RemoteException e) {
            ;
         }
      }

   }

   final void fastForward(int repeat_count, long event_downtime) {
      if(this.service != null) {
         try {
            if(repeat_count == 0) {
               this.seekPosition = this.service.getPosition();
               this.lastSeekStep = 0L;
               this.seeking = false;
            } else {
               this.seeking = true;
               long offset = 0L;
               if(event_downtime < 5000L) {
                  offset = 10L * event_downtime;
               } else {
                  offset = 40L * (event_downtime - 5000L) + 50000L;
               }

               // When newpos reaches the value from getDuration, one full length is subtracted
               // from both the start point and newpos so the offset carries into the next item.
               long newpos = this.seekPosition + offset;
               long duration = this.service.getDuration();
               // Example: starting at 170000 with a duration of 180000 and an offset of 20000
               // gives 190000, so next is called and the start becomes -10000 and newpos becomes
               // 10000.
               if(newpos >= duration) {
                  this.service.next();
                  this.seekPosition -= duration;
                  newpos -= duration;
               }

               if(offset - this.lastSeekStep > 250L || repeat_count < 0) {
                  this.service.seek(newpos);
                  this.lastSeekStep = offset;
               }

               if(repeat_count >= 0) {
                  this.pendingSeekPosition = newpos;
               } else {
                  this.pendingSeekPosition = -1L;
               }

               this.updateProgress();
            }
         } catch (RemoteException e) {
            ;
         }
      }

   }

   final void togglePlayPause() {
      try {
         if(this.service != null) {
            if(this.service.isPlaying()) {
               this.service.pause();
            } else {
               this.service.resume();
            }

            // Both views are refreshed at once instead of waiting for the play-state broadcast.
            this.updateProgress();
            this.updatePlayPauseIcon();
         }
      } catch (RemoteException e) {
         ;
      }

   }

   final void toggleShuffle() {
      if(this.service != null) {
         try {
            this.service.toggleShuffle();
            // Shuffle modes other than On and Off show no notice, but both icons are still
            // refreshed below.
            switch(ShuffleMode.fromValue(this.service.getShuffleMode())) {
            case On:
               this.showNotification(R.string.shuffle_on_notif);
               break;
            case Off:
               this.showNotification(R.string.shuffle_off_notif);
            }

            this.updateRepeatIcon();
            this.updateShuffleIcon();
         } catch (RemoteException e) {
            ;
         }
      }

   }

   final void cycleRepeat() {
      if(this.service != null) {
         try {
            this.service.cycleRepeatMode();
            // After cycling, the mode read back from the service picks the notice, and each of
            // None, One and All has its own string.
            switch(RepeatMode.fromValue(this.service.getRepeatMode())) {
            case None:
               this.showNotification(R.string.repeat_off_notif);
               break;
            case One:
               this.showNotification(R.string.repeat_current_notif);
               break;
            case All:
               this.showNotification(R.string.repeat_all_notif);
            }

            this.updateRepeatIcon();
            this.updateShuffleIcon();
         } catch (RemoteException e) {
            ;
         }
      }

   }

   private void showNotification(int resId) {
   }

   final void refreshAll() {
      this.updateTrackInfo();
      this.updatePlaylistInfo();
      this.scheduleRefresh(this.updateProgress());
   }

   final void onPlayStateChanged() {
   }

   final void updateRepeatIcon() {
      if(this.service != null) {
         try {
            // Raw mode 1 shows the repeat-once icon and 2 shows repeat-all; any other value shows
            // repeat off.
            switch(this.service.getRepeatMode()) {
            case 1:
               this.repeatButton.setImageResource(R.drawable.ic_mp_repeat_once_btn);
               break;
            case 2:
               this.repeatButton.setImageResource(R.drawable.ic_mp_repeat_all_btn);
               break;
            default:
               this.repeatButton.setImageResource(R.drawable.ic_mp_repeat_off_btn);
            }
         } catch (RemoteException e) {
            ;
         }
      }

   }

   final void updateShuffleIcon() {
      if(this.service != null) {
         try {
            // Only mode 0 counts as shuffle off; every other value shows the shuffle-on icon.
            switch(this.service.getShuffleMode()) {
            case 0:
               this.shuffleButton.setImageResource(R.drawable.ic_mp_shuffle_off_btn);
               break;
            default:
               this.shuffleButton.setImageResource(R.drawable.ic_mp_shuffle_on_btn);
            }
         } catch (RemoteException e) {
            ;
         }
      }

   }

   final void updatePlayPauseIcon() {
      try {
         // With no bound service the play icon is shown.
         if(this.service != null && this.service.isPlaying()) {
            this.pauseButton.setImageResource(R.drawable.btn_playback_ic_pause);
         } else {
            this.pauseButton.setImageResource(R.drawable.btn_playback_ic_play);
         }
      } catch (RemoteException e) {
         ;
      }

   }

   final void updatePlaylistInfo() {
      int pos  = App.getPlaybackQueue().getCurrentIndex();
      // The queue index is turned into a 1-based position, so index 4 shows "5" and index -1 shows
      // "0".
      pos = pos + 1;
      String posText;
      // Positions over 999 show "-" instead of the number.
      if(pos > 999) {
         posText = "-";
      } else {
         posText = "" + pos;
      }

      int len = App.getPlaybackQueue().size();
      String lenText;
      if(pos > 999) {
         lenText = "-";
      } else {
         lenText = "" + len;
      }

      this.playlistPositionView.setText(posText);
      this.playlistLengthView.setText(lenText);
   }

   void scheduleRefresh(long delay) {
      if(!this.paused) {
         Message msg = this.handler.obtainMessage(1);
         // Removing pending message 1 before sending keeps at most one refresh queued, however
         // often this is called.
         this.handler.removeMessages(1);
         this.handler.sendMessageDelayed(msg, delay);
      }

   }

   final long updateProgress() {
      long remaining = 500L;
      if(this.service == null) {
         return remaining;
      } else {
         try {
            // During a held seek, the pending target is shown instead of the service position, so
            // the display follows the key rather than the throttled seeks.
            long position = this.pendingSeekPosition < 0L?this.service.getPosition():this.pendingSeekPosition;
            // The delay lands the next refresh on the next whole second of position, for example
            // 1000 - 12345 % 1000 gives 655.
            remaining = 1000L - position % 1000L;
            if(position >= 0L && this.trackDuration > 0L) {
               this.currentTimeView.setText(FormatUtils.formatDuration(this, position / 1000L));
               if(this.service.isPlaying()) {
                  this.currentTimeView.setVisibility(View.VISIBLE);
               } else {
                  // Blink the elapsed time while paused
                  int visibility = this.currentTimeView.getVisibility();
                  // Each call while paused flips visibility, and the 500 delay makes the time
                  // blink at a steady rate.
                  this.currentTimeView.setVisibility(visibility == View.INVISIBLE?View.VISIBLE:View.INVISIBLE);
                  remaining = 500L;
               }

               // Scaled to the bar's maximum of 1000 that onCreate set.
               this.progressBar.setProgress((int)(1000L * position / this.trackDuration));
            } else {
               // With no valid position or duration, the bar is shown full and the time shows
               // dashes.
               this.currentTimeView.setText("--:--");
               this.progressBar.setProgress(1000);
            }
         } catch (RemoteException e) {
            remaining = 500L;
         }

         return remaining;
      }
   }

   final void updateTrackInfo() {
      if(this.service != null) {
         try {
            String path = App.getPlaybackQueue().getCurrentPath();
            // A null path means the queue has no current item, so the lock screen closes itself.
            if(path == null) {
               this.finish();
               return;
            }

            // A stream with no media store id shows its URL as the title and hides the album art;
            // the artist and album views keep their earlier text.
            if(App.getPlaybackQueue().getCurrentMediaStoreId() < 0L && path.toLowerCase().startsWith("http://")) {
               this.albumArtView.setVisibility(View.GONE);
               this.trackNameView.setText(path);
            } else {
               String artistName = App.getPlaybackQueue().getCurrentArtist();
               // The literal "<unknown>" placeholder is replaced with the localized unknown artist
               // or album string.
               if("<unknown>".equals(artistName)) {
                  artistName = this.getString(R.string.unknown_artist_name);
               }

               this.artistNameView.setText(artistName);
               String albumName = App.getPlaybackQueue().getCurrentAlbum();
               long albumId = App.getPlaybackQueue().getCurrentAlbumId();
               if("<unknown>".equals(albumName)) {
                  albumName = this.getString(R.string.unknown_album_name);
                  albumId = -1L;
               }

               this.albumNameView.setText(albumName);
               this.trackNameView.setText(App.getPlaybackQueue().getCurrentTitle());
               ArtLoader.getAlbumArtUri(albumId);
               this.albumArtView.setVisibility(View.VISIBLE);
               this.loadAlbumArt();
            }

            // Cached here for updateProgress, which shows dashes until this is positive.
            this.trackDuration = this.service.getDuration();
            this.totalTimeView.setText(FormatUtils.formatDuration(this, this.trackDuration / 1000L));
         } catch (RemoteException e) {
            // A failed service call also closes the screen.
            this.finish();
         }
      }

   }

}

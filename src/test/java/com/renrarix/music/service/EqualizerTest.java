/*
 * Runs the equalizer screen and the playback service's audio effects together on a device holding
 * the test's music. One test checks that settings made on the screen reach the effects of the
 * playing session, are stored, and show again on a reopened screen; the other checks that settings
 * stored before playback apply once it starts. The effects are read straight from the service's
 * fields, and knob changes go straight to the knobs' callbacks. DeviceEqualizer gives the screen a
 * level range and five centre frequencies.
 */
package com.renrarix.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrarix.music.MusicHost;
import com.renrarix.music.R;
import com.renrarix.music.ui.EqualizerActivity;
import com.renrarix.music.ui.widgets.KnobbView;
import com.renrarix.music.util.EqualizerPrefs;
import com.renrarix.music.util.EqualizerSetting;
import com.renrarix.music.util.MediaTypes.MediaCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerTest.DeviceEqualizer.class)
public class EqualizerTest {
    private MediaPlaybackService service;
    private IMusicPlayerService binder;
    private int session;

    /**
     * Each test starts from an empty queue and a fresh library, synced on this thread rather than
     * by the started scan service, then binds to the playback service; its audio session id keys
     * the stored settings and opens the screen.
     */
    @Before
    public void setUp() throws Exception {
        MusicHost.testDevice();
        MetaSyncService.syncMediaLibrary();
        service = MusicHost.playbackService();
        binder = MusicPlayerServiceStub.asInterface(service.onBind(new Intent()));
        session = binder.getAudioSessionId();
    }

    @Test
    public void theScreenSettingsReachThePlayingSessionAndShowAgain() throws Exception {
        // Playback starts before the screen opens, so the service already holds the effects that
        // the later assertions read.
        binder.playAt(1, MediaCategory.toInt(MediaCategory.Album), 0);
        EqualizerActivity activity = open();
        ViewGroup bars = (ViewGroup) activity.findViewById(R.id.eqcontainer);
        assertEquals(5, bars.getChildCount());
        assertEquals("60 Hz", ((TextView) bars.getChildAt(0).findViewById(R.id.vTextView1)).getText());
        assertEquals("4 kHz", ((TextView) bars.getChildAt(3).findViewById(R.id.vTextView1)).getText());
        Spinner presets = (Spinner) activity.findViewById(R.id.eqSpinner);
        assertEquals("User", presets.getSelectedItem());
        // The overlay is visible while power is still off; on the screen reopened after power on
        // it is invisible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.menu_eq_power);
        Equalizer equalizer = effect("equalizer");
        assertTrue(equalizer.getEnabled());
        presets.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Preset 0 puts band 4 at 1500, the top of the range that DeviceEqualizer reports.
        assertEquals(1500, equalizer.getBandLevel((short) 4));
        SeekBar bar = bar(bars, 1);
        // Dragged past the top, the band stops at its highest level.
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, -bar.getHeight(), 0));
        }
        // Moving a band by hand switches the spinner back to the User preset.
        assertEquals("User", presets.getSelectedItem());
        assertEquals(1500, equalizer.getBandLevel((short) 1));
        assertEquals(1500, equalizer.getBandLevel((short) 0));
        // Knob values 40 and 30 reach the effects as strengths 400 and 300, and turning the bass
        // knob switches bass boost on.
        knob(activity, R.id.bb_knobb).onValueChanged(40);
        knob(activity, R.id.virt_knobb).onValueChanged(30);
        assertTrue(((BassBoost) effect("bassBoost")).getEnabled());
        assertEquals(400, ((BassBoost) effect("bassBoost")).getRoundedStrength());
        assertEquals(300, ((Virtualizer) effect("virtualizer")).getRoundedStrength());

        // A second screen for the same session reads back what the first stored: level 1500 shows
        // as progress 3000, and the bass knob keeps 40.
        activity = open();
        bars = (ViewGroup) activity.findViewById(R.id.eqcontainer);
        assertEquals(3000, bar(bars, 1).getProgress());
        assertEquals(3000, bar(bars, 4).getProgress());
        assertEquals("User", ((Spinner) activity.findViewById(R.id.eqSpinner)).getSelectedItem());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.overlay).getVisibility());
        assertEquals(40, (int) ReflectionHelpers.getField(activity.findViewById(R.id.bb_knobb), "currentValue"));
    }

    /** Settings stored before playback apply when it starts; power off turns all three effects off. */
    @Test
    public void storedSettingsApplyWhenPlayStartsAndPowerOffStopsThem() throws Exception {
        String pkg = service.getPackageName();
        // These settings are stored before any playback, so only the start of play can apply them.
        EqualizerPrefs.init(service, pkg, session);
        EqualizerPrefs.putBoolean(service, pkg, session, EqualizerSetting.global_enabled, true);
        EqualizerPrefs.putBoolean(service, pkg, session, EqualizerSetting.virt_enabled, true);
        EqualizerPrefs.putInt(service, pkg, session, EqualizerSetting.virt_strength, 700);
        binder.playAt(1, MediaCategory.toInt(MediaCategory.Album), 0);
        Virtualizer virtualizer = effect("virtualizer");
        assertTrue(virtualizer.getEnabled());
        assertEquals(700, virtualizer.getRoundedStrength());
        // Bass boost was never enabled in the stored settings, so it stays off.
        assertFalse(((BassBoost) effect("bassBoost")).getEnabled());

        binder.setEqualizerBand(2, -700);
        assertEquals(-700, ((Equalizer) effect("equalizer")).getBandLevel((short) 2));
        // Turning global power off in the stored settings turns the effects off at once, the
        // virtualizer included, with no binder call.
        EqualizerPrefs.putBoolean(service, pkg, session, EqualizerSetting.global_enabled, false);
        assertFalse(((Equalizer) effect("equalizer")).getEnabled());
        assertFalse(virtualizer.getEnabled());
    }

    private EqualizerActivity open() {
        Intent intent = new Intent(service, EqualizerActivity.class).putExtra("session_id", session);
        return Robolectric.buildActivity(EqualizerActivity.class, intent).setup().get();
    }

    /**
     * The field's type decides T at the call, so a mismatch fails with a ClassCastException at the
     * caller's assignment.
     */
    private <T> T effect(String name) {
        return ReflectionHelpers.getField(service, name);
    }

    private static SeekBar bar(ViewGroup bars, int band) {
        return (SeekBar) bars.getChildAt(band).findViewById(R.id.vSeek1);
    }

    /**
     * Calling the knob's private callback drives the activity's handling of a knob change without
     * touch events.
     */
    private static KnobbView.KnobbViewCallback knob(EqualizerActivity activity, int id) {
        return ReflectionHelpers.getField(activity.findViewById(id), "callback");
    }

    /**
     * The device's equalizer as the host gives it: Robolectric's serves five bands and no presets,
     * but no level range or centre frequencies.
     */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * Centre frequencies in milliHertz, as Equalizer reports them; the first test sees 60000
         * shown as "60 Hz" and 3600000 as "4 kHz".
         */
        private static final int[] FREQUENCIES = { 60000, 230000, 910000, 3600000, 14000000 };

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // A duplicate reads the request without moving the caller's buffer, in the native byte
            // order that effect parameters use.
            ByteBuffer asked = parameter.duplicate().order(ByteOrder.nativeOrder());
            ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            // The first int of the request names the parameter: 1 is answered with the level range
            // as two shorts, lowest then highest, and 3 with the centre frequency of the band
            // given in the second int.
            if (asked.getInt(0) == 1) {
                value.putShort(0, (short) -1500).putShort(2, (short) 1500);
            } else if (asked.getInt(0) == 3) {
                value.putInt(0, FREQUENCIES[asked.getInt(4)]);
            } else {
                // Every other parameter keeps Robolectric's answer.
                return super.getDefaultParameter(parameter);
            }
            return Optional.of(value);
        }
    }
}

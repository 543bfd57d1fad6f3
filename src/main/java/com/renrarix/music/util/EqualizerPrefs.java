package com.renrarix.music.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;
import android.util.Log;

/**
 * The equalizer settings of one audio session, kept in a preferences file of their own: what the
 * session's equalizer offers (bands, centre frequencies in milliHertz, level range and presets),
 * read once by init, and what the user chose. Lists are stored as comma-separated numbers. The
 * presets after the system ones are "extreme" (lowest and highest band raised to the maximum) and
 * "user" (the levels last set by hand); choosing a preset sets the band levels to its levels.
 */
public class EqualizerPrefs {
    private static final String TAG = EqualizerPrefs.class.getSimpleName();
    private static final String PRESET_LEVELS = "preset_levels_";

    /** The session's file; the playback service listens to it to apply changes. */
    public static SharedPreferences prefs(Context context, String packageName, int audioSession) {
        return context.getSharedPreferences(packageName + ".equalizer." + audioSession, Context.MODE_PRIVATE);
    }

    /** Reads what the session's equalizer offers, the first time the session is seen. */
    public static void init(Context context, String packageName, int audioSession) {
        SharedPreferences prefs = prefs(context, packageName, audioSession);
        if (prefs.contains(EqualizerSetting.eq_num_bands.name())) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        Equalizer equalizer = null;
        try {
            equalizer = new Equalizer(0, audioSession);
            short bands = equalizer.getNumberOfBands();
            int[] freqs = new int[bands];
            // The user's levels start flat (0 mB on every band); the service gives them to the session.
            int[] levels = new int[bands];
            for (short band = 0; band < bands; band++) {
                freqs[band] = equalizer.getCenterFreq(band);
            }
            short[] range = equalizer.getBandLevelRange();
            short presets = equalizer.getNumberOfPresets();
            for (short preset = 0; preset < presets; preset++) {
                editor.putString(EqualizerSetting.eq_preset_name.name() + preset, equalizer.getPresetName(preset));
                equalizer.usePreset(preset);
                int[] presetLevels = new int[bands];
                for (short band = 0; band < bands; band++) {
                    presetLevels[band] = equalizer.getBandLevel(band);
                }
                editor.putString(PRESET_LEVELS + preset, join(presetLevels));
            }
            editor.putInt(EqualizerSetting.eq_num_bands.name(), bands);
            editor.putString(EqualizerSetting.eq_center_freq.name(), join(freqs));
            editor.putString(EqualizerSetting.eq_level_range.name(), join(new int[] { range[0], range[1] }));
            editor.putString(EqualizerSetting.eq_band_level.name(), join(levels));
            editor.putString(EqualizerSetting.eq_preset_user_band_level.name(), join(levels));
            editor.putInt(EqualizerSetting.eq_num_presets.name(), presets);
            editor.putInt(EqualizerSetting.eq_current_preset.name(), presets + 1);
        } catch (RuntimeException e) {
            Log.e(TAG, "No equalizer for session " + audioSession, e);
        } finally {
            if (equalizer != null) {
                equalizer.release();
            }
        }
        editor.commit();
    }

    public static int getInt(Context context, String packageName, int audioSession, EqualizerSetting setting) {
        return prefs(context, packageName, audioSession).getInt(setting.name(), 0);
    }

    /**
     * Setting the current preset also sets the band levels to the preset's: a system preset's, the
     * extreme levels, or the user's.
     */
    public static void putInt(Context context, String packageName, int audioSession, EqualizerSetting setting, int value) {
        SharedPreferences prefs = prefs(context, packageName, audioSession);
        SharedPreferences.Editor editor = prefs.edit().putInt(setting.name(), value);
        if (setting == EqualizerSetting.eq_current_preset) {
            int presets = prefs.getInt(EqualizerSetting.eq_num_presets.name(), 0);
            String levels;
            if (value < presets) {
                levels = prefs.getString(PRESET_LEVELS + value, "");
            } else if (value == presets) {
                int[] extreme = new int[prefs.getInt(EqualizerSetting.eq_num_bands.name(), 0)];
                int max = getIntArray(context, packageName, audioSession, EqualizerSetting.eq_level_range)[1];
                extreme[0] = max;
                extreme[extreme.length - 1] = max;
                levels = join(extreme);
            } else {
                levels = prefs.getString(EqualizerSetting.eq_preset_user_band_level.name(), "");
            }
            editor.putString(EqualizerSetting.eq_band_level.name(), levels);
        }
        editor.commit();
    }

    /** An empty array when the list was never stored. */
    public static int[] getIntArray(Context context, String packageName, int audioSession, EqualizerSetting setting) {
        String stored = prefs(context, packageName, audioSession).getString(setting.name(), "");
        if (stored.isEmpty()) {
            return new int[0];
        }
        String[] parts = stored.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }

    /** A band level set by hand is also kept as the user preset's level for that band. */
    public static void putIntAt(Context context, String packageName, int audioSession, EqualizerSetting setting,
            int value, int index) {
        SharedPreferences.Editor editor = prefs(context, packageName, audioSession).edit();
        int[] values = getIntArray(context, packageName, audioSession, setting);
        values[index] = value;
        editor.putString(setting.name(), join(values));
        if (setting == EqualizerSetting.eq_band_level) {
            int[] user = getIntArray(context, packageName, audioSession, EqualizerSetting.eq_preset_user_band_level);
            user[index] = value;
            editor.putString(EqualizerSetting.eq_preset_user_band_level.name(), join(user));
        }
        editor.commit();
    }

    public static String getStringAt(Context context, String packageName, int audioSession, EqualizerSetting setting,
            int index) {
        return prefs(context, packageName, audioSession).getString(setting.name() + index, "");
    }

    public static boolean getBoolean(Context context, String packageName, int audioSession, EqualizerSetting setting) {
        return prefs(context, packageName, audioSession).getBoolean(setting.name(), false);
    }

    public static void putBoolean(Context context, String packageName, int audioSession, EqualizerSetting setting,
            boolean value) {
        prefs(context, packageName, audioSession).edit().putBoolean(setting.name(), value).commit();
    }

    private static String join(int[] values) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            text.append(i > 0 ? "," : "").append(values[i]);
        }
        return text.toString();
    }
}

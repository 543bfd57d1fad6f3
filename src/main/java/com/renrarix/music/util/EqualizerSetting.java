package com.renrarix.music.util;

/**
 * The equalizer, bass boost and virtualizer settings stored per audio session by EqualizerPrefs.
 */
public enum EqualizerSetting {
    global_enabled,
    eq_num_bands,
    eq_center_freq,
    eq_level_range,
    eq_band_level,
    eq_num_presets,
    eq_preset_name,
    eq_current_preset,
    eq_preset_user_band_level,
    bb_enabled,
    bb_strength,
    virt_enabled,
    virt_strength
}

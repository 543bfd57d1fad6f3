/*
 * Equalizer screen that reads and writes every setting through EqualizerPrefs, keyed by package
 * name and audio session, and does not drive audio effects itself. onCreate loads the preset names
 * and the current preset. onCreateView inflates the knobs, the overlay and one seek bar per band,
 * and onStart restores the knob values, the preset spinner and the bar positions from stored
 * values. Starting a drag re-saves the stored band levels and makes the user preset current, then
 * each move saves that band's level. The knobs write through BassBoostCallback and
 * VirtualizerCallback, and a Handler message with what 4 hides the percentage text a set delay
 * after showOverlay.
 */
package com.renrarix.music.ui;

import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrarix.music.R;
import com.renrarix.music.ui.activity.AudioSessionProvider;
import com.renrarix.music.ui.widgets.KnobbView;
import com.renrarix.music.util.EqualizerPrefs;
import com.renrarix.music.util.EqualizerSetting;
import com.renrarix.music.util.LibraryStats;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

/**
 * Two knobs for additional effects and a set of band seek bars.
 */
public class EqualizerFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Bars are kept in band order, and each bar's tag is its band index, which onProgressChanged
     * uses to choose the stored level to write.
     */
    private ArrayList seekBars;//здесь хранятся все элементы
    //размеры
    private int bandCount;
    private int[] userBandLevels;
    /**
     * onCreate moves this to the last slot of presetNames, numberOfPresets + 1.
     */
    private int userPresetIndex = 1;
    
    /**
     * Holds the stored preset names followed by two extra entries, extreme and user, so its length
     * is the stored preset count plus two.
     */
    private String[] presetNames;
    /**
     * Taken from storage in onCreate and reset to 0 when it is past the end of presetNames.
     */
    private int currentPreset;//текущий пресет
    /**
     * Reused by format(): the builder is cleared before each call, and the default locale decides
     * the number style.
     */
    private StringBuilder formatBuilder = new StringBuilder();
    private Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    //Общие значения
    private Spinner presetSpinner;
    private TextView infoText;
    private View overlay;
    private KnobbView bassBoostKnob;
    private KnobbView virtKnob;
    /**
     * True only between onResume and onPause.
     */
    private boolean resumed = false;

    /**
     * Lowest level from the stored level range. A bar's progress is its level minus this value, so
     * with a range of -1500 to 1500, progress 1500 stands for level 0.
     */
    private int minLevel;
    /**
     * Part of every EqualizerPrefs key. It stays -4 if the cast in onCreate fails, and it is read
     * again from the activity in onCreateView and onStart.
     */
    private int audioSession = -4;

    /**
     * Last spinner position seen by PresetSelectedListener, so selecting the same position again
     * does not rewrite the stored preset.
     */
    int selectedPreset;

    /**
     * Both knob callbacks are created with this fragment and hold it only weakly.
     */
    private KnobbView.KnobbViewCallback bassBoostCallback =
            new BassBoostCallback(this);

    private KnobbView.KnobbViewCallback virtCallback =
            new VirtualizerCallback(this);

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        //сначала понимаем, какая телега с незнакомой лошадью приехала
        try {
            // Any exception here, such as a ClassCastException from a host that is not an
            // AudioSessionProvider, leaves audioSession at -4, and the reads below then use that
            // key.
            audioSession = ((AudioSessionProvider) getActivity()).getAudioSessionId();
        }catch (Exception e){}
        seekBars = new ArrayList();
        /* тащим пресеты */
        int numberOfPresets = EqualizerPrefs.getInt(
                getActivity(), getActivity().getPackageName(), audioSession, EqualizerSetting.eq_num_presets);
        
        // There are two extra slots after the stored presets; for example, 5 stored presets use
        // indices 0–4 for their names, 5 for extreme and 6 for user.
        presetNames = new String[numberOfPresets + 2];
        for (short i = 0; i < numberOfPresets; i++) {
            presetNames[i] = EqualizerPrefs.getStringAt(
                    getActivity(), getActivity().getPackageName(), audioSession, EqualizerSetting.eq_preset_name, i);
        }
        presetNames[numberOfPresets] = getString(R.string.fx__ci_extreme);
        presetNames[numberOfPresets + 1] = getString(R.string.fx__user);
        userPresetIndex = numberOfPresets + 1;
        currentPreset = EqualizerPrefs.getInt(
                getActivity(), getActivity().getPackageName(), audioSession, EqualizerSetting.eq_current_preset);

        // Falls back to the first entry when the stored index does not name one, e.g. 7 when there
        // are seven names with indices 0–6.
        if (currentPreset >= presetNames.length)
            currentPreset = 0;
        /*Запоминаем выбор*/
        selectedPreset = currentPreset;
        // Runs once per onCreate.
        logAudioEffects();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        /* Имеем дело с UI */
        super.onCreateView(inflater, container, bundle);
        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_equalizer, container, false);
        // This cast requires the host activity to implement AudioSessionProvider.
        this.audioSession = ((AudioSessionProvider) getActivity()).getAudioSessionId();
        infoText = (TextView) v.findViewById(R.id.player_overlay_info);
        overlay = v.findViewById(R.id.overlay);
        overlay.setOnClickListener(new OverlayClickListener(this));
        bassBoostKnob = (KnobbView)  v.findViewById(R.id.bb_knobb);
        virtKnob = (KnobbView)  v.findViewById(R.id.virt_knobb);
        bassBoostKnob.setKnobbViewCallback(bassBoostCallback);
        virtKnob.setKnobbViewCallback(virtCallback);
        LinearLayout eqContainer = (LinearLayout) v.findViewById(R.id.eqcontainer);//layout, отвечающий за визуальное отображение
        presetSpinner = (Spinner) v.findViewById(R.id.eqSpinner);

        // Sets the overlay's visibility at once, without a fade, because the view was just
        // inflated.
        updateOverlay(false);
        EqualizerPrefs.getInt(
                getActivity(), getActivity().getPackageName(), audioSession, EqualizerSetting.bb_strength);
        EqualizerPrefs.getInt(
                getActivity(), getActivity().getPackageName(), audioSession, EqualizerSetting.virt_strength);
        // The bars are built last; buildBars also sets minLevel, which syncSeekBars and
        // onProgressChanged depend on.
        buildBars(inflater, eqContainer);
        return v;
    }

    //здесь генерим текстовое описание доступных эффектов
    private void logAudioEffects(){
        // Each effect the device reports is logged by name as an info event with value 0.
        AudioEffect.Descriptor[] descriptors = AudioEffect.queryEffects();
        for(AudioEffect.Descriptor descriptor : descriptors){
            LibraryStats.logTimedEvent("SYS", "INFO", descriptor.name, 0);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress is shifted back by minLevel, so with minLevel -1500, progress 900 saves
            // level -600 for the band in the tag. fromUser is not checked, so setProgress calls
            // from syncSeekBars also reach this point.
            saveBandLevel((Integer) seekBar.getTag(), minLevel + progress);
    }

    //Перетаскиваем
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        /* получить текущие значения для множителей */
        int[] gain = EqualizerPrefs.getIntArray(
                getActivity(), getActivity().getPackageName(), audioSession, EqualizerSetting.eq_band_level);
        /* запоминаем множители */
        for (short s = 0; s < seekBars.size(); s++) {
            // Writes back each stored level unchanged, band by band, so gain needs an entry for
            // every bar. The user preset is then stored as current and shown in the spinner, so a
            // drag always leaves the user entry selected.
            saveBandLevel(s, gain[s]);
        }
        /* записать наши изменения */
        selectPreset(userPresetIndex);
        // выберите предустановку настраиваемого в спиннере
        presetSpinner.setSelection(userPresetIndex);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Redraws every bar from the stored levels when the drag ends.
        syncSeekBars();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reads the session again on each start so that the values below belong to the activity's
        // current session.
        this.audioSession = ((AudioSessionProvider) getActivity()).getAudioSessionId();
        // Strengths are stored times ten, so a stored 70 puts the knob at 7, and integer division
        // drops any remainder such as in 75.
        int bbs = EqualizerPrefs.getInt(
                getActivity(), getActivity().getPackageName(), audioSession, EqualizerSetting.bb_strength);
        int vs = EqualizerPrefs.getInt(
                getActivity(), getActivity().getPackageName(), audioSession, EqualizerSetting.virt_strength);
        /* тюнинг */
        bassBoostKnob.setValue(bbs / 10);
        virtKnob.setValue(vs / 10);
        
        /* набираем пресеты с спинера */
        setupPresetSpinner(presetSpinner);
        // The spinner adapter and its selection are rebuilt from presetNames on every start, and
        // the bars are then resynced from storage.
        syncSeekBars();

    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    public void onStop() {
        // Cancels a pending hide of the percentage text queued by showOverlay.
        handler.removeMessages(4);
        super.onStop();
    }

    /**
     * Генерация разных UI
     * @param inflater - "надуватель"
     * @param parent  - к кому привязываем
     */
    private void buildBars(LayoutInflater inflater, ViewGroup parent) {
        /* Получить количество полос, частоты и ограничения */
        bandCount = EqualizerPrefs.getInt(
                getActivity(), getActivity().getPackageName(), ((AudioSessionProvider) getActivity()).getAudioSessionId(), EqualizerSetting.eq_num_bands);
        // bandCount is read with the provider's session directly, while these arrays use the field
        // that onCreateView set from the same provider just before.
        userBandLevels = EqualizerPrefs.getIntArray(
                getActivity(), getActivity().getPackageName(), audioSession, EqualizerSetting.eq_preset_user_band_level);
        int[] centerFreqs = EqualizerPrefs.getIntArray(
                getActivity(), getActivity().getPackageName(), audioSession, EqualizerSetting.eq_center_freq);
        int[] range = EqualizerPrefs.getIntArray(
                getActivity(), getActivity().getPackageName(), audioSession, EqualizerSetting.eq_level_range);
        // range holds the minimum at index 0 and the maximum at index 1; each bar's max is their
        // difference, so -1500..1500 gives 3000 steps.
        minLevel = range[0];
        int maxLevel = range[1];
        LibraryStats.logTimedEvent("SYS", "INFO", "eq_bars", bandCount);
        for (int s = 0; s < bandCount; s++) {//идем по количеству звуковых элементов
            // Integer division by 1000 happens before the float cast, so 60000 becomes 60.0 and
            // shows as "60 Hz". At 1000 or more the k prefix is added and the value is divided
            // again, so 14000000 becomes 14000 and then 14.0, shown as "14 kHz".
            float frequencyHeader = (float) (centerFreqs[s] / 1000);//находим частоту
            String unitPrefix = "";//подсказка
            if (frequencyHeader >= 1000) {
                unitPrefix = "k";
                frequencyHeader = frequencyHeader / 1000;
            }//и пересчитываем по новым значениям
            // Inflated with no parent, so the layout params set here make the bar wrap its width
            // and fill parent's height.
            View barView = inflater.inflate(R.layout.equalizer_bar, null);
            barView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parent.addView(barView);
            SeekBar sb = (SeekBar) barView.findViewById(R.id.vSeek1);
            // The band index, read back by onProgressChanged.
            sb.setTag(s);
            /* save it */
            seekBars.add(sb);
            TextView tv = (TextView) barView.findViewById(R.id.vTextView1);
            tv.setText(format("%.0f " , frequencyHeader) + unitPrefix + "Hz");
            //регистрируем сеяльники
            sb.setMax(maxLevel - minLevel);
            // Progress runs from 0 to maxLevel - minLevel, and every bar reports to this fragment.
            sb.setOnSeekBarChangeListener(this);
        }
        // Positions the new bars from the stored levels, which needs minLevel to be set first.
        syncSeekBars();
    }

    private void setupPresetSpinner(Spinner presetSpinner) {
        // Entries follow presetNames in order, so a spinner position equals a stored preset index.
        ArrayAdapter adapter = new ArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_item, presetNames);
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        presetSpinner.setAdapter(adapter);
        // PresetSelectedListener compares the position it gets with selectedPreset, which onCreate
        // set equal to currentPreset.
        presetSpinner.setOnItemSelectedListener(new PresetSelectedListener(this));
        presetSpinner.setSelection(currentPreset);
    }

    /**
     * Clears the shared builder, formats into it and returns a new String, so later calls do not
     * change earlier results.
     */
    private String format(String string, Object... format) {
        formatBuilder.setLength(0);
        formatter.format(string, format);
        return formatBuilder.toString();
    }

    private void syncSeekBars() {/* получить текущие настройки для каждой полосы  */
        // bandLevels needs at least one entry per bar. setProgress calls onProgressChanged when
        // the progress changes, which saves the same level again.
        int[] bandLevels = EqualizerPrefs.getIntArray(
                getActivity(), getActivity().getPackageName(), audioSession, EqualizerSetting.eq_band_level);
        for (short i = 0; i < seekBars.size(); i++) {
            int level = bandLevels[i] - minLevel;
            ((SeekBar) seekBars.get(i)).setProgress(level);
        }

    }

    /**
     * Replaces the entry at index i in the stored band level array.
     */
    private void saveBandLevel(int i, int level) {
        EqualizerPrefs.putIntAt(
                getActivity(), getActivity().getPackageName(), audioSession, EqualizerSetting.eq_band_level, level, i);
    }

    /**
     * Stores i as the current preset, then redraws the bars from the stored band levels.
     */
    void selectPreset(int i) {
        EqualizerPrefs.putInt(
                getActivity(), getActivity().getPackageName(), audioSession, EqualizerSetting.eq_current_preset, i);
        syncSeekBars();
    }
    
    /**
     * Shows value as a percentage, e.g. 7 as "7 %". Any earlier message 4 is removed before a new
     * one is queued, so only the last change's delay counts.
     */
    final void showOverlay(int value, int delayMillis) {
        infoText.setVisibility(View.VISIBLE);
        infoText.setText(value + " %");
        handler.removeMessages(4);
        handler.sendEmptyMessageDelayed(4, delayMillis);
    }

    final void hideOverlay() {
        // Fades only if the text is still visible; it becomes invisible either way.
        if (infoText.getVisibility() == View.VISIBLE) {
            infoText.startAnimation(AnimationUtils.loadAnimation(
                    getActivity(), android.R.anim.fade_out));
            
        }
         infoText.setVisibility(View.INVISIBLE);
    }

    /** The argument picks a fade over an instant change; the overlay follows the stored global_enabled. */
    public void updateOverlay(boolean animate) {
        // true hides the overlay and false shows it.
        boolean globalEnabled = EqualizerPrefs.getBoolean(
                getActivity(), getActivity().getPackageName(), audioSession, EqualizerSetting.global_enabled);
        if (animate) {
            if (globalEnabled && overlay != null) {
                fadeOutOverlay();
            } else {
                fadeInOverlay();
            }
        } else {
            if (globalEnabled && overlay != null) {
                overlay.setVisibility(View.INVISIBLE);
            } else {
                overlay.setVisibility(View.VISIBLE);
            }
        }
    }

    private void fadeInOverlay() {
        // The fade starts only when the overlay was invisible, so a repeated call does not replay
        // it.
        if (overlay.getVisibility() == View.INVISIBLE) {
            overlay.startAnimation(AnimationUtils.loadAnimation(
                    getActivity(), android.R.anim.fade_in));
        }
        overlay.setVisibility(View.VISIBLE);
    }

    private void fadeOutOverlay() {
        // The fade starts only when the overlay was visible, so a repeated call does not replay
        // it.
        if (overlay.getVisibility() == View.VISIBLE) {
            overlay.startAnimation(AnimationUtils.loadAnimation(
                    getActivity(), android.R.anim.fade_out));
        }
        overlay.setVisibility(View.INVISIBLE);
    }

    /**
     * Handles message 4 from showOverlay by calling hideOverlay.
     */
    private final Handler handler = new EqualizerHandler(this);
}

/*
 * Shared knob listener for the equalizer's effect knobs. On each value change it checks that the
 * fragment still exists and that its activity supplies an audio session. It then hands the
 * activity as context, the fragment, the session id and the raw value to the subclass's
 * applyEffect.
 */
package com.renrarix.music.ui;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.renrarix.music.ui.activity.AudioSessionProvider;
import com.renrarix.music.ui.widgets.KnobbView;

import java.lang.ref.WeakReference;

/**
 *  Сначала все проверяем, затем устанавливаем.
 */
abstract class EffectCallback implements KnobbView.KnobbViewCallback {

    /**
     * Held weakly so the knob callback does not keep the fragment reachable; get() returns null
     * once the fragment has been collected.
     */
    private final WeakReference reference;

    EffectCallback(EqualizerFragment fragment) {
        reference = new WeakReference(fragment);
    }

    @Override
    public void onValueChanged(int value) {
        //проверка
        EqualizerFragment fragment = (EqualizerFragment) reference.get();
        if (fragment == null) {
            return;
        }
        FragmentActivity parentActivity = fragment.getActivity();
        // The activity is null once the fragment is detached, and only an AudioSessionProvider can
        // supply the session id the settings are keyed by, so in either case the change is
        // dropped.
        if (parentActivity == null || !(parentActivity instanceof AudioSessionProvider)) {
            return;
        }
        applyEffect(parentActivity, fragment, ((AudioSessionProvider) parentActivity).getAudioSessionId(), value);
    }

    /**
     * Runs only after both checks pass, so fragment is non-null and context is the host activity.
     */
    abstract protected void applyEffect(Context context, EqualizerFragment fragment, int audioSession, int value);
}

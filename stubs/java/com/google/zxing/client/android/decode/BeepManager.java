// Stand-in for the zxing Android library's beep manager: after a decode it beeps when the ringer is on, and
// vibrates when it is not.
package com.google.zxing.client.android.decode;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

public final class BeepManager {

    private final Activity activity;
    private boolean playBeep;
    private ToneGenerator tone;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    /** Beep only while the ringer is in normal mode. */
    public void updatePrefs() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        playBeep = audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        if (tone != null) {
            tone.release();
            tone = null;
        }
        if (playBeep) {
            tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
        }
    }

    public void playBeepSoundAndVibrate() {
        if (playBeep && tone != null) {
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        } else {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        }
    }
}

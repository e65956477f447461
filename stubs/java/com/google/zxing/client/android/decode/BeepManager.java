// Stand-in for the zxing Android library's beep manager (com.google.zxing.client.android.decode.a,
// the obfuscated name CaptureActivity calls): after a decode it beeps when the ringer is on, and
// vibrates when it is not.
package com.google.zxing.client.android.decode;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

public final class a {

    private final Activity activity;
    private boolean playBeep;
    private ToneGenerator tone;

    public a(Activity activity) {
        this.activity = activity;
    }

    /** updatePrefs: beep only while the ringer is in normal mode. */
    public void a() {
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

    /** playBeepSoundAndVibrate */
    public void b() {
        if (playBeep && tone != null) {
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        } else {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        }
    }
}

/*
 * Plays short interface sounds from a single shared SoundPool that preloads two raw clips.
 * getInstance creates the player once, using the first context passed in, and play fires a clip on
 * a background task unless the global playMusic flag is off.
 */
package com.soltador.logomaker.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;

import com.soltador.logomaker.R;

public class SmallSoundPlayer {
    public static final int ADD_TEXT_SYMBOL_CLICKED = 2;
    public static SmallSoundPlayer mSmallSoundPlayer;
    public static final int SOUND_BUTTON_CLICKED = 1;
    public static boolean playMusic = true;
    Context ctx;

    private SoundPool soundPool;

    SmallSoundPlayer(Context ctx) {
        this.ctx = ctx;
        // Allows up to ten streams at once on the music stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
        soundPool.load(this.ctx, R.raw.al_others, 1);
        soundPool.load(this.ctx, R.raw.ad_txt_symbol, 2);
    }

    public static SmallSoundPlayer getInstance(Context context) {
        if (mSmallSoundPlayer == null) {
            mSmallSoundPlayer = new SmallSoundPlayer(context);
        }
        return mSmallSoundPlayer;
    }

    /**
     * soundId goes straight to SoundPool.play, so SOUND_BUTTON_CLICKED and ADD_TEXT_SYMBOL_CLICKED
     * name the first and second loaded clips only while the pool numbers its sounds 1 and 2 in
     * load order.
     */
    public synchronized void play(final int soundId) {
        if (!playMusic) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    SmallSoundPlayer.this.soundPool.play(soundId, 100.0f, 100.0f, 1, 0, 1.0f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }
}

/*
 * Loads one raw resource into its own SoundPool and plays it at full volume on both channels. It
 * plays once, or loops without end with a loop count of -1. play and release do nothing once the
 * pool is gone.
 */
package com.jalbevex.tarot;

import android.media.SoundPool;

/**
 * One short sound from res/raw.
 */
public class SoundEffect {

    private SoundPool pool;
    private int soundId;

    public void load(int resId, boolean loop, boolean playNow) {
        pool = new SoundPool.Builder().build();
        soundId = pool.load(AppContext.getInstance().activity, resId, 1);
        if (playNow) play(loop);
    }

    public void play(boolean loop) {
        if (pool != null) pool.play(soundId, 1f, 1f, 1, loop ? -1 : 0, 1f);
    }

    public void release() {
        if (pool != null) pool.release();
        pool = null;
    }
}

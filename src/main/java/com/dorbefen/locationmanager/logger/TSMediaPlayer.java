package com.dorbefen.locationmanager.logger;

import android.content.Context;
import android.media.MediaPlayer;

import com.dorbefen.locationmanager.adapter.TSConfig;

/**
 * Debug sounds.
 */
public class TSMediaPlayer {
    private static final TSMediaPlayer instance = new TSMediaPlayer();

    public static TSMediaPlayer getInstance() {
        return instance;
    }

    /**
     * With debug on, plays the app's raw sound resource of that name, when there is one.
     */
    public void debug(Context context, String soundId) {
        if (!TSConfig.getInstance(context).getDebug()) {
            return;
        }
        // getIdentifier gives 0 when the app has no raw resource of that name.
        int resId = context.getResources().getIdentifier(soundId, "raw", context.getPackageName());
        if (resId == 0) {
            return;
        }
        // create returns null when the sound cannot be prepared. Each player releases itself once
        // playback ends.
        MediaPlayer player = MediaPlayer.create(context, resId);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }
}

package com.gallavik.utils;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.gallavik.Xlab;

/**
 * One sound at a time from the app's assets folder; a new sound stops the previous one.
 */
public class SoundUtils {
    private static final String TAG = "SoundUtils.";
    private static MediaPlayer mediaPlayer;

    public static synchronized void openAssetMusics(String name, boolean loop) {
        // Stops and frees the previous player first, so two sounds never play at once.
        stopAssetMusics();
        try {
            // openFd works only for assets stored uncompressed in the APK; others throw and end in
            // the catch below.
            AssetFileDescriptor fd = Xlab.getContext().getAssets().openFd(name);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // The descriptor can be closed once setDataSource has returned.
            fd.close();
            mediaPlayer.setLooping(loop);
            // prepare blocks the calling thread until the file is ready to play.
            mediaPlayer.prepare();
            mediaPlayer.start();
            LogUtils.d(TAG + "play " + name + ",loop=" + loop);
        } catch (Exception e) {
            LogUtils.e(TAG + "play " + name + " error,e=" + e);
            // A player that never started cannot be stopped, so it is only released.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    public static synchronized void stopAssetMusics() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            LogUtils.d(TAG + "stop");
        }
    }
}

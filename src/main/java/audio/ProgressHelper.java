/*
 * Plays one sound at a time through a single static MediaPlayer and its listener, both shared by
 * every caller. playResource stops whatever was playing, builds a player and prepares it
 * asynchronously. When it is prepared it starts, tells the listener, and schedules TICK on the
 * main-looper handler to report once per second. Completion, an error or an explicit stop() all go
 * through stop(), which cancels the ticks, clears the listener and releases the player. Callers
 * can therefore start a new sound at any time without stopping the old one first.
 */
package audio;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import cn.telrirex.magicBeauty.FriendsCircleApplication;
import logging.LogUtil;

/**
 * Plays one sound at a time (a file path or a uri), on the main thread; a new one stops the one
 * before. The listener hears when it starts, each second played and when it ends or is stopped.
 */
public class ProgressHelper {

    public interface PlayListener {
        void start();

        void onProgress(int second);

        void onCompletion(int second);

        void onMessage(String message);
    }

    /**
     * Drives TICK; stop() removes pending ticks so no tick outlives the player it reads.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static MediaPlayer player;
    private static PlayListener listener;

    private static final Runnable TICK = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself only while the player is playing, so a finished or stopped sound
            // ends the chain; 2500 ms played reports second 2.
            if (player != null && player.isPlaying()) {
                if (listener != null) {
                    listener.onProgress(player.getCurrentPosition() / 1000);
                }
                HANDLER.postDelayed(this, 1000);
            }
        }
    };

    public static void play(String path, PlayListener playListener) {
        playResource(path, false, playListener);
    }

    public static void playResource(String uri, boolean loop, PlayListener playListener) {
        stop();
        listener = playListener;
        final MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setLooping(loop);
        // Playback starts only here, after the asynchronous prepare succeeds; the first tick
        // follows one second after start.
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            if (listener != null) {
                listener.start();
            }
            HANDLER.postDelayed(TICK, 1000);
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            // The listener and the duration are read before stop(), which clears the one and
            // releases the player; the finished player no longer plays, so stop() reports nothing
            // and onCompletion fires once, with the full length in seconds.
            PlayListener done = listener;
            int second = mp.getDuration() / 1000;
            stop();
            if (done != null) {
                done.onCompletion(second);
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail("播放失败(" + what + ")");
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        try {
            mediaPlayer.setDataSource(FriendsCircleApplication.context, Uri.parse(uri));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtil.logException(e);
            fail("播放失败");
        }
    }

    private static void fail(String message) {
        // Captured before stop() clears it; if the sound was still playing, stop() reports
        // completion first and onMessage follows.
        PlayListener failed = listener;
        stop();
        if (failed != null) {
            failed.onMessage(message);
        }
    }

    /** In ms; 0 when nothing plays. */
    public static long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    /** Ends the sound; one still playing reports its completion at the second reached. */
    public static void stop() {
        // All state is cleared before onCompletion runs, so a listener that starts another sound
        // from that callback finds nothing left to stop.
        HANDLER.removeCallbacks(TICK);
        PlayListener stopped = listener;
        listener = null;
        if (player != null) {
            // Both values are read before release(), after which the player can no longer be
            // queried.
            boolean playing = player.isPlaying();
            int second = player.getCurrentPosition() / 1000;
            player.release();
            player = null;
            if (playing && stopped != null) {
                stopped.onCompletion(second);
            }
        }
    }

    /** The ring of an incoming call: the device's ringtone, again and again until stop(). */
    public static void show() {
        // No listener and looping on: the ring never completes by itself and reports nothing; only
        // stop() ends it.
        playResource(Settings.System.DEFAULT_RINGTONE_URI.toString(), true, null);
    }
}

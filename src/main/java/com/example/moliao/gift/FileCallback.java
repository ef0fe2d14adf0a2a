/*
 * Receives the result of loading an SVGA animation from a cached file and drives the player's view
 * with it. On success it hides the loading indicator, shows the decoded item in the view owned by
 * the given player, starts it and attaches a playback listener built around this callback. On a
 * load error, and whenever notifyFinished is called, finishWith detaches that view from the
 * container and calls finishCallback when one was given.
 */
package com.example.moliao.gift;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import loading.LoadingHelper;
import logging.LogUtil;
import com.opensource.svgaplayer.SvgaDrawable;
import com.opensource.svgaplayer.SvgaLoader;
import com.opensource.svgaplayer.SvgaVideoItem;

class FileCallback implements SvgaLoader.SvgaLoadCallback {
    private final SvgaQueuePlayer player;
    private final Activity activity;
    private final ViewGroup container;
    private final SvgaQueuePlayer.FinishCallback finishCallback;

    public FileCallback(SvgaQueuePlayer player, Activity activity, ViewGroup container, SvgaQueuePlayer.FinishCallback finishCallback) {
        this.player = player;
        this.activity = activity;
        this.container = container;
        this.finishCallback = finishCallback;
    }

    @Override
    public void onSuccess(@NonNull SvgaVideoItem videoItem) {
        LoadingHelper.hide(activity);
        SvgaDrawable svgaDrawable = new SvgaDrawable(videoItem);
        SvgaQueuePlayer.getSvgaView(player).setImageDrawable(svgaDrawable);
        SvgaQueuePlayer.getSvgaView(player).startAnimation();
        SvgaQueuePlayer.getSvgaView(player).setCallback(new FilePlaybackListener(this));
    }

    @Override
    public void onError() {
        LoadingHelper.hide(activity);
        finishWith("onError");
    }

    /**
     * Static package-level entry to the private finishWith, so code that holds only this callback
     * can end the playback.
     */
    static void notifyFinished(FileCallback callback, String currState) {
        callback.finishWith(currState);
    }

    /**
     * finishCallback is null for immediate playback, so there is nothing to advance.
     */
    private void finishWith(String currState) {
        container.removeView(SvgaQueuePlayer.getSvgaView(player));
        LogUtil.log(currState);
        if (finishCallback != null)
            finishCallback.finish();
    }
}

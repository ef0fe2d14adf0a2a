/*
 * Receives the result of loading an SVGA animation from its URL, the path playSvga takes when no
 * usable cached file exists. The loading indicator shown before that request is hidden on both
 * outcomes. On success the decoded item becomes the drawable of the given player's view and
 * starts, with a playback listener built around this callback. On an error, and whenever
 * notifyFinished is called, finishWith removes the view and calls finishCallback when there is
 * one.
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

class UrlCallback implements SvgaLoader.SvgaLoadCallback {
    private final SvgaQueuePlayer player;
    private final SvgaQueuePlayer.FinishCallback finishCallback;
    private final Activity activity;
    private final ViewGroup container;

    public UrlCallback(SvgaQueuePlayer player, Activity activity, ViewGroup container, SvgaQueuePlayer.FinishCallback finishCallback) {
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
        SvgaQueuePlayer.getSvgaView(player).setCallback(new UrlPlaybackListener(this));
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
    static void notifyFinished(UrlCallback callback, String currState) {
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

/*
 * Relays playback events from the shared svgaView for an SVGA fetched over the network. On finish
 * it hands control back to UrlCallback, which detaches the view and, for queued items, plays the
 * next entry.
 */
package com.example.moliao.gift;

import logging.LogUtil;
import com.opensource.svgaplayer.SvgaPlayCallback;

/**
 * Only onFinished ends playback; the other events are logged and change no state.
 */
class UrlPlaybackListener implements SvgaPlayCallback {
    private final UrlCallback urlCallback;

    public UrlPlaybackListener(UrlCallback urlCallback) {
        this.urlCallback = urlCallback;
    }

    @Override
    public void onStep(int frame, double percentage) {
        LogUtil.log("onStep:");
    }

    @Override
    public void onRepeat() {
        LogUtil.log("onRepeat: ");
    }

    /**
     * The view is set to one loop, so this fires after a single pass.
     */
    @Override
    public void onFinished() {
        UrlCallback.notifyFinished(urlCallback, "onFinished");
    }

    @Override
    public void onPause() {
        LogUtil.log("onPause: ");
    }
}

/*
 * Relays playback events from the shared svgaView for an SVGA loaded from the cache file. On
 * finish it hands control back to FileCallback, which detaches the view and, for queued items,
 * plays the next entry.
 */
package com.example.moliao.gift;

import logging.LogUtil;
import com.opensource.svgaplayer.SvgaPlayCallback;

/**
 * Only onFinished ends playback; the other events are logged and change no state.
 */
class FilePlaybackListener implements SvgaPlayCallback {
    private final FileCallback fileCallback;

    public FilePlaybackListener(FileCallback fileCallback) {
        this.fileCallback = fileCallback;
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
        FileCallback.notifyFinished(fileCallback, "onFinished");
    }

    @Override
    public void onPause() {
        LogUtil.log("onPause: ");
    }
}

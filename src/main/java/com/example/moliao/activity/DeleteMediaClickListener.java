/*
 * Removes the tapped item from the shared static selection, resets the media type to none once
 * that selection is empty, and has the owning activity redraw its grid.
 */
package com.example.moliao.activity;

import android.view.View;

import com.vd.mediaz.bean.MediaBean;

class DeleteMediaClickListener implements View.OnClickListener {

    private final MediaAdapter adapter;
    private final MediaBean media;

    DeleteMediaClickListener(MediaAdapter adapter,MediaBean media){
        this.adapter = adapter;
        this.media = media;
    }
    @Override
    public void onClick(View v) {
        ReleaseNewsActivity.selectedMedia.remove(media);
        if (ReleaseNewsActivity.selectedMedia.isEmpty()) {
            ReleaseNewsActivity.mediaType = ReleaseNewsActivity.TYPE_NONE;
        }
        ReleaseNewsActivity.refreshMedia(adapter.activity);
    }
}

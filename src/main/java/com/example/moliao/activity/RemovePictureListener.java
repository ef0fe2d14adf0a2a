/*
 * Deletes one picture path from ReportActivity's list and redraws its grid.
 */
package com.example.moliao.activity;

import android.view.View;

public class RemovePictureListener implements View.OnClickListener {
    private final PictureAdapter adapter;
    private final String                picturePath;

    public RemovePictureListener(PictureAdapter adapter, String picturePath) {
        this.adapter = adapter;
        this.picturePath = picturePath;
    }

    @Override
    public void onClick(View v) {
        // List.remove(Object) drops only the first equal path, so if a path is listed twice, one
        // tap removes one copy.
        adapter.activity.getPicturePaths().remove(picturePath);
        adapter.activity.getPictureAdapter().notifyDataSetChanged();
    }
}

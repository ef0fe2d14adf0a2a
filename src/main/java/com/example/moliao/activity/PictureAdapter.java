/*
 * Binds each path in ReportActivity's picture list to a thumbnail with a visible delete icon. The
 * delete icon's listener removes the path from the activity's list. The thumbnail's listener opens
 * PublicPageImageActivity for that path. Both listeners reach the activity through this adapter.
 */
package com.example.moliao.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.example.moliao.R;

import adapter.BaseRecyclerAdapter;

import ui.UiHelper;

import java.util.List;

public class PictureAdapter extends BaseRecyclerAdapter<String> {

    final ReportActivity activity;

    public PictureAdapter(ReportActivity activity, Context context, int layoutResId, List<String> data) {
        super(context, layoutResId, data);
        this.activity = activity;
    }

    /**
     * Lets PreviewPictureListener get the base adapter's context for the scene transition.
     */
    Context getHostContext() {
        return context;
    }

    @Override
    public void bindItem(View itemView, String data) {
        ImageView imgPortrait = itemView.findViewById(R.id.imgPortrait);
        UiHelper.loadImage(activity.getActivity(), imgPortrait, data);

        ImageView imgDelete = itemView.findViewById(R.id.imgDelete);
        imgDelete.setVisibility(View.VISIBLE);
        imgDelete.setOnClickListener(new RemovePictureListener(this, data));

        imgPortrait.setOnClickListener(new PreviewPictureListener(this, imgPortrait, data));
    }
}

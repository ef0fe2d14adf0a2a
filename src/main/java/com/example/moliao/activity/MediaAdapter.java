/*
 * Binds each selected media item into a grid cell. It shows the delete icon, loads the cover when
 * one exists, and attaches delete and preview listeners that reach the activity through this
 * adapter.
 */
package com.example.moliao.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.example.moliao.R;
import com.vd.mediaz.bean.MediaBean;

import adapter.BaseRecyclerAdapter;

import ui.UiHelper;

import java.util.List;

public class MediaAdapter extends BaseRecyclerAdapter<MediaBean> {

    /**
     * Kept so item listeners can reach the activity and refresh its media grid.
     */
    final    ReleaseNewsActivity activity;

    public MediaAdapter(ReleaseNewsActivity activity,Context context, int layoutId, List<MediaBean> datas) {
        super(context, layoutId, datas);
        this.activity = activity;
    }

    /**
     * The preview listener casts this context to Activity for its transition, so the context given
     * to the constructor must be an Activity.
     */
    public static Context getContext(MediaAdapter adapter) {
        return adapter.context;
    }

    @Override
    public void bindItem(View convertView, MediaBean item) {
        convertView.findViewById(R.id.imgDelete).setVisibility(View.VISIBLE);

        // New listeners are made on every bind, so each one holds the item currently bound to that
        // cell.
        convertView.findViewById(R.id.imgDelete).setOnClickListener(new DeleteMediaClickListener(this,item));

        ImageView img = convertView.findViewById(R.id.imgPortrait);
        if (!TextUtils.isEmpty(item.getCover())) {
            UiHelper.loadImage(activity.getActivity(), img, item.getCover());
        }
        convertView.setOnClickListener(new MediaItemClickListener(this,item,img));
    }
}

/*
 * Shows the users the current user follows as a paged list, with each row showing an avatar, frame
 * animation, nickname and gender, and a row click opens that user's details. It uses the same row
 * layout and FansEntity data as the fans list but binds no follow button, so no follow state
 * changes here and nothing is posted on destroy. Each pull refresh hands its page to loadFollows.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.moliao.R;
import com.example.moliao.model.moliao.FansEntity;
import com.example.moliao.view.GradientTextView;
import com.opensource.svgaplayer.SVGAImageView;
import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.baselibrary.base.RecyclerViewz;

import ui.UiHelper;

import network.ApiClient;

import com.example.moliao.gift.SvgaQueuePlayer;

public class MyFollowActivity extends BaseAppCompatActivity {

    private RecyclerViewz<FansEntity.DataBean> recyclerView;

    /**
     * Read from the "followNumber" extra written by start, defaulting to 0, and used only in the
     * title.
     */
    private int followNumber = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_refresh_recyclerviewz;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        followNumber = getIntent().getIntExtra("followNumber", 0);
        setStatusBar(true, R.color.transparent_base);
        setTitleText(getString(R.string.aml_follow_fans, followNumber));
        recyclerView = findViewById(R.id.recyclerViewz);
        initRecyclerView();
        recyclerView.autoRefresh();
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the list after the base teardown, as the fans screen does.
        UiHelper.release(recyclerView);
    }

    private void initRecyclerView() {
        recyclerView.setup(R.layout.item_fans_list,
                new LinearLayoutManager(getActivity()),
                new RecyclerViewz.ItemBinder<FansEntity.DataBean>() {
                    @Override
                    public void bind(View itemView,
                                       FansEntity.DataBean item,
                                       int position) {
                        ImageView portrait = itemView.findViewById(R.id.imgPortrait);
                        GradientTextView nickName = itemView.findViewById(R.id.tvName);
                        View gender = itemView.findViewById(R.id.imgSex);
                        SVGAImageView frame = itemView.findViewById(R.id.imgFrame);
                        // The frame is passed to SvgaQueuePlayer on every bind, while the avatar
                        // loads only when its URL is non-empty, leaving the image view untouched
                        // otherwise.
                        SvgaQueuePlayer.display(getActivity(), frame,
                                item.getPrortraitUrl());
                        if (!TextUtils.isEmpty(item.getAvatarUrl())) {
                            UiHelper.loadImage(getActivity(), portrait, item.getAvatarUrl());
                        }
                        nickName.setGradientColor(item.getNicknameColor());
                        nickName.setText(item.getNickname());
                        // Gender value 2 selects the gender view; other values deselect it.
                        gender.setSelected(item.getGender() == 2);
                        // A fresh listener per bind captures this item, so a recycled row opens
                        // the user it currently shows.
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UserDetailsActivity.start(getActivity(), item.getUserIds());
                            }
                        });
                    }
                });
        recyclerView.setPullRefresh(new RecyclerViewz.OnRefreshListener() {
            @Override
            public void refresh(int page) {
                loadFollows(page);
            }
        });
        recyclerView.setEmptyView(R.mipmap.img_no_data,
                getString(R.string.aml_str_no_data_no_follow));
    }

    /**
     * The count passed here becomes the number in the title set by initView.
     */
    public static void start(Activity activity, int followNumber) {
        Intent intent = new Intent();
        intent.setClass(activity, MyFollowActivity.class);
        intent.putExtra("followNumber", followNumber);
        activity.startActivity(intent);
    }

    @Override
    public void onEvent(String state) {

    }

    private void loadFollows(final int page) {
        // The limit is what getPageSize returns for 10, and page stays final so setData receives
        // the page that was requested.
        int limit = recyclerView.getPageSize(10);
        ApiClient.request(ApiClient.getApi().getFollowList(page, limit),
                new ApiClient.ApiCallback<FansEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull FansEntity response) {
                recyclerView.setData(page, response.getData());
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                // The base failure handling runs before the list is told this page failed.
                recyclerView.loadFailed();
            }
        });
    }
}

/*
 * Shows the current user's fans as a paged list, with each row showing an avatar, frame animation,
 * nickname, gender and a follow button. Rows bind through bindItem, which gives each button a
 * FollowClickListener holding that row's bean and view. That listener and its callbacks toggle the
 * follow state and set followChanged. When the screen is destroyed and followChanged is set, it
 * posts the RELOAD_MY_INFO string on the default EventBus.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

import org.greenrobot.eventbus.EventBus;

public class MyFansActivity extends BaseAppCompatActivity {

    private RecyclerViewz<FansEntity.DataBean> recyclerView;

    /**
     * Read from the "fansNumber" extra written by start, defaulting to 0, and used only in the
     * title.
     */
    private int fansNumber = 0;

    // Set when a follow state was toggled, so the profile info is reloaded on exit.
    boolean followChanged = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_refresh_recyclerviewz;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        fansNumber = getIntent().getIntExtra("fansNumber", 0);
        setStatusBar(true, R.color.transparent_base);
        setTitleText(getString(R.string.aml_title_fans, fansNumber));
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
        UiHelper.release(recyclerView);
        // Posted after release, and only when some row's follow button was clicked with a user id,
        // even if its dialog was then cancelled.
        if (followChanged) {
            EventBus.getDefault().post("RELOAD_MY_INFO");
        }
    }

    private void initRecyclerView() {
        recyclerView.setup(R.layout.item_fans_list,
                new LinearLayoutManager(getActivity()),
                new RecyclerViewz.ItemBinder<FansEntity.DataBean>() {
                    @Override
                    public void bind(View itemView,
                                       FansEntity.DataBean item,
                                       int position) {
                        bindItem(itemView, item);
                    }
                });
        recyclerView.setPullRefresh(new RecyclerViewz.OnRefreshListener() {
            @Override
            public void refresh(int page) {
                loadFans(page);
            }
        });
        recyclerView.setEmptyView(R.mipmap.img_no_data,
                getString(R.string.aml_tip_no_data_no_fans));
    }

    public static void start(Activity activity, int fansNumber) {
        Intent intent = new Intent();
        intent.setClass(activity, MyFansActivity.class);
        intent.putExtra("fansNumber", fansNumber);
        activity.startActivity(intent);
    }

    @Override
    public void onEvent(String state) {

    }

    private void loadFans(final int page) {
        // The limit is what getPageSize returns for 10; page is final so the callback can hand
        // setData the page it asked for.
        int limit = recyclerView.getPageSize(10);
        ApiClient.request(ApiClient.getApi().getFansList(page, limit),
                new ApiClient.ApiCallback<FansEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull FansEntity response) {
                recyclerView.setData(page, response.getData());
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                recyclerView.loadFailed();
            }
        });
    }

    private void bindItem(View itemView, FansEntity.DataBean item) {
        ImageView portrait = itemView.findViewById(R.id.imgPortrait);
        GradientTextView nickName = itemView.findViewById(R.id.tvName);
        TextView focus = itemView.findViewById(R.id.tvFollow);
        View gender = itemView.findViewById(R.id.imgSex);
        SVGAImageView frame = itemView.findViewById(R.id.imgFrame);
        // The frame URL goes to SvgaQueuePlayer on every bind, while the avatar is loaded only
        // when its URL is non-empty, leaving the image view untouched otherwise.
        SvgaQueuePlayer.display(getActivity(), frame,
                item.getPrortraitUrl());
        final String userIdStr = item.getUserIds();
        if (!TextUtils.isEmpty(item.getAvatarUrl())) {
            UiHelper.loadImage(getActivity(), portrait, item.getAvatarUrl());
        }
        nickName.setGradientColor(item.getNicknameColor());
        nickName.setText(item.getNickname());
        // Gender value 2 selects the gender view; any other value deselects it.
        gender.setSelected(item.getGender() == 2);
        focus.setVisibility(View.VISIBLE);
        // Selected means not followed, the same rule FollowCallback and CancelFollowCallback apply
        // after a toggle.
        focus.setSelected(!item.isFollow());
        focus.setText(getString(item.isFollow() ? R.string.aml_str_followed : R.string.aml_str_follow_him));
        // A new listener per bind ties the button to this item and this TextView, so the callbacks
        // flip this item's bean and restyle this button.
        focus.setOnClickListener(new FollowClickListener(this, userIdStr, item, focus));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item id is read again at click time rather than taken from userIdStr.
                UserDetailsActivity.start(getActivity(), item.getUserIds());
            }
        });
    }
}

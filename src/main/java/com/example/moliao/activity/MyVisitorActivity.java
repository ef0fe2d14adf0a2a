/*
 * Lists the users who visited the signed-in user's profile in a paged, pull-to-refresh list.
 * initView gives RecyclerViewz a row binder and a refresh listener that requests each page through
 * listCall, then sets the empty view and starts the first load. The listener hands either the
 * page's data or a failure back to the list. listCall is the only place the request is chosen, and
 * it is protected, so a subclass can show another list of users with the same rows. Each row opens
 * UserDetailsActivity for its user.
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

import com.example.moliao.gift.SvgaQueuePlayer;
import network.ApiClient;
import retrofit2.Call;
import ui.UiHelper;

/**
 * Who opened my profile, the latest first, in the rows of the fans list; a row opens that profile.
 */
public class MyVisitorActivity extends BaseAppCompatActivity {

    /**
     * Protected so subclasses can reach the list; it is released in onDestroy.
     */
    protected RecyclerViewz<FansEntity.DataBean> recyclerView;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MyVisitorActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_refresh_recyclerviewz;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusBar(true, R.color.transparent_base);
        setTitleText(getString(R.string.aml_title_my_visitor));
        recyclerView = findViewById(R.id.recyclerViewz);
        recyclerView.setup(R.layout.item_fans_list, new LinearLayoutManager(getActivity()),
                new RecyclerViewz.ItemBinder<FansEntity.DataBean>() {
                    @Override
                    public void bind(View itemView, final FansEntity.DataBean item, int position) {
                        GradientTextView nickName = itemView.findViewById(R.id.tvName);
                        // The frame around the avatar is an SVGA animation drawn from
                        // getPrortraitUrl.
                        SvgaQueuePlayer.display(getActivity(), (SVGAImageView) itemView.findViewById(R.id.imgFrame),
                                item.getPrortraitUrl());
                        // The avatar is loaded only when a URL is present; otherwise the image
                        // view is left as it is.
                        if (!TextUtils.isEmpty(item.getAvatarUrl())) {
                            UiHelper.loadImage(getActivity(), (ImageView) itemView.findViewById(R.id.imgPortrait), item.getAvatarUrl());
                        }
                        nickName.setGradientColor(item.getNicknameColor());
                        nickName.setText(item.getNickname());
                        // The selected state marks gender 2, and the sex icon's selector decides
                        // how that looks.
                        itemView.findViewById(R.id.imgSex).setSelected(item.getGender() == 2);
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The captured item, not the position, gives the id, so the click
                                // opens the user this row was bound with.
                                UserDetailsActivity.start(getActivity(), item.getUserIds());
                            }
                        });
                    }
                });
        recyclerView.setPullRefresh(new RecyclerViewz.OnRefreshListener() {
            @Override
            public void refresh(final int page) {
                // The page number comes from the list, and the size comes from getPageSize with 10
                // passed in.
                ApiClient.request(listCall(page, recyclerView.getPageSize(10)), new ApiClient.ApiCallback<FansEntity>(getActivity()) {
                    @Override
                    public void onSuccess(@NonNull FansEntity response) {
                        // The page number goes back with the rows, so the list places them for the
                        // page it asked for.
                        recyclerView.setData(page, response.getData());
                    }

                    @Override
                    public void onFailure(String error) {
                        // super keeps the base callback's failure handling, and loadFailed then
                        // tells the list this page failed.
                        super.onFailure(error);
                        recyclerView.loadFailed();
                    }
                });
            }
        });
        recyclerView.setEmptyView(R.mipmap.img_no_data, getString(R.string.aml_str_no_data_visitor));
        // The first page is requested through the refresh listener set above, so that listener
        // must be in place before this call.
        recyclerView.autoRefresh();
    }

    /** The page of users this list shows. */
    protected Call<FansEntity> listCall(int page, int size) {
        return ApiClient.getApi().getVisitorList(page, size);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list is released after the base teardown has run.
        UiHelper.release(recyclerView);
    }
}

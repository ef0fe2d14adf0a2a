/*
 * Shows a paged ranking of users who guard a target user. start passes targetId and a display
 * title. initView requires both, sets the title and calls setupList, which gives the RecyclerViewz
 * an item binder, a pull-refresh listener and an empty view. It then asks for the first refresh.
 * Each refresh passes a page number to loadGuards, whose network callback hands the page to
 * setData or reports loadFailed. onDestroy releases the list.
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
import com.example.moliao.model.moliao.GuardEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.baselibrary.base.RecyclerViewz;

import network.ApiClient;

import ui.UiHelper;

/**
 * 守护排行榜Activity
 */
public class GuardActivity extends BaseAppCompatActivity {
    /**
     * This list owns paging: it supplies the page number to refresh and the page size to the
     * request, and it receives each page's data.
     */
    private RecyclerViewz<GuardEntity.DataBean> guardList;
    private String targetId, title;

    @Override
    public int getLayoutId() {
        return R.layout.activity_refresh_recyclerviewz;
    }

    @Override
    public void onEvent(String text) {
    }

    public static void start(Activity activity, String targetId, String title) {
        Intent intent = new Intent();
        intent.setClass(activity, GuardActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        targetId = getIntent().getStringExtra("targetId");
        title = getIntent().getStringExtra("title");

        // If either extra is missing or empty, the screen shows a data-error message and closes
        // before any view is set up.
        if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(title)) {
            UiHelper.showDataError();
            finish();
            return;
        }

        // The title string is filled into a format resource, giving a title built around the
        // target's name.
        setTitleText(getString(R.string.aml_str_format_guard_wall, title));
        setStatusBar(true, R.color.transparent_base);

        guardList = findViewById(R.id.recyclerViewz);
        // The binder and the refresh listener must be in place before autoRefresh asks for the
        // first page.
        setupList();
        guardList.autoRefresh();
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
    }

    private void setupList() {
        guardList.setup(R.layout.item_guard_list,
                new LinearLayoutManager(getActivity()),
                new RecyclerViewz.ItemBinder<GuardEntity.DataBean>() {
                    @Override
                    public void bind(View view, GuardEntity.DataBean bean, int position) {
                        ImageView imgPortrait = view.findViewById(R.id.imgPortrait);
                        ImageView imgGuard = view.findViewById(R.id.imgGuard);
                        TextView tvName = view.findViewById(R.id.tvName);
                        TextView tvDetail = view.findViewById(R.id.tvDetail);

                        // With no avatar URL, imgPortrait is left as it is.
                        if (!TextUtils.isEmpty(bean.getAvatarUrl())) {
                            UiHelper.loadImage(getActivity(), imgPortrait, bean.getAvatarUrl());
                        }
                        tvName.setText(bean.getNickname());
                        // Intimacy is turned into a string, and guardDay is passed as is, into the
                        // two slots of the detail format.
                        tvDetail.setText(getString(R.string.aml_str_format_guard_day, String.valueOf(bean.getIntimacy()), bean.getGuardDay()));

                        // Indexes 0, 1 and 2 get wing icons 1, 2 and 3, and any other index hides
                        // the badge; each branch sets the visibility explicitly.
                        if (bean.getIndex() == 0) {
                            UiHelper.loadImage(getActivity(), imgGuard, R.mipmap.icon_guard_wing1);
                            imgGuard.setVisibility(View.VISIBLE);
                        } else if (bean.getIndex() == 1) {
                            UiHelper.loadImage(getActivity(), imgGuard, R.mipmap.icon_guard_wing2);
                            imgGuard.setVisibility(View.VISIBLE);
                        } else if (bean.getIndex() == 2) {
                            UiHelper.loadImage(getActivity(), imgGuard, R.mipmap.icon_guard_wing3);
                            imgGuard.setVisibility(View.VISIBLE);
                        } else {
                            imgGuard.setVisibility(View.GONE);
                        }
                    }
                });

        guardList.setPullRefresh(new RecyclerViewz.OnRefreshListener() {
            @Override
            public void refresh(int currentPage) {
                // Every pull or auto refresh reloads the page the list asks for through
                // loadGuards.
                loadGuards(currentPage);
            }
        });

        guardList.setEmptyView(R.mipmap.img_no_data, getString(R.string.aml_str_no_data_no_guard));
    }

    private void loadGuards(int currentPage) {
        // The loading indicator is hidden in both callbacks, on success and on failure.
        showLoading("");
        // Asks for the guard list of targetId, page currentPage, with the page size set through
        // getPageSize(10).
        ApiClient.request(ApiClient.getApi().getGuardList(targetId, currentPage, guardList.getPageSize(10)),
                new ApiClient.ApiCallback<GuardEntity>(getActivity()) {
                    @Override
                    public void onSuccess(@NonNull GuardEntity entity) {
                        hideLoading();
                        // The page number goes back with the data so the list can place the page
                        // it asked for.
                        guardList.setData(currentPage, entity.getData());
                    }

                    @Override
                    public void onFailure(String message) {
                        // The base callback handles the failure message first, then the spinner is
                        // hidden and the list is told the load failed.
                        super.onFailure(message);
                        hideLoading();
                        guardList.loadFailed();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UiHelper.release(guardList);
    }
}

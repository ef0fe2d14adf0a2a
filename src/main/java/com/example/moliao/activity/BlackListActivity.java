/*
 * Lists the entries of the user's black list in a paged, pull-to-refresh list and lets each entry
 * be removed after a confirmation dialog. initView sets up item binding and the refresh callback,
 * which fetches the requested page and hands it to setData, then calls autoRefresh for the first
 * load. A removal confirmed in TipDialog calls the server and, on success, calls autoRefresh again
 * so the list reloads without the removed entry. onDestroy passes the list to UiHelper.release.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.moliao.R;
import com.example.moliao.model.moliao.BlackListEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.baselibrary.base.RecyclerViewz;

import ui.UiHelper;

import network.ApiClient;

import dialog.TipDialog;

public class BlackListActivity extends BaseAppCompatActivity {
    /**
     * Public field, assigned in initView and passed to UiHelper.release in onDestroy.
     */
    public RecyclerViewz<BlackListEntity.DataBean> blackList;

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, BlackListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_refresh_recyclerviewz;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleText(getString(R.string.aml_title_black_list));
        setStatusBar(true, R.color.transparent_base);

        blackList = findViewById(R.id.recyclerViewz);
        blackList.setup(R.layout.item_black_list, new LinearLayoutManager(getActivity()),
                new RecyclerViewz.ItemBinder<BlackListEntity.DataBean>() {
            @Override
            public void bind(View viewItem, BlackListEntity.DataBean t, int p) {
                ImageView portraitView = viewItem.findViewById(R.id.imgPortrait);
                ImageView sexView = viewItem.findViewById(R.id.imgSex);
                TextView nameView = viewItem.findViewById(R.id.tvName);
                TextView ageView = viewItem.findViewById(R.id.tvAge);
                UiHelper.loadImage(getActivity(), portraitView, t.getAvatarUrl());
                // A gender value of 2 sets the sex icon to selected; any other value leaves it
                // unselected, so the icon's selector chooses the image.
                sexView.setSelected(t.getGender() == 2);
                nameView.setText(t.getNickname());
                // The age goes into a format string resource as its single argument.
                ageView.setText(getString(R.string.aml_str_format_age, t.getAge()));
                // A new click listener is set on each bind, so a recycled row removes the entry it
                // currently shows, not one it showed earlier.
                viewItem.findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRemoveDialog(t);
                    }
                });
            }
        });
        blackList.setPullRefresh(new RecyclerViewz.OnRefreshListener() {
            @Override
            public void refresh(int page) {
                // Pages hold 10 entries. On failure, loadFailed lets the list leave its loading
                // state.
                ApiClient.request(ApiClient.getApi().getBlackList(page, blackList.getPageSize(10)),
                        new ApiClient.ApiCallback<BlackListEntity>(getActivity()) {
                            @Override
                            public void onSuccess(@NonNull BlackListEntity blackListEntity) {
                                blackList.setData(page, blackListEntity.getData());
                            }

                            @Override
                            public void onFailure(String error) {
                                super.onFailure(error);
                                blackList.loadFailed();
                            }
                        });
            }
        });
        // autoRefresh starts the first page load through the refresh listener above; the empty
        // view is configured right after it.
        blackList.autoRefresh();
        blackList.setEmptyView(R.mipmap.img_no_data, getString(R.string.aml_tip_no_data));
    }

    /**
     * Removal starts only from the positive button; the negative button is given no listener. The
     * request sends getBlackUserId, and the loader shown on confirm is hidden on both success and
     * failure. The list reloads only after a successful response.
     */
    private void showRemoveDialog(BlackListEntity.DataBean dataBean) {
        new TipDialog(getActivity())
                .setTitle(getString(R.string.aml_tip_tip))
                .setMessage(getString(R.string.aml_tip_format_sure_remove_black_name, dataBean.getNickname()))
                .setPositiveButton(getString(R.string.aml_str_sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading("");
                        ApiClient.request(ApiClient.getApi().removeBlackUser(dataBean.getBlackUserId()),
                                new ApiClient.ApiCallback<BlackListEntity>(getActivity()) {
                                    @Override
                                    public void onSuccess(@NonNull BlackListEntity blackListEntity) {
                                        hideLoading();
                                        UiHelper.showToast(getString(R.string.aml_tip_remove_success));
                                        blackList.autoRefresh();
                                    }

                                    @Override
                                    public void onFailure(String error) {
                                        super.onFailure(error);
                                        hideLoading();
                                    }
                                });
                    }
                }).setNegativeButton(getString(R.string.aml_tip_cancel), null)
                .show();
    }

    @Override
    public void onEvent(String tag) {

    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
    }

    /**
     * super.onDestroy runs first, and then the list is released through UiHelper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UiHelper.release(blackList);
    }
}

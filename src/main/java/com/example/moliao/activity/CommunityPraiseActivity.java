/*
 * Shows a paged list of praise entries, each row with a portrait, a cover, a name and a time,
 * fetched from the praise-list API. initView finds the RecyclerViewz, calls setupList to register
 * the row binder and a pull-refresh listener, and then calls autoRefresh. The refresh listener
 * passes the requested page to loadPraise, whose callback hands that page and its data back to the
 * same list, or reports the failure to it. The list field is assigned only in initView, so
 * setupList and loadPraise depend on initView having run first.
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

import com.bumptech.glide.Glide;
import com.example.moliao.R;
import com.example.moliao.model.moliao.CommentPraiseAllEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.baselibrary.base.RecyclerViewz;

import network.ApiClient;
import session.UserSession;
import ui.UiHelper;

public class CommunityPraiseActivity extends BaseAppCompatActivity {

    private RecyclerViewz<CommentPraiseAllEntity.DataBean> recyclerView;

    /**
     * 点赞列表
     *
     * @param activity act
     */
    public static void start(final Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, CommunityPraiseActivity.class);
        activity.startActivity(intent);
    }

    private void setupList() {
        // Rows are recycled, so the binder sets every image and text on each bind, loading or
        // clearing as needed, so that no row keeps content from the item it showed before.
        recyclerView.setup(R.layout.item_praise_list, new LinearLayoutManager(getActivity()), new RecyclerViewz.ItemBinder<CommentPraiseAllEntity.DataBean>() {
            @Override
            public void bind(View view, CommentPraiseAllEntity.DataBean item, int position) {
                ImageView imgPortrait = view.findViewById(R.id.imgPortrait);
                ImageView imgCover = view.findViewById(R.id.imgCover);
                TextView tvName = view.findViewById(R.id.tvName);
                TextView tvTime = view.findViewById(R.id.tvTime);
                // An empty avatar or cover URL skips loading and clears the image the recycled
                // row showed before.
                if (!TextUtils.isEmpty(item.getAvatarUrl())){
                    UiHelper.loadImage(getActivity(), imgPortrait, item.getAvatarUrl());
                } else {
                    Glide.with(getActivity()).clear(imgPortrait);
                }
                if (!TextUtils.isEmpty(item.getCover())){
                    UiHelper.loadImage(getActivity(), imgCover, item.getCover());
                } else {
                    Glide.with(getActivity()).clear(imgCover);
                }
                tvName.setText(item.getNickname());
                tvTime.setText(item.getLikeTime());
                // Rows with a status id of 0 get no cover click listener.
                if (item.getUserStatusId() != 0){
                    imgCover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The status id is turned into a string by concatenating it with an
                            // empty string, so 123 is passed as "123" along with the session user
                            // id.
                            CommunityDetailActivity.start(getActivity(), UserSession.getUserId(), item.getUserStatusId()+"", 0);
                        }
                    });
                } else {
                    // Clearing the listener keeps a recycled row from opening the detail of an
                    // earlier item that did have a status id.
                    imgCover.setOnClickListener(null);
                }

            }

        });
        recyclerView.setPullRefresh(new RecyclerViewz.OnRefreshListener() {
            @Override
            public void refresh(int page) {
                // The page number supplied by the list goes into the request and comes back in
                // setData, so each response is paired with the page that asked for it.
                loadPraise(page);
            }

        });

    }

    private void loadPraise(int page) {
        // The page size comes from recyclerView.getPageSize, called with 10.
        ApiClient.request(ApiClient.getApi().getPraiseList(page, recyclerView.getPageSize(10)), new ApiClient.ApiCallback<CommentPraiseAllEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull CommentPraiseAllEntity responseJson) {
                recyclerView.setData(page, responseJson.getData());
            }

            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
                // The base failure handling runs first, and then the list is notified of the
                // failure.
                recyclerView.loadFailed();
            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_refresh_recyclerviewz;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleText(getString(R.string.aml_title_praise_list));
        setStatusBar(true, R.color.white_base);
        recyclerView = findViewById(R.id.recyclerViewz);
        recyclerView.setBackgroundResource(R.color.gray_f4_base);
        setupList();
        // This runs after setupList, so the binder and the refresh listener are already registered
        // when the first load is triggered.
        recyclerView.autoRefresh();
    }

    /**
     * No event messages are handled here.
     */
    @Override
    public void onEvent(String message) {
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
    }

}

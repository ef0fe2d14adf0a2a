/*
 * Shows one post and lets the user like it. start puts the ids into the intent, initView reads
 * them back, and loadPost fetches the detail and hands it to showPost, which fills every view. A
 * tap on the avatar opens the author's profile. A tap on the like button sends the like and then
 * reloads the whole post, so the like state and count shown always come from the server, not from
 * a local toggle.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moliao.R;
import com.example.moliao.model.moliao.CommunityDetailEntity;
import com.example.moliao.model.moliao.ResultEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import adapter.BaseRecyclerAdapter;
import network.ApiClient;
import ui.UiHelper;

/**
 * A post ("userStatusId") of a user ("targetId"); navigation.Navigator opens it by name with the
 * same extras. It shows the author, the text, the pictures (of a video post its cover), the place,
 * the time and the likes, and likes the post.
 */
public class CommunityDetailActivity extends BaseAppCompatActivity {

    private String targetId;
    private String userStatusId;

    public static void start(Activity activity, long targetId, String userStatusId, int position) {
        Intent intent = new Intent(activity, CommunityDetailActivity.class);
        // The id travels as a String because initView reads it back with getStringExtra; passing a
        // long would make that read return null.
        intent.putExtra("targetId", String.valueOf(targetId));
        intent.putExtra("userStatusId", userStatusId);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_community_detail;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        targetId = getIntent().getStringExtra("targetId");
        userStatusId = getIntent().getStringExtra("userStatusId");
        setStatusBar(true, R.color.transparent_base);
        setTitleText(getString(R.string.aml_title_community_detail));
        findViewById(R.id.imgPortrait).setOnClickListener(this);
        findViewById(R.id.tvLike).setOnClickListener(this);
        loadPost();
    }

    private void loadPost() {
        // Only the success path is handled here; whatever ApiCallback does on failure is left to
        // it.
        ApiClient.request(ApiClient.getApi().getNewsDetail(targetId, userStatusId), new ApiClient.ApiCallback<CommunityDetailEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull CommunityDetailEntity entity) {
                showPost(entity.getData());
            }
        });
    }

    private void showPost(CommunityDetailEntity.DataBean post) {
        // Each call sets every view again, so a reload after a like fully overwrites the earlier
        // values.
        UiHelper.loadImage(getActivity(), (ImageView) findViewById(R.id.imgPortrait), post.getAvatarUrl());
        ((TextView) findViewById(R.id.tvName)).setText(post.getNickname());
        ((TextView) findViewById(R.id.tvContent)).setText(post.getContent());
        ((TextView) findViewById(R.id.tvAddress)).setText(post.getAddress());
        ((TextView) findViewById(R.id.tvTime)).setText(post.getCreateTime());
        ((TextView) findViewById(R.id.tvLikeCount)).setText(getString(R.string.aml_str_like_count, post.getLikeCount()));
        TextView like = findViewById(R.id.tvLike);
        like.setSelected(!post.isLike());
        like.setText(getString(post.isLike() ? R.string.aml_str_praised : R.string.aml_str_praise));
        RecyclerView pictures = findViewById(R.id.recyclerView);
        pictures.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // A new layout manager and adapter are attached on every showPost. For a post of type 2
        // only the first media entry is shown, so its media list must not be empty.
        pictures.setAdapter(new BaseRecyclerAdapter<String>(getActivity(), R.layout.item_pictrue_list,
                post.getType() == 2 ? post.getMedia().subList(0, 1) : post.getMedia()) {
            @Override
            public void bindItem(View view, String item) {
                UiHelper.loadImage(getActivity(), (ImageView) view.findViewById(R.id.imgPortrait), item);
            }
        });
    }

    @Override
    public void noFastClick(View v) {
        switch (v.getId()) {
            case R.id.imgPortrait:
                UserDetailsActivity.start(getActivity(), targetId);
                break;
            case R.id.tvLike:
                // The like result itself is not read; the post is fetched again and redrawn from
                // the server's data.
                ApiClient.request(ApiClient.getApi().likeNews(userStatusId), new ApiClient.ApiCallback<ResultEntity>(getActivity()) {
                    @Override
                    public void onSuccess(@NonNull ResultEntity entity) {
                        loadPost();
                    }
                });
                break;
        }
    }
}

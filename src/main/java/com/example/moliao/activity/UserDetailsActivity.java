/*
 * Shows one user's profile, fetched by the id in the "userId" extra, and lets the viewer play the
 * voice introduction, follow or unfollow the user, and start a call. initView wires the three
 * buttons and requests the details; showDetails stores them in details and fills the header, the
 * album grid and the follow button. noFastClick drops every tap until details has arrived, so the
 * buttons do nothing before the first response. Following goes through toggleFollow, which flips
 * the local flag only after the server answers and then posts RELOAD_MY_INFO. onDestroy stops the
 * voice player if this page started it.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moliao.R;
import com.example.moliao.model.moliao.AlbumListEntity;
import com.example.moliao.model.moliao.ResultEntity;
import com.example.moliao.model.moliao.UserDetailsEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import adapter.BaseRecyclerAdapter;
import audio.ProgressHelper;
import com.example.moliao.call.CallHelper;
import dialog.TipDialog;
import network.ApiClient;
import session.UserSession;
import ui.UiHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * A user's profile page, for the user id ("userId") its callers hand it: the profile from the
 * server, the album and the voice introduction; another user's page also follows or unfollows the
 * user and offers the call menu.
 */
public class UserDetailsActivity extends BaseAppCompatActivity {

    /**
     * Id from the intent; the details, follow and call requests all use this rather than the id
     * inside the loaded details.
     */
    private String userId;
    /**
     * Null until the details request succeeds; noFastClick checks it before any button acts.
     */
    private UserDetailsEntity.DataBean details;
    /**
     * Set once the voice has been played here, so onDestroy stops only playback that this page
     * started.
     */
    private boolean played;

    public static void start(Activity activity, String userId) {
        Intent intent = new Intent(activity, UserDetailsActivity.class);
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_details;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        userId = getIntent().getStringExtra("userId");
        setStatusBar(true, R.color.transparent_base);
        // The title stays empty until showDetails sets the nickname.
        setTitleText("");
        findViewById(R.id.tvVoice).setOnClickListener(this);
        findViewById(R.id.tvFollow).setOnClickListener(this);
        findViewById(R.id.tvCall).setOnClickListener(this);
        ApiClient.request(ApiClient.getApi().getUserDetails(userId), new ApiClient.ApiCallback<UserDetailsEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull UserDetailsEntity entity) {
                showDetails(entity.getData());
            }
        });
    }

    private void showDetails(UserDetailsEntity.DataBean data) {
        details = data;
        setTitleText(data.getNickname());
        UiHelper.loadImage(getActivity(), (ImageView) findViewById(R.id.imgPortrait), data.getAvatarUrl());
        ((TextView) findViewById(R.id.tvName)).setText(data.getNickname());
        ((TextView) findViewById(R.id.tvID)).setText(getString(R.string.aml_str_format_id, data.getUserIds()));
        TextView age = findViewById(R.id.tvAge);
        age.setText(getString(R.string.aml_str_format_age, data.getAge()));
        // The selected state marks gender 2, as in the visitor rows.
        age.setSelected(data.getGender() == 2);
        ((TextView) findViewById(R.id.tvRegion)).setText(data.getRegion());
        ((TextView) findViewById(R.id.tvSign)).setText(data.getSignature());
        // The voice button is hidden when there is no voice, so the tvVoice case in noFastClick is
        // reached only when a voice is present.
        findViewById(R.id.tvVoice).setVisibility(TextUtils.isEmpty(data.getVoice()) ? View.GONE : View.VISIBLE);
        // Without albums, the grid is left with no adapter.
        if (data.getAlbums() != null) {
            RecyclerView album = findViewById(R.id.recyclerView);
            // Three pictures per row.
            album.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            album.setAdapter(new BaseRecyclerAdapter<AlbumListEntity.DataBean>(getActivity(), R.layout.item_pictrue_list, data.getAlbums()) {
                @Override
                public void bindItem(View view, AlbumListEntity.DataBean item) {
                    UiHelper.loadImage(getActivity(), (ImageView) view.findViewById(R.id.imgPortrait), item.getLitimg());
                }
            });
        }
        // My own page has neither follow nor call.
        boolean mine = data.getUserIds().equals(String.valueOf(UserSession.getUserId()));
        // The ids are compared as strings: getUserId is turned into text with String.valueOf, so
        // e.g. 1024 matches "1024".
        findViewById(R.id.layoutAction).setVisibility(mine ? View.GONE : View.VISIBLE);
        // The follow button is drawn last, from the details just stored.
        showFollow();
    }

    private void showFollow() {
        TextView follow = findViewById(R.id.tvFollow);
        // The button is selected when the user is not followed, so the selector styles the
        // unfollowed state, while the text switches between followed and follow.
        follow.setSelected(!details.isFollow());
        follow.setText(getString(details.isFollow() ? R.string.aml_str_followed : R.string.aml_str_follow));
    }

    @Override
    public void noFastClick(View v) {
        // Taps that come before the details load are dropped.
        if (details == null) return;
        switch (v.getId()) {
            case R.id.tvVoice:
                played = true;
                ProgressHelper.play(details.getVoice(), null);
                break;
            case R.id.tvCall:
                // The call menu is opened for the userId from the intent.
                CallHelper.showCallTypeDialog(getActivity(), userId);
                break;
            case R.id.tvFollow:
                // Unfollowing asks first through a TipDialog; following happens at once.
                if (details.isFollow()) {
                    new TipDialog(getActivity())
                            .setTitle(getString(R.string.aml_tip_tip))
                            .setMessage(getString(R.string.aml_str_sure_no_follow))
                            .setPositiveButton(getString(R.string.aml_str_sure), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    toggleFollow();
                                }
                            })
                            .setNegativeButton(getString(R.string.aml_str_cancel), null)
                            .show();
                } else {
                    toggleFollow();
                }
                break;
        }
    }

    private void toggleFollow() {
        // The loading indicator is shown before the request and hidden in both onSuccess and
        // onFailure.
        showLoading("");
        ApiClient.request(ApiClient.getApi().toggleFollow(userId), new ApiClient.ApiCallback<ResultEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull ResultEntity entity) {
                hideLoading();
                // The flag is flipped locally rather than reread, taking the server to have
                // toggled from the state this page shows; the toast then reports the new state.
                details.setFollow(!details.isFollow());
                UiHelper.showToast(getString(details.isFollow() ? R.string.aml_str_follow_success : R.string.aml_tip_cancel_follow_success));
                showFollow();
                // The Me tab's follow count changed.
                EventBus.getDefault().post("RELOAD_MY_INFO");
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                // super's failure handling runs first, then the loading indicator goes away; the
                // follow state is left unchanged.
                hideLoading();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The voice introduction stops with its page.
        if (played) {
            ProgressHelper.stop();
        }
    }
}

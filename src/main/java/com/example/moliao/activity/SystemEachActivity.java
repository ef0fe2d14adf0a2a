/*
 * Shows a paged list of interaction messages (profile, post and like events) for the conversation
 * whose targetId comes from the launching intent. initView reads targetId, sets the title from
 * cached user info and then starts the list. The list's refresh callback fetches each page from
 * the server and marks the conversation read on page 1. The header button clears all interaction
 * messages on the server and reloads the list. Each row opens a profile, a post, the like list or
 * a media viewer, depending on the message type and which part is tapped.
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
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.moliao.R;
import com.example.moliao.model.moliao.InteractMsgEntity;
import com.example.moliao.model.moliao.ResultEntity;
import com.example.moliao.widget.ChatPopView;
import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.baselibrary.base.RecyclerViewz;
import com.vd.mediaz.activity.PublicPageImageActivity;

import ui.UiHelper;
import common.ResUtil;

import logging.LogUtil;
import tools.CommonUtil;

import network.ApiClient;
import session.UserSession;

import msg.MsgReadHelper;

import dialog.TipDialog;

import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.model.UserInfo;

public class SystemEachActivity extends BaseAppCompatActivity {

    private RecyclerViewz<InteractMsgEntity.DataBean> recyclerView;
    private String targetId;
    public static final String TYPE_ONE = "1";
    public static final String TYPE_TWO = "2";
    public static final String TYPE_THREE = "3";

    public static void startSystemEach(Activity context, String targetId) {
        Intent intent = new Intent();
        intent.setClass(context, SystemEachActivity.class);
        // With SINGLE_TOP and CLEAR_TOP together, an existing instance in the task is brought to
        // the front and the activities above it are closed, instead of a second copy being
        // stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("targetId", targetId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_refresh_recyclerviewz;
    }

    @Override
    public void onEvent(String json) {

    }

    @Override
    public void initView(Bundle bundle) {
        targetId = getIntent().getStringExtra("targetId");
        // The title uses the name from the user info cache when one exists, and otherwise a helper
        // title built from the app name.
        UserInfo ui = RongUserInfoManager.getInstance().getUserInfo(targetId);
        if (ui != null && !TextUtils.isEmpty(ui.getName())) {
            setTitleText(ui.getName());
        } else {
            setTitleText(getString(R.string.aml_title_moliao_helper, ResUtil.getString(R.string.aml_app_name)));
        }
        setStatusBar(true, R.color.transparent_base);
        recyclerView = findViewById(R.id.recyclerViewz);
        recyclerView.setBackgroundResource(R.color.white_base);
        initRecyclerView();
        // autoRefresh is called only after initRecyclerView has set the refresh listener, so the
        // first load runs requestPage(1).
        recyclerView.autoRefresh();
        setRightText(getString(R.string.aml_str_clear_empty), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TipDialog(getActivity())
                        .setTitle(getString(R.string.aml_tip_tip))
                        .setMessage(getString(R.string.aml_str_clear_all_msg_tip))
                        .setPositiveButton(getString(R.string.aml_str_sure), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The loading indicator is hidden in both callbacks; a successful
                                // clear reloads the list from page 1 instead of editing the rows
                                // shown on screen.
                                showLoading("");
                                ApiClient.request(ApiClient.getApi().clearInteractMessages(), new ApiClient.ApiCallback<ResultEntity>(getActivity()) {
                                    @Override
                                    public void onSuccess(@NonNull ResultEntity entity) {
                                        SystemEachActivity.this.hideLoading();
                                        UiHelper.showToast(SystemEachActivity.this.getString(R.string.aml_str_clear_msg_success));
                                        recyclerView.autoRefresh();
                                    }

                                    @Override
                                    public void onFailure(String reason) {
                                        super.onFailure(reason);
                                        SystemEachActivity.this.hideLoading();
                                    }
                                });
                            }
                        })
                        .setNegativeButton(getString(R.string.aml_str_cancel), null)
                        .show();
            }
        });
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ChatPopView is dismissed by targetId, so a popup tied to this conversation does not
        // outlive the screen.
        UiHelper.release(recyclerView);
        ChatPopView.dismiss(targetId);
    }

    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        recyclerView.setup(R.layout.item_notify_interactmsg_list, new LinearLayoutManager(getActivity()), new RecyclerViewz.ItemBinder<InteractMsgEntity.DataBean>() {
            @Override
            public void bind(View view, final InteractMsgEntity.DataBean item, int position) {
                TextView tvName = view.findViewById(R.id.tvName);
                TextView tvMsg = view.findViewById(R.id.tvMsg);
                TextView tvMore = view.findViewById(R.id.tvMore);
                ImageView imgPortrait = view.findViewById(R.id.imgPortrait);
                ImageView imgCover = view.findViewById(R.id.imgCover);
                View layoutCover = view.findViewById(R.id.layoutCover);
                ImageView imgPause = view.findViewById(R.id.imgPause);
                View viewDivider = view.findViewById(R.id.view1);
                View layoutGroup = view.findViewById(R.id.layoutGroup);
                // The divider above the row is shown only for the first row.
                viewDivider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                // A non-empty litimg URL is used for the portrait before the avatar URL.
                if (!TextUtils.isEmpty(item.getLitimgUrl())) {
                    LogUtil.log("getLitimgUrl", item.getLitimgUrl());
                    UiHelper.loadAvatar(getActivity(), imgPortrait, item.getLitimgUrl());
                } else
                    UiHelper.loadAvatar(getActivity(), imgPortrait, item.getAvatarUrl());


                // The cover area appears only when a cover exists; the pause icon marks a row
                // whose message carries a video.
                if (!TextUtils.isEmpty(item.getCover())) {
                    UiHelper.loadImage(getActivity(), imgCover, item.getCover());
                    layoutCover.setVisibility(View.VISIBLE);
                } else
                    layoutCover.setVisibility(View.GONE);
                if (TextUtils.isEmpty(item.getVideo())) {
                    imgPause.setVisibility(View.GONE);
                } else {
                    imgPause.setVisibility(View.VISIBLE);
                }
                tvName.setText(item.getNickname());
                tvMsg.setText(item.getContent());
                // getTypeText returns an empty string for types outside 1 to 9, so such rows show
                // only the time.
                tvMore.setText(getTypeText(item.getType()) + item.getInteractionTime());

                //点击交互消息
                layoutGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isFastClick makes the row ignore taps that follow too closely after a
                        // previous one; the portrait and cover listeners below use the same check.
                        if (CommonUtil.isFastClick()) return;
                        handleItemClick(item);
                    }
                });
                //点击头像
                imgPortrait.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CommonUtil.isFastClick()) return;
                        // For type 8 the portrait opens the like list instead of the other user's
                        // profile, matching what a row tap does for that type.
                        if (item.getType() == 8) {
                            LikeMeActivity.start(getActivity());
                        } else {
                            UserDetailsActivity.start(getActivity(), item.getInteractionUserId() + "");
                        }
                    }
                });
                //点击封面
                if (!TextUtils.isEmpty(item.getCover())) {
                    imgCover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (CommonUtil.isFastClick()) return;
                            if (!TextUtils.isEmpty(item.getVideo())) {
                                PublicCacheVideoActivity.start(getActivity(), item.getVideo(), item.getCover());
                            } else {
                                // The shared-element animation pairs imgCover with the name
                                // "imgPortrait0", so the view in the image viewer must carry that
                                // same transition name for the image to move between screens.
                                Pair<View, String> pair = new Pair<>(imgCover, "imgPortrait0");//共享元素动画
                                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pair).toBundle();
                                PublicPageImageActivity.start(getActivity(), item.getCover(), bundle);
                            }
                        }
                    });
                }
            }
        });
        recyclerView.setPullRefresh(new RecyclerViewz.OnRefreshListener() {
            @Override
            public void refresh(int page) {
                requestPage(page);
                // Only a reload from page 1 marks the conversation read; loading later pages
                // leaves its read state unchanged.
                if (page == 1) {
                    MsgReadHelper.markRead(targetId);
                }
            }
        });
        recyclerView.setEmptyView(R.mipmap.img_no_data, getString(R.string.aml_str_no_data_msg));
    }

    private void requestPage(final int page) {
        // The page number goes both to the server call and to setData, so the list can place the
        // returned rows by page; a failure calls loadFailed so the list can leave its loading
        // state.
        ApiClient.request(ApiClient.getApi().getInteractMessages(page, recyclerView.getPageSize(10)), new ApiClient.ApiCallback<InteractMsgEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull InteractMsgEntity entity) {
                recyclerView.setData(page, entity.getData());
            }

            @Override
            public void onFailure(String reason) {
                super.onFailure(reason);
                recyclerView.loadFailed();
            }
        });
    }

    /**
     * Maps the message type codes 1 to 9 to their label strings and returns an empty string for
     * any other code; it is public and static, so it can be called without an instance.
     */
    public static String getTypeText(int type) {
        switch (type) {
            case 1:
                return ResUtil.getString(R.string.aml_str_each_type1);
            case 2:
                return ResUtil.getString(R.string.aml_str_each_type2);
            case 3:
                return ResUtil.getString(R.string.aml_str_each_type3);
            case 4:
                return ResUtil.getString(R.string.aml_str_each_type4);
            case 5:
                return ResUtil.getString(R.string.aml_str_each_type5);
            case 6:
                return ResUtil.getString(R.string.aml_str_each_type6);
            case 7:
                return ResUtil.getString(R.string.aml_str_each_type7);
            case 8:
                return ResUtil.getString(R.string.aml_str_each_type8);
            case 9:
                return ResUtil.getString(R.string.aml_str_each_type9);
        }
        return "";
    }

    private void handleItemClick(final InteractMsgEntity.DataBean item) {
        // Types 1, 2 and 9 open the other user's profile; types 3 to 7 open a post, using the
        // current user's id and the message id; type 8 opens the like list. Any other type does
        // nothing when tapped.
        switch (item.getType()) {
            case 1:
            case 2:
            case 9:
                UserDetailsActivity.start(getActivity(), item.getInteractionUserId() + "");
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                CommunityDetailActivity.start(getActivity(), UserSession.getUserId(), item.getId() + "", 0);
                break;
            case 8:
                LikeMeActivity.start(getActivity());
                break;
            default:
                break;
        }
    }
}

/*
 * Fetches official notices page by page into a pull-to-refresh list of rows showing a time and a
 * text. A tapped row opens its H5 page in PublicWebViewActivity when it has one. initView reads
 * targetId, calls setupList, then autoRefresh; each refresh passes its page to loadData, and that
 * request's callback gives the result back to the list. targetId is shared by the refresh listener
 * and onDestroy.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.moliao.R;
import com.example.moliao.model.moliao.OfficialEntity;
import com.example.moliao.widget.ChatPopView;
import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.baselibrary.base.RecyclerViewz;

import network.ApiClient;

import msg.MsgReadHelper;

import ui.UiHelper;

/**
 * Lists official notices page by page. Opening the screen marks the targetId conversation read,
 * and destroying it dismisses the ChatPopView of targetId.
 */
public class SystemOfficeActivity extends BaseAppCompatActivity {
    public static final String TYPE_ONE = "1";
    public static final String TYPE_TWO = "2";
    public static final String TYPE_THREE = "3";
    private RecyclerViewz<OfficialEntity.DataBean> recyclerView;
    /**
     * Conversation id from the "targetId" extra, or null when absent; markRead and dismiss receive
     * it as is.
     */
    private String targetId;


    /**
     * Must run before autoRefresh in initView, because the refresh listener registered here is
     * what performs each load.
     */
    private void setupList() {
        recyclerView.setup(R.layout.item_notify_official_list,
                new LinearLayoutManager(getActivity()),
                new RecyclerViewz.ItemBinder<OfficialEntity.DataBean>() {
                    @Override
                    public void bind(View view, OfficialEntity.DataBean data, int position) {
                        TextView tvTime = view.findViewById(R.id.tvTime);
                        TextView tvMsg = view.findViewById(R.id.tvMsg);
                        View layoutGroup = view.findViewById(R.id.layoutGroup);

                        tvTime.setText(data.getNoticeTime());
                        tvMsg.setText(data.getContent());

                        layoutGroup.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // TextUtils.isEmpty is true for both null and "", so rows without
                                // an H5 url do nothing on tap.
                                if(!TextUtils.isEmpty(data.getH5Url())){
                                    // The row's title is passed as the web page title alongside
                                    // its url.
                                    PublicWebViewActivity.startWithUrl(SystemOfficeActivity.this.getActivity(),
                                            data.getTitle(),data.getH5Url());
                                }
                            }
                        });
                    }
                });

        // Gets the page number to load; because loadData is asynchronous, markRead for page 1 is
        // issued as soon as the request is sent, and any later page skips it.
        recyclerView.setPullRefresh(new RecyclerViewz.OnRefreshListener() {
            @Override
            public void refresh(int page) {
                loadData(page);
                if(page==1){
                    // first page loaded: mark the conversation as read
                    MsgReadHelper.markRead(targetId);
                }
            }
        });

        recyclerView.setEmptyView(R.mipmap.img_no_data, getString(R.string.aml_str_no_data_msg));
    }

    /**
     * SINGLE_TOP plus CLEAR_TOP reuses an existing instance in the task and clears screens above
     * it, rather than opening a duplicate.
     */
    public static void start(Activity activity, String targetId) {
        Intent intent = new Intent();
        intent.setClass(activity, SystemOfficeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("targetId", targetId);
        activity.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_refresh_recyclerviewz;
    }

    /**
     * The page value captured by this callback is passed back to setData with the rows, tying each
     * reply to the page that asked for it.
     */
    private void loadData(int page) {
        ApiClient.request(ApiClient.getApi().getOfficial(page, recyclerView.getPageSize(10)),
                new ApiClient.ApiCallback<OfficialEntity>(getActivity()) {
                    @Override
                    public void onSuccess(@NonNull OfficialEntity entity) {
                        recyclerView.setData(page, entity.getData());
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Keeps ApiCallback's own failure handling, then loadFailed informs the
                        // list that the page failed.
                        super.onFailure(msg);
                        recyclerView.loadFailed();
                    }
                });
    }

    @Override
    public void onEvent(String msg) {

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        targetId = getIntent().getStringExtra("targetId");
        setTitleText(getString(R.string.aml_title_office));
        setStatusBar(true, R.color.transparent_base);
        recyclerView = findViewById(R.id.recyclerViewz);
        recyclerView.setBackgroundResource(R.color.gray1_back);
        setupList();

        // Starts the first load only after setupList has set up the binder and listener.
        recyclerView.autoRefresh();

    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
    }

    @Override
    public void onDestroy() {
        // Base teardown runs first, then the list is released and the ChatPopView tied to targetId
        // is dismissed.
        super.onDestroy();
        UiHelper.release(recyclerView);
        ChatPopView.dismiss(targetId);
    }
}

/*
 * Searches users by keyword and keeps a short search history for each user, stored as a JSON
 * string array under a key from PrefKeys.userKey. The text watcher keeps `keyword` in step with
 * the box and switches back to the history view. The IME search action, the search icon and a tap
 * on a history item all call search. A successful search fills the result list and then
 * updateResultList, which refreshes the list, moves the keyword to the front of the history, saves
 * it and reloads the history view. Each screen swaps between a history layout and a results
 * layout.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moliao.R;
import com.example.moliao.model.moliao.SearchEntity;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import storage.PrefsStore;

import ui.UiHelper;

import adapter.BaseRecyclerAdapter;

import logging.LogUtil;

import config.PrefKeys;

import com.google.gson.Gson;

import network.ApiClient;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseAppCompatActivity {
    private EditText etSearch;
    private View layoutHistory, layoutSearch;// layoutSearch:搜索结果布局
    private RecyclerView recyclerView, recyclerViewHistory;
    private BaseRecyclerAdapter<SearchEntity.DataBean> resultAdapter;
    private BaseRecyclerAdapter<String> historyAdapter;
    /**
     * These lists are never reassigned. They are cleared and refilled in place, followed by
     * notifyDataSetChanged on the matching adapter.
     */
    private List<SearchEntity.DataBean> resultList = new ArrayList<>();
    private List<String> historyList = new ArrayList<>();
    /**
     * Holds the trimmed text of the search box, set by the text watcher and by a tap on a history
     * item. search always reads this field rather than the box itself.
     */
    private String keyword;// 搜索关键字
    private TextView tvNoData;

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SearchActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void onEvent(String action) {

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusBar(true, R.color.transparent_base);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerViewHistory = findViewById(R.id.recyclerViewHistory);
        etSearch = findViewById(R.id.etSearch);// 搜索框
        layoutHistory = findViewById(R.id.layoutHistory);// 搜索记录布局
        layoutSearch = findViewById(R.id.layoutSearch);// 搜索结果布局

        findViewById(R.id.imgDelete).setOnClickListener(this);// 清空
        findViewById(R.id.imgSearch).setOnClickListener(this);// 搜索
        tvNoData = findViewById(R.id.tvNoData);
        tvNoData.setText(R.string.aml_str_no_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit switches back to the history view, so old results hide as soon as the
                // text changes. This includes setText calls made in code.
                keyword = etSearch.getText().toString().trim();
                showSearchLayout(false);
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Other editor actions return false so they
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(keyword);
                    return true;
                }
                return false;
            }
        });

        loadHistory();
    }

    /**
     * Rebuilds historyList from the stored JSON on each call. The adapter and flexbox layout
     * manager are created on the first call only, and later calls just notify the existing
     * adapter.
     */
    private void loadHistory() {
        String json = PrefsStore.getInstance().getString(PrefKeys.userKey("DATA_SEARCH_HISTORY"));
        historyList.clear();
        // A missing or empty string, or JSON that parses to null or an empty list, leaves the
        // history empty.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            List<String> list = (List<String>) gson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            if (list != null && !list.isEmpty()) {
                historyList.addAll(list);
            }
        }

        if (historyAdapter == null) {
            historyAdapter = new BaseRecyclerAdapter<String>(getActivity(), R.layout.item_histoty_text, historyList) {
                @Override
                public void bindItem(View itemView, final String item) {
                    TextView tvName = itemView.findViewById(R.id.tvName);
                    tvName.setText(item);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The setText below fires the text watcher, which resets `keyword` to
                            // the trimmed text and shows the history layout. The search that
                            // follows then switches to results if it succeeds.
                            keyword = item;
                            etSearch.setText(keyword);
                            if (!TextUtils.isEmpty(keyword)) {
                                search(keyword);
                            }
                        }
                    });
                }
            };
            //设置RecycleView 的layoutManager 属性
            FlexboxLayoutManager flexBoxLayoutManager = new FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP) {
                //flex布局可以竖直方向禁止滚动
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            recyclerViewHistory.setLayoutManager(flexBoxLayoutManager);
            recyclerViewHistory.setAdapter(historyAdapter);
        } else {
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        switch (v.getId()) {
            case R.id.imgDelete: {// 清空
                // Clears the history by storing an empty string. loadHistory treats this as no
                // history and shows an empty list.
                PrefsStore.getInstance().putString(PrefKeys.userKey("DATA_SEARCH_HISTORY"), "");
                loadHistory();
                break;
            }
            case R.id.imgSearch: {// 搜索
                search(keyword);
                break;
            }
        }
    }

    private void search(String key) {
        // An empty keyword shows a toast and sends no request, so the layout stays as it is.
        if (TextUtils.isEmpty(key)) {
            UiHelper.showToast(getString(R.string.aml_tip_input_keyword));
            return;
        }
        showLoading("");
        ApiClient.request(ApiClient.getApi().searchUser(key), new ApiClient.ApiCallback<SearchEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull SearchEntity result) {
                showSearchLayout(true);
                hideLoading();
                // The new results replace the old ones entirely, even when the response has null
                // or empty data.
                resultList.clear();
                if (result.getData() != null && !result.getData().isEmpty()) {
                    resultList.addAll(result.getData());
                }
                updateResultList();
            }

            @Override
            public void onFailure(String msg) {
                // On failure the results layout is still shown, with resultList left holding
                // whatever it had before.
                super.onFailure(msg);
                showSearchLayout(true);
                hideLoading();
            }
        });
    }

    /*
     *是否显示搜索结果布局
     */
    private void showSearchLayout(boolean visible) {
        layoutHistory.setVisibility(visible ? View.GONE : View.VISIBLE);
        layoutSearch.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Binds the results, records the keyword in history only when something was found, then shows
     * the no-data text if the list is empty.
     */
    private void updateResultList() {
        if (resultAdapter == null) {
            resultAdapter = new BaseRecyclerAdapter<SearchEntity.DataBean>(getActivity(), R.layout.item_search_list, resultList) {
                @Override
                public void bindItem(View itemView, final SearchEntity.DataBean item) {
                    ImageView imgPortrait = itemView.findViewById(R.id.imgPortrait);
                    TextView tvName = itemView.findViewById(R.id.tvName);
                    TextView tvAge = itemView.findViewById(R.id.tvAge);
                    TextView tvId = itemView.findViewById(R.id.tvID);

                    if (!TextUtils.isEmpty(item.getAvatarUrl())) {
                        UiHelper.loadImage(getActivity(), imgPortrait, item.getAvatarUrl());
                    }
                    tvName.setText(item.getNickname());
                    tvAge.setText(String.valueOf(item.getAge()));
                    // The age label is marked selected only when the gender value equals 2.
                    tvAge.setSelected(item.getGender() == 2);
                    tvId.setText(getString(R.string.aml_str_format_id, item.getIds()));

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserDetailsActivity.start(getActivity(), item.getIds());
                        }
                    });
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(resultAdapter);
        } else {
            resultAdapter.notifyDataSetChanged();
        }

        // 添加历史记录
        if (!resultList.isEmpty()) {
            Gson gson = new Gson();
            historyList.remove(keyword);// 删除存在的
            historyList.add(0, keyword);// 最新的加到头部
            if (historyList.size() > 5) {// 只保留前5条历史数据
                try {
                    // Removes from the end backwards so that indices not yet visited do not shift.
                    for (int i = historyList.size() - 1; i > 4; i--) {
                        historyList.remove(i);
                    }
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
            }
            String json = gson.toJson(historyList);
            PrefsStore.getInstance().putString(PrefKeys.userKey("DATA_SEARCH_HISTORY"), json);
            // Reloads so the history adapter shows the list as it was saved.
            loadHistory();
        }

        tvNoData.setVisibility(resultList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UiHelper.release(recyclerView);
    }
}

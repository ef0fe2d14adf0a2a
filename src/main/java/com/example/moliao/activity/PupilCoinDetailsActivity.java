/*
 * Shows a paged list of coin records for one user in a chosen month, with the user id arriving as
 * the "targetId" intent extra that start() sets. initView rejects a missing id, puts the current
 * month into selectedMonth and the date label, registers the row binder and refresh listener, and
 * then starts the first load. Each refresh page goes through loadPage, which sends targetId, the
 * page and selectedMonth to the coin-details API and hands the same page number back to the list
 * with the result. Picking a month in the reused picker dialog replaces selectedMonth and reloads
 * the list.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.moliao.R;
import com.example.moliao.model.moliao.CoinDetailsEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.baselibrary.base.RecyclerViewz;

import ui.UiHelper;

import network.ApiClient;

import dialog.MonthPickerDialog;

import java.util.Calendar;

public class PupilCoinDetailsActivity extends BaseAppCompatActivity {

    /**
     * Zero means the extra was absent; initView then reports a data error and finishes before any
     * view is set up.
     */
    private long targetId;
    private RecyclerViewz<CoinDetailsEntity.DataBean> recyclerView;
    private TextView dateView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_details;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // getLongExtra falls back to 0 when no "targetId" extra was put, so callers must go
        // through start() with a nonzero id.
        targetId = getIntent().getLongExtra("targetId", 0);
        if(targetId == 0) {
            UiHelper.showDataError();
            finish();
            return;
        }
        setTitleText(getString(R.string.aml_title_earn_details));
        setStatusBar(true, R.color.transparent_base);
        dateView  = findViewById(R.id.tvDate);
        recyclerView = findViewById(R.id.recyclerViewz);
        // The click listener is the activity itself, so taps on the date arrive in noFastClick.
        dateView.setOnClickListener(this);
        // This must run after dateView is found, because it writes the label, and before
        // autoRefresh, because loadPage reads selectedMonth.
        showCurrentMonth();
        setupRecyclerView();
        // setupRecyclerView runs first so that the refresh listener that calls loadPage is already
        // registered when this first load starts.
        recyclerView.autoRefresh();
    }

    @Override
    public void noFastClick(View view) {
        super.noFastClick(view);
        // Only the date label is handled; other views fall through to the base handling alone.
        switch(view.getId()) {
            case R.id.tvDate:
                showMonthPicker();
                break;
        }
    }

    @Override
    public void onEvent(String event) {

    }

    private void showCurrentMonth(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar.MONTH is zero-based, so one is added before formatting.
        int month = calendar.get(Calendar.MONTH);//0～11
        String monthStr = (month + 1) + "";
        // Single-digit months get a leading zero: index 8 gives "9" and then "-09", while index 10
        // gives "11" and then "-11". The year and this suffix make a "YYYY-MM" string.
        if (monthStr.length() == 1) {
            monthStr = "-0" + monthStr;
        } else {
            monthStr = "-" + monthStr;
        }
        selectedMonth = calendar.get(Calendar.YEAR) + monthStr;
        dateView.setText(selectedMonth);
    }

    private void setupRecyclerView(){
        // Each row shows the record's creation time, its content text and its coin amount, put
        // into a formatted string.
        recyclerView.setup(R.layout.item_details_list, new LinearLayoutManager(getActivity()),
                new RecyclerViewz.ItemBinder<CoinDetailsEntity.DataBean>() {
                    @Override
                    public void bind(View itemView, CoinDetailsEntity.DataBean data, int position) {
                        TextView tvDay = itemView.findViewById(R.id.tvDay);
                        TextView tvContent = itemView.findViewById(R.id.tvContent);
                        TextView tvDetail = itemView.findViewById(R.id.tvDetail);
                        tvDay.setText(data.getCreateTime());
                        tvContent.setText(data.getContent());
                        tvDetail.setText(getString(R.string.aml_str_format_coin, data.getCoin()));
                    }
                });
        // Every pull-to-refresh or load for a page number goes to loadPage with that number.
        recyclerView.setPullRefresh(new RecyclerViewz.OnRefreshListener() {
            @Override
            public void refresh(int page) {
                loadPage(page);
            }
        });
        // The placeholder is worded for an empty month, because each load is scoped to
        // selectedMonth.
        recyclerView.setEmptyView(R.mipmap.img_no_data, getString(R.string.aml_str_month_no_data));
    }

    /**
     * initView overwrites this through showCurrentMonth before any request is made.
     */
    private String selectedMonth = "2021-02";

    /**
     * Puts the id under the same "targetId" key that initView reads. An id of 0 makes the new
     * screen close at once.
     */
    public static void start(Activity from, long targetId){
        Intent intent = new Intent();
        intent.setClass(from, PupilCoinDetailsActivity.class);
        intent.putExtra("targetId", targetId);
        from.startActivity(intent);
    }

    /**
     * Requests one page for targetId in selectedMonth. The same page number is handed back to
     * setData with the result.
     */
    private void loadPage(int page){
        // selectedMonth is read when the request is built, so a month picked while a request is
        // pending only affects later loads.
        ApiClient.request(ApiClient.getApi().getCoinDetails(targetId, page, recyclerView.getPageSize(10), selectedMonth),
                new ApiClient.ApiCallback<CoinDetailsEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull CoinDetailsEntity result) {
                recyclerView.setData(page, result.getData());
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                // The base callback handles the message first. The list is then told that the load
                // failed, so it can leave its loading state.
                recyclerView.loadFailed();
            }
        });
    }

    /**
     * Created on first use and then reused, so the same listener stays attached for the life of
     * the activity.
     */
    private MonthPickerDialog monthPicker;
    private void showMonthPicker(){
        if (monthPicker == null) {
            monthPicker = new MonthPickerDialog(getActivity(),new MonthPickerDialog.OnMonthSelectListener() {
                @Override
                public void onMonthSelect(String month) {
                    // The new month is stored before autoRefresh, so the reload requests the month
                    // that was just chosen.
                    selectedMonth = month;
                    dateView.setText(month);
                    recyclerView.autoRefresh();
                }
            });
        }
        monthPicker.show();
    }

}

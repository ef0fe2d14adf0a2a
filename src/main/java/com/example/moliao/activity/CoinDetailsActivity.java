/*
 * Lists coin records for one month in a paged, pull-to-refresh list. selectedMonth holds the month
 * as year, dash and two-digit month; it is set to the current month before the first refresh,
 * changed by the month picker, shown in the date label and sent with every page request. Each
 * refresh calls requestPage, which fills the list on success or marks the load as failed.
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

import network.ApiClient;

import dialog.MonthPickerDialog;

import java.util.Calendar;

public class CoinDetailsActivity extends BaseAppCompatActivity {
    public static void start(Activity context) {
        Intent starter = new Intent();
        starter.setClass(context,CoinDetailsActivity.class);
        context.startActivity(starter);
    }

    private TextView dateView;
    private RecyclerViewz<CoinDetailsEntity.DataBean> recycler;
    private MonthPickerDialog monthPicker;
    /**
     * Replaced by setCurrentMonth in initView before any request is made.
     */
    private String selectedMonth = "2021-02";

    @Override
    public int getLayoutId() {
        return R.layout.activity_details;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleText(getString(R.string.aml_title_coin_details));
        setStatusBar(true,R.color.transparent_base);

        dateView = findViewById(R.id.tvDate);
        recycler = findViewById(R.id.recyclerViewz);

        // Clicks on the date label reach noFastClick, whose tvDate case opens the month picker.
        dateView.setOnClickListener(this);

        setCurrentMonth();
        // The recycler is configured before autoRefresh so that the first refresh already reaches
        // requestPage with the current month.
        setupRecycler();

        recycler.autoRefresh();
    }

    @Override
    public void onEvent(String tag) {
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        switch (v.getId()) {
            case R.id.tvDate:{
                showMonthPicker();
                break;
            }

            default: break;
        }
    }

    private void setCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar.MONTH is zero-based, hence the +1; a MONTH of 2 becomes "3" and is padded to
        // "-03", while 11 becomes "12" and "-12", so the month always has two digits.
        final String currentMonth = "" + (calendar.get(Calendar.MONTH) + 1);
        final String monthSuffix = currentMonth.length() == 1 ? "-0" + currentMonth : "-" + currentMonth;
        selectedMonth = calendar.get(Calendar.YEAR) + monthSuffix;
        dateView.setText(selectedMonth);
    }

    /*弹出日期选择器*/
    private void showMonthPicker() {
        // Built once on first use and reused on later clicks; a selection stores the picked string
        // as the month, shows it and refreshes the list.
        if (monthPicker == null) {
            monthPicker = new MonthPickerDialog(getActivity(), new MonthPickerDialog.OnMonthSelectListener() {
                @Override
                public void onMonthSelect(String date) {
                    selectedMonth = date;
                    dateView.setText(date);
                    recycler.autoRefresh();
                }
            });
        }
        monthPicker.show();
    }

    private void setupRecycler() {
        recycler.setup(R.layout.item_details_list,new LinearLayoutManager(getActivity()),new RecyclerViewz.ItemBinder<CoinDetailsEntity.DataBean>(){
            @Override
            public void bind(View child, CoinDetailsEntity.DataBean data, int position) {
                final TextView dayView = child.findViewById(R.id.tvDay);
                final TextView contentView = child.findViewById(R.id.tvContent);
                final TextView detailView = child.findViewById(R.id.tvDetail);

                dayView.setText(data.getCreateTime());
                contentView.setText(data.getContent());
                // Each row shows the record's time, its description and its coin amount formatted
                // through a string resource.
                detailView.setText(getString(R.string.aml_str_format_coin,data.getCoin()));
            }
        });
        recycler.setPullRefresh(new RecyclerViewz.OnRefreshListener() {
            @Override
            public void refresh(int page) {
                requestPage(page);
            }
        });
        recycler.setEmptyView(R.mipmap.img_no_data,getString(R.string.aml_str_month_no_data));
    }

    private void requestPage(int page) {
        // Sends the page number, a page size from getPageSize(10) and the selected month; on
        // failure the default handler runs first, then the list is told the load failed.
        ApiClient.request(ApiClient.getApi().getCoinDetails(page,recycler.getPageSize(10),selectedMonth), new ApiClient.ApiCallback<CoinDetailsEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull CoinDetailsEntity entity) {
                recycler.setData(page,entity.getData());
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                recycler.loadFailed();
            }
        });
    }
}

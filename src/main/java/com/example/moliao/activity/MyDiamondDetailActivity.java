/*
 * Shows a paged list of diamond records for one month, with a date label that opens a month
 * picker. The chosen month is kept in selectedMonth and sent with every page request. Picking a
 * month updates the label and calls autoRefresh so the list reloads with it.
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
import com.example.moliao.model.moliao.DiamondsDetailsEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.baselibrary.base.RecyclerViewz;

import network.ApiClient;

import dialog.MonthPickerDialog;

import java.util.Calendar;

public class MyDiamondDetailActivity extends BaseAppCompatActivity {

    private RecyclerViewz<DiamondsDetailsEntity.DataBean> recyclerView;

    private TextView dateView;

    private MonthPickerDialog datePicker;

    private TextView countView;

    /**
     * Replaced by initDate in initView before the first autoRefresh, and later by each month the
     * picker returns.
     */
    private String selectedMonth = "2021-02";

    @Override
    public int getLayoutId() {
        return R.layout.activity_details;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusBar(true, R.color.transparent_base);
        setTitleText(getString(R.string.aml_title_diamond_details));
        recyclerView = findViewById(R.id.recyclerViewz);
        dateView = findViewById(R.id.tvDate);
        // The activity itself handles the click; noFastClick below checks for tvDate and opens the
        // picker.
        dateView.setOnClickListener(this);
        // Runs before autoRefresh so the first load already uses the current month.
        initDate();
        initRecyclerView();
        recyclerView.autoRefresh();
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        if (v.getId() == R.id.tvDate) {
            showDatePicker();
        }
    }

    @Override
    public void onEvent(String state) {

    }

    // Formats the current month as "yyyy-MM".
    private void initDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar.MONTH is zero-based, so March gives 2, plus one is "3", padded to "-03" and
        // prefixed with the year; November gives "-11" with no padding.
        String month = (calendar.get(Calendar.MONTH) + 1) + "";
        month = month.length() == 1 ? "-0" + month : "-" + month;
        selectedMonth = calendar.get(Calendar.YEAR) + month;
        dateView.setText(selectedMonth);
    }

    private void initRecyclerView() {
        recyclerView.setup(R.layout.item_details_list,
                new LinearLayoutManager(getActivity()),
                new RecyclerViewz.ItemBinder<DiamondsDetailsEntity.DataBean>() {
                    @Override
                    public void bind(View itemView, DiamondsDetailsEntity.DataBean item, int position) {
                        TextView day = itemView.findViewById(R.id.tvDay);
                        TextView content = itemView.findViewById(R.id.tvContent);
                        TextView diamond = itemView.findViewById(R.id.tvDetail);
                        day.setText(item.getCreateTime());
                        content.setText(item.getContent());
                        // Type 2 shows the amount with no plus sign, and any other type gets a
                        // leading "+", so 50 of another type becomes "+50" followed by the unit
                        // text.
                        diamond.setText((item.getType() == 2 ? "" : "+") + item.getDiamonds() + "钻石");
                    }
                });
        // Each refresh request hands its page number to loadPage, which fetches that page for
        // selectedMonth.
        recyclerView.setPullRefresh(new RecyclerViewz.OnRefreshListener() {
            @Override
            public void refresh(int page) {
                loadPage(page);
            }
        });
        recyclerView.setEmptyView(R.mipmap.img_no_data,
                getString(R.string.aml_str_month_no_data));
    }

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MyDiamondDetailActivity.class);
        activity.startActivity(intent);
    }

    private void loadPage(final int page) {
        // The request limit is whatever getPageSize returns for the argument 10.
        int limit = recyclerView.getPageSize(10);
        ApiClient.request(ApiClient.getApi().getDiamondDetails(page, limit, selectedMonth),
                new ApiClient.ApiCallback<DiamondsDetailsEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull DiamondsDetailsEntity response) {
                // setData gets the same page number that was requested, captured as a final
                // parameter for this callback.
                recyclerView.setData(page, response.getData());
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                recyclerView.loadFailed();
            }
        });
    }

    private void showDatePicker() {
        // Created once on the first click and reused afterwards; its listener writes into the same
        // fields each time.
        if (datePicker == null) {
            datePicker = new MonthPickerDialog(getActivity(), new MonthPickerDialog.OnMonthSelectListener() {
                @Override
                public void onMonthSelect(String month) {
                    // Month, label and list are updated in that order, so the refresh sends the
                    // new month.
                    selectedMonth = month;
                    dateView.setText(selectedMonth);
                    recyclerView.autoRefresh();
                }
            });
        }
        datePicker.show();
    }
}

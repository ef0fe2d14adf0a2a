/*
 * Lets the user pick a city from two side-by-side lists and hands the chosen city name back to the
 * calling screen. The left list shows the provinces loaded once from AddressHelper, and
 * selectedIndex marks the highlighted one. Tapping a province refills the shared cities list that
 * backs the right list. Tapping a non-empty city returns it as the "address" extra with RESULT_OK
 * and closes the screen, so callers open it through startForResult and read the result in
 * onActivityResult.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moliao.R;
import com.example.moliao.bean.AddressDataBean;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import ui.UiHelper;

import adapter.BaseRecyclerAdapter;

import helper.AddressHelper;

import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends BaseAppCompatActivity {

    private RecyclerView provinceRecyclerView;
    private RecyclerView cityRecyclerView;

    private BaseRecyclerAdapter<AddressDataBean.DataBean> provinceAdapter;
    private BaseRecyclerAdapter<String> cityAdapter;

    private List<AddressDataBean.DataBean> provinces;
    /**
     * Cleared and refilled in place rather than replaced, so the city adapter, built once over
     * this exact list, sees new contents after notifyDataSetChanged.
     */
    private final List<String> cities = new ArrayList<>();
    /**
     * Starts at 0 to match the loadCitiesAt(0) call at the end of setupProvinces, so the first
     * highlighted province and the shown cities agree.
     */
    private int selectedIndex = 0;

    /**
     * The requestCode passed here is the one the caller later receives together with the "address"
     * extra.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, AddressActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_occupation;
    }

    @Override
    public void noFastClick(View view) {
        super.noFastClick(view);
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleText(getString(R.string.aml_title_choose_address));
        setStatusBar(true, R.color.transparent_base);

        this.provinceRecyclerView = findViewById(R.id.recyclerView1);
        this.cityRecyclerView = findViewById(R.id.recyclerView2);
        setupProvinces();
    }

    @Override
    public void onEvent(String nullObjectReasonStr) {

    }

    /**
     * Loads the provinces only on the first call and builds the adapter only once; a later call
     * just redraws the existing rows.
     */
    private void setupProvinces() {
        if (provinces == null) {
            provinces = AddressHelper.getAddressList();
        }
        if (provinceAdapter == null) {
            provinceAdapter = new BaseRecyclerAdapter<AddressDataBean.DataBean>(getActivity(), R.layout.item_occupat_0_list, provinces) {
                @Override
                public void bindItem(View holder, AddressDataBean.DataBean provinceBean) {
                    TextView tvName = holder.findViewById(R.id.tvName);
                    View viewChoose = holder.findViewById(R.id.viewChoose);
                    // The position is found by searching the list, not passed in; indexOf returns
                    // the first equal entry, so duplicate entries would all resolve to the first
                    // one's index.
                    int index = provinces.indexOf(provinceBean);
                    viewChoose.setVisibility(index == selectedIndex ? View.VISIBLE : View.INVISIBLE);
                    viewChoose.setBackgroundResource(R.color.green_base);
                    tvName.setSelected(index == selectedIndex);
                    tvName.setText(provinceBean == null ? "" : provinceBean.getName());

                    // A null entry shows an empty name and gets no click handler, so it can't be
                    // selected.
                    if (provinceBean == null) {
                        holder.setOnClickListener(null);
                        return;
                    }
                    holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Order matters: the old row is refreshed while selectedIndex still
                            // points at it, which clears its highlight; then the index moves and
                            // the new row is refreshed. Example: with 0 selected, tapping row 3
                            // refreshes row 0, sets selectedIndex to 3, then refreshes row 3.
                            loadCitiesAt(index);
                            provinceAdapter.notifyItemChanged(selectedIndex);
                            selectedIndex = index;
                            provinceAdapter.notifyItemChanged(selectedIndex);
                        }
                    });
                }
            };
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(RecyclerView.VERTICAL);
            provinceRecyclerView.setLayoutManager(manager);
            provinceRecyclerView.setAdapter(provinceAdapter);
        } else {
            provinceAdapter.notifyDataSetChanged();
        }

        // Always shows the first province's cities after setup.
        loadCitiesAt(0);
    }

    private void loadCitiesAt(int provinceIndex) {
        // With no provinces nothing is loaded and the city list is never built; an index past the
        // end is ignored the same way.
        if (provinces == null || provinces.isEmpty()) return;
        if (provinceIndex >= provinces.size()) return;
        cities.clear();
        cities.addAll(provinces.get(provinceIndex).getList());
        if (cityAdapter == null) {
            cityAdapter = new BaseRecyclerAdapter<String>(getActivity(), R.layout.item_occupat_0_list, cities) {
                @Override
                public void bindItem(View holder, final String d) {
                    TextView tvName = holder.findViewById(R.id.tvName);
                    View viewChoose = holder.findViewById(R.id.viewChoose);
                    tvName.setText(d);
                    // City rows hide the marker with GONE, so it takes no space; province rows use
                    // INVISIBLE, which keeps the row layout steady.
                    viewChoose.setVisibility(View.GONE);
                    // Empty city names stay visible but can't be picked, so an empty string is
                    // never returned.
                    if (TextUtils.isEmpty(d)) {
                        holder.setOnClickListener(null);
                        return;
                    }
                    holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UiHelper.showToast(d);
                            returnAddress(d);
                        }
                    });
                }
            };
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(RecyclerView.VERTICAL);
            cityRecyclerView.setLayoutManager(manager);
            cityRecyclerView.setAdapter(cityAdapter);
        } else {
            cityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the result before finish() so the caller receives RESULT_OK with the city under the key
     * "address".
     */
    private void returnAddress(String address) {
        Intent intent = new Intent();
        intent.putExtra("address", address);
        this.setResult(RESULT_OK, intent);
        finish();
    }
}

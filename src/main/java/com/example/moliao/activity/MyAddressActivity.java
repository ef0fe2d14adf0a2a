/*
 * Lets the user pick a nearby place as an address and return it to the calling activity. Location
 * updates are saved to PrefKeys, and searchPois reads the saved city and coordinates to run a POI
 * search within 1 km. Each edit of the search box runs a new search. Results replace the shared
 * addressList, and refreshList redraws it. lastQuery ties each asynchronous response to the search
 * that is still current. Tapping a row finishes the activity with RESULT_ADDRESS_SELECTED and the
 * chosen AddressBean in the "addressBean" extra.
 */
package com.example.moliao.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.example.moliao.R;
import com.example.moliao.bean.AddressBean;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import adapter.BaseRecyclerAdapter;

import ui.UiHelper;

import permission.LocationSettings;
import permission.PermissionHelper;

import helper.LocationHelper;

import dialog.TipDialog;

import config.PrefKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位和选择地址
 */

public class MyAddressActivity extends BaseAppCompatActivity {

    private EditText searchEdit;
    private RecyclerView recyclerView;
    private TipDialog locationDialog;

    private BaseRecyclerAdapter<AddressBean> adapter;
    /**
     * Permissions checked together by checkLocationPermission; all of them must be held for a
     * search or a location start to go ahead.
     */
    private final String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    private final List<AddressBean> addressList = new ArrayList<>();
    /** The query of the latest search; answers to earlier searches are dropped. */
    private PoiSearch.Query lastQuery;
    /**
     * Result code set when a row is tapped; callers compare resultCode against it to read the
     * "addressBean" extra.
     */
    public static final int RESULT_ADDRESS_SELECTED = 5;

    /**
     * Opens the screen for a result, so the caller's onActivityResult receives requestCode
     * together with any selected address.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, MyAddressActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_address;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleText(getString(R.string.aml_title_you_location));
        setStatusBar(true, R.color.transparent_base);

        recyclerView = findViewById(R.id.recyclerView);
        searchEdit = findViewById(R.id.etSearch);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs on every edit, so each keystroke starts a new asynchronous search.
                // Only the latest search's response fills the list.
                doSearch();
            }
        });

        // The && short-circuits: without the permissions only the toast shows and the location
        // dialog is skipped. Only when both checks pass is the location listener registered.
        if (checkLocationPermission() && checkLocationEnabled()) {
            startLocation();
        }
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
    }

    @Override
    public void onEvent(String error) {
    }


    /**
     * Registers a listener with LocationHelper; the searches it triggers rely on PrefKeys being
     * filled in before searchPois reads them.
     */
    private void startLocation() {
        LocationHelper.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // An error code of 0 is the only case taken as a fix; a null or failed location
                // leaves the saved values and the list unchanged.
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    //定位成功，也需要进行一次搜索
                    //保存定位信息到本地
                    PrefKeys.setLongitude((float) aMapLocation.getLongitude());
                    PrefKeys.setLatitude((float) aMapLocation.getLatitude());
                    PrefKeys.setCity(aMapLocation.getCity());
                    PrefKeys.setCityCode(aMapLocation.getCityCode());
                    //定位成功，进行一次搜索
                    searchPois("");
                }
            }
        });
    }

    /**
     * 刷新地址列表
     */
    private void refreshList() {
        // The adapter is built once and keeps a reference to addressList, so later calls only need
        // notifyDataSetChanged after the list is changed in place.
        if (adapter == null) {
            adapter = new BaseRecyclerAdapter<AddressBean>(getActivity(), R.layout.item_address_list, addressList) {
                @Override
                public void bindItem(View itemView, AddressBean item) {
                    TextView tvName = itemView.findViewById(R.id.tvName);
                    // The char ' ' is joined through string concatenation, so the row reads as
                    // city, a space, then the place name.
                    tvName.setText(item.getCity() + ' ' + item.getName());
                    TextView tvDescribe = itemView.findViewById(R.id.tvDescribe);
                    tvDescribe.setText(item.getDescribe());
                    // The click listener captures this row's item, so each tap returns the address
                    // that was bound to that row.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent data = new Intent();
                            data.putExtra("addressBean", item);
                            setResult(RESULT_ADDRESS_SELECTED, data);
                            finish();
                        }
                    });
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // An empty list, whether from no results or from a failed permission or location check,
        // gets a "no address" footer; otherwise the footer is removed.
        if (addressList.isEmpty()) {
            adapter.addFooter(R.layout.item_foot_nodata_view, new BaseRecyclerAdapter.ItemFooterCallback() {
                @Override
                public void bindFooter(View footer, int position) {
                    TextView tvHead = footer.findViewById(R.id.tvHead);
                    tvHead.setText(R.string.aml_tip_no_address_tip);
                }
            });
        } else {
            adapter.removeFooter();
        }
    }

    /**
     * 检查系统定位是否开启
     */
    private boolean checkLocationEnabled() {
        // Returns true at once when location is on. Otherwise it shows the prompt and returns
        // false, so callers skip the search or the location start.
        if (LocationSettings.isLocationEnabled(getActivity())) {
            return true;
        }
        // The dialog is built on first need and reused; the isShowing check keeps repeated calls,
        // such as one per keystroke, from reopening it while it is already up.
        if (locationDialog == null) {
            locationDialog = new TipDialog(getActivity())
                    .setTitle(getString(R.string.aml_str_open_location_switch))
                    .setMessage(getString(R.string.aml_str_open_location_tip1))
                    .setPositiveButton(getString(R.string.aml_str_sure_open), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LocationSettings.openLocationSettings(getActivity());
                        }
                    })
                    .setNegativeButton(getString(R.string.aml_str_cancel_no), null);
        }
        if (!locationDialog.isShowing()) {
            locationDialog.show();
        }
        return false;
    }

    /**
     * 检查定位权限
     */
    private boolean checkLocationPermission() {
        // Returns false and shows a toast when any listed permission is missing; this method does
        // not request the permissions itself.
        if (!PermissionHelper.hasPermissions(getActivity(), locationPermissions)) {
            UiHelper.showToast(getString(R.string.aml_tip_open_location_permission));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Text is trimmed, so input made only of spaces searches with an empty keyword, like a cleared
     * box.
     */
    private void doSearch() {
        String text = searchEdit.getText().toString().trim();
        if (checkLocationPermission() && checkLocationEnabled()) {
            if (!TextUtils.isEmpty(text)) {
                searchPois(text);
            } else {
                searchPois("");
            }
        } else {
            // With permission or location off, the old results are cleared so the list never shows
            // places from an earlier search.
            addressList.clear();
            refreshList();
        }
    }

    /**
     * 搜索关键词
     */
    private void searchPois(String keyword) {
        // Builds page 0 of at most 20 results, limited to the saved city and filtered by keyword.
        // The empty second argument is passed as the type filter.
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", PrefKeys.getCity());
        query.setPageSize(20);
        query.setPageNum(0);
        lastQuery = query;

        PoiSearch poiSearch = new PoiSearch(this, query);
        // The search center is the last saved fix and the radius is 1000 metres, which is why each
        // description gets the " <=1km" suffix.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(PrefKeys.getLatitude(), PrefKeys.getLongitude()), 1000));//1千米以内
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int rCode) {
                // Compares by reference: a response whose query is not the most recent one is
                // ignored, so an older search that answers late cannot overwrite newer results.
                if (query != lastQuery) return;
                addressList.clear();
                // Only rCode 1000 with a non-empty POI list fills the list. Any other answer
                // leaves it cleared, and refreshList then shows the empty footer.
                if (rCode == 1000 && poiResult != null && poiResult.getPois() != null && !poiResult.getPois().isEmpty()) {
                    for (PoiItem item : poiResult.getPois()) {
                        if (item != null) {
                            String name = item.getTitle();
                            String describe = item.getSnippet();
                            LatLonPoint latLonPoint = item.getLatLonPoint();
                            // POIs without a title or without coordinates are skipped, so the list
                            // can hold fewer than 20 rows.
                            if (!TextUtils.isEmpty(name) && latLonPoint != null) {
                                float longitude = (float) latLonPoint.getLongitude();
                                float latitude = (float) latLonPoint.getLatitude();

                                // A null snippet gives an empty description; any other snippet has
                                // " <=1km" appended to it.
                                AddressBean addressBean = new AddressBean(PrefKeys.getCity(), name, describe == null ? "" : describe + " <=1km", longitude, latitude);
                                addressList.add(addressBean);
                            }
                        }
                    }
                }
                refreshList();
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int rCode) {

            }
        });
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the location settings screen restarts location whatever the result
        // code, without checking again that location is now on.
        if (requestCode == LocationSettings.REQUEST_CODE) {
            startLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location starts only when PermissionHelper reports the request as granted and system
        // location is on; otherwise checkLocationEnabled shows its prompt.
        if (PermissionHelper.onRequestResult(getActivity(), permissions, grantResults, false)) {
            if (checkLocationEnabled()) {
                startLocation();
            }
        }
    }

}

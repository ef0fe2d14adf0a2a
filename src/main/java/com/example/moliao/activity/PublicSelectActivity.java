/*
 * Lets the user pick at most three entries from one category of a list fetched from the server,
 * then hands the picks back to the launching screen. start passes the caller's current picks under
 * "list" and a category index under "flag". initView reads both, sets the title, wires the save
 * button and calls loadData. The load keeps only the chosen category's list in items and flags
 * entries already picked by the caller, and setupAdapter then binds rows whose taps toggle those
 * flags. Save gathers the flagged entries and returns them with result code 11.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moliao.R;
import com.example.moliao.model.moliao.LoveAllEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import adapter.BaseRecyclerAdapter;

import tools.CommonUtil;

import ui.UiHelper;

import network.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class PublicSelectActivity extends BaseAppCompatActivity {

    /**
     * The chosen category's list as the server returned it. Each entry's select flag is the only
     * record of the current picks; countSelected and the save button both read it from here.
     */
    private List<LoveAllEntity.DataBean.Dio> items;
    private BaseRecyclerAdapter<LoveAllEntity.DataBean.Dio> adapter;
    private RecyclerView recyclerView;
    /**
     * Category index 0 to 5 from the "flag" extra. It picks both the title and which list of the
     * response is shown, and it is echoed back in the result.
     */
    private int selectType;
    /**
     * Picks passed in by the caller. They are used only to pre-flag matching entries once the list
     * has loaded.
     */
    private ArrayList<LoveAllEntity.DataBean.Dio> selectedItems;

    /**
     * Fetches all categories in one request and keeps only the one named by selectType.
     * recyclerView must already be set, because the success path ends in setupAdapter.
     */
    private void loadData() {
        showLoading();
        ApiClient.request(ApiClient.getApi()
                .getLoveAll(), new ApiClient.ApiCallback<LoveAllEntity>(getActivity()) {

            @Override
            public void onSuccess(@NonNull LoveAllEntity response) {
                hideLoading();
                if (null == response.getData()) return;
                // Index mapping: 0 exercise, 1 music, 2 food, 3 movie, 4 books and cartoons, 5
                // travel, matching the titles set in initView.
                if (selectType == 0) {
                    items = response.getData().getExercise();
                } else if (selectType == 1) {
                    items = response.getData().getMusic();
                } else if (selectType == 2) {
                    items = response.getData().getFood();
                } else if (selectType == 3) {
                    items = response.getData().getMovie();
                } else if (selectType == 4) {
                    items = response.getData().getBookCartoon();
                } else if (selectType == 5) {
                    items = response.getData().getTravel();
                }
                // With no entries for the category, an error is shown and no adapter is attached.
                if (null == items || items.isEmpty()) {
                    UiHelper.showError();
                    return;
                }
                // Mark the entries that were already selected by the caller
                if (null != selectedItems && !selectedItems.isEmpty()) {
                    // Matches picks to loaded entries by comparing ids with ==. Each pick flags
                    // only the first entry with its id. Example: picks with ids 3 and 7 against
                    // loaded ids 1, 3 and 7 flag the second and third entries.
                    for (int i = 0; i < selectedItems.size(); i++) {
                        if (selectedItems.get(i) == null) continue;
                        for (int j = 0; j < items.size(); j++) {
                            if (items.get(j) == null) continue;
                            if (selectedItems.get(i)
                                    .getId() == items.get(j)
                                    .getId()) {
                                items.get(j)
                                        .setSelect(true);
                                break;
                            }
                        }
                    }
                }
                setupAdapter();
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                hideLoading();
            }
        });
    }

    /**
     * Counts flagged entries across items. It is called on each tap that would add a pick, so the
     * limit is checked against the live flags.
     */
    private int countSelected() {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i)
                    .isSelect()) count++;
        }

        return count;
    }

    /**
     * The caller receives the picks in onActivityResult under its requestCode. data may be null;
     * initView then substitutes an empty list.
     */
    public static void start(Activity activity, ArrayList<LoveAllEntity.DataBean.Dio> data,
                             int requestCode, int selectType) {
        Intent intent = new Intent();
        intent.setClass(activity, PublicSelectActivity.class);
        intent.putExtra("list", data);
        intent.putExtra("flag", selectType);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    public void onEvent(String message) {

    }


    /**
     * Each row's name and marker take their selected state from the entry's flag, so rebinding a
     * row redraws its state.
     */
    private void setupAdapter() {
        adapter = new BaseRecyclerAdapter<LoveAllEntity.DataBean.Dio>(getActivity(),
                R.layout.item_select_list, items
        ) {
            @Override
            public void bindItem(View holder, LoveAllEntity.DataBean.Dio model) {
                TextView tvName = holder.findViewById(R.id.tvName);
                View tvSelect = holder.findViewById(R.id.tvSelect);
                tvName.setText(model.getHoyybName());
                tvName.setSelected(model.isSelect());
                tvSelect.setSelected(model.isSelect());
                holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deselecting is always allowed. Selecting is refused once three entries
                        // are flagged. Example: with three flagged, tapping a fourth shows the
                        // toast and changes nothing; tapping a flagged one drops the count to two.
                        if (model.isSelect()) {
                            model.setSelect(false);
                        } else {
                            if (countSelected() >= 3) {
                                UiHelper.showToast("最多只能选择3个选择");
                                return;
                            }
                            model.setSelect(true);
                        }
                        // indexOf returns the entry's position in items, so only that row is
                        // rebound.
                        adapter.notifyItemChanged(items.indexOf(model));
                    }
                });
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_public_select;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Unchecked cast of the serialized extra. A missing extra yields null, handled just below.
        selectedItems = (ArrayList) getIntent().getSerializableExtra("list");
        selectType = getIntent().getIntExtra("flag", 0);
        if (null == selectedItems) {
            selectedItems = new ArrayList<>();
        }
        String title;
        if (selectType == 0) {
            title = "运动";
        } else if (selectType == 1) {
            title = "音乐";
        } else if (selectType == 2) {
            title = "美食";
        } else if (selectType == 3) {
            title = "电影";
        } else if (selectType == 4) {
            title = "书籍和动漫";
        } else if (selectType == 5) {
            title = "旅游";
        } else {
            UiHelper.showError();
            return;
        }

        setTitleText(title);
        setStatusBar(true, R.color.transparent_base);
        setTitleColor(R.color.base_violet);

        setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.isFastClick()) return;
                // Nothing loaded, nothing to save.
                if (items == null) return;
                // Collects the flagged entries in list order, so the result holds at most three.
                ArrayList<LoveAllEntity.DataBean.Dio> data = new ArrayList<>();

                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i)
                            .isSelect()) {
                        data.add(items.get(i));
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("list", data);
                intent.putExtra("flag", selectType);
                // The result code is always 11, whatever requestCode was used. The picks go under
                // "list" and the category under "flag", the same keys start uses.
                setResult(11, intent);
                finish();
            }
        });


        // Must run before loadData, since the load callback attaches the adapter to this view.
        recyclerView = findViewById(R.id.recyclerView);
        loadData();
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
    }

}

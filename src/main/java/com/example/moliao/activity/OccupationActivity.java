/*
 * A two-level occupation picker: a category list from OccupationData on one side and the selected
 * category's items on the other. Picking an item returns it to the caller as the "occupation"
 * extra with RESULT_OK. Both adapters share currentCategoryIndex: category rows highlight by it,
 * and the "no limit" item resolves to that category's name. The custom-occupation entry, in either
 * list, opens EditSignActivity with request code 1, and the returned RESULT_KEY text is delivered
 * the same way.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moliao.R;
import com.example.moliao.bean.OccupationBean;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import adapter.BaseRecyclerAdapter;

import ui.UiHelper;

import helper.OccupationData;

import java.util.ArrayList;
import java.util.List;

public class OccupationActivity extends BaseAppCompatActivity {
    private RecyclerView categoryRecycler;
    private RecyclerView itemRecycler;
    /**
     * Loaded from OccupationData on the first setupCategories call and kept after that.
     */
    private List<OccupationBean.DataBean> categories;
    private BaseRecyclerAdapter<OccupationBean.DataBean> categoryAdapter;
    private BaseRecyclerAdapter<String> itemAdapter;
    /**
     * The backing list handed to itemAdapter. It is cleared and refilled rather than replaced, so
     * the adapter keeps seeing the same list instance.
     */
    private final List<String> items = new ArrayList<>();
    /**
     * Index into categories of the highlighted category. It starts at 0 to match the loadItems(0)
     * call in setupCategories.
     */
    private int currentCategoryIndex = 0;

    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, OccupationActivity.class);
        // The caller receives the chosen occupation in its onActivityResult under the given
        // requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onEvent(String object) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_occupation;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleText(getString(R.string.aml_title_choose_occupation));
        setStatusBar(true, R.color.transparent_base);
        categoryRecycler = findViewById(R.id.recyclerView1);
        itemRecycler = findViewById(R.id.recyclerView2);
        setupCategories();
    }

    private void setupCategories() {
        if (categories == null) {
            categories = OccupationData.getOccupations();
        }
        if (categoryAdapter == null) {
            categoryAdapter = new BaseRecyclerAdapter<OccupationBean.DataBean>(getActivity(),
                    R.layout.item_occupat_0_list, categories) {
                @Override
                public void bindItem(View holder, final OccupationBean.DataBean bean) {
                    TextView nameView = holder.findViewById(R.id.tvName);
                    View chooseView = holder.findViewById(R.id.viewChoose);
                    // The position comes from indexOf, so equal beans all map to the first match.
                    // A bean that is not found gives -1 and is never highlighted.
                    int pos = categories.indexOf(bean);

                    chooseView.setVisibility(pos == currentCategoryIndex ?
                            View.VISIBLE : View.INVISIBLE);
                    nameView.setSelected(pos == currentCategoryIndex);
                    nameView.setText((null == bean) ? "" : bean.getName());

                    if (bean == null) {
                        holder.setOnClickListener(null);
                        return;
                    }
                    holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Refills the item list from the clicked category before the highlight
                            // moves.
                            loadItems(pos);

                            // refresh the previously selected item, then the new one
                            categoryAdapter.notifyItemChanged(currentCategoryIndex);
                            // The old row is notified first, then the index changes and the new
                            // row is notified, so both rows rebind with the correct selection
                            // state.
                            currentCategoryIndex = pos;
                            categoryAdapter.notifyItemChanged(currentCategoryIndex);

                            // A category whose name is the custom-occupation string also opens the
                            // text editor.
                            checkDefine(bean.getName());
                        }
                    });
                }
            };
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            categoryRecycler.setLayoutManager(layoutManager);
            categoryRecycler.setAdapter(categoryAdapter);
        } else {
            categoryAdapter.notifyDataSetChanged();
        }

        // Each setup shows the first category's items, whatever category was highlighted before.
        loadItems(0);
    }

    //自定义
    private boolean checkDefine(String text) {
        // Compares against the localized string resource and returns true once the editor has been
        // started, so item clicks stop there. It passes an empty initial text and request code 1,
        // which onActivityResult matches.
        if (text != null && text.equals(getString(R.string.aml_str_define_occupation))) {
            EditSignActivity.startForResult(
                    getActivity(), "", getString(R.string.aml_str_define_occupation),
                    getString(R.string.aml_str_input_occupation), 16, 1);
            return true;
        }
        return false;
    }


    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
    }


    private void loadItems(int categoryIndex) {
        // An empty list or an index past the end returns early and leaves the previous items on
        // screen.
        if (categories == null || categories.isEmpty()
                || categoryIndex >= categories.size()) return;
        items.clear();
        items.addAll(categories.get(categoryIndex).getList());
        if (itemAdapter == null) {
            itemAdapter = new BaseRecyclerAdapter<String>(getActivity(), R.layout.item_occupat_0_list, items) {
                @Override
                public void bindItem(View holder, final String item) {
                    TextView nameView = holder.findViewById(R.id.tvName);
                    View chooseView = holder.findViewById(R.id.viewChoose);
                    nameView.setText(item);
                    // Item rows never show the selection marker; only category rows do.
                    chooseView.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(item)) {
                        holder.setOnClickListener(null);
                        return;
                    }
                    holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkDefine(item)) return;
                            UiHelper.showToast(item);
                            String output = item;
                            // The "no limit" item returns the current category's name instead. For
                            // example, choosing it while category 2 is highlighted returns
                            // categories.get(2).getName().
                            if (item.equals(getString(R.string.aml_str_no_limit))) {
                                output = categories.get(currentCategoryIndex).getName();
                            }
                            finishWith(output);
                        }
                    });
                }
            };
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            itemRecycler.setLayoutManager(layoutManager);
            itemRecycler.setAdapter(itemAdapter);
        } else {
            itemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and data is handled; a cancelled edit leaves the
        // picker open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            String result = data.getStringExtra("RESULT_KEY");
            if (result != null) {
                finishWith(result);
            }
        }
    }

    private void finishWith(String occupation) {
        Intent intent = new Intent();
        intent.putExtra("occupation", occupation);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}

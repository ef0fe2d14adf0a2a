package com.vd.baselibrary.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.moliao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list: pull down loads page 1 again, reaching the footer loads the next page while the
 * last one came full, and an empty list shows the empty view. The screen loads each page in its
 * OnRefreshListener and hands the answer to setData(page, list) or, on failure, to loadFailed().
 */
public class RecyclerViewz<T> extends FrameLayout {

    /** Binds one row's view to its item. */
    public interface ItemBinder<T> {
        void bind(View view, T item, int position);
    }

    /** Loads a page, numbered from 1. */
    public interface OnRefreshListener {
        void refresh(int page);
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private final TextView emptyView;
    private final List<T> data = new ArrayList<>();
    private final Adapter adapter = new Adapter();
    private int layoutId;
    private ItemBinder<T> binder;
    private OnRefreshListener listener;
    private int pageSize = 10;
    private int page;
    private boolean loading;
    private boolean hasMore;
    private String footText;

    public RecyclerViewz(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        refreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setId(R.id.tvNoData);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        refreshLayout.setOnRefreshListener(() -> load(1));
    }

    public void setup(int layoutId, RecyclerView.LayoutManager layoutManager, ItemBinder<T> binder) {
        this.layoutId = layoutId;
        this.binder = binder;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void setPullRefresh(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** The page size to ask of the server: a page that comes full means more may follow. */
    public int getPageSize(int defaultSize) {
        pageSize = defaultSize;
        return pageSize;
    }

    public void setEmptyView(int iconRes, String text) {
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        emptyView.setText(text);
    }

    /** The footer's text once the last page came. */
    public void setFootText(String text) {
        footText = text;
    }

    /** Shows the refresh and loads page 1. */
    public void autoRefresh() {
        refreshLayout.setRefreshing(true);
        load(1);
    }

    public void setData(int page, List<T> list) {
        loading = false;
        refreshLayout.setRefreshing(false);
        if (page == 1) {
            data.clear();
        }
        if (list != null) {
            data.addAll(list);
        }
        this.page = page;
        hasMore = list != null && list.size() >= pageSize;
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(data.isEmpty() ? VISIBLE : GONE);
    }

    public void loadFailed() {
        loading = false;
        refreshLayout.setRefreshing(false);
        emptyView.setVisibility(data.isEmpty() ? VISIBLE : GONE);
    }

    private void load(int page) {
        if (listener == null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        loading = true;
        listener.refresh(page);
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return data.isEmpty() ? 0 : data.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position < data.size() ? TYPE_ITEM : TYPE_FOOTER;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if (viewType == TYPE_ITEM) {
                view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
            } else {
                TextView foot = new TextView(getContext());
                foot.setId(R.id.tvFoot);
                foot.setGravity(Gravity.CENTER);
                foot.setPadding(0, 24, 0, 24);
                view = foot;
                view.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (position < data.size()) {
                binder.bind(holder.itemView, data.get(position), position);
                return;
            }
            // The footer in sight: the user reached the end of the list.
            TextView foot = (TextView) holder.itemView;
            if (hasMore) {
                foot.setText(R.string.aml_str_loading);
                if (!loading) {
                    load(page + 1);
                }
            } else {
                foot.setText(footText == null ? getContext().getString(R.string.aml_str_no_more) : footText);
            }
        }
    }

    /** The items shown, the list itself: changes show after a refresh. */
    public List<T> getDataList() {
        return data;
    }

    public void refreshItem(int position) {
        adapter.notifyItemChanged(position);
    }

    /** The text of the empty view, with no icon. */
    public void setNoDataView(String text) {
        setEmptyView(0, text);
    }

    public void setNoDataTextColor(int colorRes) {
        emptyView.setTextColor(getResources().getColor(colorRes, null));
    }

    /** The list's adapter: the footer follows the items. */
    public RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapterz() {
        return adapter;
    }
}

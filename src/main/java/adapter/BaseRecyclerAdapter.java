/*
 * Turns a list into adapter positions: an optional header at position 0, then the items, then an
 * optional footer. A layout id of 0 means that slot is absent. getItemCount, getItemViewType and
 * onBindViewHolder all use the same offsets, so item i always sits at position i plus the header
 * count.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list adapter over one item layout, with an optional header and footer layout. Subclasses bind
 * each item's view in bindItem; the list is the caller's own, so changes to it show after a notify.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Binds the header or footer view at its adapter position. */
    public interface ItemFooterCallback {
        void bindFooter(View view, int position);
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;

    protected Context context;
    private final int layoutId;
    private final List<T> data;
    /**
     * A layout id of 0 marks no header; there is no removeHeader, so once added, a header stays.
     */
    private int headerLayoutId;
    private ItemFooterCallback headerCallback;
    private int footerLayoutId;
    private ItemFooterCallback footerCallback;

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    public abstract void bindItem(View view, T item);

    public void addHeader(int layoutId, ItemFooterCallback callback) {
        headerLayoutId = layoutId;
        headerCallback = callback;
        notifyDataSetChanged();
    }

    public void addFooter(int layoutId, ItemFooterCallback callback) {
        footerLayoutId = layoutId;
        footerCallback = callback;
        notifyDataSetChanged();
    }

    public void removeFooter() {
        footerLayoutId = 0;
        footerCallback = null;
        notifyDataSetChanged();
    }

    private int headerCount() {
        return headerLayoutId == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // With a header, 5 items and a footer the count is 1 + 5 + 1 = 7; a null list counts as no
        // items.
        return headerCount() + (data == null ? 0 : data.size()) + (footerLayoutId == 0 ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        // In that example positions 1 to 5 are items and position 6, which is count minus one, is
        // the footer. Without a footer nothing is subtracted, so the last position is an item.
        return position < getItemCount() - (footerLayoutId == 0 ? 0 : 1) ? TYPE_ITEM : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types map straight to layouts; holders are plain anonymous ViewHolders, so bindItem
        // has to find its views on every bind.
        int layout = viewType == TYPE_HEADER ? headerLayoutId : viewType == TYPE_FOOTER ? footerLayoutId : layoutId;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_ITEM) {
            // The header offset is taken off the position: with a header, position 1 binds
            // data.get(0).
            bindItem(holder.itemView, data.get(position - headerCount()));
        } else {
            ItemFooterCallback callback = type == TYPE_HEADER ? headerCallback : footerCallback;
            // A header or footer added with a null callback is inflated but never bound.
            if (callback != null) {
                callback.bindFooter(holder.itemView, position);
            }
        }
    }
}

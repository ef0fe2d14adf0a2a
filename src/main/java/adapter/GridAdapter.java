/*
 * Binds a list of MomentItem entries to a RecyclerView whose rows each hold a NineGridView looked
 * up once in GridViewHolder. The constructor builds Glide options, center-crop with a cross-fade
 * transition, once per adapter and keeps them in fields. getItemCount and onBindViewHolder both
 * read that same list, so the count and the positions stay in step.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.telrirex.magicBeauty.R;
import cn.telrirex.magicBeauty.widgets.NineGridView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import model.MomentItem;

import java.util.ArrayList;

/**
 * Adapter for a RecyclerView of MomentItem rows. It keeps the caller's list itself, so edits to that
 * list appear only after a notify call on this adapter.
 */
public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridViewHolder> {

    //加载图片所需的属性
    private Context context;
    private RequestOptions requestOptions;
    private DrawableTransitionOptions transitionOptions;
    private ArrayList<MomentItem> items;
    private RecyclerView recyclerView;

    public GridAdapter(Context context, RecyclerView recyclerView, ArrayList<MomentItem> items) {

        this.context = context;
        this.recyclerView = recyclerView;
        this.requestOptions = new RequestOptions().centerCrop();
        this.transitionOptions = DrawableTransitionOptions.withCrossFade();
        this.items = items;
    }

    @Override
    @NonNull
    public GridAdapter.GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull GridAdapter.GridViewHolder holder, int position) {
        // RecyclerView passes a position in 0 to getItemCount()-1, so this get stays in range as
        // long as the list is not edited without a notify call.
        MomentItem item = items.get(position);



    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the grid view of one row so binding does not search the view tree again.
     */
    public static class GridViewHolder extends RecyclerView.ViewHolder {

        //加载图片
        private NineGridView gridView;

        public GridViewHolder(@NonNull View itemView) {
            super(itemView);

            //获取图片布局
            gridView = itemView.findViewById(R.id.grqmain_textAndimg);
        }
    }
}

/*
 * Supplies the cell views of a NineGridView from a list of URL strings and loads each one with
 * Glide. The constructor sizes every cell to a third of the usable screen width and applies that
 * size to the request options. getView reuses or creates an ImageView for a position and starts a
 * load into it, while getCount and getItem answer from the same list.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import cn.telrirex.magicBeauty.R;
import cn.telrirex.magicBeauty.widgets.NineGridView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import decoration.DisplayUtils;

import java.util.List;

public class UrlGridAdapter implements NineGridView.Adapter<String> {

    private List<String> urls;
    private Context context;
    private RequestOptions requestOptions;
    private DrawableTransitionOptions transitionOptions;

    public UrlGridAdapter(Context context, RequestOptions requestOptions, DrawableTransitionOptions transitionOptions, List<String> urls) {

        this.context = context;
        this.transitionOptions = transitionOptions;
        this.urls = urls;
        // Screen width minus two 4dp margins and a 54dp offset, split three ways with integer
        // division; e.g. 1080 px with 12 px and 162 px from dp2px gives (1080-24-162)/3 = 298.
        int size = (DisplayUtils.getScreenWidth() - DisplayUtils.dp2px(4.0F) * 2 - DisplayUtils.dp2px(54.0F)) / 3;
        this.requestOptions = requestOptions.override(size, size);
    }

    @Override
    public View getView(final int position, View view) {

        ImageView iv;
        // A null view means nothing can be recycled, so a new grey-backed ImageView filling the
        // cell width is built.
        if (null == view) {

            iv = new ImageView(context);

            iv.setBackgroundColor(ContextCompat.getColor(context, R.color.base_F2F2F2));

            iv.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }else{
            // A recycled view is assumed to be one this method created earlier, so the cast holds.
            iv = (ImageView)view;
        }

        String url = urls.get(position);

        Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .transition(transitionOptions)
                .into(iv);

        return iv;
    }

    @Override
    public String getItem(int location) {

        // Returns null instead of throwing when the list is null or location is at or past its
        // end.
        return (urls != null && location < urls.size()) ? urls.get(location) : null;
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.size();
    }
}

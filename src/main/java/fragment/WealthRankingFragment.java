/*
 * Sets up a paged list that binds each ranking entry. Every refresh or page requests the server
 * with the ranking type, the tab that RankingActivity holds and the page number. Subclasses change
 * only the type, and an event makes an already created list refresh itself.
 */
package fragment;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.moliao.R;
import com.example.moliao.activity.RankingActivity;
import com.example.moliao.model.moliao.RankingEntity;
import com.vd.baselibrary.base.RecyclerViewz;

import base.BaseFragment;
import network.ApiClient;
import ui.UiHelper;

/**
 * The wealth ranking (diamonds spent) of the period picked on RankingActivity (its currentTab:
 * 0 today, 1 the last seven days, 2 all time); a new pick ("FRAGMENT_CLICK_RANKING") loads it again.
 */
public class WealthRankingFragment extends BaseFragment {

    private RecyclerViewz<RankingEntity.DataBean> list;

    @Override
    public int getLayoutId() {
        return R.layout.activity_refresh_recyclerviewz;
    }

    /**
     * 1: wealth, 2: charm.
     */
    protected int getRankingType() {
        return 1;
    }

    @Override
    public void initView() {
        list = rootView.findViewById(R.id.recyclerViewz);
        // The rank shown is position + 1, so the first row reads 1; the value prints as a plain
        // number.
        list.setup(R.layout.item_ranking_list, new LinearLayoutManager(context), (view, item, position) -> {
            ((TextView) view.findViewById(R.id.tvIndex)).setText(String.valueOf(position + 1));
            ((TextView) view.findViewById(R.id.tvName)).setText(item.getNickname());
            ((TextView) view.findViewById(R.id.tvDetail)).setText(String.valueOf(item.getValue()));
            // An empty avatar url skips the load and leaves the image view as it was.
            if (!TextUtils.isEmpty(item.getAvatarUrl())) {
                UiHelper.loadImage(context, (ImageView) view.findViewById(R.id.imgPortrait), item.getAvatarUrl());
            }
        });
        // getRankingType() is called for each request, so a subclass override applies, and the
        // static currentTab is read at that moment, so the latest pick is used.
        list.setPullRefresh(page -> ApiClient.request(ApiClient.getApi().getRankingList(getRankingType(),
                RankingActivity.currentTab, page, list.getPageSize(10)), new ApiClient.ApiCallback<RankingEntity>(context) {
            @Override
            public void onSuccess(@NonNull RankingEntity result) {
                // The page number goes back to setData together with the rows it was requested
                // for.
                list.setData(page, result.getData());
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                list.loadFailed();
            }
        }));
        list.setEmptyView(R.mipmap.img_no_data, getString(R.string.aml_str_no_ranking));
        // Starts the first load as soon as the view is set up.
        list.autoRefresh();
    }

    @Override
    public void onEventMessage(String event) {
        // list is null before initView, so an event that arrives earlier is ignored.
        if ("FRAGMENT_CLICK_RANKING".equals(event) && list != null) {
            list.autoRefresh();
        }
    }
}

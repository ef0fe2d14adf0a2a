/*
 * Lists the signed-in user's pupils page by page; each row can hold a nested list of "tusuns" for
 * that pupil. The outer list loads through loadPage, and PupilItemBinder fills each row through
 * bindItem. When a row has tusuns, PupilItemBinder also builds a nested TuSunItemAdapter with a
 * header and a FooterBinder. The footer's LookMoreClickListener calls loadMore, which fetches the
 * next page of tusuns for that row's apprentice user id and adds it to that row's list. The static
 * helper classes reach the activity only through PupilItemBinder.activity. The one loading flag
 * keeps two look-more requests from running at the same time.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.moliao.R;
import com.example.moliao.model.moliao.PupilDetailEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.baselibrary.base.RecyclerViewz;

import ui.UiHelper;

import adapter.BaseRecyclerAdapter;

import network.ApiClient;

import java.util.List;

/**
 * 学员列表
 */
public class PupilDetailsActivity extends BaseAppCompatActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_pupil_refresh_recyclerviewz;
    }

    public static void start(Activity from){
        Intent intent = new Intent();
        intent.setClass(from, PupilDetailsActivity.class);
        from.startActivity(intent);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleText(getString(R.string.aml_str_invite_details));
        setStatusBar(true, R.color.transparent_base);
        recyclerView  = findViewById(R.id.recyclerViewz);
        // setupRecyclerView ends by starting the first load, so nothing after this line is needed
        // to fill the list.
        setupRecyclerView();
    }

    @Override
    public void noFastClick(View view) {
        super.noFastClick(view);
    }

    @Override
    public void onEvent(String event) {

    }

    /**
     * Found in initView and used by loadPage for page size and results.
     */
    public RecyclerViewz<PupilDetailEntity.DataBean> recyclerView;

    private void setupRecyclerView(){
        // The nested tusun adapter reuses this row layout, so the two levels look alike apart from
        // background.
        recyclerView.setup(R.layout.item_pupil0_list, new LinearLayoutManager(getActivity()),
                new PupilItemBinder(this));
        recyclerView.setPullRefresh(new RecyclerViewz.OnRefreshListener() {
            @Override
            public void refresh(int page) {
                loadPage(page);
            }
        });
        recyclerView.setEmptyView(R.mipmap.img_no_data, getString(R.string.aml_str_no_pupil));
        // The footer text is the bottom-of-list message for the outer pupil list.
        recyclerView.setFootText(getString(R.string.aml_str_pupil_list_bottom));
        // Called after setPullRefresh, so the listener that runs loadPage is already registered
        // for this first load.
        recyclerView.autoRefresh();
    }

    private void loadPage(int page){
        // A loading indicator covers each page request, and both callbacks hide it again.
        showLoading("");
        // Outer pages are requested with the list's page size, using 10 as its argument.
        ApiClient.request(ApiClient.getApi().getPupilList(page, recyclerView.getPageSize(10)),
                new ApiClient.ApiCallback<PupilDetailEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull PupilDetailEntity result) {
                hideLoading();
                recyclerView.setData(page, result.getData());
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                hideLoading();
                recyclerView.loadFailed();
            }
        });
    }

    /**
     * Shared by top-level pupil rows and nested tusun rows. The portrait is loaded only for a
     * non-empty URL, else cleared. Tapping the coin text opens PupilCoinDetailsActivity for this
     * row's apprentice user id.
     */
    private void bindItem(View convertView, final PupilDetailEntity.DataBean data){
        // Captured as final so the click listener opens the id of the row that was bound last, not
        // an earlier occupant of a recycled view.
        final long targetId = data.getApprenticeUserId();
        String imgUrl = data.getAvatarUrl();
        String name = data.getNickname();
        String inviteTime = data.getInvitationTime();
        // Income is turned into a string and put into the shared coin format.
        String str = getString(R.string.aml_str_format_coin, String.valueOf(data.getIncome()));
        ImageView portrait = convertView.findViewById(R.id.imgPortrait);
        TextView nameView = convertView.findViewById(R.id.tvName);
        TextView tvTime = convertView.findViewById(R.id.tvTime);
        TextView tvCoin = convertView.findViewById(R.id.tvDetail);
        if (!TextUtils.isEmpty(imgUrl)) {
            UiHelper.loadImage(getActivity(), portrait, imgUrl);
        } else {
            // A recycled row drops the portrait of the person it showed before.
            Glide.with(getActivity()).clear(portrait);
        }
        nameView.setText(name);
        tvTime.setText(inviteTime);
        tvCoin.setText(str);
        // A new listener is set on every bind, which replaces the one left by the row's previous
        // data.
        tvCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PupilCoinDetailsActivity.start(getActivity(), targetId);
            }
        });
    }

    /**
     * One flag for the whole activity: while any row's look-more request is pending, clicks on
     * every footer get a toast and send nothing.
     */
    private boolean loading = false;

    private void loadMore(BaseRecyclerAdapter<PupilDetailEntity.DataBean> adapter, List<PupilDetailEntity.DataBean> list, long targetId){
        if (loading) {
            UiHelper.showToast(getString(R.string.aml_tip_don_not_worry));
            return;
        }
        // Assumes pages of 10, matching the size sent below. An empty list asks for page 1, sizes
        // 1 to 10 ask for page 2, and 11 to 20 ask for page 3; for example, size 11 gives 10 / 10
        // + 2 = 3.
        int page = list.isEmpty()?1:(list.size() - 1) / 10 + 2;
        showLoading("");
        // Set before the request and cleared in both callbacks, so a failed request still allows a
        // later retry.
        loading = true;
        ApiClient.request(ApiClient.getApi().getTusunList(page, 10, targetId),
                new ApiClient.ApiCallback<PupilDetailEntity>(getActivity()) {

            @Override
            public void onSuccess(@NonNull PupilDetailEntity result) {
                loading = false;
                hideLoading();
                // A null or empty page leaves the list untouched and only shows a no-more toast.
                if (result.getData() == null || result.getData().isEmpty()) {
                    UiHelper.showToast(getString(R.string.aml_tip_no_anymore));
                } else {
                    // New items go on the end of the list that LookMoreClickListener took from the
                    // row's bean. The whole adapter is then redrawn, footer included.
                    list.addAll(result.getData());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                loading = false;
                hideLoading();
            }

        });
    }

    /**
     * Static, with an explicit activity reference that the other helper classes use to reach
     * bindItem, loadMore and resources.
     */
    private static class PupilItemBinder implements RecyclerViewz.ItemBinder<PupilDetailEntity.DataBean>{

        final PupilDetailsActivity activity;

        public PupilItemBinder(PupilDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void bind(View convertView, PupilDetailEntity.DataBean data, int position) {
            activity.bindItem(convertView, data);
            RecyclerView recyclerView = convertView.findViewById(R.id.recyclerView);
            // Rows without tusuns hide the nested list and return before any adapter is built.
            if (data.getTusuns() != null && !data.getTusuns().isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
                return;
            }
            // A new adapter, header and footer are built each time a row is bound, so the nested
            // list is rebuilt from the bean's current tusuns.
            BaseRecyclerAdapter<PupilDetailEntity.DataBean> adapter = new TuSunItemAdapter(this, activity.getActivity(),
                    R.layout.item_pupil0_list, data.getTusuns());
            // The header is given no callback, so it shows only the content of its layout.
            adapter.addHeader(R.layout.layout_head_textview, null);
            // The footer keeps this row's bean and adapter, so a look-more tap loads into this row
            // and redraws only this nested list.
            adapter.addFooter(R.layout.layout_foot_textview, new FooterBinder(this, data, adapter));
            recyclerView.setLayoutManager(new LinearLayoutManager(activity.getActivity()));
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * Draws nested tusun rows with the same bindItem as the outer rows, then sets a grey
     * background.
     */
    private static class TuSunItemAdapter extends BaseRecyclerAdapter<PupilDetailEntity.DataBean>{

        final PupilItemBinder itemBinder;

        public TuSunItemAdapter(PupilItemBinder itemBinder, Context context, int layoutId,
                                List<PupilDetailEntity.DataBean> datas) {
            super(context, layoutId, datas);
            this.itemBinder = itemBinder;
        }

        @Override
        public void bindItem(View convertView, PupilDetailEntity.DataBean data) {
            itemBinder.activity.bindItem(convertView, data);
            View layoutBack = convertView.findViewById(R.id.layoutBack);
            layoutBack.setBackgroundResource(R.color.gray_f4_base);
        }
    }

    private static class FooterBinder implements BaseRecyclerAdapter.ItemFooterCallback {

        final PupilItemBinder itemBinder;
        final PupilDetailEntity.DataBean bean;
        final BaseRecyclerAdapter adapter;

        public FooterBinder(PupilItemBinder itemBinder, PupilDetailEntity.DataBean bean, BaseRecyclerAdapter adapter) {
            this.itemBinder = itemBinder;
            this.bean = bean;
            this.adapter = adapter;
        }

        @Override
        public void bindFooter(View convertView, int position) {
            TextView textView = convertView.findViewById(R.id.tvLookMore);
            String str;
            // For example, a count of 5 with 5 loaded shows the no-more text, while a count of 12
            // with 10 loaded shows look-more. The click listener is set in both cases.
            if (bean.getTusunCount() <= bean.getTusuns().size()) {
                str = itemBinder.activity.getString(R.string.aml_str_no_more);
            } else {
                str = itemBinder.activity.getString(R.string.aml_str_look_more);
            }
            textView.setText(str);
            textView.setOnClickListener(new LookMoreClickListener(this));
        }
    }

    /**
     * A tap passes the row's tusun list and apprentice user id to loadMore, which works out the
     * next page from the list's size.
     */
    private static class LookMoreClickListener implements View.OnClickListener {

        final FooterBinder footer;

        public LookMoreClickListener(FooterBinder footer) {
            this.footer = footer;
        }

        @Override
        public void onClick(View view) {
            footer.itemBinder.activity.loadMore(footer.adapter, footer.bean.getTusuns(),
                    footer.bean.getApprenticeUserId());
        }
    }

}

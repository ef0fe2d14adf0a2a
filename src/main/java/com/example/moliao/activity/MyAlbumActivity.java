/*
 * Shows the user's photo album in a three-column grid loaded from the server, and lets the user
 * add photos up to a total of nine or delete them. After the user picks photos, local placeholders
 * are appended to the grid's data list. skipNetworkLoad then makes the next refresh show that list
 * instead of fetching, and the images are uploaded as multipart parts. Every upload result, failed
 * delete or delete at position 0 triggers autoRefresh, which reloads the list from the server and
 * replaces the placeholders. saveAlbums copies the current list into UserSession. Leaving the
 * screen sets result code 10.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;

import com.example.moliao.R;
import com.example.moliao.model.moliao.AlbumEntity;
import com.example.moliao.model.moliao.AlbumListEntity;
import com.example.moliao.model.moliao.ResultEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.baselibrary.base.RecyclerViewz;
import com.vd.mediaz.activity.PublicPageImageActivity;
import com.vd.mediaz.bean.MediaBean;

import ui.UiHelper;

import tools.CommonUtil;

import picker.MediaPicker;

import helper.DialogHelper;

import dialog.TipDialog;

import network.ApiClient;

import session.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 我的相册
 */

public class MyAlbumActivity extends BaseAppCompatActivity {

    /**
     * Upper limit on album size. openPicker subtracts the current item count from it, so 4
     * existing items allow picking at most 5 more.
     */
    public static final int MAX_PICK_COUNT = 9;

    private TextView updateButton;
    /**
     * Its data list is the shared state: pickers append placeholders to it, deletes remove from
     * it, and saveAlbums copies it into the session.
     */
    private RecyclerViewz<AlbumListEntity.DataBean> albumRecycler;

    private MediaPicker pictureSelector;
    private TipDialog deleteDialog;
    /**
     * Set by the picker callback just before autoRefresh and cleared by loadPictures, so it
     * affects exactly one reload.
     */
    private boolean skipNetworkLoad = false;//是否跳过网络获取列表

    private void initAlbumRecycler() {
        // Grid with three columns; each cell is bound from one DataBean, and its pro value chooses
        // between a finished image and an upload placeholder.
        albumRecycler.setup(R.layout.item_pictures_item, new GridLayoutManager(getActivity(), 3), new RecyclerViewz.ItemBinder<AlbumListEntity.DataBean>() {
            @Override
            public void bind(View item, final AlbumListEntity.DataBean entity, final int position) {
                final ImageView portraitImg = item.findViewById(R.id.imgPortrait);
                ImageView deleteImg = item.findViewById(R.id.imgDelete);
                ProgressBar progressBar = item.findViewById(R.id.proBar);
                TextView tvAgain = item.findViewById(R.id.tvAgain);
                View layoutFront = item.findViewById(R.id.layoutFront);

                // Shows the thumbnail when the server provides one. Otherwise it uses the
                // original, which for a local placeholder is the picked file's cover path.
                if (!TextUtils.isEmpty(entity.getLitimg())) {
                    UiHelper.loadImage(getActivity(), portraitImg, entity.getLitimg());
                } else {
                    UiHelper.loadImage(getActivity(), portraitImg, entity.getOriginal());
                }
                // pro 0 marks a finished item, which can be viewed and deleted. Placeholders
                // created in openPicker have pro 1 and show the overlay and progress bar without a
                // delete button.
                if (entity.getPro() == 0) {
                    layoutFront.setVisibility(View.GONE);
                    tvAgain.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    deleteImg.setVisibility(View.VISIBLE);
                    portraitImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (CommonUtil.isFastClick()) {
                                return;
                            }
                            //点击查看大图
                            ArrayList<CharSequence> strings = new ArrayList<>();
                            // The preview gets the original of every item in the list in grid
                            // order, so the tapped position indexes straight into it.
                            for (int i = 0; i < albumRecycler.getDataList().size(); i++) {
                                strings.add(albumRecycler.getDataList().get(i).getOriginal());
                            }
                            // The shared-element name includes the position so the transition
                            // matches this cell's image in the preview.
                            Pair<View, String> pair = new Pair<>(v, "imgPortrait" + position);
                            Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pair)
                                    .toBundle();
                            PublicPageImageActivity.startWithUrls(getActivity(), strings, position, options);
                        }
                    });
                    //删除
                    deleteImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the position this cell was bound with; deleteRemote uses it
                            // to remove the row locally.
                            showDeleteDialog(entity.getMediaId(), position);
                        }
                    });
                } else {
                    layoutFront.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    tvAgain.setVisibility(View.GONE);
                    deleteImg.setVisibility(View.GONE);
                }
            }
        });
        //设置下拉刷新监听
        albumRecycler.setPullRefresh(new RecyclerViewz.OnRefreshListener() {
            @Override
            public void refresh(int page) {
                // Only page 1 loads data. A request for any later page calls autoRefresh instead,
                // so the album is always loaded as one full list.
                if (page == 1) {
                    loadPictures(page);
                } else {
                    albumRecycler.autoRefresh();
                }
            }
        });
        albumRecycler.setFootText("");
        albumRecycler.setFootText("");
        //设置没有内容的样式
        albumRecycler.setEmptyView(R.mipmap.img_no_data, "你还没有上传相册哦！");
        albumRecycler.setNoDataTextColor(R.color.white_base);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_album;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleText("我的相册");
        setStatusBar(true, R.color.transparent_base);
        updateButton = findViewById(R.id.tvUpdate);
        albumRecycler = findViewById(R.id.recyclerViewz);
        initAlbumRecycler();
        albumRecycler.autoRefresh();

        // The activity is the click listener; clicks reach noFastClick through the base class.
        updateButton.setOnClickListener(this);
        findViewById(R.id.nav_left_region).setOnClickListener(this);
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        switch (v.getId()) {
            case R.id.nav_left_region://返回
                finishWithResult();
                break;
            case R.id.tvUpdate: //上传图片
                openPicker();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pictureSelector != null) {
            pictureSelector.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
    }

    @Override
    public void onEvent(String error) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UiHelper.release(albumRecycler);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            // Back is handled by finishWithResult; returning false keeps the default back handling
            // from running as well.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // Result code 10 with an empty intent tells the caller that the album screen closed and
        // the album may have changed.
        setResult(10, data);
        finish();
    }

    private void openPicker() {
        if (pictureSelector == null) {
            // The picker and its callback are created once and reused for every later pick.
            pictureSelector = new MediaPicker(getActivity(), new MediaPicker.PickCallback() {
                @Override
                public void onPicked(List<MediaBean> mediaList) {
                    if (mediaList != null && !mediaList.isEmpty()) {
                        //先显示本地的
                        for (int i = 0; i < mediaList.size(); i++) {
                            // Only media of type 0 become placeholders; uploadMedia uses the same
                            // type filter.
                            if (mediaList.get(i).getType() == 0) {
                                AlbumListEntity.DataBean picture = new AlbumListEntity.DataBean(mediaList.get(i).getCover());
                                picture.setPro(1);
                                albumRecycler.getDataList().add(picture);
                            }
                        }
                        // This must be set before autoRefresh so the refresh shows the
                        // placeholders instead of replacing them with the server list.
                        skipNetworkLoad = true;
                        albumRecycler.autoRefresh();//刷新
                        //执行上传操作
                        uploadMedia(mediaList);
                    }
                }
            });
        }

        //根据已有图片的数量，更新要选择的数量
        if (albumRecycler.getDataList().size() < MAX_PICK_COUNT) {//最多上传9张
            // Sets media type 0 and caps the selection at the remaining room. The count includes
            // placeholders that are still uploading.
            pictureSelector.getOptions().setMediaType(0).setMaxCount(MAX_PICK_COUNT - albumRecycler.getDataList().size());
            pictureSelector.openAlbum();
        } else {
            UiHelper.showToast("暂时只支持上传9张照片呢");
        }
    }

    /**
     * 删除远程文件
     */
    private void deleteRemote(final int mediaId, final int position) {
        // Deletes on the server first; the grid changes only after success.
        ApiClient.request(ApiClient.getApi().deleteMedia(mediaId), new ApiClient.ApiCallback<ResultEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull ResultEntity resultEntity) {
                // Position 0 triggers a full reload instead of an in-place removal.
                if (position < 1) {//刷新数据
                    albumRecycler.autoRefresh();
                } else {
                    // The bounds check covers a list that shrank or was reloaded between opening
                    // the dialog and the server answering.
                    if (position < albumRecycler.getDataList().size()) {
                        //删除
                        albumRecycler.getDataList().remove(position);
                        albumRecycler.getAdapterz().notifyItemRemoved(position);
                        // Rebinding the rows after the removed one updates the positions their
                        // click listeners captured, so later previews and deletes use current
                        // indexes.
                        albumRecycler.getAdapterz().notifyItemRangeChanged(position, albumRecycler.getAdapterz().getItemCount());
                        saveAlbums();
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                albumRecycler.autoRefresh();
            }
        });
    }

    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, MyAlbumActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    private void uploadMedia(List<MediaBean> albumList) {
        if (albumList != null && !albumList.isEmpty()) {
            List<MultipartBody.Part> parts = new ArrayList<>();
            try {
                for (int i = 0; i < albumList.size(); i++) {
                    File file = new File(albumList.get(i).getCover());
                    if (file.exists()) {
                        if (albumList.get(i).getType() == 0) {
                            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
                            parts.add(MultipartBody.Part.createFormData("mediaFile", Uri.encode(file.getName()), fileBody));
                        }
                    }
                }
            } catch (Exception e) {
            }


            // If no file could be attached, a toast shows and nothing is sent; the list is
            // reloaded from the network so the placeholders go.
            if (parts.isEmpty()) {
                UiHelper.showToast("文件错误，请选择其他重试");
                albumRecycler.autoRefresh();
                return;
            }

            // Sends the session token, the current time in milliseconds as a string, and all parts
            // in one request.
            ApiClient.request(ApiClient.getUploadApi().uploadFile(UserSession.getToken(), System.currentTimeMillis() + "", parts),
                    new ApiClient.ApiCallback<AlbumEntity>(getActivity()) {

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(@NonNull AlbumEntity albumEntity) {
                            // A reload follows success or failure alike, so the placeholders are
                            // always replaced by what the server holds.
                            albumRecycler.autoRefresh();
                            if (albumEntity.getData() != null) {
                                // A reward dialog appears only when the response carries data.
                                DialogHelper.showTaskReward(albumEntity.getData().getTaskName(), albumEntity.getData().getTaskReward());
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            super.onFailure(error);
                            albumRecycler.autoRefresh();
                        }
                    });
        }
    }

    /**
     * 加载图片集列表
     */
    private void loadPictures(int page) {
        // Reuses the list as it is, with the just-added placeholders, then clears the flag so the
        // next refresh goes to the network.
        if (skipNetworkLoad) {
            List<AlbumListEntity.DataBean> pictures = new ArrayList<>();
            if (!albumRecycler.getDataList().isEmpty()) {
                pictures.addAll(albumRecycler.getDataList());
            }
            albumRecycler.setData(1, pictures);
            skipNetworkLoad = false;
        } else {
            showLoading();
            ApiClient.request(ApiClient.getApi().getAlbumList(), new ApiClient.ApiCallback<AlbumListEntity>(getActivity()) {
                @Override
                public void onSuccess(@NonNull AlbumListEntity albumListEntity) {
                    MyAlbumActivity.this.hideLoading();
                    // Replaces the list with the server's items; saveAlbums then keeps the session
                    // copy in step.
                    albumRecycler.setData(1, albumListEntity.getData());
                    saveAlbums();
                }

                @Override
                public void onFailure(String error) {
                    super.onFailure(error);
                    MyAlbumActivity.this.hideLoading();
                }
            });
        }
    }

    private void saveAlbums() {
        // Without user info in the session, the list stays only on screen.
        if (UserSession.getUserInfo() != null) {
            UserSession.getUserInfo().setAlbums(albumRecycler.getDataList());
        }
    }

    /**
     * 弹出删除
     */
    private void showDeleteDialog(final int mediaId, final int position) {
        // The dialog is built once; its title and message stay the same for every photo.
        if (deleteDialog == null) {
            deleteDialog = new TipDialog(getActivity());
            deleteDialog.setTitle("是要删除此图片吗？");
            deleteDialog.setMessage("点击确定删除");
        }

        // The positive button is set again on every call, so confirming deletes the photo whose
        // button was tapped last.
        deleteDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteRemote(mediaId, position);//远程删除
            }
        });

        deleteDialog.setNegativeButton("取消", null);

        deleteDialog.show();
    }

}

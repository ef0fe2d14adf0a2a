/*
 * Composes and uploads a post of text plus either up to nine pictures or one video, with an
 * optional location. The draft lives in static fields, so it outlives this screen: shareMedia and
 * launch fill or inspect it before the activity starts, the adapter's listeners edit it and call
 * refreshMedia, and only a successful publish or the give-up choice in confirmExit clears its
 * text, address and media. Media enter through showMediaMenu and openPicker, whose callback
 * appends the picked items and redraws the grid. publish turns the draft into multipart parts and
 * sends them through ApiClient, keeping the send button disabled until the reply.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moliao.R;
import com.example.moliao.bean.AddressBean;
import com.example.moliao.model.moliao.ResultEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.mediaz.bean.MediaBean;

import ui.UiHelper;

import adapter.BaseRecyclerAdapter;

import permission.PermissionHelper;

import tools.CommonUtil;
import logging.LogUtil;

import picker.MediaPicker;

import com.example.moliao.dialog.ReleaseOptionsPopup;
import popup.MenuDialog;
import dialog.TipDialog;

import network.ApiClient;

import session.UserSession;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 发布动态界面
 */
public class ReleaseNewsActivity extends BaseAppCompatActivity {

    private RecyclerView mRecyclerView;
    //图片选择或拍照
    private MediaPicker mMediaPicker;
    private View imgCloseLocation;
    private TextView tvLocation;
    private TextView tvCount;
    private EditText etWord;
    private TextView tvRelease;
    /**
     * Created lazily by updateMediaGrid, which needs mRecyclerView to have been found in initView
     * first.
     */
    private BaseRecyclerAdapter<MediaBean> mAdapter;

    /**
     * These are activity-level kinds, and MediaBean.getType uses a different scale. openPicker
     * maps MediaBean type 0 to TYPE_PICTURE and type 1 to TYPE_VIDEO.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_VIDEO = 2;

    /**
     * Kind of the current draft. It decides the grid limit, the picker limits, the menu entries
     * and the type field sent on publish, and initView overwrites it from the launching intent's
     * flag.
     */
    public static int mediaType = TYPE_NONE;
    /**
     * Set to null after publishing or giving up; hasDraft and the send check treat null like empty
     * text.
     */
    public static String content = "";//文字内容
    private static AddressBean address = null;//地址
    /**
     * Every item is expected to be of the one kind named by mediaType, and shareMedia, openPicker
     * and the delete listener all change this list.
     */
    public static List<MediaBean> selectedMedia = new ArrayList<>();

    //供适配器及其点击监听访问
    public static void refreshMedia(ReleaseNewsActivity activity) {
        // Bridge for the adapter's delete listener, because updateMediaGrid is private.
        activity.updateMediaGrid();
    }


    /**
     * 分享媒体
     *
     */
    public static void shareMedia(Activity activity, MediaBean... medias) {

        if (medias != null && medias.length > 0) {
            // Shared media are accepted only onto an empty draft, so an unfinished post is never
            // mixed with them.
            if (selectedMedia.isEmpty()) {
                for (int i = 0; i < medias.length; i++) {
                    if (medias[i] != null) {
                        // The first non-null item fixes the kind. Each later one must have the
                        // same MediaBean type and fit under the cap of nine pictures or one video.
                        // For example, ten pictures add nine, then the tenth fails the size check
                        // and the loop stops with a toast while the nine stay selected.
                        if (selectedMedia.isEmpty()) {
                            mediaType = medias[i].isPicture() ? TYPE_PICTURE : TYPE_VIDEO;
                            selectedMedia.add(medias[i]);
                        } else if (selectedMedia.get(0) != null &&
                                (selectedMedia.get(0).isPicture() || selectedMedia.get(0).isVideo())
                                && selectedMedia.get(0).getType() == medias[i].getType()
                                && selectedMedia.size() < (selectedMedia.get(0).isPicture() ? 9 : 1)) {
                            mediaType = selectedMedia.get(0).isPicture() ? TYPE_PICTURE : TYPE_VIDEO;
                            selectedMedia.add(medias[i]);
                        } else {
                            UiHelper.showToast( "分享部分参数或类型不匹配！");
                            break;
                        }
                    }
                }
            } else {
                UiHelper.showToast("你有保留的动态未发布哦！先发布了再分享吧！");
            }
        }
        // The screen opens whenever anything is selected, including a kept draft when sharing was
        // refused, so that draft is shown instead.
        if (selectedMedia.isEmpty()) {
            UiHelper.showToast("没有东西可分享哦！");
        } else {
            launch(activity);
        }

    }

    private void openPicker(boolean album) {
        // The picker and its callback are built once and reused. album true opens the gallery and
        // false opens the camera.
        if (mMediaPicker == null) {
            mMediaPicker = new MediaPicker(getActivity(), new MediaPicker.PickCallback() {
                @Override
                public void onPicked(List<MediaBean> pci) {
                    hideLoading();
                    if (pci.isEmpty()) {
                        return;
                    }
                    // The first item's MediaBean type sets the kind for the whole batch. A batch
                    // whose first type is neither 0 nor 1 is not added, but the grid is still
                    // redrawn.
                    if (pci.get(0).getType() == 0) {
                        selectedMedia.addAll(pci);
                        mediaType = TYPE_PICTURE;
                    } else if (pci.get(0).getType() == 1) {
                        selectedMedia.addAll(pci);
                        mediaType = TYPE_VIDEO;
                    }
                    updateMediaGrid();
                }
            });
        }
        if (album) {
            //打开相册 选择图片或者视频
            int maxPictureNum = 9 - selectedMedia.size();
            // Remaining room per kind. With three pictures held, maxPictureNum is 6 and this is
            // -2, and the kind check below then forces the video limit to 0.
            int maxVideoNum = 1 - selectedMedia.size();
            // A non-empty selection re-derives mediaType from its first item, so the limits follow
            // what is actually held.
            if (!selectedMedia.isEmpty()) {
                if (selectedMedia.get(0).getType() == 0) {
                    mediaType = TYPE_PICTURE;
                } else if (selectedMedia.get(0).getType() == 1) {
                    mediaType = TYPE_VIDEO;
                }
            }
            //最多上传图片张数、最多可上传视频个数
            if (mediaType == TYPE_PICTURE) {
                maxVideoNum = 0;
            } else if (mediaType == TYPE_VIDEO) {
                maxPictureNum = 0;
            }
            // With an empty selection and TYPE_NONE, neither limit is zeroed, so the album allows
            // up to nine pictures or one video.
            mMediaPicker.getOptions().setMaxCount(maxPictureNum)
                    .setMaxVideoCount(maxVideoNum);
            mMediaPicker.openAlbum();
        } else {
            //拍照或录制视频
            if (mediaType == TYPE_PICTURE) {
                // Capture needs mediaType already set; with TYPE_NONE neither branch runs and no
                // camera opens.
                mMediaPicker.takePhoto();
            } else if (mediaType == TYPE_VIDEO) {
                mMediaPicker.recordVideo();
            }
        }
    }

    public static void launch(final Activity activity){
        // With a draft, the screen reopens with the draft's kind and no picker. Otherwise a popup
        // asks for album or camera and picture or video, and the chosen launch opens the matching
        // picker on arrival.
        if (hasDraft()) {
            launch(activity, mediaType);
        } else {
            //没有草稿时先选择发布方式
            new ReleaseOptionsPopup(activity).setPhotoListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launch(activity, TYPE_PICTURE, true);
                }
            }).setVideoListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launch(activity, TYPE_VIDEO, true);
                }
            }).setTakePhotoListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launch(activity, TYPE_PICTURE, false);
                }
            }).setTakeVideoListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launch(activity, TYPE_VIDEO, false);
                }
            }).show();
        }
    }

    public static void launch(Activity activity,int flag){
        // No isSelect extra is added, so initView opens no picker for this launch.
        Intent intent = new Intent();
        intent.setClass(activity,ReleaseNewsActivity.class);
        intent.putExtra("flag",flag);
        activity.startActivity(intent);
    }

    public static void launch(Activity activity,int flag,boolean isSelect){
        Intent intent = new Intent();
        intent.setClass(activity,ReleaseNewsActivity.class);
        intent.putExtra("flag",flag);
        // initView passes this value to openPicker, where true means album and false means camera.
        intent.putExtra("isSelect",isSelect);
        activity.startActivity(intent);
    }

    /**
     * 更新列表
     */
    private void updateMediaGrid() {
        // Built once; later calls only adjust the footer and refresh the grid.
        if (mAdapter == null) {
            mAdapter = new MediaAdapter(this, getActivity(), R.layout.item_pictrue_list, selectedMedia);
            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            mRecyclerView.setAdapter(mAdapter);
        }
        // The add tile is hidden once the draft is full: one video, or nine items. For example,
        // two pictures keep the footer, so the grid shows three cells.
        if ((mediaType == TYPE_VIDEO && selectedMedia.size() >= 1) || selectedMedia.size() >= 9) {
            mAdapter.removeFooter();
        } else {
            // The footer reuses the item layout, showing the add icon, and tapping it opens the
            // media menu.
            mAdapter.addFooter(R.layout.item_pictrue_list, new BaseRecyclerAdapter.ItemFooterCallback() {
                @Override
                public void bindFooter(View convertView, int dataPos) {
                    ImageView footImage = convertView.findViewById(R.id.imgPortrait);
                    footImage.setImageResource(R.mipmap.icon_release_add);
                    footImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMediaMenu();
                        }
                    });
                }
            });
        }
        mAdapter.notifyDataSetChanged();

    }

    private void updateLocation() {
        // The location text's selected state marks whether a location is set, and the close icon
        // appears only then.
        if (address == null) {
            tvLocation.setText(R.string.aml_str_your_location);
            tvLocation.setSelected(false);
            imgCloseLocation.setVisibility(View.GONE);
        } else {
            tvLocation.setSelected(true);
            tvLocation.setText(address.getName());
            imgCloseLocation.setVisibility(View.VISIBLE);
        }
    }

    private void publish() {
        // parts carries the files, params the text body and params1 the plain fields; all three go
        // to releaseNews.
        List<MultipartBody.Part> parts = new ArrayList<>();
        Map<String, RequestBody> params = new HashMap<>();
        Map<String, Object> params1 = new HashMap<>();
        try {
            for (int i = 0; i < selectedMedia.size(); i++) {
                if (mediaType == TYPE_PICTURE) {
                    String videoPath = selectedMedia.get(i).getCover();
                    File file;
                    if (videoPath.contains("content://")) {
                        file = CommonUtil.uriToFile(getActivity(), videoPath);
                    } else {
                        file = new File(videoPath);
                    }
                    // A path with no existing file is skipped without a message; only an empty
                    // result overall is reported below.
                    if (file != null && file.exists()) {
                        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
                        // File names are URI-encoded before they go into the multipart header.
                        parts.add(MultipartBody.Part.createFormData("mediaFile", Uri.encode(file.getName()), fileBody));
                    }
                } else if (mediaType == TYPE_VIDEO) {
                    // Each video item sends two parts, the cover image as coverFile and the video
                    // as videoFile, each path resolved the same way as a picture.
                    String tp = selectedMedia.get(i).getCover();
                    File tpFile;
                    if (tp.contains("content://")) {
                        tpFile = CommonUtil.uriToFile(getActivity(), tp);
                    } else {
                        tpFile = new File(tp);
                    }
                    if (tpFile != null && tpFile.exists()) {
                        RequestBody tpBody = RequestBody.create(MediaType.parse("image/*"), tpFile);
                        parts.add(MultipartBody.Part.createFormData("coverFile", Uri.encode(tpFile.getName()), tpBody));
                    }
                    String path = selectedMedia.get(i).getVideoPath();
                    File file;
                    if (path.contains("content://")) {
                        file = CommonUtil.uriToFile(getActivity(), path);
                    } else {
                        file = new File(path);
                    }
                    if (file != null && file.exists()) {
                        LogUtil.log("videoPath:" + file.getName());
                        RequestBody fileBody = RequestBody.create(MediaType.parse("video/*"), file);
                        parts.add(MultipartBody.Part.createFormData("videoFile", Uri.encode(file.getName()), fileBody));
                    }
                } else {
                    // With TYPE_NONE there is nothing to upload, so the method stops before any
                    // request.
                    UiHelper.showToast(getString(R.string.aml_tip_no_support_only_word));
                    return;
                }
            }
            // Reached when every file was missing, for example two pictures whose files no longer
            // exist; no request is sent.
            if (parts.isEmpty()) {
                UiHelper.showToast(getString(R.string.aml_tip_no_support_only_word));
                return;
            }
            params.put("content", RequestBody.create(MediaType.parse("text/plain"), content));
            // type carries the activity's kind, 1 or 2, not the MediaBean type.
            params1.put("type", mediaType);
            // Coordinates are sent only when a location was chosen.
            if (null != address) {
                params1.put("lon", address.getLon());
                params1.put("lat", address.getLat());
            }
        } catch (Exception e) {
            // Any exception while building the parts, such as a null path, ends here with a retry
            // toast and no request.
            UiHelper.showToast(getActivity(), getString(R.string.aml_tip_err_try_again));
            return;
        }

        // The send button stays disabled and the loading dialog stays up until the callback
        // answers, so a second tap cannot start another upload.
        tvRelease.setEnabled(false);
        showLoading(getString(R.string.aml_str_release_ing));

        // The current time in milliseconds is passed as a string along with the session token.
        ApiClient.request(ApiClient.getApi().releaseNews(
                UserSession.getToken(), System.currentTimeMillis() + "", params, params1, parts
        ), new ApiClient.ApiCallback<ResultEntity>(getActivity()) {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(@NonNull ResultEntity resultEntity) {
                tvRelease.setEnabled(true);
                hideLoading();
                UiHelper.showToast(getString(R.string.aml_str_release_success));
                // Only success clears the draft, so after a failure the same content can be sent
                // again.
                content = null;
                address = null;
                selectedMedia.clear();
                finish();
                // Posted after finish so EventBus subscribers to this string learn that a post was
                // made.
                EventBus.getDefault().post("REFRESH_STATUS_NEWS");

            }

            @Override
            public void onFailure(String errorMsg) {
                super.onFailure(errorMsg);
                tvRelease.setEnabled(true);
                hideLoading();
            }
        });
    }

    private void showMediaMenu() {
        MenuDialog dialog = new MenuDialog(getActivity());
        // The menu follows the draft. Pictures held allow only album pictures and taking a photo,
        // and a video held allows only album video and recording. With nothing held, all four
        // entries appear, and each sets mediaType before opening the picker.
        if (!selectedMedia.isEmpty() && mediaType == TYPE_PICTURE) {
            //当前存在已选择图片且图片类型，只允许继续选取图片
            dialog.addItem(getString(R.string.aml_str_photo), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPicker(true);
                }
            });
        } else if (!selectedMedia.isEmpty() && mediaType == TYPE_VIDEO) {
            //当前存在已选择视频且视频类型，只允许继续选取视频
            dialog.addItem(getString(R.string.aml_str_video), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPicker(true);
                }
            });
        } else {
            dialog.addItem(getString(R.string.aml_str_photo), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaType = TYPE_PICTURE;
                    openPicker(true);
                }
            });
            dialog.addItem(getString(R.string.aml_str_video), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaType = TYPE_VIDEO;
                    openPicker(true);
                }
            });
        }

        // The capture entries use the same rule, and an empty selection shows both.
        if (selectedMedia.isEmpty() || mediaType == TYPE_PICTURE) {
            dialog.addItem(getString(R.string.aml_str_take_photo), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaType = TYPE_PICTURE;
                    openPicker(false);
                }
            });
        }
        if (selectedMedia.isEmpty() || mediaType == TYPE_VIDEO) {
            dialog.addItem(getString(R.string.aml_str_take_video), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaType = TYPE_VIDEO;
                    openPicker(false);
                }
            });
        }
        dialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_release_news;
    }

    @Override
    public void onEvent(String titleName) {

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The launching flag replaces the kind left in the static field, which is why launch
        // passes the draft's own kind when a draft exists.
        mediaType = getIntent().getIntExtra("flag", TYPE_NONE);
        setTitleText(getString(R.string.aml_title_release_status));
        setStatusBar(true,R.color.transparent_base);
        mRecyclerView = findViewById(R.id.recyclerView);
        imgCloseLocation = findViewById(R.id.imgCloseLocation);
        tvLocation = findViewById(R.id.tvLocation);
        tvCount = findViewById(R.id.tvCount);
        etWord = findViewById(R.id.etWord);
        tvRelease = findViewById(R.id.tvRelease);

        //添加监听
        findViewById(R.id.tvRelease).setOnClickListener(this);
        findViewById(R.id.tvLocation).setOnClickListener(this);
        findViewById(R.id.nav_left_region).setOnClickListener(this);
        imgCloseLocation.setOnClickListener(this);
        etWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refreshes the static draft text and the counter, which counts trimmed
                // characters against 200. For example, "  hi " is stored as "hi" and shows 2/200.
                content = etWord.getText().toString().trim();
                tvCount.setText(content.length() + "/200");
            }
        });
        updateLocation();
        updateMediaGrid();
        // Set after the watcher is attached, so restoring the draft text also refreshes content
        // and the counter.
        etWord.setText(content);
        if (getIntent().hasExtra("isSelect")){
            // isSelect is present only when launched from the options popup, and its value picks
            // album or camera. It is removed afterwards so a later initView with the same intent
            // does not open the picker again.
            openPicker(getIntent().getBooleanExtra("isSelect",true));
            //使用完以后移除数据
            getIntent().removeExtra("isSelect");
        }
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        switch (v.getId()) {
            case R.id.nav_left_region:
                confirmExit();
                break;
            case R.id.tvLocation:
                // Request code 5 is the one onActivityResult matches to read the chosen address.
                MyAddressActivity.start(getActivity(), 5);
                break;
            case R.id.imgCloseLocation:
                address = null;
                updateLocation();
                break;
            // The checks run in order: text is required first, then at least one media item, and
            // only then does publish run.
            case R.id.tvRelease:
                //发送
                if (TextUtils.isEmpty(content)) {
                    UiHelper.showToast(getString(R.string.aml_tip_word_empty));
                } else if (mediaType == TYPE_NONE || selectedMedia.isEmpty()) {
                    LogUtil.log("flag:" + mediaType, "pci.size:" + selectedMedia.size());
                    UiHelper.showToast(getString(R.string.aml_tip_no_support_only_word));
                } else if (mediaType == TYPE_PICTURE && selectedMedia.isEmpty()) {
                    UiHelper.showToast(getString(R.string.aml_tip_no_picture));
                } else if (mediaType == TYPE_VIDEO && selectedMedia.isEmpty()) {
                    UiHelper.showToast(getString(R.string.aml_tip_no_video));
                } else {
                    publish();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is handed to the picker when one exists, before the address check below.
        if (mMediaPicker != null)
            mMediaPicker.onActivityResult(getActivity(), requestCode, resultCode, data);
        // Address results come back under request code 5 with MyAddressActivity's own result code,
        // carrying the bean in the addressBean extra.
        if (requestCode == 5 && resultCode == MyAddressActivity.RESULT_ADDRESS_SELECTED) {
            //返回地址选择界面
            address = (AddressBean) data.getSerializableExtra("addressBean");
            updateLocation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UiHelper.release(mRecyclerView);
        // The picker cache is cleared only when the draft holds no media, and it runs on a
        // background thread so onDestroy does not wait for it.
        clearPickerCache();
    }

    public static void clearPickerCache() {
        if (selectedMedia == null || selectedMedia.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaPicker.clearCache();
                }
            }).start();
        }
    }

    public static boolean hasDraft() {
        // A draft is any non-empty text or any selected media; an address alone does not count.
        return !TextUtils.isEmpty(content) || !selectedMedia.isEmpty();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so leaving always goes through confirmExit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void confirmExit() {
        // Save just finishes and keeps the static draft for the next launch, while give up clears
        // the text, address and media first.
        if (!TextUtils.isEmpty(content) || !selectedMedia.isEmpty()) {
            TipDialog tip = new TipDialog(getActivity());
            tip.setTitle(getString(R.string.aml_tip_tip))
                    .setMessage(getString(R.string.aml_str_save_edit_tip))
                    .setPositiveButton(getString(R.string.aml_str_save), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.aml_str_give_up), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            content = null;
                            address = null;
                            selectedMedia.clear();
                            finish();
                        }
                    }).show();
        } else {
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance redraws its views from the static draft; the new intent's flag is not
        // read here.
        updateLocation();
        updateMediaGrid();
        etWord.setText(content);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionHelper.onRequestResult(getActivity(), permissions, grantResults, false)) {
            // When PermissionHelper.onRequestResult returns true for request code 2, 3 or 4, the
            // media menu is shown again.
            if (requestCode == 2
                    || requestCode == 3
                    || requestCode == 4) {
                showMediaMenu();
            }
        }
    }
}

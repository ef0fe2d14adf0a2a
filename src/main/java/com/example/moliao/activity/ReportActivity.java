/*
 * Lets the user report another user, identified by a userId extra. The user picks one preset
 * reason, types a detail text, attaches up to 7 pictures and can choose to add the user to the
 * blacklist afterwards. initView checks the id, then initReasons fills the reasons and builds both
 * grids. Pictures come from a shared MediaPicker, opened from a PhotoDialog on the grid's footer,
 * and land in picturePaths, which PictureAdapter and the remove listener also use. Submitting
 * checks the reason and detail, uploads everything as one multipart request, and on success either
 * finishes or first calls blockUser when the checkbox is ticked.
 */
package com.example.moliao.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moliao.R;
import com.example.moliao.bean.ReasonBean;
import com.example.moliao.model.moliao.ResultEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.mediaz.bean.MediaBean;

import adapter.BaseRecyclerAdapter;

import ui.UiHelper;

import permission.PermissionHelper;

import picker.MediaPicker;

import dialog.PhotoDialog;

import network.ApiClient;

import session.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ReportActivity extends BaseAppCompatActivity {

    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] MEDIA_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private RecyclerView reasonRecycler;
    private BaseRecyclerAdapter<ReasonBean> reasonAdapter;
    private List<ReasonBean> reasons = new ArrayList<>();
    private EditText reasonEdit;
    private CheckBox blackCheck;
    private MediaPicker mediaPicker;
    private RecyclerView pictureRecycler;
    private BaseRecyclerAdapter<String> pictureAdapter;
    private List<String> picturePaths = new ArrayList<>();

    /**
     * Replaced in initView by the userId extra; both the report call and the blacklist call send
     * it.
     */
    private String userId = "";


    @Override
    public void onEvent(String message) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_report;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleText(getString(R.string.aml_title_report));
        setStatusBar(true, R.color.transparent_base);
        userId = getIntent().getStringExtra("userId");

        // getStringExtra returns null when the extra is absent. isEmpty covers both null and an
        // empty id, and the activity closes before any view is set up.
        if(TextUtils.isEmpty(userId)){
            UiHelper.showDataError();
            finish();
            return;
        }

        reasonEdit = findViewById(R.id.etReason);
        blackCheck = findViewById(R.id.cbBlack);
        reasonRecycler = findViewById(R.id.recyclerView);
        pictureRecycler = findViewById(R.id.recyclerView1);
        findViewById(R.id.tvSubmit).setOnClickListener(this);

        // This must run after the recycler views are looked up, since it builds both grids on
        // them.
        initReasons();

    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);

        if(v.getId() == R.id.tvSubmit){

            // The first selected reason wins. initReasons preselects one and the reason click
            // handler keeps exactly one selected, so this normally finds a value.
            String reason = "";
            for(int i = 0; i< reasons.size(); i++){
                ReasonBean recordBean = reasons.get(i);
                if (recordBean.isSelected()) {
                    reason = recordBean.getValue();
                    break;
                }
            }

            if(TextUtils.isEmpty(reason)){
                UiHelper.showToast(getString(R.string.aml_tip_choose_report_tip));
                return;
            }

            // The detail is trimmed, so text made only of spaces counts as empty.
            String reasonDetail = reasonEdit.getText().toString().trim();

            if(TextUtils.isEmpty(reasonDetail)){
                UiHelper.showToast(getString(R.string.aml_tip_input_reason));
                return;
            }

            submitReport(userId,reason,reasonDetail);

        }
    }

    private void submitReport(String userId,String reason,String reasonDetail){

        // Each picture path becomes one file part named mediaFile. With no pictures the list is
        // empty and the report is still sent.
        List<MultipartBody.Part> parts = new ArrayList<>();

        for (int i = 0; i< picturePaths.size(); i++) {
            File mediaFile = new File(picturePaths.get(i));
            RequestBody videoBody = RequestBody.create(MediaType.parse("image/*"), mediaFile);
            // Uri.encode percent-escapes the file name for the part header; for example, my
            // photo.jpg becomes my%20photo.jpg.
            MultipartBody.Part part = MultipartBody.Part.createFormData("mediaFile", Uri.encode(mediaFile.getName()), videoBody);
            parts.add(part);
        }

        Map<String, RequestBody>    params      = new HashMap<>();

        RequestBody reasonBody =  RequestBody.create(MediaType.parse("text/plain"), reason);
        params.put("reason", reasonBody);
        RequestBody reasonDetailBody =  RequestBody.create(MediaType.parse("text/plain"), reasonDetail);
        params.put("reasonDetail", reasonDetailBody);

        Map<String, Long>    ids          = new HashMap<>();
        // userId must parse as a long here; otherwise Long.parseLong throws NumberFormatException.
        ids.put("reportUserId", Long.parseLong(userId));


        // When the checkbox is ticked, the loading indicator stays up through the blacklist call,
        // and blockUser hides it.
        showLoading(getString(R.string.aml_str_photo_update_ing));

        ApiClient.request(ApiClient.getUploadApi().reportUser(UserSession.getToken(), String.valueOf(System.currentTimeMillis()),params,ids,parts), new ApiClient.ApiCallback<ResultEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull ResultEntity result) {
                // The checkbox is read when the report succeeds, not when submit is tapped.
                if(blackCheck.isChecked()){
                    blockUser();
                }else{
                    UiHelper.showToast(getString(R.string.aml_str_report_success));
                    hideLoading();
                    finish();
                }
            }

            @Override
            public void onFailure(String errMsg) {
                super.onFailure(errMsg);
                hideLoading();
            }
        });

    }

    /**
     * Runs only after a successful report. On success it shows its own toast in place of the plain
     * report message and finishes. On failure it hides loading and stays open, with the report
     * already sent.
     */
    private void blockUser(){

        ApiClient.request(ApiClient.getApi().addToBlacklist(userId), new ApiClient.ApiCallback<ResultEntity>(true) {
            @Override
            public void onSuccess(@NonNull ResultEntity result) {
                hideLoading();
                UiHelper.showToast(getString(R.string.aml_str_report_black_success));
                finish();
            }

            @Override
            public void onFailure(String errMsg) {
                super.onFailure(errMsg);
                hideLoading();
            }
        });
    }
    private void initPictures() {
        pictureAdapter = new PictureAdapter(this,getActivity(), R.layout.item_pictures_report, picturePaths);
        // The footer reuses the picture item layout as an add button, with the delete icon hidden
        // and a camera icon shown.
        pictureAdapter.addFooter(R.layout.item_pictures_report, new BaseRecyclerAdapter.ItemFooterCallback() {
            @Override
            public void bindFooter(View v, int position) {
                ImageView imgPortrait = v.findViewById(R.id.imgPortrait);
                ImageView imgDelete = v.findViewById(R.id.imgDelete);
                imgDelete.setVisibility(View.GONE);
                UiHelper.loadImage(getActivity(),imgPortrait,R.mipmap.icon_take_video);
                v.setOnClickListener(v1 -> {

                    // The 7-picture limit is checked before the dialog opens, so a full grid shows
                    // a toast instead.
                    if (picturePaths.size() >= 7) {
                        UiHelper.showToast(getString(R.string.aml_tip_max_photo_length));
                        return;
                    }

                        // The dialog and its album and camera handlers are created on the first
                        // tap and reused afterwards.
                        if (photoDialog == null) {
                            photoDialog = new PhotoDialog(getActivity());
                            photoDialog.setOnAlbumClickListener(v11 -> {
                                launchImagePicker();
                            });
                            photoDialog.setOnCameraClickListener(v12 -> {
                                launchCamera();
                            });
                        }
                        photoDialog.show();

                });
            }
        });

        // Pictures and the add footer sit in a 4-column grid.
        pictureRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        pictureRecycler.setAdapter(pictureAdapter);
    }



    private PhotoDialog photoDialog;

    /**
     * Creates the picker once; album and camera both deliver their results through this one
     * callback.
     */
    private MediaPicker getMediaPicker() {
        if (mediaPicker == null) {
            mediaPicker = new MediaPicker(getActivity(), new MediaPicker.PickCallback() {

                @Override
                public void onPicked(List<MediaBean> files) {
                    if (files == null || files.isEmpty()) return;

                    for (int i = 0; i < files.size(); i++) {

                        // Only images (type 0) are kept, up to 7 pictures
                        if(files.get(i).getType() == 0){

                            // Stops at the limit. With 6 pictures and 3 images picked, the first
                            // image is added, the second shows the toast and the loop ends, so the
                            // third is dropped.
                            if(picturePaths.size() >= 7){
                                UiHelper.showToast(getString(R.string.aml_str_max_choose_photo));
                                break;
                            }

                            picturePaths.add(files.get(i).getCover());
                        }
                    }
                    // A single notify after the loop redraws the grid for all added paths.
                    pictureAdapter.notifyDataSetChanged();
                }
            });
        }
        return mediaPicker;
    }

    private void launchImagePicker() {

        // Remaining slots up to the 7-picture limit
        int selectTemp = 7 - picturePaths.size();

        // The max count is set again on every open because the remaining room shrinks as pictures
        // are added; for example, 5 pictures leave room for 2.
        getMediaPicker().getOptions().setMaxCount(selectTemp).setMediaType(0);
        getMediaPicker().openAlbum();
    }

    private void launchCamera() {
        getMediaPicker().takePhoto();
    }

    private void initReasons(){

        // The first reason starts selected, so submit has a default reason until the user picks
        // another.
        ReasonBean defaultReason = new ReasonBean(getString(R.string.aml_str_reason_data_err));
        defaultReason.setSelected(true);
        reasons.add(defaultReason);
        reasons.add(new ReasonBean(getString(R.string.aml_str_reason_personal_attack)));
        reasons.add(new ReasonBean(getString(R.string.aml_str_reason_political_speech)));
        reasons.add(new ReasonBean(getString(R.string.aml_str_reason_vulgar_pornography)));
        reasons.add(new ReasonBean(getString(R.string.aml_str_reason_other)));
        initReasonRecycler();
        initPictures();

    }

    private void initReasonRecycler() {

        reasonAdapter = new BaseRecyclerAdapter<ReasonBean>(getActivity(), R.layout.item_report_reason1_list, reasons) {
            @Override
            public void bindItem(View itemView, ReasonBean data) {
                TextView textView = itemView.findViewById(R.id.tvValue);
                textView.setSelected(data.isSelected());
                textView.setText(data.getValue());

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Clearing every reason before selecting the tapped one keeps the choice
                        // single, since submit reads only the first selected entry.
                        for(int i = 0; i< reasons.size(); i++){
                            ReasonBean recordBean = reasons.get(i);
                            recordBean.setSelected(false);
                        }

                        data.setSelected(true);

                        reasonAdapter.notifyDataSetChanged();

                    }
                });
            }
        };

        reasonRecycler.setLayoutManager(new GridLayoutManager(getActivity(),2));
        reasonRecycler.setAdapter(reasonAdapter);
    }

    public static void start(Activity mContext, String userId){
        Intent intent = new Intent();
        intent.setClass(mContext,ReportActivity.class);
        intent.putExtra("userId",userId);
        mContext.startActivity(intent);
    }

    /**
     * Returns the live list, not a copy; RemovePictureListener removes paths from it directly.
     */
    List<String> getPicturePaths() {
        return picturePaths;
    }

    BaseRecyclerAdapter<String> getPictureAdapter() {
        return pictureAdapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only once the picker exists; before that, only super handles them.
        if (mediaPicker != null) {
            mediaPicker.onActivityResult(getActivity(),requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        UiHelper.release(pictureRecycler);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When PermissionHelper.onRequestResult returns true, request code 2 retries the album and
        // 3 retries the camera; other codes do nothing.
        if (PermissionHelper.onRequestResult(getActivity(), permissions, grantResults, false)) {
            if (requestCode == 2) {
                launchImagePicker();
            } else if (requestCode == 3) {
                launchCamera();
            }
        }
    }
}

/*
 * Shows the signed-in user's basic profile and lets each field be edited, then sends every field
 * back in one save request. loadData fetches the profile, stores it in UserSession and calls
 * bindData, which copies it into the row views, the four text fields, userInfo and the six
 * interest lists. Taps go through noFastClick: some fields change in place through option pickers,
 * others open editor screens whose answers come back through onActivityResult by request and
 * result codes. Every edit sets changed, which makes leaving ask for confirmation, and saveChanges
 * clears it on success. The avatar is the exception: it is uploaded alone as soon as it is picked.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.moliao.R;
import com.example.moliao.bean.AddressBean;
import com.example.moliao.model.moliao.EditEntity;
import com.example.moliao.model.moliao.LoveAllEntity;
import com.example.moliao.model.moliao.MyMainEntity;
import com.example.moliao.model.moliao.ResultEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.mediaz.bean.MediaBean;

import network.ApiClient;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import picker.MediaPicker;

import util.PickerOptions;
import helper.DialogHelper;

import dialog.TipDialog;
import dialog.OptionPicker;
import popup.MenuDialog;

import ui.UiHelper;

import session.UserSession;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑基本资料
 */
public class EditBaseActivity extends BaseAppCompatActivity
{
    /**
     * Left-hand labels of the nine rows, each the tvName view inside its row and given its text in
     * initView.
     */
    private TextView          nickNameName,
                              birthName,
                              signName,
                              addressName,
                              heightName,
                              emotionName,
                              educationName,
                              incomeName,
                              occupationName;
    /**
     * Right-hand value views of the nine rows, each the tvValue inside its row; setValue writes
     * them so a null shows as blank.
     */
    private TextView          nickNameValue,
                              birthValue,
                              signValue,
                              heightValue,
                              emotionValue,
                              educationValue,
                              incomeValue,
                              occupationValue,
                              addressValue;
    /**
     * Row containers; each includes a tvName and a tvValue, and a click on any of them reaches
     * noFastClick through this activity.
     */
    private View              nickNameLayout,
                              birthLayout,
                              signLayout,
                              addressLayout,
                              heightLayout,
                              emotionLayout,
                              educationLayout,
                              incomeLayout,
                              occupationLayout;
    /**
     * Built on the first tap of their row and kept for later taps; each writes its choice into
     * userInfo and its value view.
     */
    private OptionPicker      educationPicker,
                              heightPicker,
                              emotionPicker,
                              incomePicker;

    /**
     * Held apart from userInfo because saveChanges sends them as separate arguments; bindData
     * seeds them and the editor results in onActivityResult replace them.
     */
    private String            nickname,
                              sign,
                              birth,
                              region;

    /**
     * Set by every edit and cleared only by a successful save; confirmExit reads it to decide
     * whether to ask before leaving.
     */
    private boolean changed = false;
    /**
     * True while a profile request is in flight, so a tap during loading does not start a second
     * one.
     */
    private boolean loading = false;
    /**
     * True while a save request is in flight; a second save tap only shows a busy tip.
     */
    private boolean saving  = false;

    /**
     * Null until a load returns data; while it stays null, every row except back answers a tap
     * with a wait toast.
     */
    private MyMainEntity.DataBean userData;

    /**
     * Once a load returns data this is set, to a blank object when the profile has none, so the
     * pickers and saveChanges have something to read and write.
     */
    private MyMainEntity.DataBean.UserInfo userInfo;

    /** The interest tags picked, by kind (0: sport ... 5: travel). */
    private final List<ArrayList<LoveAllEntity.DataBean.Dio>> loves = new ArrayList<>();
    /**
     * Value view of the interests row, filled by showLoves.
     */
    private TextView lovesValue;
    private ImageView avatarImage;
    /**
     * Created on the first avatar tap; onActivityResult forwards every result to it so it can
     * finish its own pick.
     */
    private MediaPicker avatarPicker;

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_edit_base_data;
    }

    /**
     * Used by both the title bar back area and the hardware back key, so both paths ask the same
     * question.
     */
    private void confirmExit()
    {
        if (changed)
        {
            // Only the abandon button finishes; the go-on button has no listener, so the dialog
            // just closes and edits stay.
            new TipDialog(getActivity())
                    .setTitle(getString(R.string.aml_str_change_data))
                    .setMessage(getString(R.string.aml_str_cancel_change_data))
                    .setNegativeButton(getString(R.string.aml_str_go_on), null)
                    .setPositiveButton(getString(R.string.aml_str_abandon), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            finish();
                        }
                    })
                    .show();

            // Returning here leaves the decision to the dialog; without it the finish below would
            // close the screen at once.
            return;
        }

        finish();
    }

    private void loadData()
    {
        showLoading();
        // Set after the spinner is shown and cleared in both callbacks, so a failed load can be
        // retried by tapping a row.
        loading = true;

        ApiClient.request(ApiClient.getApi()
                                   .getMyInfo(),
                          new ApiClient.ApiCallback<MyMainEntity>(getActivity())
                          {
                              @Override
                              public void onSuccess(@NonNull MyMainEntity entity)
                              {
                                  loading = false;
                                  hideLoading();

                                  // With no data, userData stays null, so the rows keep showing
                                  // the wait toast and a tap starts a new load.
                                  if (entity.getData() == null)
                                  {
                                      return;
                                  }

                                  userData = entity.getData();
                                  // Saved to the session before bindData, because bindData reads
                                  // the four text fields and the avatar from UserSession rather
                                  // than from the entity here.
                                  UserSession.saveMyInfo(userData);

                                  // Both the contact and its user info must be present; any
                                  // missing level falls back to a blank UserInfo.
                                  if (userData.getContact() != null && userData.getContact()
                                                                               .getUserInfo() != null)
                                  {
                                      userInfo = userData.getContact()
                                                         .getUserInfo();

                                      if (userInfo == null)
                                      {
                                          userInfo = new MyMainEntity.DataBean.UserInfo();
                                      }

                                  }
                                  else
                                  {
                                      userInfo = new MyMainEntity.DataBean.UserInfo();
                                  }

                                  // Called only after userInfo is set, because bindData fills the
                                  // picker rows and interest lists from it.
                                  bindData();
                              }

                              @Override
                              public void onFailure(String errMsg)
                              {
                                  super.onFailure(errMsg);
                                  loading = false;
                                  hideLoading();
                              }
                          });
    }

    /**
     * The four text fields are seeded from UserSession, which the load has just filled.
     * saveChanges sends these values back unchanged unless an editor replaces them.
     */
    private void bindData()
    {
        // Nothing is bound before a load has returned data.
        if (userData != null)
        {
            MyMainEntity.DataBean it = UserSession.getUserInfo();

            nickname = it.getNickname();
            sign = it.getSignature();
            birth = it.getBirth();
            region = it.getRegion();

            // Shows the same session values just copied into the four fields, so the views and
            // what saveChanges sends start out equal.
            setValue(nickNameValue, UserSession.getUserInfo()
                                                              .getNickname());
            setValue(birthValue, UserSession.getUserInfo()
                                                           .getBirth());
            setValue(signValue, UserSession.getUserInfo()
                                                          .getSignature());
            setValue(addressValue, UserSession.getUserInfo()
                                                             .getRegion());
            // With an empty URL the avatar view keeps whatever the layout gives it.
            if (!TextUtils.isEmpty(it.getAvatarUrl()))
            {
                UiHelper.loadAvatar(getActivity(), avatarImage, it.getAvatarUrl());
            }

            if (userInfo != null)
            {
                setValue(heightValue, userInfo.getHeight());
                setValue(emotionValue, userInfo.getEmotion());
                setValue(educationValue, userInfo.getEducation());
                setValue(incomeValue, userInfo.getYearIncome());
                setValue(occupationValue, userInfo.getOccupation());
                // Rebuilt as exactly six lists, indexes 0 to 5, so loves.get(kind) and
                // loves.set(kind, ...) elsewhere always find a slot; each is a copy, so edits here
                // never change the lists inside userInfo.
                loves.clear();
                for (int kind = 0; kind < 6; kind++) {
                    // A missing loves object or a null list for a kind both become an empty list;
                    // getAll() must hold at least six entries for get(kind) to succeed.
                    List<LoveAllEntity.DataBean.Dio> picked = userInfo.getLoves() == null ? null
                            : userInfo.getLoves().getAll().get(kind);
                    loves.add(picked == null ? new ArrayList<>() : new ArrayList<>(picked));
                }
                // Refreshes the interests row from the lists just built.
                showLoves();
            }
        }
    }

    /**
     * Gathers the four text fields, the five picker fields from userInfo and the interest ids, and
     * sends them in one request; on success the screen closes.
     */
    private void saveChanges()
    {
        // A save already in flight blocks this one; nothing is queued.
        if (saving)
        {
            UiHelper.showBusyTip();

            return;
        }

        // Each field defaults to an empty string, which is what is sent when userInfo is null or
        // the value is empty.
        String height     = "";
        String education  = "";
        String emotion    = "";
        String yearIncome = "";
        String occupation = "";

        if (userInfo != null)
        {
            if (!TextUtils.isEmpty(userInfo.getHeight()))
            {
                height = userInfo.getHeight();
            }

            if (!TextUtils.isEmpty(userInfo.getEducation()))
            {
                education = userInfo.getEducation();
            }

            if (!TextUtils.isEmpty(userInfo.getEmotion()))
            {
                emotion = userInfo.getEmotion();
            }

            if (!TextUtils.isEmpty(userInfo.getYearIncome()))
            {
                yearIncome = userInfo.getYearIncome();
            }

            if (!TextUtils.isEmpty(userInfo.getOccupation()))
            {
                occupation = userInfo.getOccupation();
            }
        }

        // Set just before the request so the guard above holds until a callback clears it.
        showLoading("");
        saving = true;

        // The argument order here is what the API call expects; loveIds joins every picked tag id
        // across all six kinds into one comma string.
        ApiClient.request(ApiClient.getApi()
                                   .editBaseInfo(nickname,
                                                 birth,
                                                 sign,
                                                 region,
                                                 height,
                                                 emotion,
                                                 education,
                                                 yearIncome,
                                                 occupation,
                                                 loveIds()),
                          new ApiClient.ApiCallback<EditEntity>(getActivity())
                          {
                              @Override
                              public void onSuccess(@NonNull EditEntity response)
                              {
                                  saving = false;
                                  // Cleared before finish so nothing asks about unsaved edits.
                                  changed = false;

                                  hideLoading();
                                  UiHelper.showToast(getString(R.string.aml_tip_change_finish));

                                  // Other screens listening for this string reload the profile,
                                  // since this activity does not hand the new values back.
                                  EventBus.getDefault().post("RELOAD_MY_INFO");

                                  // The reward dialog below is shown after finish is called, and
                                  // only when the response carries data.
                                  finish();

                                  if (response.getData() != null)
                                  {
                                      DialogHelper.showTaskReward(response.getData().getTaskName(),
                                                          response.getData().getTaskReward());
                                  }
                              }

                              @Override
                              public void onFailure(String errMsg)
                              {
                                  // Clearing saving lets the user try again; changed stays set, so
                                  // leaving still asks.
                                  super.onFailure(errMsg);
                                  saving = false;
                                  hideLoading();
                              }
                          });

    }

    /**
     * Finds and labels the rows, routes every tap to noFastClick, puts Save in the title bar, and
     * starts the load last.
     */
    @Override
    public void initView(Bundle savedInstanceState)
    {
        setStatusBar(true, R.color.transparent_base);

        setTitleText("基本资料");

        nickNameLayout = this.findViewById(R.id.layoutNickName);
        birthLayout = this.findViewById(R.id.layoutBirthDay);
        signLayout = this.findViewById(R.id.layoutSign);
        addressLayout = this.findViewById(R.id.layoutAddress);
        heightLayout = this.findViewById(R.id.layoutHeight);
        emotionLayout = this.findViewById(R.id.layoutEmotion);
        educationLayout = this.findViewById(R.id.layoutEducation);
        incomeLayout = this.findViewById(R.id.layoutIncome);
        occupationLayout = this.findViewById(R.id.layoutOccupation);

        // Each row is the same included layout, so tvName and tvValue are looked up inside the
        // row, not in the whole activity.
        nickNameName = nickNameLayout.findViewById(R.id.tvName);
        nickNameValue = nickNameLayout.findViewById(R.id.tvValue);

        birthName = birthLayout.findViewById(R.id.tvName);
        birthValue = birthLayout.findViewById(R.id.tvValue);

        signName = signLayout.findViewById(R.id.tvName);
        signValue = signLayout.findViewById(R.id.tvValue);

        addressName = addressLayout.findViewById(R.id.tvName);
        addressValue = addressLayout.findViewById(R.id.tvValue);

        heightName = heightLayout.findViewById(R.id.tvName);
        heightValue = heightLayout.findViewById(R.id.tvValue);

        emotionName = emotionLayout.findViewById(R.id.tvName);
        emotionValue = emotionLayout.findViewById(R.id.tvValue);

        educationName = educationLayout.findViewById(R.id.tvName);
        educationValue = educationLayout.findViewById(R.id.tvValue);

        incomeName = incomeLayout.findViewById(R.id.tvName);
        incomeValue = incomeLayout.findViewById(R.id.tvValue);

        occupationName = occupationLayout.findViewById(R.id.tvName);
        occupationValue = occupationLayout.findViewById(R.id.tvValue);

        nickNameName.setText(R.string.aml_str_nickname);
        birthName.setText(R.string.aml_str_both_day);
        signName.setText(R.string.aml_str_sigh);
        addressName.setText(R.string.aml_str_address);
        heightName.setText(R.string.aml_str_height);
        emotionName.setText(R.string.aml_str_emotion);
        educationName.setText(R.string.aml_str_education);
        incomeName.setText(R.string.aml_str_earn);
        occupationName.setText(R.string.aml_str_occupation);

        // All rows share this listener; noFastClick tells them apart by view id.
        nickNameLayout.setOnClickListener(this);
        birthLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        heightLayout.setOnClickListener(this);
        emotionLayout.setOnClickListener(this);
        educationLayout.setOnClickListener(this);
        incomeLayout.setOnClickListener(this);
        occupationLayout.setOnClickListener(this);

        // The interests row uses the same tvName/tvValue layout as the other rows.
        View lovesLayout = findViewById(R.id.layoutLoves);
        ((TextView) lovesLayout.findViewById(R.id.tvName)).setText(R.string.aml_str_loves);
        lovesValue = lovesLayout.findViewById(R.id.tvValue);
        lovesLayout.setOnClickListener(this);
        findViewById(R.id.layoutVoice).setOnClickListener(this);
        avatarImage = findViewById(R.id.imgAvatar);
        findViewById(R.id.layoutAvatar).setOnClickListener(this);
        findViewById(R.id.layoutAlbum).setOnClickListener(this);

        // The title bar back area also goes through noFastClick, where it is handled before the
        // data check.
        findViewById(R.id.nav_left_region)
                .setOnClickListener(this);

        setRightText(getString(R.string.aml_title_right_save),
                     new View.OnClickListener()
                     {
                         @Override
                         public void onClick(View view)
                         {
                            saveChanges();
                         }
                     });

        // Runs after every view is found, because bindData writes into them when the load returns.
        loadData();
    }

    @Override
    public void onEvent(String title)
    {
    }

    /**
     * Back is handled first; every other row needs loaded data and is dispatched by view id.
     */
    @Override
    public void noFastClick(View v)
    {
        super.noFastClick(v);

        // Leaving never waits for data, so the screen can be closed even when the load keeps
        // failing.
        if (v.getId() == R.id.nav_left_region)
        {
            confirmExit();

            return;
        }

        // Without data a tap only shows a toast and, if no load is running, starts one; the tapped
        // row does nothing.
        if (userData == null)
        {
            UiHelper.showToast("等等，数据正在飞奔赶来~");

            if (!loading)
            {
                loadData();
            }

            return;
        }

        switch (v.getId())
        {
            case R.id.layoutNickName:
                    // The new nickname comes back in onActivityResult when request and result
                    // codes are both 2, under the "NAME" extra.
                    EditNickNameActivity.startForResult(getActivity(),
                                                        nickname);

                break;

            case R.id.layoutBirthDay:
                    // EditBirthDayActivity starts with request code 3 and answers with result code
                    // 3, which onActivityResult matches.
                    EditBirthDayActivity.startForResult(getActivity(),
                                                        birth);
                break;

            case R.id.layoutSign:
                // A null signature becomes empty before it is passed to the editor.
                if (sign == null)
                {
                    sign = "";
                }

                // The answer comes back with request code 4 and RESULT_OK, under "RESULT_KEY".
                EditSignActivity.startForResult(getActivity(),
                                                sign,
                                                getString(R.string.aml_str_input_sign_hint),
                                                getString(R.string.aml_title_sign_set),
                                                30,
                                                4);

                break;

            case R.id.layoutAddress:
                    // 5 is the request code matched with result code 5 in onActivityResult; 6
                    // that of the province and city.
                    new MenuDialog(getActivity())
                            .addItem(getString(R.string.aml_str_place_near), view -> MyAddressActivity.start(getActivity(), 5))
                            .addItem(getString(R.string.aml_str_choose_city), view -> AddressActivity.startForResult(getActivity(), 6))
                            .show();

                break;

            case R.id.layoutHeight:
                // The listener marks the form changed, stores the choice in userInfo for
                // saveChanges, and shows it in the row.
                if (heightPicker == null)
                {
                    heightPicker = new OptionPicker(getActivity(), PickerOptions.heightOptions())
                            .setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener()
                            {
                                @Override
                                public void onOptionSelected(String data)
                                {
                                    changed = true;
                                    userInfo.setHeight(data);
                                    setValue(heightValue, data);
                                }
                            })
                            .build();
                }

                heightPicker.show();
                break;

            case R.id.layoutEducation:
                // Same lazy build as the height picker, for education.
                if (educationPicker == null)
                {
                    educationPicker = new OptionPicker(getActivity(), PickerOptions.educationOptions())
                            .setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener()
                            {
                                @Override
                                public void onOptionSelected(String data)
                                {
                                    changed = true;
                                    userInfo.setEducation(data);
                                    setValue(educationValue, data);
                                }
                            })
                            .build();
                }

                educationPicker.show();
                break;

            case R.id.layoutEmotion:
                // Same lazy build as the height picker, for emotion.
                if (emotionPicker == null)
                {
                    emotionPicker = new OptionPicker(getActivity(), PickerOptions.emotionOptions())
                            .setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener()
                            {
                                @Override
                                public void onOptionSelected(String data)
                                {
                                    changed = true;
                                    userInfo.setEmotion(data);
                                    setValue(emotionValue, data);
                                }
                            })
                            .build();
                }

                emotionPicker.show();
                break;

            case R.id.layoutIncome:
                // Same lazy build as the height picker, for yearly income.
                if (incomePicker == null)
                {
                    incomePicker = new OptionPicker(getActivity(), PickerOptions.incomeOptions())
                            .setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener()
                            {
                                @Override
                                public void onOptionSelected(String data)
                                {
                                    changed = true;
                                    userInfo.setYearIncome(data);
                                    setValue(incomeValue, data);
                                }
                            })
                            .build();
                }

                incomePicker.show();
                break;

            case R.id.layoutOccupation:
                    // Answered with request code 7 and RESULT_OK, under the "occupation" extra.
                    OccupationActivity.start(getActivity(),
                                                      7);

                break;

            case R.id.layoutLoves:
                // The kinds of interest; each opens its tags with those picked so far.
                MenuDialog kinds = new MenuDialog(getActivity());
                // One menu item per entry of this array; its index is the kind passed on, so the
                // array must not be longer than the six lists in loves.
                String[] names = getResources().getStringArray(R.array.aml_love_kinds);
                for (int i = 0; i < names.length; i++)
                {
                    // A final copy per loop pass, so each menu item's lambda keeps its own index.
                    final int kind = i;
                    // Request code 11; the picked list comes back with result code 11, and the
                    // kind comes back as "flag".
                    kinds.addItem(names[i], view -> PublicSelectActivity.start(getActivity(), loves.get(kind), 11, kind));
                }
                kinds.show();
                break;

            case R.id.layoutVoice:
                // No result from this screen is handled in onActivityResult.
                AudioRecordActivity.launch(getActivity());
                break;

            case R.id.layoutAlbum:
                // No branch of onActivityResult handles request code 10.
                MyAlbumActivity.start(getActivity(), 10);
                break;

            case R.id.layoutAvatar:
                // One picture from the album, uploaded as soon as it is picked, as the album's are.
                if (avatarPicker == null)
                {
                    // The callback receives the picked items; only the first is used, and an empty
                    // or null list does nothing.
                    avatarPicker = new MediaPicker(getActivity(), mediaList ->
                    {
                        if (mediaList != null && !mediaList.isEmpty())
                        {
                            uploadAvatar(mediaList.get(0));
                        }
                    });
                    // Limits the album to one item.
                    avatarPicker.getOptions().setMediaType(0).setMaxCount(1);
                }
                avatarPicker.openAlbum();
                break;
        }
    }

    /**
     * The avatar picker sees every result first; then the branches below each match one request
     * code and its expected result code, so a cancelled editor falls through all of them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (avatarPicker != null)
        {
            avatarPicker.onActivityResult(getActivity(), requestCode, resultCode, data);
        }

        // Nickname editor result.
        if (requestCode == 2 && resultCode == 2)
        {
            if (data != null && data.hasExtra("NAME"))
            {
                changed = true;
                nickname = data.getStringExtra("NAME");
                setValue(nickNameValue, nickname);
            }
        }
        else if (requestCode == 3 && resultCode == 3)
        {
            // Birthday editor result, read under the same key the editor writes.
            if (data != null && data.hasExtra(EditBirthDayActivity.EXTRA_BIRTH))
            {
                changed = true;
                birth = data.getStringExtra(EditBirthDayActivity.EXTRA_BIRTH);
                setValue(birthValue, birth);
            }
        }
        else if (requestCode == 4 && resultCode == Activity.RESULT_OK)
        {
            // Signature editor result; an answer without the key changes nothing.
            if (data != null && data.hasExtra("RESULT_KEY"))
            {
                changed = true;
                sign = data.getStringExtra("RESULT_KEY");
                setValue(signValue, sign);
            }
        }
        else if (requestCode == 5 && resultCode == MyAddressActivity.RESULT_ADDRESS_SELECTED)
        {
            // Nearby-place result, carrying an AddressBean whose city becomes the region.
            AddressBean result = (AddressBean) data.getSerializableExtra("addressBean");

            // A missing bean or empty city leaves region and changed untouched and shows a toast.
            if (result == null || TextUtils.isEmpty(result.getCity()))
            {
                UiHelper.showToast(getString(R.string.aml_tip_get_location_fails));

                return;
            }

            changed = true;
            region = result.getCity();

            setValue(addressValue, region);
        }
        else if (requestCode == 6 && resultCode == Activity.RESULT_OK && data != null)
        {
            changed = true;
            region = data.getStringExtra("address");

            setValue(addressValue, region);
        }
        else if (requestCode == 11 && resultCode == 11 && data != null)
        {
            // PublicSelectActivity hands back the tags of one kind ("flag").
            changed = true;
            // Only the kind named by "flag" is replaced and the other five lists stay; for example
            // a flag of 2 replaces loves.get(2), and a missing flag means kind 0.
            loves.set(data.getIntExtra("flag", 0), (ArrayList<LoveAllEntity.DataBean.Dio>) data.getSerializableExtra("list"));
            // The row is rebuilt from all six lists, so it shows the new tags next to the old
            // ones.
            showLoves();
        }
        else if (requestCode == 7 && resultCode == Activity.RESULT_OK)
        {
            // Any returned intent marks the form changed, but the value is set only when the
            // "occupation" extra is present.
            if (data != null)
            {
                changed = true;

                String result = data.getStringExtra("occupation");

                if (result != null)
                {
                    userInfo.setOccupation(result);
                    setValue(occupationValue, result);
                }
            }
        }
    }

    /**
     * Routes the back key through confirmExit and consumes it, so the default back handling never
     * runs; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            confirmExit();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /** The picture becomes the avatar on the server; the screens that show it load the profile again. */
    private void uploadAvatar(final MediaBean picture)
    {
        // The picked item's cover path is taken as the image file; a path with no file shows a
        // toast and nothing is sent.
        File file = new File(picture.getCover());
        if (!file.exists())
        {
            UiHelper.showToast("文件错误，请选择其他重试");
            return;
        }
        // Sent as a multipart part named "avatarFile"; the file name is URI-encoded before it goes
        // into the part header.
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("avatarFile", Uri.encode(file.getName()), body);
        showLoading("");
        // Goes through the upload API with the session token; no saving or changed flag is
        // touched, since the avatar is not part of saveChanges.
        ApiClient.request(ApiClient.getUploadApi().uploadAvatar(UserSession.getToken(), part),
                          new ApiClient.ApiCallback<ResultEntity>(getActivity())
                          {
                              @Override
                              public void onSuccess(@NonNull ResultEntity result)
                              {
                                  hideLoading();
                                  // Shows the local file right away instead of waiting for a
                                  // reload from the server.
                                  UiHelper.loadAvatar(getActivity(), avatarImage, picture.getCover());
                                  UiHelper.showToast(getString(R.string.aml_tip_avatar_changed));
                                  EventBus.getDefault().post("RELOAD_MY_INFO");
                              }

                              @Override
                              public void onFailure(String errMsg)
                              {
                                  super.onFailure(errMsg);
                                  hideLoading();
                              }
                          });
    }

    /** The names of the interest tags picked, kind by kind. */
    private void showLoves()
    {
        // Joins every tag name of all kinds in order with "、"; for example kinds [A, B], [], [C]
        // give "A、B、C", and no tags at all give an empty row.
        StringBuilder names = new StringBuilder();
        for (List<LoveAllEntity.DataBean.Dio> kind : loves)
        {
            for (LoveAllEntity.DataBean.Dio love : kind)
            {
                names.append(names.length() == 0 ? "" : "、").append(love.getHoyybName());
            }
        }
        setValue(lovesValue, names.toString());
    }

    /** The ids of the interest tags picked, by commas. */
    private String loveIds()
    {
        // Same walk as showLoves but joins ids with commas; for example ids 3, 7 and 12 give
        // "3,7,12", and no tags give "".
        StringBuilder ids = new StringBuilder();
        for (List<LoveAllEntity.DataBean.Dio> kind : loves)
        {
            for (LoveAllEntity.DataBean.Dio love : kind)
            {
                ids.append(ids.length() == 0 ? "" : ",").append(love.getId());
            }
        }
        return ids.toString();
    }

    /** Shows a field's value, or nothing when it has none. */
    public static void setValue(TextView view, String value)
    {
        // A null value is shown as an empty string.
        view.setText(value == null ? "" : value);
    }

    /**
     * Starts the screen without a request code, so it returns no result to the caller.
     */
    public static void start(Activity activity)
    {
        Intent intent = new Intent();
        intent.setClass(activity, EditBaseActivity.class);
        activity.startActivity(intent);
    }

}

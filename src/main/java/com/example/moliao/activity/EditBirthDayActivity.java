/*
 * Lets the user pick a birth date, shows it with an age and zodiac sign, and on save returns it to
 * the caller under EXTRA_BIRTH with result code 3. The date arrives in the starting intent, a
 * picker dialog replaces it, and updateDisplay refreshes the three views each time. Save refuses a
 * date that parses to a time that UiHelper.isAdult rejects.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import util.ZodiacUtil;

import dialog.BirthdayPickerDialog;

import ui.UiHelper;

public class EditBirthDayActivity extends BaseAppCompatActivity
{
    /**
     * Used as the key both for the date passed in and for the date handed back.
     */
    public static final String EXTRA_BIRTH = "BIRTH";

    private TextView                birthView,
                                    ageView,
                                    zodiacView;

    /**
     * Created on the first tap of the date text and reused after that.
     */
    private BirthdayPickerDialog    datePicker;

    /**
     * Expected as "yyyy-MM-dd"; starts from the intent and is replaced by each pick, but reaches
     * the caller only through Save.
     */
    private String birth;

    public static void startForResult(Activity activity, String birth)
    {
        Intent intent = new Intent();
        intent.setClass(activity, EditBirthDayActivity.class);
        intent.putExtra(EXTRA_BIRTH, birth);
        // Request code 3 is the one EditBaseActivity matches in onActivityResult.
        activity.startActivityForResult(intent, 3);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_edit_birthday;
    }

    @Override
    public void onEvent(String title)
    {

    }

    private void updateDisplay()
    {
        // With no date the three views keep their layout text.
        if (TextUtils.isEmpty(birth))
        {
            return;
        }

        try
        {
            // Needs three numeric parts; fewer parts or a non-number throws and is swallowed, so
            // age and zodiac are skipped but the date text below is still shown.
            String[] dateArr = birth.split("-");

            int year  = Integer.parseInt(dateArr[0]);
            int month = Integer.parseInt(dateArr[1]);
            int day   = Integer.parseInt(dateArr[2]);

            // The age is the current year minus the birth year, without regard to month or day.
            ageView.setText(getString(R.string.aml_str_format_age,
                                      UiHelper.getCurrentYear() - year));

            zodiacView.setText(ZodiacUtil.getZodiac(month, day));
        }
        catch (Exception e) { }

        birthView.setText(birth);
    }

    @Override
    public void initView(Bundle savedInstanceState)
    {
        birth = getIntent().getStringExtra(EXTRA_BIRTH);
        setTitleText(getString(R.string.aml_title_change_birth));
        setStatusBar(true, R.color.transparent_base);

        setRightText("保存",
                     new View.OnClickListener()
                     {
                         @Override
                         public void onClick(View view)
                         {
                             // A parse result of 0 skips the adult check, so the date is returned
                             // as it is.
                             long time = UiHelper.parseTime(birth, "yyyy-MM-dd");

                             if (time != 0 && !UiHelper.isAdult(time))
                             {
                                 UiHelper.showToast(getString(R.string.aml_tip_no_18_old));

                                 return;
                             }

                             Intent intent = new Intent();

                             intent.putExtra(EXTRA_BIRTH, birth);
                             // Result code 3 pairs with request code 3 from startForResult.
                             setResult(3, intent);

                             finish();
                         }
                     });

        birthView = findViewById(R.id.tvBirth);
        ageView = findViewById(R.id.tvOld);
        zodiacView = findViewById(R.id.tvXingzuo);

        // Only the date text opens the picker.
        birthView.setOnClickListener(this);

        updateDisplay();
    }

    @Override
    public void noFastClick(View v)
    {
        super.noFastClick(v);

        if (v.getId() == R.id.tvBirth)
        {
            if (datePicker == null)
            {
                datePicker = new BirthdayPickerDialog(getActivity())
                                .setOnDatePickedListener(new BirthdayPickerDialog.OnDatePickedListener()
                                {
                                    @Override
                                    public void onDatePicked(String datetime)
                                    {
                                        // The picked value replaces birth and the views are
                                        // refreshed at once.
                                        birth = datetime;

                                        updateDisplay();
                                    }
                                });
            }

            datePicker.show();
        }
    }

}

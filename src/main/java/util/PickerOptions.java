/*
 * Builds the option lists for the profile detail pickers. Heights are generated in code; the other
 * lists come from string-array resources read through the application context.
 */
package util;

import com.example.moliao.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.telrirex.magicBeauty.FriendsCircleApplication;

/**
 * The choices of the profile's details.
 */
public class PickerOptions {

    /** 140cm to 200cm. */
    public static List<String> heightOptions() {
        List<String> heights = new ArrayList<>();
        // The bounds are inclusive, giving 61 entries from "140cm" to "200cm".
        for (int cm = 140; cm <= 200; cm++) {
            heights.add(cm + "cm");
        }
        return heights;
    }

    public static List<String> educationOptions() {
        return array(R.array.aml_education_options);
    }

    public static List<String> emotionOptions() {
        return array(R.array.aml_emotion_options);
    }

    public static List<String> incomeOptions() {
        return array(R.array.aml_income_options);
    }

    private static List<String> array(int id) {
        // Arrays.asList returns a fixed-size list backed by the array, so adding or removing
        // options throws.
        return Arrays.asList(FriendsCircleApplication.context.getResources().getStringArray(id));
    }
}

/*
 * Returns the aml_record_texts string array resource as a list, read through the application
 * context on each call.
 */
package helper;

import com.example.moliao.R;

import java.util.Arrays;
import java.util.List;

import cn.telrirex.magicBeauty.FriendsCircleApplication;

/**
 * The sentences offered to read aloud for a voice introduction.
 */
public class RecordTextHelper {

    public static List<String> getTextList() {
        // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
        // remove items.
        return Arrays.asList(FriendsCircleApplication.context.getResources().getStringArray(R.array.aml_record_texts));
    }
}

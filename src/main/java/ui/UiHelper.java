package ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.moliao.R;

import cn.telrirex.magicBeauty.FriendsCircleApplication;
import common.ResUtil;

public class UiHelper {

    public static void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(FriendsCircleApplication.context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showError() {
        showToast(ResUtil.getString(R.string.aml_tip_load_error));
    }

    /**
     * Lets go of what the views hold (their pictures) when their screen closes.
     */
    public static void release(View... views) {
        for (View view : views) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
            }
        }
    }
}

package cn.telrirex.magicBeauty.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.telrirex.magicBeauty.R;

import router.ActivityRouter;

public class MiliaoActivity extends AppCompatActivity {

    /**
     * 启动本页面
     */
    public static void launch(Activity activity) {
        // Does nothing unless the running app's package name is exactly "cn.telrirex.noway". The
        // caller gets no signal either way.
        if (!activity.getPackageName().equals("cn.telrirex.noway")) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, MiliaoActivity.class);
        activity.startActivity(intent);
    }

    public int getLayoutId() {
        return R.layout.activity_miliao_easy;
    }

    public void initRouter(Bundle savedInstanceState) {
        // Routing runs only under the package "cn.telrirex.magicBeauty". Otherwise the page just shows
        // its layout.
        if (!getPackageName().equals("cn.telrirex.magicBeauty")) {
            return;
        }
        ActivityRouter.open(this, null, null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initRouter(savedInstanceState);
    }

}

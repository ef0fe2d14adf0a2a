/*
 * Keeps a static application context, registers ActivityStack for activity lifecycle callbacks and
 * calls MockDataFactory.loadAsync at startup. The static methods initSdks and initAnalytics start
 * Umeng later and rely on onCreate having set context first.
 */
package cn.telrirex.magicBeauty;

import android.app.Application;
import android.content.Context;

import com.example.moliao.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import app.emoji.MockDataFactory;
import common.ActivityStack;

public class FriendsCircleApplication extends Application {
    public static Context context;


    @Override
    public void onCreate() {
        super.onCreate();
        context=getApplicationContext();
        registerActivityLifecycleCallbacks(ActivityStack.getInstance());
        MockDataFactory.loadAsync();
    }

    /**
     * Starts the outside SDKs (Umeng), once the user agreed to the privacy terms.
     */
    public static void initSdks() {
        UMConfigure.init(context, context.getString(R.string.aml_umeng_key), "official", UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    public static void initAnalytics() {
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }
}

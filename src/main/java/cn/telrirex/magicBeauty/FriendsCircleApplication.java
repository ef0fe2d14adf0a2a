package cn.telrirex.magicBeauty;

import android.app.Application;
import android.content.Context;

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
}

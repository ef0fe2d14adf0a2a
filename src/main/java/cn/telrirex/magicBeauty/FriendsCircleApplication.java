package cn.telrirex.magicBeauty;

import android.app.Application;
import android.content.Context;

import app.emoji.MockDataFactory;

public class FriendsCircleApplication extends Application {
    public static Context context;


    @Override
    public void onCreate() {
        super.onCreate();
        context=getApplicationContext();
        MockDataFactory.loadAsync();
    }
}

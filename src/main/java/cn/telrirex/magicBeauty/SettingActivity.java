/*
 * Settings screen with a back button, an informational toast, an external online-service link and
 * a logout action. Logout asks for confirmation in an AlertDialog; on confirm it deletes every row
 * of the local SQLite user table, then starts LoginActivity as the root of a cleared task, so
 * every earlier screen is finished. The service link and onPause both suppress transition
 * animations.
 */
package cn.telrirex.magicBeauty;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import db.UserDbHelper;

import common.ActivityStack;

public class SettingActivity extends AppCompatActivity {

    private ImageView backImage;//返回图片
    private LinearLayout featuresLayout;//功能介绍
    private LinearLayout contactLayout;//客服组
    private LinearLayout serviceLayout;//在线客服
    private LinearLayout followLayout;//微信公众号
    private LinearLayout tipLayout;//温馨提示
    private Button quitButton;//退出软件

    /**
     * Stays null until logout is confirmed, so getDbHelper returns null before then.
     */
    private UserDbHelper dbHelper;

    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("退出后不会删除任何历史数据，下次登录依然可以使用本账号。(点任意地方可取消)");
        // The empty handler just lets the dialog dismiss itself.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //连接数据库
                dbHelper = new UserDbHelper(SettingActivity.this.getApplicationContext(), "FalseWorld_user.db", null, 1);
                // Opens or creates the database file named above at version 1.
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                //清除数据库所有数据
                db.delete("FalseWorld_user", null, null);
                dbHelper.close();
                //跳转到登录界面，并关闭已登录的页面
                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK finishes every activity in the task, this one
                // included, leaving LoginActivity as the only screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        builder.create().show();
    }

    /**
     * Static wrapper so the button listener can open the dialog through the activity reference.
     */
    public static void openLogoutDialog(SettingActivity settingActivity) {
        settingActivity.showLogoutDialog();
    }

    public static UserDbHelper getDbHelper(SettingActivity settingActivity) {
        return settingActivity.dbHelper;
    }

    /**
     * Returns the stored helper so the call can be used inline.
     */
    public static UserDbHelper setDbHelper(SettingActivity settingActivity, UserDbHelper userDbHelper) {
        settingActivity.dbHelper = userDbHelper;
        return userDbHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ActivityStack.getInstance().addActivity(this);


        followLayout = findViewById(R.id.jcbb);//微信公众号
        tipLayout = findViewById(R.id.wxts);//温馨提示
        featuresLayout = findViewById(R.id.gnjs);//功能介绍
        serviceLayout = findViewById(R.id.zxkf);//在线客服
        contactLayout = findViewById(R.id.kfz);//客服组
        backImage = findViewById(R.id.setting_img_back);//返回
        quitButton = findViewById(R.id.quit_fw);//退出

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//关闭页面返回原点
            }
        });

        followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(SettingActivity.this, "请关注[SampleStudio]公众号，以便知晓新版本！", Toast.LENGTH_LONG).show();
            }
        });

        serviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A VIEW intent with a custom scheme; it only works if an installed app handles
                // that scheme.
                final Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=10000&version=1&src_type=web&web_src=qq.com"));

                try {
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SettingActivity.this, "未找到可以打开在线客服的应用", Toast.LENGTH_SHORT).show();
                }
            }
        });



        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogoutDialog(SettingActivity.this);
            }
        });



    }

    @Override
    public void onPause() {
        // 跳转时取消动画效果
        overridePendingTransition(0,0);
        // The animation is overridden before super.onPause so that leaving this screen also plays
        // no transition.
        super.onPause();
    }
}

/*
 * The index screen binds three rows, each to an activity, and fills the bottom frame with a new
 * BottomNavFragment. The "user" extra it was started with is read once in onCreate and passed on
 * unchanged to every screen it opens; it stays null if the starter gave none.
 */
package cn.telrirex.magicBeauty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.fragment.BottomNavFragment;

// 首页：朋友圈、个人圈、设置，底部导航栏
public class IndexActivity extends AppCompatActivity {
    private String loginUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fw_index);
        loginUser = getIntent().getStringExtra("user");
        open(R.id.index_pyq, MainActivity.class);
        open(R.id.index_grq, GrqActivity.class);
        open(R.id.index_setting, SettingActivity.class);
        getSupportFragmentManager().beginTransaction().replace(R.id.fw_bottomframe_index, new BottomNavFragment()).commit();
    }

    // 点击一行打开对应页面，带上当前用户
    private void open(int rowId, final Class<?> screen) {
        findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IndexActivity.this, screen);
                // The field is read when the row is clicked, not when the listener is built, so it
                // always carries the value from onCreate.
                intent.putExtra("user", loginUser);
                startActivity(intent);
            }
        });
    }
}

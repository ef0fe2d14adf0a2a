/*
 * Logs in with a WeChat ID typed by the user. The trimmed ID is checked on the main thread, and
 * all database work then runs on a new thread, because Android forbids network access on the main
 * thread. The remote MySQL table personals gets a row for any ID it has not seen before. The local
 * SQLite table is then emptied and refilled with just this ID, so it always holds exactly one
 * current user. On success the index screen opens with the ID. Any exception along the way shows a
 * generic error toast and leaves the user on this screen.
 */
package cn.telrirex.magicBeauty;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import db.UserDbHelper;

// 登录：用微信号登录，新的微信号建立个人资料，当前用户记在本地数据库
public class LoginActivity extends AppCompatActivity {
    private EditText wxIdEdit;//微信号
    private Button loginButton;//登录

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fw_login);
        wxIdEdit = findViewById(R.id.login_wxid);
        loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String wxId = wxIdEdit.getText().toString().trim();
                if (wxId.length() == 0) {
                    Toast.makeText(LoginActivity.this, getString(R.string.login_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                login(wxId);
            }
        });
    }

    private void login(final String wxId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Class.forName("com.mysql.cj.jdbc.Driver");
                    // The connection parameters are appended with "?", so the address resource
                    // must not already carry a query string.
                    Connection conn = DriverManager.getConnection(getString(R.string.mysql_address_utf8) + "?useUnicode=true&characterEncoding=UTF-8", getString(R.string.mysql_username), getString(R.string.mysql_password));
                    PreparedStatement statement = conn.prepareStatement("SELECT user_id FROM personals WHERE user_wx=?");
                    statement.setString(1, wxId);
                    // No row means the ID is new; an existing ID is left as it is, with no update.
                    if (!statement.executeQuery().next()) {
                        // 新的微信号：建立个人资料，名字先用微信号
                        PreparedStatement insert = conn.prepareStatement("INSERT INTO personals (user_wx, user) VALUES (?, ?)");
                        insert.setString(1, wxId);
                        insert.setString(2, wxId);
                        insert.executeUpdate();
                    }
                    conn.close();
                    // 记下当前用户
                    UserDbHelper dbHelper = new UserDbHelper(getApplicationContext(), "FalseWorld_user.db", null, 1);
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // Deleting every row before the insert keeps the table at one row; without it,
                    // logins would pile up rows.
                    db.delete("FalseWorld_user", null, null);
                    ContentValues values = new ContentValues();
                    values.put("username", wxId);
                    db.insert("FalseWorld_user", null, values);
                    dbHelper.close();
                    // The UI can only be touched from the main thread, so both the navigation and
                    // the error toast are posted back to it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(LoginActivity.this, IndexActivity.class);
                            intent.putExtra("user", wxId);
                            startActivity(intent);
                            // Closing the login screen means Back from the index does not return
                            // to it.
                            finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }
}

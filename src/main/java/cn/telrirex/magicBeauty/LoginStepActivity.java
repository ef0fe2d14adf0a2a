/*
 * Lets a signed-in user view and edit their row in the MySQL personals table. On creation, a
 * worker thread loads the row whose user_wx matches the "user" intent extra and posts it to the
 * main-thread handler, which fills the text fields and loads both stored pictures with Glide.
 * Tapping either picture area opens the picture selector with request code 0 or 1, and
 * onActivityResult records the picked file's path and name and sets headChanged or backChanged.
 * Save starts FTP uploads for the changed files, then an UPDATE whose columns depend on those
 * flags, and opens IndexActivity; failures come back to the handler as message 0.
 */
package cn.telrirex.magicBeauty;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.entity.LocalMedia;

import decoration.ImageOptions;

import app.gallery.model.Personal;

import app.fragment.BottomNavFragment;

import common.ActivityStack;

import picker.PictureSelectorWrapper;

import com.luck.picture.lib.config.PictureMimeType;

import ftp.FtpClient;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class LoginStepActivity extends AppCompatActivity {
    private EditText userNameEdit;
    private ImageView headPictureView;
    private LinearLayout headPictureLayout, userNameLayout, wxIdLayout, wxTableLayout, backPictureLayout;
    private EditText wxTableEdit;
    private TextView wxIdText;
    private Button saveButton;
    /**
     * Local path of the compressed background image from the selector; it is null until a
     * background has been picked and is read only when backChanged is 1.
     */
    public String backPicturePath;
    public String headPicturePath;
    private String loginUser;
    /**
     * Each flag is 0 or 1 and becomes 1 after a successful pick; nothing here resets it, and
     * together the two flags choose which files are uploaded and which UPDATE statement
     * saveUserInfo runs.
     */
    public int headChanged = 0, backChanged = 0;
    private ImageView backPictureView;
    public String timestamp;
    /**
     * Filled on the loader thread with one Personal per matching row, then handed to the handler
     * wrapped inside another list.
     */
    private ArrayList<Personal> personalList = new ArrayList<>();
    public ImageOptions requestOptions = new ImageOptions();
    /**
     * Only the file name, not the path, is stored in the headpicture column; the handler later
     * prefixes url_prefix to it when loading the image.
     */
    public String headPictureName;
    public String backPictureName;
    @Override
    @SuppressLint("MissingSuperCall")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick returns here, so the previous picture, path and flag are
        // kept.
        if (resultCode != RESULT_OK) {
            return;
        }
        // requestCode is the tag passed to openPictureSelector, 0 from the head picture area and 1
        // from the background area.
        switch (requestCode) {
            case 0: // 头像
                // Only the first item is read, since the selector is opened as single-choice with
                // at most one picture.
                List<LocalMedia> select = PictureSelectorWrapper.obtainResult(data);
                headPicturePath = select.get(0).getCompressPath();
                // The name is the last "/" segment, e.g. "/storage/a/b.jpg" splits into four parts
                // ("", "storage", "a", "b.jpg"), so count is 4 and index 3 gives "b.jpg".
                int count = select.get(0).getCompressPath().split("/").length;
                headPictureName = select.get(0).getCompressPath().split("/")[count-1];
                // The local file is previewed at once, before any upload happens.
                headPictureView.setImageURI(Uri.fromFile(new File(select.get(0).getCompressPath())));
                headChanged = 1;
                break;
            case 1: // 背景图
                List<LocalMedia> select2 = PictureSelectorWrapper.obtainResult(data);
                backPicturePath = select2.get(0).getCompressPath();
                int count2 = select2.get(0).getCompressPath().split("/").length;
                backPictureName = select2.get(0).getCompressPath().split("/")[count2-1];
                backPictureView.setImageURI(Uri.fromFile(new File(select2.get(0).getCompressPath())));
                backChanged = 1;
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_step);
        ActivityStack.getInstance().addActivity(this);

        // loginUser is the user_wx key for both the SELECT and the UPDATE, and it is passed on to
        // IndexActivity under the same "user" extra.
        loginUser = getIntent().getStringExtra("user");

        // The permission request is asynchronous; onCreate carries on without waiting for the
        // answer.
        if (ContextCompat.checkSelfPermission(LoginStepActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LoginStepActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 120);
        }
        timestamp = String.valueOf(System.currentTimeMillis());

        userNameEdit = findViewById(R.id.step2_username);
        wxIdText = findViewById(R.id.step2_wxid);
        wxTableEdit = findViewById(R.id.step2_wxTable);
        headPictureView = findViewById(R.id.step2_headpicture);
        backPictureView = findViewById(R.id.step2_backpicture);
        headPictureLayout = findViewById(R.id.step2_headpicture_layout);
        userNameLayout = findViewById(R.id.step2_username_layout);
        wxIdLayout = findViewById(R.id.step2_wxid_layout);
        wxTableLayout = findViewById(R.id.step2_wxTable_layout);
        backPictureLayout = findViewById(R.id.step2_backpicture_layout);
        saveButton = findViewById(R.id.step2_save);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With both flags 0 no branch matches, nothing is uploaded and only the text
                // fields are saved.
                if (headChanged == 1 & backChanged == 1) {
                    uploadFile(new File(headPicturePath));
                    uploadFile(new File(backPicturePath));
                }else if (headChanged == 1 & backChanged == 0){
                    uploadFile(new File(headPicturePath));
                }else if (headChanged == 0 & backChanged == 1){
                    uploadFile(new File(backPicturePath));
                }
                // The uploads and the update each run on their own threads started here and are
                // not awaited, so the toast and the navigation below happen straight after they
                // start, whatever their outcome.
                saveUserInfo();
                Toast.makeText(LoginStepActivity.this,"更改成功",Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(LoginStepActivity.this,IndexActivity.class);
                intent.putExtra("user",loginUser);
                startActivity(intent);
            }
        });

        headPictureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First argument is the maximum number of selections; second is the request code
                // that onActivityResult routes to the head picture branch.
                openPictureSelector(1,0);
            }
        });




        backPictureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 routes the result to the background picture branch.
                openPictureSelector(1,1);
            }
        });
        showFragment(stepFragment);
        // Loading starts after the views are bound, because the handler writes into them when the
        // row arrives.
        loadPersonals();
    }
    public BottomNavFragment stepFragment = new BottomNavFragment();    // 底部导航栏
    private void showFragment(BottomNavFragment fragment){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace swaps out any fragment already in the bottom container.
        ft.replace(R.id.fw_bottomframe_login_step,fragment);
        ft.commit();
    }
    private void loadPersonals(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Connection conn;
                try {
                    // Loading the Connector/J driver class registers it so DriverManager can open
                    // the connection.
                    Class.forName("com.mysql.cj.jdbc.Driver");
                    // 连接数据库
                    conn = DriverManager.getConnection(getString(R.string.mysql_address), getString(R.string.mysql_username), getString(R.string.mysql_password));
                    System.out.println("连接数据库成功");

                    String query="SELECT * FROM personals WHERE user_wx=?";

                    PreparedStatement statement = conn.prepareStatement(query);
                    // The login user is bound as a parameter instead of being concatenated into
                    // the SQL.
                    statement.setString(1, loginUser);
                    ResultSet result = statement.executeQuery();
                    // Every matching row is added, though the handler reads only the first one.
                    while (result.next()) {
                        String username = result.getString("user");
                        String headPicture = result.getString("headpicture");
                        String wxId = result.getString("user_wx");
                        String wxPYQLabel = result.getString("wx_pyq_label");
                        String wxPYQPicture = result.getString("wx_pyq_picture");
                        Personal personals = new Personal();

                        personals.setUsername(username);
                        personals.setHeadPicture(headPicture);
                        personals.setWxId(wxId);
                        personals.setPyqLabel(wxPYQLabel);
                        personals.setPyqPicture(wxPYQPicture);
                        personalList.add(personals);
                    }
                    conn.close();
                    statement.close();
                    result.close();


                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    // The whole list becomes the single element of an outer list; the handler
                    // unpacks it with get(0).
                    ArrayList list = new ArrayList<>();
                    list.add(personalList);
                    bundle.putParcelableArrayList("list",list);
                    msg.setData(bundle);
                    // 0 when no row matched, so the handler shows the failure toast instead of
                    // calling info.get(0) on an empty list.
                    msg.what = personalList.isEmpty() ? 0 : 1;
                    handler.sendMessage(msg);

                    System.out.println("连接数据库操作执行完毕");
                }catch(Exception e){
                    e.printStackTrace();
                    // Any driver, connection or query exception also ends in the handler's failure
                    // toast.
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }
    private void openPictureSelector(int number, int tag){
        // Images only, cropped at 1:1 and compressed, which is why onActivityResult can read
        // getCompressPath; the camera is offered and GIFs are allowed.
        PictureSelectorWrapper.create(LoginStepActivity.this)
                .setPictureStyle(PictureMimeType.ofImage())
                .setDecoration(decoration.ImageLoader.getInstance())
                .setEnableCrop(true)
                .setMaxSelectNum(number)
                .setCompressEnabled(true)
                .setEnablePreview(true)
                .setSingle(true)
                .withAspectRatio(1,1)
                .setShowCamera(true)
                .setGif(true)
                .forResult(tag);
    }
    /**
     * Created in a field initializer during construction on the main thread, so its messages are
     * handled there and worker threads can update views through it.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 从数据库返回的数据msg
                    Bundle b = msg.getData();
                    ArrayList<Personal> info = (ArrayList<Personal>) b.getParcelableArrayList("list").get(0);

                    // String.valueOf turns a null column into "null", so these three tests skip
                    // null, empty and single-space values; e.g. a null headpicture makes no Glide
                    // request and leaves the view unchanged.
                    if (!String.valueOf(info.get(0).getHeadPicture()).equals("") & !String.valueOf(info.get(0).getHeadPicture()).equals(" ") & !String.valueOf(info.get(0).getHeadPicture()).equals("null"))
                    {
                        // The stored name is appended to url_prefix, and the bitmap is delivered
                        // to a SimpleTarget that wraps it in a drawable for the view.
                        Glide.with(getApplicationContext()).asBitmap()
                                .load(getString(R.string.url_prefix)+info.get(0).getHeadPicture())
                                .apply(requestOptions.getOptions())
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        BitmapDrawable bd = new BitmapDrawable(resource);
                                        // Below JELLY_BEAN the loaded bitmap is not shown.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                            headPictureView.setImageDrawable(bd);
                                    }
                                });
                    }

                    if (!String.valueOf(info.get(0).getPyqPicture()).equals("") & !String.valueOf(info.get(0).getPyqPicture()).equals(" ") & !String.valueOf(info.get(0).getPyqPicture()).equals("null"))
                    {
                        Glide.with(getApplicationContext()).asBitmap()
                                .load(getString(R.string.url_prefix)+info.get(0).getPyqPicture())
                                .apply(requestOptions.getOptions())
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        BitmapDrawable bd = new BitmapDrawable(resource);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                            backPictureView.setImageDrawable(bd);
                                    }
                                });
                    }


                    // Null columns show up as the literal text "null", again through
                    // String.valueOf.
                    userNameEdit.setText(String.valueOf(info.get(0).getUsername()));
                    wxIdText.setText(String.valueOf(info.get(0).getWxId()));
                    wxTableEdit.setText(String.valueOf(info.get(0).getPyqLabel()));

                    break;
                case 0:
                    // Shared failure branch for an empty result, a load exception and any FTP
                    // upload exception.
                    Toast.makeText(getApplicationContext(),"请求资源不成功",Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    private void uploadFile(File filePath){
        new Thread(new Runnable() {
            @Override
            public void run() {
                FtpClient ftpClient = new FtpClient();
                try {
                    // Host, login and remote directory are all set before upload; each call can
                    // throw one of the exception types caught below.
                    ftpClient.setHost(getString(R.string.ftp_address));
                    ftpClient.login(getString(R.string.ftp_username),getString(R.string.ftp_password));
                    // Rebuilds a File from the same path string, giving the same file as filePath.
                    File file = new File(String.valueOf(filePath));
                    ftpClient.setRemoteDir(getString(R.string.ftp_path));
                    ftpClient.upload(file);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                } catch (FTPIllegalReplyException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                } catch (FTPException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                } catch (FTPAbortedException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                } catch (FTPDataTransferException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();

    }
    private void saveUserInfo(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Connection conn;
                try {
                    Class.forName("com.mysql.cj.jdbc.Driver");
                    // 连接数据库
                    conn = DriverManager.getConnection(getString(R.string.mysql_address_utf8)+"?useUnicode=true&characterEncoding=UTF-8", getString(R.string.mysql_username), getString(R.string.mysql_password));

                    // The fields are read on this worker thread when it runs, right after Save was
                    // tapped.
                    String username = userNameEdit.getText().toString();
                    String table = wxTableEdit.getText().toString();
                    // This placeholder and the empty params are always replaced, because the four
                    // branches below cover every combination of the two 0/1 flags.
                    String query = "select";
                    String[] params = new String[0];
                    System.out.println("用户名："+username+"     标签："+table);
                    if (headChanged == 0 & backChanged == 0){
                        query = "UPDATE personals SET user=?,wx_pyq_label=?" +
                                " WHERE user_wx=?";
                        params = new String[]{username, table, loginUser};
                    }else if (headChanged == 1 & backChanged == 0){
                        query = "UPDATE personals SET user=?," +
                                "headpicture=?," +
                                "wx_pyq_label=?" +
                                " WHERE user_wx=?";
                        params = new String[]{username, headPictureName, table, loginUser};
                    }else if (headChanged == 1 & backChanged == 1){
                        query = "UPDATE personals SET user=?," +
                                "headpicture=?," +
                                "wx_pyq_label=?," +
                                "wx_pyq_picture=?" +
                                " WHERE user_wx=?";
                        params = new String[]{username, headPictureName, table, backPictureName, loginUser};
                    }else if (headChanged == 0 & backChanged == 1){
                        query = "UPDATE personals SET user=?," +
                                "wx_pyq_label=?," +
                                "wx_pyq_picture=?" +
                                " WHERE user_wx=?";
                        params = new String[]{username, table, backPictureName, loginUser};
                    }

                    PreparedStatement statement = conn.prepareStatement(query);
                    // params is kept in the same order as the placeholders; i + 1 is needed
                    // because JDBC parameter indexes start at 1.
                    for (int i = 0; i < params.length; i++) {
                        statement.setString(i + 1, params[i]);
                    }
                    // count is the number of rows changed, so 0 means no row had user_wx equal to
                    // loginUser.
                    int count = statement.executeUpdate();

                    if (count == 0)
                    {
                        // Toast 只能在主线程显示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(),getString(R.string.error),Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    conn.close();
                    statement.close();
                    System.out.println("更新数据库操作执行完毕");
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }).start();

    }

}

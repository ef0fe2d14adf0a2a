/*
 * Collects a post of one of four kinds (text, text with up to nine pictures, a link with one cover
 * image, or text with a link) and writes it as one row of the pyq table over JDBC. onCreate wires
 * the listeners: the date and time layouts open pickers, the radio group sets newsType and shows
 * only the inputs that type uses, and the picture container and link image launch the picture
 * selector. onActivityResult receives the picks under request codes 188 and 1 and fills the
 * imagePaths/imageNames arrays or imagePath/selectedFileName. saveNews later reads all of these on
 * a worker thread and starts an FTP upload thread per file before inserting the row.
 */
package cn.telrirex.magicBeauty;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import cn.telrirex.magicBeauty.widgets.AutoLinearLayout;

import com.luck.picture.lib.entity.LocalMedia;

import decoration.DateTimePicker;
import decoration.ImageLoader;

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
import java.util.Calendar;
import java.util.List;

/**
 * State lives in fields so that the picker callback, the context-menu listeners and the save
 * thread all see the same arrays and counters.
 */
public class CreateNewsActivity extends AppCompatActivity {
    public String userWx;//用户微信
    // 已选择的地址集合
    public String[] imagePaths = new String[9];
    /**
     * Holds the last path segment of the entry at the same index in imagePaths; both arrays have
     * nine slots, matching the picker's maximum.
     */
    public String[] imageNames = new String[9];
    public String imagePath;//选择的图片路径
    public String selectedFileName;//选择的图片名称

    /**
     * Number of filled slots at the front of imagePaths and imageNames; each new image is stored
     * at index imageCount-1 after the increment, and a context-menu removal decrements it.
     */
    public int imageCount=0;//文件数量
    /**
     * Comma-joined image names for a type 2 post, built in saveNews and bound as the fourth column
     * of the insert.
     */
    public String imageNameList="";//文件名称集合
    /**
     * Copied from selectedFileName when a type 3 or 4 post is saved, and bound as the cover-image
     * column.
     */
    public String uploadedFileName;//要上传的名称

    private TextView dateText;//日期text
    private TextView timeText;//时间text
    private LinearLayout dateLayout;//日期布局
    private LinearLayout timeLayout;//时间布局
    private LinearLayout positionLayout;//所在位置布局
    private LinearLayout locationLayout;//地点布局
    private LinearLayout urlLayout;//url布局
    private AutoLinearLayout pictureContainer;
    private EditText contentText;//文字text
    private EditText urlText;//url text
    private EditText locationText;//地点text
    private EditText positionText;//提醒谁看text
    private ImageView urlImageView;//url中imageview
    private ImageView selectImageView;
    private RadioButton textRadio;
    private RadioButton textAndPictureRadio;
    private RadioButton urlRadio;
    private RadioButton textAndUrlRadio;
    private RadioGroup typeGroup;//新闻类型
    /**
     * 1 text, 2 text with pictures, 3 link only, 4 text with link; only the radio listener sets
     * it, so it stays 0 until a type is checked, and no branch in saveNews matches 0.
     */
    private int newsType;
    private Button sendButton;//用户发送
    /**
     * Bottom navigation bar, placed into the fw_bottomframe_create_news container by showFragment
     * at the end of onCreate.
     */
    public BottomNavFragment newsFragment = new BottomNavFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_news);

        // saveNews looks up user_id by this value; if the extra is absent it is null, which
        // matches no row in SQL, so userID stays empty.
        userWx = getIntent().getStringExtra("user");


        //将当前Activity存放到栈中
        ActivityStack.getInstance().addActivity(this);

        // Views are looked up once here and kept in fields, because the listeners below and the
        // save thread read them later.
        sendButton = findViewById(R.id.news_send);//发表按钮
        dateText = findViewById(R.id.new_rq_text);//日期text
        timeText = findViewById(R.id.new_sj_text);
        urlLayout = findViewById(R.id.new_url);//地址栏
        dateLayout = findViewById(R.id.new_rq_layout);//日期布局
        timeLayout = findViewById(R.id.new_sj_layout);//时间布局
        positionLayout = findViewById(R.id.new_szwz_layout);//所在位置提醒朋友看布局
        pictureContainer = findViewById(R.id.new_picture);//图片集合
        contentText = findViewById(R.id.new_text);//文字内容
        urlText = findViewById(R.id.new_url_text);//链接输入框
        positionText = findViewById(R.id.new_szwz_text);//提醒谁看text
        urlImageView = findViewById(R.id.new_url_img);//链接图片
        typeGroup = findViewById(R.id.news_type_group);
        textRadio = findViewById(R.id.news_type_text);
        textAndPictureRadio = findViewById(R.id.news_type_textAndpicture);
        urlRadio = findViewById(R.id.news_type_url);
        textAndUrlRadio = findViewById(R.id.news_type_textAndurl);
        selectImageView = findViewById(R.id.img_select);
        locationLayout = findViewById(R.id.new_dz_layout);//所在地址布局
        locationText = findViewById(R.id.new_dz_text);//所在地址text

        // One Calendar instance is shared by the date picker and the time picker.
        Calendar calendar = Calendar.getInstance();
        //点击展示日期的layout，弹出日期选择框
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePicker.showDatePicker(CreateNewsActivity.this, 3, dateText, calendar);
            }
        });

        //点击展示时间的layout,弹出时间选择框
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePicker.showTimePicker(CreateNewsActivity.this, 3, timeText, calendar);
            }
        });
        //点击发表按钮
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Date, time and location must all be non-empty; content, link and pictures are
                // not checked here. The single | evaluates all three tests, which has no effect
                // since none of them has side effects.
                if (dateText.getText().toString().length() == 0 | timeText.getText().toString().length() == 0 | locationText.getText().toString().length() == 0) {
                    Toast.makeText(CreateNewsActivity.this, getString(R.string.text_null), Toast.LENGTH_SHORT).show();
                } else {
                    // saveNews returns at once; the result toast is posted later from its worker
                    // thread.
                    saveNews(CreateNewsActivity.this);
                }
            }
        });
        //点击添加图片组件
        pictureContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Allows up to nine images; the second argument comes back as requestCode in
                // onActivityResult and selects the multi-image branch.
                configureMultiImagePicker(9, 188);
            }
        });
        //点击链接图片，选择单张图片
        urlImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One image, cropped square; request code 1 routes the result to the link-image
                // branch.
                configureSingleImagePicker(1, 1);
            }
        });
        //选择新闻类型
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch records the type for saveNews and toggles visibility only; hidden
                // fields keep their text and saveNews still reads them.
                if (R.id.news_type_text == checkedId) {//纯文字
                    setNewsType(1);
                    getContentText().setVisibility(View.VISIBLE);
                    getPictureContainer().setVisibility(View.GONE);
                    getUrlLayout().setVisibility(View.GONE);
                } else if (R.id.news_type_textAndpicture == checkedId) {//图文
                    setNewsType(2);
                    getContentText().setVisibility(View.VISIBLE);
                    getPictureContainer().setVisibility(View.VISIBLE);
                    getUrlLayout().setVisibility(View.GONE);
                } else if (R.id.news_type_url == checkedId) {//纯地址
                    setNewsType(3);
                    getUrlLayout().setVisibility(View.VISIBLE);
                    getContentText().setVisibility(View.GONE);
                    getPictureContainer().setVisibility(View.GONE);
                } else if (R.id.news_type_textAndurl == checkedId) {//文字加地址
                    setNewsType(4);
                    getContentText().setVisibility(View.VISIBLE);
                    getUrlLayout().setVisibility(View.VISIBLE);
                    getPictureContainer().setVisibility(View.GONE);
                }
            }
        });
        showFragment(newsFragment);

    }

    //显示fragment的方法
    private void showFragment(BottomNavFragment fragment) {
        // replace drops whatever fragment is already in the container, so a second call swaps the
        // bar rather than stacking another one.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // 替换当前的页面
        ft.replace(R.id.fw_bottomframe_create_news, fragment);
        // 事务管理提交
        ft.commit();
    }

    /**
     * Images only, with camera, preview and compression enabled; compression matters because
     * onActivityResult reads getCompressPath for every result.
     */
    private void configureMultiImagePicker(int maxSelectNum, int resultCode) {
        PictureSelectorWrapper
                .create(this)
                .setPictureStyle(PictureMimeType.ofImage())
                .setDecoration(ImageLoader.getInstance())
                .setShowCamera(true)    // 是否显示拍照按钮
                .setMaxSelectNum(maxSelectNum)// 设置最大能够选择图片的数量。
                .setEnablePreview(true)  // 是否可预览图片
                .setCompressEnabled(true)// 是否压缩图片
                .setOpenClickSound(true)// 是否开启点击声音
                .forResult(resultCode);// 结果回调onActivityResult(int requestCode, int resultCode, Intent data) code。
    }

    /**
     * Same settings as the multi picker, plus free-style crop with a grid and a fixed 1:1 aspect
     * ratio, used for the link cover image.
     */
    private void configureSingleImagePicker(int maxSelectNum, int resultCode) {
        PictureSelectorWrapper
                .create(this)
                .setPictureStyle(PictureMimeType.ofImage())
                .setDecoration(ImageLoader.getInstance())
                .setShowCamera(true)
                .setMaxSelectNum(maxSelectNum)
                .setFreeStyleCropEnabled(true)
                .setEnablePreview(true)// 是否可预览图片
                .setShowCropGrid(true)
                .withAspectRatio(1, 1)
                .setCompressEnabled(true)
                .setOpenClickSound(true)
                .forResult(resultCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks arrive with a different result code and are ignored, so earlier
        // selections stay in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    List<LocalMedia> selectList1 = PictureSelectorWrapper.obtainResult(data);
                    // Only the first item is used. The file name is the text after the last '/',
                    // e.g. /a/b/c.jpg splits into "", a, b, c.jpg, and len-1 = 3 picks c.jpg.
                    imagePath = selectList1.get(0).getCompressPath();
                    int len = selectList1.get(0).getCompressPath().split("/").length;
                    selectedFileName = selectList1.get(0).getCompressPath().split("/")[len - 1];
                    urlImageView.setImageURI(Uri.fromFile(new File(selectList1.get(0).getCompressPath())));
                    break;
                case 188:
                    List<LocalMedia> selectList = PictureSelectorWrapper.obtainResult(data);
                    for (int i = 0; i < selectList.size(); i++) {
                        final ImageView imageView = new ImageView(this.getApplicationContext());
                        imageView.setImageURI(Uri.fromFile(new File(selectList.get(i).getCompressPath())));
                        pictureContainer.addView(imageView);
                        imageView.setPadding(0,15,15,0);
                        // Converts 100dp to pixels for the current screen density, e.g. 300 px at
                        // density 3.0; width and height are equal, so every thumbnail is square.
                        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
                        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
                        // addView above has already given the view layout params, so they are
                        // edited here rather than created.
                        ViewGroup.LayoutParams lps = imageView.getLayoutParams();
                        lps.width = (w);
                        lps.height = (h);
                        imageView.setLayoutParams(lps);
                        // Ids restart at 0 on every pick, so images from separate picks can share
                        // an id.
                        imageView.setId(i);
                        //数量达到9后不再增加，否则加一
                        if (imageCount == 9) {
                            imageCount = 9;
                        } else {
                            imageCount += 1;
                        }
                        imagePaths[imageCount - 1] = selectList.get(i).getCompressPath();
                        int len1 = selectList.get(i).getCompressPath().split("/").length;
                        imageNames[imageCount - 1] = selectList.get(i).getCompressPath().split("/")[len1-1];
                        // Long-pressing a thumbnail removes it. Its position in the container
                        // shifts the later entries of both arrays down one slot, e.g. index 2
                        // copies slots 3..8 over 2..7. The index < 9 test keeps the copy length
                        // 8-index from going negative.
                        imageView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                            @Override
                            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                                imageView.setVisibility(View.GONE);
                                int index = getPictureContainer().indexOfChild(imageView);
                                if (index < 9) {
                                    System.arraycopy(imagePaths, index + 1, imagePaths, index, 8 - index);
                                    System.arraycopy(imageNames, index + 1, imageNames, index, 8 - index);
                                }
                                getPictureContainer().removeView(imageView);
                                imageCount -= 1;
                            }
                        });

                        System.out.println("Num：" + selectList.get(i).getNum());
                        System.out.println("getFileName：" + selectList.get(i).getFileName());
                        System.out.println("getPath未压缩：" + selectList.get(i).getPath());
                        System.out.println("getPath压缩：" + selectList.get(i).getCompressPath());
                        System.out.println("getId：" + selectList.get(i).getId());
                        System.out.println("getSize：" + selectList.get(i).getSize());
                        System.out.println("getChooseModel：" + selectList.get(i).getChooseModel());
                        System.out.println("getWidth和getHeight：" + selectList.get(i).getWidth() + "   " + selectList.get(i).getHeight());
                    }
                    // Removing and re-adding the add-picture view moves it after the new
                    // thumbnails, so it always stays last in the container.
                    pictureContainer.removeView(selectImageView);
                    pictureContainer.addView(selectImageView);
                    selectList.get(0).getNum();
                    break;
            }
        }
    }

    /**
     * Each call starts its own thread, so several uploads run at once and the caller never waits.
     * Failures only print a stack trace and are not reported to saveNews or to the user. Host,
     * login and remote directory all come from string resources.
     */
    private void uploadFileToFtp(final File imagePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FtpClient ftpClient = new FtpClient();
                try {
                    //连接ftp服务器
                    ftpClient.setHost(getString(R.string.ftp_address));
                    ftpClient.login(getString(R.string.ftp_username), getString(R.string.ftp_password));
                    // Rebuilds a File from the argument's path string, so it points to the same
                    // file.
                    File f = new File(String.valueOf(imagePath));
                    ftpClient.setRemoteDir(getString(R.string.ftp_path));
                    ftpClient.upload(f);

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (FTPIllegalReplyException e) {
                    e.printStackTrace();
                } catch (FTPException e) {
                    e.printStackTrace();
                } catch (FTPAbortedException e) {
                    e.printStackTrace();
                } catch (FTPDataTransferException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs on a new thread because the JDBC calls block. It resolves userID, reads the form views
     * from that worker thread, starts any uploads, then inserts one row whose column layout
     * depends on newsType. The insert does not wait for the uploads to finish.
     */
    private void saveNews(final Context context) {
        //连接数据库
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Connection conn = null;
                try {
                    //通过反射 加载驱动类
                    Class.forName("com.mysql.cj.jdbc.Driver");
                    //加载数据库地址，用户名，密码获取链接对象
                    conn = DriverManager.getConnection(getString(R.string.mysql_address_utf8)+"?useUnicode=true&characterEncoding=UTF-8",getString(R.string.mysql_username),getString(R.string.mysql_password));
                    System.out.println("连接数据库成功");
                    //通过链接对象获取语句对象

                    String sql = "SELECT user_id FROM personals WHERE user_wx=?";
                    PreparedStatement stmt = conn.prepareStatement(sql);
                    stmt.setString(1, userWx);
                    //通过语句对象执行SQL语句
                    ResultSet rs = stmt.executeQuery();
                    String userID = "";
                    // If several rows match, the last one wins; if none match, userID stays the
                    // empty string.
                    while (rs.next()){
                        userID = rs.getString("user_id");
                    }
                    String contentText2 = getContentText().getText().toString();
                    String urlText2 = getUrlText().getText().toString();
                    String locationText2 = getLocationText().getText().toString();
                    // The date text is expected in the form Y年M月D日: splitting on 年 gives Y, then
                    // splitting the rest on 月 gives M, and splitting the remainder on 日 gives D.
                    // Any other format throws here, which lands in the catch and shows the error
                    // toast.
                    String yearStr = getDateText().getText().toString().split("年")[0];
                    String mouthStr = getDateText().getText().toString().split("年")[1].split("月")[0];
                    String dayStr = getDateText().getText().toString().split("年")[1].split("月")[1].split("日")[0];
                    String timeText2 = getTimeText().getText().toString();
                    String positionText2 =  getPositionText().getText().toString();
                    // 按顺序绑定到插入语句中的参数
                    String[] values = new String[0];
                    int newsType = getNewsType();
                    // Each INSERT lists all thirteen pyq columns by position, with NULL in the
                    // columns that type does not use. The number of ? marks equals values.length:
                    // 9, 10, 10 and 11 for types 1 to 4.
                    if(newsType ==1){
                        sql = "INSERT INTO pyq VALUES(?,NULL,?,?,NULL,NULL,NULL,?,?,?,?,?,?)";
                        values = new String[]{userID, String.valueOf(getNewsType()), contentText2,
                                locationText2, dayStr, mouthStr, yearStr, timeText2, positionText2};
                    }else if(getNewsType()==2){
                        // Only the first imageCount slots are read, and null or blank-looking
                        // paths are skipped. Each kept file is uploaded, and its name is appended
                        // with a comma except at slot 8, e.g. slots 0 and 1 holding a and b give
                        // a,b,.
                        for (int i=0;i<imageCount;i++){
                            if(imagePaths[i] != null && !imagePaths[i].equals("") & !imagePaths[i].equals("null") & !imagePaths[i].equals(" ")){
                                File uploadImage = new File(imagePaths[i]);
                                uploadFileToFtp(uploadImage);
                                if (i==8){
                                    imageNameList = imageNameList+""+imageNames[i];
                                }else {
                                    imageNameList = imageNameList+""+imageNames[i]+",";
                                }
                            }
                        }
                        sql = "INSERT INTO pyq VALUES(?,NULL,?,?,?,NULL,NULL,?,?,?,?,?,?)";
                        values = new String[]{userID, String.valueOf(getNewsType()), contentText2, imageNameList,
                                locationText2, dayStr, mouthStr, yearStr, timeText2, positionText2};
                    }else if (getNewsType() == 3){
                        // Types 3 and 4 upload the single cropped image picked for the link.
                        // imagePath is null if none was picked, and new File(null) throws, so the
                        // save ends in the error toast.
                        File uploadImage = new File(imagePath);
                        uploadFileToFtp(uploadImage);
                        uploadedFileName = selectedFileName;
                        sql = "INSERT INTO pyq VALUES(?,NULL,?,Null,NULL,?,?,?,?,?,?,?,?)";
                        values = new String[]{userID, String.valueOf(getNewsType()), urlText2, uploadedFileName,
                                locationText2, dayStr, mouthStr, yearStr, timeText2, positionText2};
                    }else if (getNewsType() == 4){
                        File uploadImage = new File(imagePath);
                        uploadFileToFtp(uploadImage);
                        uploadedFileName = selectedFileName;
                        sql = "INSERT INTO pyq VALUES(?,NULL,?,?,NULL,?,?,?,?,?,?,?,?)";
                        values = new String[]{userID, String.valueOf(getNewsType()), contentText2, urlText2,
                                uploadedFileName, locationText2, dayStr, mouthStr, yearStr, timeText2, positionText2};
                    }
                    // Binding is positional: values[i] goes to parameter i+1, matching the ? order
                    // of the chosen statement.
                    PreparedStatement insertStmt = conn.prepareStatement(sql);
                    for (int i = 0; i < values.length; i++) {
                        insertStmt.setString(i + 1, values[i]);
                    }
                    // executeUpdate returns the number of affected rows, so 0 means nothing was
                    // inserted. The toasts go through runOnUiThread because this code runs on a
                    // worker thread.
                    if(insertStmt.executeUpdate()==0){
                        runOnUiThread(() -> Toast.makeText(context,getString(R.string.error),Toast.LENGTH_LONG).show());
                    }else {
                        runOnUiThread(() -> Toast.makeText(context, getString(R.string.ok), Toast.LENGTH_LONG).show());
                    }
                    //关闭连接
                    conn.close();
                    //关闭资源
                    stmt.close();
                    insertStmt.close();
                    rs.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(context,getString(R.string.error),Toast.LENGTH_LONG).show());
                } finally {
                    // This close runs on every path, including exceptions that skip the explicit
                    // close above.
                    try { if (conn != null) conn.close(); } catch (Exception e) { e.printStackTrace(); }
                }
            }
        });
        thread.start();
    }

    private EditText getContentText() {
        return contentText;
    }

    private AutoLinearLayout getPictureContainer() {
        return pictureContainer;
    }

    private LinearLayout getUrlLayout() {
        return urlLayout;
    }

    /**
     * Stores the type and returns the same value.
     */
    private int setNewsType(int newsType) {
        this.newsType = newsType;
        return newsType;
    }

    private int getNewsType() {
        return newsType;
    }

    private EditText getUrlText() {
        return urlText;
    }

    private TextView getTimeText() {
        return timeText;
    }

    private TextView getDateText() {
        return dateText;
    }

    private EditText getPositionText() {
        return positionText;
    }

    private EditText getLocationText() {
        return locationText;
    }
}

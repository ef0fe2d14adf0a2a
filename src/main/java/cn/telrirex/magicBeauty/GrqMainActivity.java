/*
 * Shows one moment whose id comes in the "grq_id" intent extra. A background thread reads it over
 * JDBC with two queries: the author's row in personals, found through the moment's user_id, and
 * the moment's own row in pyq. Each pyq row becomes a MomentItem, and comma-separated picture
 * names become full URLs. All of this is packed into a Bundle and sent to the Handler field with
 * what set to 1, or 0 when no row came back or anything threw. On the main thread the handler lays
 * out text, pictures or link by type, loads the avatar, and adds one small avatar per like.
 */
package cn.telrirex.magicBeauty;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.telrirex.magicBeauty.widgets.AutoLinearLayout;
import cn.telrirex.magicBeauty.widgets.EmojiPanelView;
import cn.telrirex.magicBeauty.widgets.NineGridView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import decoration.ImageOptions;

import app.config.ImageUrls;

import adapter.UrlGridAdapter;

import model.MomentItem;

import common.ActivityStack;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GrqMainActivity extends AppCompatActivity{
    /**
     * Display options from ImageOptions, applied to the link picture of type 4 and to every like
     * avatar; the type 3 link picture and the author avatar load without them.
     */
    public ImageOptions imageOptions = new ImageOptions();
    /**
     * The pyq_id bound into both SQL statements; if the extra is missing it stays null and the
     * queries are run with a null parameter.
     */
    private String grqId;

    /**
     * Written only by the loader thread and read back on that same thread to build the message;
     * the handler never touches these fields.
     */
    private String userName,text,headPictureUrl,pictureHref,
            webText,webPicture,time,place;
    private int likeNum,type,year,month,day;
    /**
     * Gets one MomentItem per pyq row; loadFromDatabase only appends and never clears it, so a
     * second call would add duplicates.
     */
    public ArrayList<MomentItem> models = new ArrayList<>();

    private EmojiPanelView emojiPanelView;
    private TextView usernameView,contentView,urlTextView,addressView,
            dayView,timeView,deleteView;
    private ImageView headPicture,urlImage,commentIcon,backView;
    private AutoLinearLayout likeImages;
    private NineGridView imageGrid;
    private LinearLayout urlLayout;

    //声明图片加载需要的参数：参数
    private RequestOptions requestOptions;
    private DrawableTransitionOptions transitionOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grq_main);

        ActivityStack.getInstance().addActivity(this);

        grqId = getIntent().getStringExtra("grq_id");

        usernameView = findViewById(R.id.grqmain_username);
        contentView = findViewById(R.id.grqmain_content);
        urlTextView = findViewById(R.id.grqmain_url_text);
        addressView = findViewById(R.id.grqmain_address);
        dayView = findViewById(R.id.grqmain_wx_day);
        timeView = findViewById(R.id.grqmain_wx_time);
        deleteView = findViewById(R.id.grqmain_wx_delete);

        headPicture = findViewById(R.id.grqmain_headpicture);
        urlImage = findViewById(R.id.grqmain_url_img);
        commentIcon = findViewById(R.id.grqmain_wx_pl);

        urlLayout = findViewById(R.id.grqmain_url);
        imageGrid = findViewById(R.id.grqmain_textAndimg);

        backView = findViewById(R.id.grqmain_img_back);
        likeImages = findViewById(R.id.grqmain_like_imgs);

        // Passed only to the picture grid adapter for type 2; the other image loads build their
        // own requests.
        requestOptions = new RequestOptions().centerCrop();
        transitionOptions = DrawableTransitionOptions.withCrossFade();

        // Runs after every view is bound, because the handler it eventually triggers writes into
        // those views.
        loadFromDatabase();


        //返回上级页面
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadFromDatabase(){
        //开启子线程实现多线程断开网络操作 以及 UI操作 两者的连接
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so the finally block can close it on both the success
                // and failure paths.
                Connection con = null;
                try {
                    // Starts empty and is only replaced when a row has a usable picture list, so
                    // text-only moments send an empty list.
                    List<String> picture_list = new ArrayList<>();

                    //1.加载驱动
                    Class.forName("com.mysql.cj.jdbc.Driver");

                    //2.连接数据库
                    String mysqlusername = getString(R.string.mysql_username);
                    String mysqlpassword = getString(R.string.mysql_password);
                    String mysqlurl = getString(R.string.mysql_address);
                    con = DriverManager.getConnection(mysqlurl,mysqlusername,mysqlpassword);
                    System.out.println("连接数据库成功");

                    //执行数据库操作

                    //3.发送SQL语句
                    String sql = "SELECT * FROM personals WHERE user_id=(SELECT user_id FROM pyq WHERE pyq_id=?)";
                    PreparedStatement sta = con.prepareStatement(sql);
                    sta.setString(1, grqId);
                    ResultSet rs = sta.executeQuery();
                    //4.根据result返回的结果，执行操作
                    while(rs.next()){
                        userName = rs.getString("user");

                        headPictureUrl = rs.getString("headpicture");
                        System.out.println("11111名字："+userName+"头像地址："+headPictureUrl);
                    }

                    sql = "SELECT * FROM pyq WHERE pyq_id=?";
                    PreparedStatement pyqSta = con.prepareStatement(sql);
                    pyqSta.setString(1, grqId);
                    rs = pyqSta.executeQuery();
                    while(rs.next()){
                        //获取基本数据
                        type = rs.getInt("pyq_type");
                        // Appending "" turns a null column into the text "null", which is why
                        // later checks compare against "null" as well as empty and blank.
                        text = rs.getString("pyq_text")+"";
                        pictureHref = rs.getString("pyq_picture_href")+"";
                        webText = rs.getString("pyq_web_text")+"";
                        webPicture = rs.getString("pyq_web_picture")+"";
                        likeNum = rs.getInt("pyq_like_num");
                        day = rs.getInt("pyq_day");
                        // The month is read from the pyq_mouth column.
                        month = rs.getInt("pyq_mouth");
                        year = rs.getInt("pyq_year");
                        time = rs.getString("pyq_time")+"";
                        place = rs.getString("pyq_place")+"";

                        // Skips splitting when the field is empty, "null" or a single space, so no
                        // URL is built from nothing.
                        if(!pictureHref.equals("")&!pictureHref.equals("null")
                                &!pictureHref.equals(" ")){
                            // Example: "a.jpg,b.jpg" splits into two names, each prefixed with
                            // url_prefix, giving a two-element list for the grid.
                            String[] tupian = new String[pictureHref.split(",").length];
                            for(int i=0;i<pictureHref.split(",").length;i++)
                                tupian[i] = getString(R.string.url_prefix)+
                                        pictureHref.split(",")[i];
                            // The list comes from the last row that had pictures, while every row
                            // is still added to models.
                            picture_list = Arrays.asList(tupian);
                        }

                        MomentItem model = new MomentItem();
                        model.setType(type);
                        model.setText(text);
                        model.setPictureHref(pictureHref);
                        model.setWebText(webText);
                        model.setWebPicture(webPicture);
                        model.setLikeNum(likeNum);
                        model.setDay(day);
                        model.setMonth(month);
                        model.setYear(year);
                        model.setTime(time);
                        model.setPlace(place);

                        //拼装数据，以列表输出
                        models.add(model);
                        System.out.println("数据库操作："+type);
                    }
                    con.close();
                    sta.close();
                    pyqSta.close();
                    rs.close();

                    Message message = new Message();
                    Bundle data = new Bundle();

                    data.putString("user",userName);
                    // url_prefix is always prepended; with no personals row the null avatar path
                    // turns into the prefix followed by "null".
                    data.putString("headpicture",getString(R.string.url_prefix)+headPictureUrl);

                    // The raw list is a one-element wrapper around models, because the Bundle only
                    // accepts it as a list; the handler takes element 0 to get the list back.
                    ArrayList listData = new ArrayList<>();
                    listData.add(models);
                    data.putParcelableArrayList("list",listData);

                    ArrayList pictureList = new ArrayList<>();
                    pictureList.add(picture_list);
                    data.putParcelableArrayList("picture_list",pictureList);

                    message.setData(data);
                    // what 1 means at least one moment was read; 0 sends the handler to its
                    // failure toast even when the queries worked.
                    message.what = models.isEmpty() ? 0 : 1;

                    handler.sendMessage(message);

                    System.out.println("连接数据库操作执行完毕");
                    System.out.println("数据库操作执行完毕后："+type);
                }
                catch(Exception e){
                    e.printStackTrace();
                    // Any failure in the driver, connection, SQL or resources lands here and shows
                    // the same toast as an empty result.
                    handler.sendEmptyMessage(0);
                }
                finally{
                    // Closes the connection again whatever happened before, catching its own error
                    // so the thread ends quietly.
                    try { if (con != null) con.close(); } catch (Exception e) { e.printStackTrace(); }
                }
            }
        }).start();
    }

    /**
     * Created with no Looper argument while the activity is being constructed, so it handles
     * messages on the main thread and can touch views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle data = msg.getData();

                    ArrayList<MomentItem> items = new ArrayList<>();
                    List<String> picture_list = new ArrayList<>();

                    String user = data.getString("user");
                    String head_picture_url = data.getString("headpicture");
                    ArrayList list = data.getParcelableArrayList("list");
                    ArrayList pList = data.getParcelableArrayList("picture_list");

                    // Unwraps what the loader packed; only element 0 of items drives the layout.
                    items = (ArrayList<MomentItem>) list.get(0);
                    picture_list = (List<String>) pList.get(0);

                    //执行UI操作
                    System.out.println("UI操作："+ items.get(0).getType());
                    // Type 1 is text only: grid and link block are hidden.
                    if (items.get(0).getType() == 1) {
                        contentView.setText(items.get(0).getText() + "");

                        imageGrid.setVisibility(View.GONE);
                        urlLayout.setVisibility(View.GONE);
                    } else if (items.get(0).getType() == 2) {
                        urlLayout.setVisibility(View.GONE);

                        contentView.setText(items.get(0).getText() + "");

                        imageGrid.setAdapter(new UrlGridAdapter(GrqMainActivity.this.getApplicationContext(),
                                requestOptions,transitionOptions,
                                picture_list));

                    } else if (items.get(0).getType() == 3) {
                        imageGrid.setVisibility(View.GONE);
                        contentView.setVisibility(View.GONE);

                        urlTextView.setText(items.get(0).getWebText() + "");
                        Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(getString(R.string.url_prefix) + items.get(0).getWebPicture())
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        BitmapDrawable drawable = new BitmapDrawable(resource);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            urlImage.setImageDrawable(drawable);
                                        }
                                    }
                                });
                    } else if (items.get(0).getType() == 4) {
                        imageGrid.setVisibility(View.GONE);
                        contentView.setText(items.get(0).getText() + "");
                        urlTextView.setText(items.get(0).getWebText() + "");
                        Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(getString(R.string.url_prefix) + items.get(0).getWebPicture())
                                .apply(imageOptions.getOptions())
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        BitmapDrawable drawable = new BitmapDrawable(resource);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            urlImage.setImageDrawable(drawable);
                                        }
                                    }
                                });
                    }

                    // The avatar URL already carries url_prefix from the loader, unlike the link
                    // pictures, which get it added here.
                    Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(head_picture_url)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    BitmapDrawable drawable = new BitmapDrawable(resource);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        headPicture.setImageDrawable(drawable);
                                    }
                                }
                            });
                    usernameView.setText(user);

                    // Joins the stored parts into a date, for example 2020, 5 and 3 becoming
                    // "2020年5月3日".
                    dayView.setText(items.get(0).getYear() + "年" + items.get(0).getMonth() + "月" + items.get(0).getDay() + "日");
                    timeView.setText(items.get(0).getTime() + "");

                    // String.valueOf turns a null place into "null", so null, a single space and
                    // empty all hide the address row.
                    if (String.valueOf(items.get(0).getPlace()).equals("null") | String.valueOf(items.get(0).getPlace()).equals(" ")
                            | String.valueOf(items.get(0).getPlace()).equals("")) {
                        addressView.setVisibility(View.GONE);
                    } else {
                        addressView.setText(items.get(0).getPlace() + "");
                    }

                    // Adds one avatar per like, for example three views for likeNum 3; zero or a
                    // negative count adds none.
                    for (int i = 0; i < items.get(0).getLikeNum(); i++) {
                        ImageView imageView = new ImageView(getApplicationContext());
                        Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(ImageUrls.urls[(int)(Math.random()*300)])
                                .apply(imageOptions.getOptions())
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        BitmapDrawable drawable = new BitmapDrawable(resource);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            imageView.setImageDrawable(drawable);
                                        }
                                    }
                                });
                        // Adding the view first makes the parent give it default layout params,
                        // which the sizing below reads and changes; before addView they would be
                        // null.
                        likeImages.addView(imageView);

                        // The padding is in raw pixels, while the size below is in dp.
                        imageView.setPadding(0, 5, 15, 0);
                        // 通过DisplayMetrics来设置尺寸
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        // Turns 34 dp into pixels for the screen density, for example 68 pixels at
                        // density 2.0, and the height matches for a square avatar.
                        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, getResources()
                                .getDisplayMetrics());
                        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, getResources()
                                .getDisplayMetrics());
                        imageView.setLayoutParams(params);
                    }
                    break;

                case 0:
                    // Reached when no pyq row matched or when loading threw.
                    Toast.makeText(getApplicationContext(), "请求资源不成功", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Shows a list of moments under a title bar whose height, background and icon colours follow the
 * finger while it drags. On create, and again on every pull-to-refresh, loadUserInfo queries a
 * remote MySQL table on a worker thread for the row matching the id passed in the "user" extra. It
 * stores the name, avatar path and background path in fields, then posts message 1 (or 0 on any
 * exception) to messageHandler, which fills the avatar, name and title bar background on the main
 * thread. refreshDone follows in both cases and hides the refresh spinner. The adapter calls back
 * through RefreshListener by list position: onProgress adds a praise to a moment, and onLoadMore
 * opens the emoji panel.
 */
package cn.telrirex.magicBeauty;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.FriendCircleAdapter;
import app.emoji.SpacingItemDecoration;
import app.gallery.model.Article;
import app.gallery.model.KeyValue;
import app.listener.RefreshListener;

import cn.telrirex.magicBeauty.widgets.EmojiPanelView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import app.emoji.MockDataFactory;

import common.ActivityStack;

import decoration.SummaryGenerator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

/**
 * Registers itself with ActivityStack in onCreate and is handed to the adapter, so the adapter's
 * praise and comment taps come back here with the row position.
 */
public class MainActivity extends AppCompatActivity implements RefreshListener
{
    public RecyclerView recyclerView;

    public RelativeLayout titleBar;
    private TextView titleText;//标题
    private ImageView backImage;
    private ImageView xjImage;//新纪图标
    /**
     * These touch fields, together with touchX and dragRange, are rewritten on every touch event;
     * adjustTitleBar takes its coordinates straight from the event instead of from them.
     */
    private float offsetY,offsetX;//拖动的坐标
    private float offsetLeftX;//鼠标离左边的坐标
    private float adjustedY;//高度补偿
    private float eventRawX,eventY;
    private TextView nameText;//用户名
    private ImageView avatarImage;//头像
    /**
     * Holds the path as read from the database; url_prefix is prepended only when the value is put
     * in the message bundle or handed to Glide.
     */
    private String headPicture;//头像地址
    private String wxId;//微信号
    /**
     * Stays null until the first query stores a value, and adjustTitleBar then passes null to
     * Glide instead of a prefixed URL.
     */
    private String backgroundUrl;//朋友圈的背景图片
    private String userName;//用户名

    /**
     * Filled once in onCreate from the default display's metrics, in pixels.
     */
    private int screenWidth;//屏幕宽
    private int screenHeight;//屏幕高
    private int touchX;
    private int dragRange;

    private EmojiPanelView emojiPanel;

    /**
     * The list adapter; onProgress calls notifyItemChanged on it so that only the changed row is
     * rebound.
     */
    private FriendCircleAdapter panelConfig;
    /**
     * The same list object handed to the adapter, so changing an element here and notifying its
     * position updates that row.
     */
    private List<Article> moments;
    private SwipeRefreshLayout pullRefreshLayout;//下拉刷新


    /**
     * Static accessors that take the activity explicitly; the worker thread in loadUserInfo writes
     * through the setters, and the handler and logging read through the getters.
     */
    public static String getHeadPicture(MainActivity mainActivity) {
        return mainActivity.headPicture;
    }

    public static String getWxId(MainActivity mainActivity) {
        return mainActivity.wxId;
    }

    /**
     * Returns the stored value so the call can be used inline.
     */
    public static String setHeadPicture(MainActivity mainActivity, String s) {
        mainActivity.headPicture = s;
        return s;
    }

    public static String getBackgroundUrl(MainActivity mainActivity) {
        return mainActivity.backgroundUrl;
    }

    public static String setBackgroundUrl(MainActivity mainActivity, String s) {
        mainActivity.backgroundUrl = s;
        return s;
    }

    public static String setUserName(MainActivity mainActivity, String s) {
        mainActivity.userName = s;
        return s;
    }

    public static ImageView getAvatarImage(MainActivity mainActivity) {
        return mainActivity.avatarImage;
    }

    public static TextView getNameText(MainActivity mainActivity) {
        return mainActivity.nameText;
    }

    public static String getUserName(MainActivity mainActivity) {
        return mainActivity.userName;
    }

    /**
     * Called from the worker thread; refreshDone moves the actual view change onto the UI thread.
     */
    public static void callRefreshDone(MainActivity mainActivity) {
        mainActivity.refreshDone();
    }

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://请求加载成功
                    // The keys match those put by loadUserInfo, and both picture values already
                    // include url_prefix.
                    Bundle data = msg.getData();
                    String name = data.getString("user");
                    String headPicture = data.getString("headpicture");
                    String pyqPicture = data.getString("wx_pyq_picture");

                    //安卓4.1以上用这个方法
                    Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(pyqPicture)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    BitmapDrawable drawable = new BitmapDrawable(resource);
                                    // View.setBackground needs API 16 (JELLY_BEAN); on older
                                    // versions the loaded bitmap is dropped and the bar keeps its
                                    // old background.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        titleBar.setBackground(drawable);
                                    }
                                }
                            });

                    // Same pattern for the avatar: Glide decodes off the main thread and delivers
                    // the bitmap to onResourceReady.
                    Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(headPicture)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    BitmapDrawable drawable = new BitmapDrawable(resource);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        getAvatarImage(MainActivity.this).setImageDrawable(drawable);//填充头像
                                    }
                                }
                            });

                    // The name is null when the query matched no row on the first load.
                    getNameText(MainActivity.this).setText(name);//填充名字

                    // The cast requires nameText's parent to be a LinearLayout; any other parent
                    // throws ClassCastException here.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getNameText(MainActivity.this).getLayoutParams();
                    // The margin is set in raw pixels, not dp, so its visual size varies with
                    // screen density.
                    params.rightMargin = 10;//控件右边增加10px
                    getNameText(MainActivity.this).setLayoutParams(params);

                    System.out.println("名字：" + getUserName(MainActivity.this) + "头像地址：" + getHeadPicture(MainActivity.this) + "  背景地址" + getBackgroundUrl(MainActivity.this));
                    break;
                // Sent from the catch block in loadUserInfo for any exception, including driver,
                // connection and SQL errors.
                case 0://加载失败
                    Toast.makeText(getApplicationContext(), "请求资源不成功", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * 根据拖动位置调整标题栏
     * @param relativeLayout 标题栏布局
     * @param rE        触摸点x坐标
     * @param rEToWidth    触摸点在屏幕上的x坐标
     * @param y            触摸点在屏幕上的y坐标，用于计算高度
     */
    private void adjustTitleBar(RelativeLayout relativeLayout, float rE, float rEToWidth, float y) {
        //获取标题栏的布局参数
        LinearLayout.LayoutParams backgroundLayoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();

        // Example: a raw y of 400 gives 250, which falls in the middle band, so the bar becomes
        // 250 px tall; y 300 gives 150 (collapsed), and y 1000 gives 850 (expanded).
        int difference = (int) y - 150;

        System.out.println("  背景地址" + backgroundUrl);
        // Only the middle band writes the height, so in this band and in the expanded one the bar
        // keeps the height left by the last middle-band move.
        if (difference <= 180) {//180之前，统一标题栏布局

            titleText.setVisibility(View.VISIBLE);//标题显示可见
            // A solid colour replaces any background image loaded earlier.
            relativeLayout.setBackgroundColor(Color.parseColor("#efefef"));//设置背景为浅灰色
            backImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.fx_b));//设置返回按键为 深色按钮
            xjImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.xj_b));//设置新纪按键为 深色按钮

        } else if (difference >=850) {//850之后，统一标题栏布局

            titleText.setVisibility(View.INVISIBLE);//标题不可见
            backImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.fx_w));//设置返回按键为 白色按钮
            xjImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.xj_w));//设置新纪按键为 白色按钮
            // Issues a new Glide load on every move event in this band; the image reaches titleBar
            // asynchronously.
            Glide.with(this).asBitmap().load(backgroundUrl == null ? null : getString(R.string.url_prefix)+backgroundUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    BitmapDrawable drawable = new BitmapDrawable(resource);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        titleBar.setBackground(drawable);
                    }
                }
            });
        }else {//180到850之间，高度随拉伸变化
            // The height is in pixels and always lies strictly between 180 and 850 here.
            backgroundLayoutParams.height = difference;
            titleText.setVisibility(View.INVISIBLE);
            backImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.fx_w));
            xjImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.xj_w));
            // Setting the params again is what makes the new height take effect through a layout
            // pass.
            relativeLayout.setLayoutParams(backgroundLayoutParams);//修改即使生效

            Glide.with(this).asBitmap().load(backgroundUrl == null ? null : getString(R.string.url_prefix)+backgroundUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    BitmapDrawable drawable = new BitmapDrawable(resource);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        titleBar.setBackground(drawable);
                    }
                }
            });
        }
    }



    /**
     * Runs the query on a new thread because JDBC does network I/O, which Android forbids on the
     * main thread; every result goes back through messageHandler and refreshDone.
     */
    private void loadUserInfo() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Connection conn = null;
                try {
                    // Loads the driver class; if it is missing, the exception leads to the failure
                    // message.
                    Class.forName("com.mysql.cj.jdbc.Driver");
                    // Address, user and password all come from string resources.
                    conn= DriverManager.getConnection(getString(R.string.mysql_address),getString(R.string.mysql_username),getString(R.string.mysql_password));
                    System.out.println("连接数据库成功");
                    String sql="SELECT * FROM personals WHERE user_wx= ?";
                    PreparedStatement statement = conn.prepareStatement(sql);
                    // Binds the id from the launching intent; when it is null, the comparison
                    // matches no row in SQL.
                    statement.setString(1, getWxId(MainActivity.this));
                    ResultSet resultSet = statement.executeQuery();
                    // With several rows the last one wins; with none, the fields keep their
                    // earlier values, or stay null on the first load.
                    while(resultSet.next()){
                        setUserName(MainActivity.this, resultSet.getString("user"));
                        setHeadPicture(MainActivity.this, resultSet.getString("headpicture"));
                        setBackgroundUrl(MainActivity.this, resultSet.getString("wx_pyq_picture"));
                        System.out.println("11111名字：" + getUserName(MainActivity.this) + "头像地址：" + getHeadPicture(MainActivity.this) + "  背景地址" + getBackgroundUrl(MainActivity.this) );
                    }
                    System.out.println("2222名字：" + getUserName(MainActivity.this) + "头像地址：" + getHeadPicture(MainActivity.this) + "  背景地址" + getBackgroundUrl(MainActivity.this) );

                    conn.close();
                    statement.close();
                    resultSet.close();

                    // Built on the worker thread and handled later on the main thread, after the
                    // fields have already been written.
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("user", getUserName(MainActivity.this));
                    bundle.putString("headpicture", getString(R.string.url_prefix)+getHeadPicture(MainActivity.this));
                    bundle.putString("wx_pyq_picture",getString(R.string.url_prefix)+getBackgroundUrl(MainActivity.this));
                    message.setData(bundle);
                    message.what = 1;
                    messageHandler.sendMessage(message);//发送消息
                    // Runs on both the success and the failure path, so the spinner always stops.
                    callRefreshDone(MainActivity.this);
                    System.out.println("连接数据库操作执行完毕");

                }catch(Exception e){
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(0);//发送失败消息
                    callRefreshDone(MainActivity.this);
                }finally{
                    // Closes the connection again on every path; closing an already closed JDBC
                    // connection has no effect.
                    try { if (conn != null) conn.close(); } catch (Exception e) { e.printStackTrace(); }
                }
            }
        }).start();
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registers the activity so that ActivityStack can track or finish it together with the
        // others.
        ActivityStack.getInstance().addActivity(this);
        Intent intent = getIntent();
        String user_num = intent.getStringExtra("user");//获取传递过来的微信号

        // Must be set before loadUserInfo runs, since the query binds this id.
        wxId = user_num;

        System.out.println("传过来的微信号：" + user_num);


        emojiPanel = findViewById(R.id.emoji_panel_view);
        // 设置EmojiPanelView的数据
        emojiPanel.setEmojiTypes(MockDataFactory.sessions);
        pullRefreshLayout = findViewById(R.id.swpie_refresh_layout);


        recyclerView = findViewById(R.id.recycler_view);
        // Pauses Glide requests while the list moves and resumes them once scrolling stops, so
        // image decoding does not compete with scrolling.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//停止滚动时恢复加载图片
                    Glide.with(MainActivity.this).resumeRequests();
                } else {
                    Glide.with(MainActivity.this).pauseRequests();//滚动时暂停加载图片
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacingItemDecoration());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        panelConfig = new FriendCircleAdapter(this, recyclerView);
        recyclerView.setAdapter(panelConfig);
        // Moments come from mock data; the same list is later mutated by onProgress.
        moments = MockDataFactory.randomThreads(this);
        panelConfig.setMoments(moments);
        // The pull gesture already shows the spinner, so this path calls loadUserInfo directly.
        pullRefreshLayout.setOnRefreshListener(this::loadUserInfo);

        titleBar = findViewById(R.id.title_Bar);
        titleText = findViewById(R.id.wx_pyq_title);
        xjImage = findViewById(R.id.wx_pyq_xj);
        backImage = findViewById(R.id.img_back);

        nameText = findViewById(R.id.wx_name);
        avatarImage = findViewById(R.id.wx_touxiang);

        DisplayMetrics displayMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // The first load; the spinner is not showing, but refreshDone still sets it off
        // harmlessly.
        loadUserInfo();

        if (nameText == null){
            System.out.println("空" + wxId);
        }


        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//关闭页面返回原点
            }
        });


    }




    @Override
    public boolean onTouchEvent(MotionEvent event) {

        touchX = (int) event.getX();

        dragRange = 300;

        eventRawX = event.getX();
        eventY = event.getY();//手指到屏幕顶部的距离

        offsetLeftX = event.getX() - 45;
        adjustedY = event.getY() - 160;
        offsetX = offsetLeftX - touchX / 2;

        offsetY = adjustedY - dragRange / 2;

        //手指移动时调整标题栏
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Passes the raw screen y, so the bar height follows the finger's absolute position
            // rather than a position relative to this view.
            adjustTitleBar(titleBar,event.getX(),event.getRawX(), event.getRawY());
        }

        return true;
    }


    private void refreshDone(){
        // Posts to the UI thread because the caller is the worker thread in loadUserInfo.
        runOnUiThread(() -> pullRefreshLayout.setRefreshing(false));
    }

    /** 赞: the user's name joins the moment's praises. */
    @Override
    public void onProgress(int position) {
        // Throws if the position is outside the list.
        Article moment = moments.get(position);
        KeyValue praise = new KeyValue();
        // Falls back to the id from the intent while no name has been loaded yet.
        praise.setKey(userName != null ? userName : wxId);
        moment.getPraises().add(praise);
        moment.setPraises(moment.getPraises());
        // The summary is regenerated from the whole praise list after the addition.
        moment.setSummary(SummaryGenerator.generate(this, moment.getPraises()));
        panelConfig.notifyItemChanged(position);
    }

    /** 评论: the emoji panel's input opens. */
    @Override
    public void onLoadMore(int position) {
        // The position is ignored; the same panel opens for every row.
        emojiPanel.showPanel();
    }

    @Override
    public void onRefresh() {
        // Shows the spinner explicitly because this entry point can be reached without the pull
        // gesture.
        pullRefreshLayout.setRefreshing(true);
        loadUserInfo();
    }
}

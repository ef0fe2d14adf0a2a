/*
 * Shows one user's profile header and list of posts. onCreate reads the "user" extra into wxId,
 * finds the views, sets up the RecyclerView and starts loadPyqData. That method queries MySQL on a
 * background thread for the profile row and for that user's posts, newest first. The worker thread
 * packs the results into a Bundle and posts a what=1 Message to handler, or a what=0 Message on
 * any exception. handler runs on the main thread: it builds the GrqAdapter, loads the header and
 * avatar bitmaps with Glide and fills in the name, label and year text. Move events on the
 * activity go to onPanelDrag, which resizes and restyles the title bar from the finger's screen Y.
 */
package cn.telrirex.magicBeauty;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.telrirex.magicBeauty.widgets.EmojiPanelView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import androidx.recyclerview.widget.DividerItemDecoration;

import model.MomentItem;

import app.adapter.GrqAdapter;

import app.emoji.MockDataFactory;
import app.emoji.SpacingItemDecoration;

import common.ActivityStack;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class GrqActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    private EmojiPanelView emojiPanel;
    private GrqAdapter adapter;
    public LinearLayout yearLayout;
    public RelativeLayout titleBar;
    private TextView pyqTitle;
    private ImageView pyqSwitchView;
    private ImageView backView, headPictureView;
    private TextView wxNameView, wxTableView, yearView;
    /**
     * userName, headPicture, wxPyqPicture and wxPyqLabel are written by the worker thread from the
     * personals rows; if several rows match, the last one wins, and if none match they stay null.
     */
    private String userName;
    private String headPicture;
    private String wxPyqPicture;

    private String wxPyqLabel;
    private String wxId;
    /**
     * Rows are only ever appended here; nothing in the activity clears it, and loadPyqData is
     * called once, from onCreate.
     */
    public ArrayList<MomentItem> pyqList = new ArrayList<>();  // 朋友圈数据列表
    /**
     * Replaced with a fresh MomentItem for each result row, so after the loop it refers to the
     * last (oldest) post.
     */
    private MomentItem currentPyq;  // 当前处理的朋友圈项
    private int touchX;
    private float rawTouchX;

    private int panelSize;
    private float offsetY;
    private float offsetX;
    private float touchY;
    private float adjustedY;
    private float adjustedX;
    private int screenWidth;
    private int screenHeight;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so handleMessage may touch views; the worker thread reaches the UI only through
     * this handler.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // 调用成功
                    Bundle bundle = msg.getData();
                    String user = bundle.getString("user");
                    String headpicture = bundle.getString("headpicture");
                    String web_picture = bundle.getString("wx_pyq_picture");
                    String table = bundle.getString("grq_wx_table");
                            // 在 Bundle 中获取数据
                    ArrayList listList = bundle.getParcelableArrayList("list");
                    ArrayList<MomentItem> list1 = (ArrayList<MomentItem>) listList.get(0);


                    // The adapter is only attached once data arrives, so until then the
                    // RecyclerView has no adapter and shows no rows.
                    adapter = new GrqAdapter(GrqActivity.this,recyclerView, list1);
                    recyclerView.setAdapter(adapter);



                    // 异步加载背景图片
                    Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(web_picture)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    BitmapDrawable backgroundDrawable = new BitmapDrawable(resource);
                                    // setBackground needs API 16 (JELLY_BEAN); on older versions
                                    // the loaded bitmap is simply not applied.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        titleBar.setBackground(backgroundDrawable);
                                    }
                                }
                            });

                    Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(headpicture)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    BitmapDrawable backgroundDrawable = new BitmapDrawable(resource);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        headPictureView.setImageDrawable(backgroundDrawable);
                                    }
                                }
                            });

                    wxNameView.setText(user);
                    wxTableView.setText(table);
                    // The first item is the newest post because the query orders by pyq_id
                    // descending, so its year labels the section; an empty list, or a year of 0,
                    // shows the not-published text instead.
                    if (list1.isEmpty() || list1.get(0).getYear() == 0) {
                        yearView.setText("未发布");
                    } else {

                        yearView.setText(String.valueOf(list1.get(0).getYear() )+ "年");
                    }
                    // The cast requires wxNameView's parent to be a LinearLayout; the 10 is in
                    // pixels.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wxNameView.getLayoutParams();
                    params.rightMargin = 10; // 设置右间距
                    wxNameView.setLayoutParams(params);

                    System.out.println("名字：" + userName + "头像地址：" + headPicture+"  背景地址"+wxPyqPicture);
                    break;

                // Sent from the worker's catch block, so any failure (driver loading, connection,
                // SQL or resource lookup) ends up here as a toast.
                case 0:
                    // 调用失败
                    Toast.makeText(GrqActivity.this.getApplicationContext(), "请求资源不成功", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };



    /**
     * Uses only rawY: dy = rawY - 150 picks one of three bands. At dy <= 180 the bar takes the
     * grey style with the year bar, title and _b icons. At dy >= 900 it takes the white style with
     * the _w icons. In between, the height also follows the finger. Worked numbers: rawY 600 gives
     * dy 450, so the height becomes 450 px. rawY 300 gives 150, which is the grey style with the
     * height left as it was. rawY 1100 gives 950, the white style, again with no height change.
     */
    private void onPanelDrag(RelativeLayout relativeLayout, float offsetX, float rawX, float rawY) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
        int dy = (int) rawY;
        dy = dy - 150;
        System.out.println("  背景地址"+wxPyqPicture);
        // In this band the title bar gets a flat #efefef colour, which replaces any header bitmap
        // set earlier.
        if (dy <= 180) {
            yearLayout.setVisibility(View.VISIBLE);
            pyqTitle.setVisibility(View.VISIBLE);
            yearLayout.setBackgroundColor(Color.parseColor("#f0f0f0"));
            relativeLayout.setBackgroundColor(Color.parseColor("#efefef"));
            backView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.fx_b));
            pyqSwitchView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.pl_b));
        } else if (dy >= 900) {
            yearLayout.setVisibility(View.INVISIBLE);
            pyqTitle.setVisibility(View.INVISIBLE);
            yearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            backView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.fx_w));
            pyqSwitchView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.pl_w));

            // Each move event in this band starts a new Glide load of the header image, which
            // restores the bitmap background once it is ready; with(this) ties the request to the
            // activity's lifecycle.
            Glide.with(this)
                    .asBitmap()
                    .load(getString(R.string.url_prefix)+wxPyqPicture)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            BitmapDrawable backgroundDrawable = new BitmapDrawable(resource);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                titleBar.setBackground(backgroundDrawable);
                            }
                        }
                    });

        } else {
            // Only this band writes params.height, so the bar keeps its last in-range height when
            // the finger leaves 180..900.
            params.height = dy;
            yearLayout.setVisibility(View.INVISIBLE);
            pyqTitle.setVisibility(View.INVISIBLE);
            yearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            backView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.fx_w));
            pyqSwitchView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.pl_w));
            relativeLayout.setLayoutParams(params);


            Glide.with(this)
                    .asBitmap()
                    .load(getString(R.string.url_prefix)+wxPyqPicture)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            BitmapDrawable backgroundDrawable = new BitmapDrawable(resource);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                titleBar.setBackground(backgroundDrawable);
                            }
                        }
                    });


        }
    }

    /**
     * Runs all database work on a new thread and reports back only through handler messages. The
     * first query fills the profile fields; the second turns each post row into a MomentItem
     * appended to pyqList. Credentials and the address come from string resources.
     */
    private void loadPyqData() {
        // 创建新的线程来执行数据库访问
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Connection connection = null;
                try {
                    // Loading the class registers the MySQL JDBC driver with DriverManager before
                    // getConnection is called.
                    Class.forName("com.mysql.cj.jdbc.Driver");
                    connection = DriverManager.getConnection(getString(R.string.mysql_address),
                            getString(R.string.mysql_username),
                            getString(R.string.mysql_password));// 建立数据库连接
                    System.out.println("连接数据库成功");
                    String sql = "SELECT * FROM personals WHERE user_wx= ?";
                    // The subquery resolves user_wx to user_id, so posts are matched through the
                    // same wxId parameter. If wxId is null, "= NULL" matches nothing in SQL, so
                    // both queries return no rows.
                    String sql1 = "SELECT * FROM pyq WHERE user_id=(SELECT user_id FROM personals WHERE user_wx=?) ORDER BY pyq_id DESC"; // SQL查询语句
                    PreparedStatement statement = connection.prepareStatement(sql);
                    statement.setString(1, wxId);
                    ResultSet resultSet = statement.executeQuery();

                    while (resultSet.next()) { // 遍历结果集
                        userName = resultSet.getString("user");
                        headPicture = resultSet.getString("headpicture");
                        wxPyqPicture = resultSet.getString("wx_pyq_picture");
                        wxPyqLabel = resultSet.getString("wx_pyq_label");
                        System.out.println("11111名字：" + userName + "头像地址：" + headPicture + "  背景地址" + wxPyqPicture);
                    }

                    PreparedStatement statement1 = connection.prepareStatement(sql1);
                    statement1.setString(1, wxId);
                    ResultSet resultSet1 = statement1.executeQuery(); // 执行查询操作

                    while (resultSet1.next()) { // 遍历结果集
                        int pyqId = resultSet1.getInt("pyq_id");
                        int type = resultSet1.getInt("pyq_type");
                        int day = resultSet1.getInt("pyq_day");
                        int month = resultSet1.getInt("pyq_mouth");
                        int year = resultSet1.getInt("pyq_year");

                            // Id, type and date are set for every row; the switch below adds the
                            // content, and a type outside 1-4 gets no text or picture.
                            currentPyq =new MomentItem();
                            currentPyq.setType(type);

                            currentPyq.setPyqId(pyqId);
                            currentPyq.setDay(day);
                            currentPyq.setMonth(month);
                            currentPyq.setYear(year);

                            // Type 1 is text only, type 2 is text plus a picture, type 3 is a web
                            // text and picture, and type 4 is text plus a web name and picture.
                            if (type == 1) {
                                String text = resultSet1.getString("pyq_text");
                                currentPyq.setText(text);
                            } else if (type == 2) {
                                String text = resultSet1.getString("pyq_text");
                                String picture = resultSet1.getString("pyq_picture_href");
                                if (picture != null) {
                                    // Only the first of a comma-separated list is kept:
                                    // "a.jpg,b.jpg" becomes url_prefix + "a.jpg". A null column
                                    // stays null, with no prefix.
                                    picture = getString(R.string.url_prefix) + picture.split(",")[0];
                                }
                                currentPyq.setText(text);
                                currentPyq.setPictureHref(picture);
                            } else if (type == 3) {
                                String text = resultSet1.getString("pyq_web_text");
                                // There is no null check here, so a null column becomes url_prefix
                                // followed by the text "null".
                                String picture = getString(R.string.url_prefix) + resultSet1.getString("pyq_web_picture");
                                currentPyq.setWebText(text);
                                currentPyq.setWebPicture(picture);
                            } else if (type == 4) {
                                String text = resultSet1.getString("pyq_text");
                                String name = resultSet1.getString("pyq_web_text");
                                String picture = getString(R.string.url_prefix) + resultSet1.getString("pyq_web_picture");
                                currentPyq.setText(text);
                                currentPyq.setWebText(name);
                                currentPyq.setWebPicture(picture);
                            }
                            pyqList.add(currentPyq);

                            System.out.println("朋友圈id：" + currentPyq.getPyqId() + "类型：" + currentPyq.getType() + "日：" + currentPyq.getDay());
                        }
                    System.out.println("2222名字："+userName+"头像地址："+headPicture+"  背景地址"+wxPyqPicture);
                    // 关闭资源
                    connection.close();
                    statement.close();
                    resultSet.close();
                    statement1.close();
                    resultSet1.close();


                    // The raw ArrayList wraps pyqList as its single element so that it fits
                    // putParcelableArrayList; handler unwraps it with get(0).
                    Message msg = new Message();
                    // 创建一个Bundle对象，用于存放数据
                    Bundle bundle = new Bundle();
                    // 将数据存入Bundle对象
                    ArrayList list=new ArrayList<>();
                    list.add(pyqList);
                    bundle.putString("user", userName);
                    // The stored paths are relative, so the prefix is added here; null fields
                    // become the prefix plus "null".
                    bundle.putString("headpicture", getString(R.string.url_prefix)+headPicture);
                    bundle.putString("wx_pyq_picture", getString(R.string.url_prefix)+wxPyqPicture);
                    bundle.putString("grq_wx_table",wxPyqLabel);
                    bundle.putParcelableArrayList("list",list);
                    // 将Bundle对象设置给Message对象
                    msg.setData(bundle);
                    msg.what=1;
                    // The message is processed on the main thread after this thread continues, so
                    // handler sees the fields as set at this point.
                    handler.sendMessage(msg);

                    System.out.println("连接数据库操作执行完毕");
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                } finally {
                    // This runs on success and on failure; calling close on a connection that is
                    // already closed is a no-op under JDBC, so the earlier close in the try block
                    // does no harm.
                    try { if (connection != null) connection.close(); } catch (Exception e) { e.printStackTrace(); }
                }

            }

        });
// 启动线程执行数据库访问操作
        thread.start();






    }

    /**
     * Every view field is assigned before onCreate returns, and handler's message cannot be
     * processed before then because it is queued on this same main thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grq);

        // Registers the activity in the shared ActivityStack.
        ActivityStack.getInstance().addActivity(this);

        Intent intent = getIntent();
        // The "user" extra supplies the id used by both queries; if it is missing, wxId is null
        // and the screen ends up with empty data.
        wxId = intent.getStringExtra("user");
        System.out.println("传过来的微信号：" + wxId);
        emojiPanel = findViewById(R.id.grq_emoji_panel_view);
        // The emoji panel is filled from the static MockDataFactory.sessions.
        emojiPanel.setEmojiTypes(MockDataFactory.sessions);
        recyclerView = findViewById(R.id.grq_recycler_view);
        // Glide requests are paused while the list is dragging or settling and resumed when it
        // goes idle, so images are not decoded in the middle of a scroll.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//空闲状态，立即加载
                    Glide.with(GrqActivity.this).resumeRequests();
                } else {//滑动状态，暂停加载
                    Glide.with(GrqActivity.this).pauseRequests();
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
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayout.HORIZONTAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider));
        recyclerView.addItemDecoration(itemDecoration);
        titleBar = findViewById(R.id.grq_title_Bar);
        pyqTitle = findViewById(R.id.grq_wx_pyq_title);
        pyqSwitchView = findViewById(R.id.grq_wx_pyq_xj);
        backView = findViewById(R.id.grq_img_back);
        wxNameView = findViewById(R.id.grq_wx_name);
        headPictureView = findViewById(R.id.grq_wx_touxiang);
        wxTableView = findViewById(R.id.grq_wx_table);
        yearView = findViewById(R.id.grq_year);
        yearLayout = findViewById(R.id.grq_year_layout);

        // 获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        // Records the display size in pixels into screenWidth and screenHeight.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        loadPyqData();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Receives the touches that no child view consumed. The offset fields are computed from
     * view-relative X/Y; for example, X 200 and Y 400 give adjustedX 155, adjustedY 240, offsetX
     * 155 - 100 = 55 (touchX / 2 uses integer division) and offsetY 240 - 150 = 90.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = (int) event.getX();
        panelSize = 300;

        rawTouchX = event.getX();
        touchY = event.getY();

        adjustedX = event.getX() - 45;
        adjustedY = event.getY() - 160;
        offsetX = adjustedX - (touchX / 2);
        offsetY = adjustedY - (panelSize / 2);

        // Only ACTION_MOVE drives the title bar, and it passes raw screen coordinates, so the
        // bands in onPanelDrag are measured from the top of the screen, not from the view.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // 拖动时按触摸位置调整标题栏
            onPanelDrag(titleBar, event.getX(), event.getRawX(), event.getRawY());
        }
        // Every action is reported as handled.
        return true;
    }

}

/*
 * Builds the bottom tab bar that switches between the create, home and profile screens.
 * onCreateView binds the three tab views, then onActivityCreated reads the stored user name from
 * the local SQLite table and attaches one click handler per tab. Every handler restyles the tabs,
 * starts its target activity with the user name, and finishes the hosting activity.
 */
package app.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import cn.telrirex.magicBeauty.CreateNewsActivity;
import cn.telrirex.magicBeauty.IndexActivity;
import cn.telrirex.magicBeauty.LoginStepActivity;
import cn.telrirex.magicBeauty.R;

import db.UserDbHelper;

//底部导航栏Fragment（创作、首页、我的）
public class BottomNavFragment extends Fragment {
    //dt,fx,wo用于控制底部tab的点击
    private UserDbHelper dbHelper;

    /**
     * These are bound in onCreateView. The click handlers attached in onActivityCreated rely on
     * that having run first.
     */
    private TextView createTab, indexTab, loginTab;
    /**
     * Holds the name from the last row read in onActivityCreated, and stays null when the table
     * has no rows; it is sent to the next screen as is.
     */
    public String username;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fw_bottom, container, false);
        createTab = view.findViewById(R.id.dt);
        indexTab = view.findViewById(R.id.fx);
        loginTab = view.findViewById(R.id.wo);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //读取当前用户信息
        dbHelper = new UserDbHelper(getContext(), "FalseWorld_user.db", null, 1);
        // The helper is given the database name and version 1.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Every column and every row of the table is read, with no filter or ordering.
        Cursor cursor = db.query("FalseWorld_user", null, null, null, null, null, null);
        // moveToFirst returns false on an empty table, so the loop is skipped and username keeps
        // its earlier value.
        if (cursor.moveToFirst()) {
            do {
                // Each row overwrites username, so with rows "a" then "b" the field ends as "b".
                username = cursor.getString(cursor.getColumnIndex("username"));
            } while (cursor.moveToNext());
        }
        // The cursor is closed before the helper so that no open cursor outlives the database it
        // reads.
        cursor.close();
        dbHelper.close();
        // Each handler makes its own tab bold and green, sets the other two to plain grey, then
        // opens its screen with the user name under the "user" key.
        createTab.setOnClickListener(new View.OnClickListener() {
            // The annotation only tells lint that this method needs API 23; it does not stop the
            // call on older devices.
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                // getPaint returns each tab's own paint, so toggling fake bold here changes how
                // that tab draws; the setTextColor calls below then request a redraw.
                TextPaint tp1 = createTab.getPaint();
                TextPaint tp2 = indexTab.getPaint();
                TextPaint tp3 = loginTab.getPaint();
                tp1.setFakeBoldText(true);
                tp2.setFakeBoldText(false);
                tp3.setFakeBoldText(false);
                // parseColor takes both #RRGGBB and #AARRGGBB; the grey has a full alpha byte of
                // FF.
                createTab.setTextColor(Color.parseColor("#1F7C21"));
                indexTab.setTextColor(Color.parseColor("#FF696B69"));
                loginTab.setTextColor(Color.parseColor("#FF696B69"));
                Intent intent = new Intent(getContext(), CreateNewsActivity.class);
                //跳到创作页面
                intent.putExtra("user", username);
                startActivity(intent);
                // This must come right after startActivity for the switch animation to be
                // suppressed.
                getActivity().overridePendingTransition(0, 0); //取消动画
                // Finishing the current screen on every tab switch stops these clicks from piling
                // up screens.
                getActivity().finish();//销毁当前页面
            }
        });
        // The handler for the home tab, which opens IndexActivity.
        indexTab.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                TextPaint tp1 = createTab.getPaint();
                TextPaint tp2 = indexTab.getPaint();
                TextPaint tp3 = loginTab.getPaint();
                tp2.setFakeBoldText(true);
                tp1.setFakeBoldText(false);
                tp3.setFakeBoldText(false);
                indexTab.setTextColor(Color.parseColor("#1F7C21"));
                createTab.setTextColor(Color.parseColor("#FF696B69"));
                loginTab.setTextColor(Color.parseColor("#FF696B69"));
                Intent intent = new Intent(getContext(), IndexActivity.class);
                //跳到首页页面
                intent.putExtra("user", username);
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0); //取消动画
                getActivity().finish();//销毁当前页面
            }
        });
        // The handler for the profile tab, which opens LoginStepActivity.
        loginTab.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                TextPaint tp1 = createTab.getPaint();
                TextPaint tp2 = indexTab.getPaint();
                TextPaint tp3 = loginTab.getPaint();
                tp3.setFakeBoldText(true);
                tp2.setFakeBoldText(false);
                tp1.setFakeBoldText(false);
                loginTab.setTextColor(Color.parseColor("#1F7C21"));
                createTab.setTextColor(Color.parseColor("#FF696B69"));
                indexTab.setTextColor(Color.parseColor("#FF696B69"));
                //跳到我的页面
                Intent intent = new Intent(getContext(), LoginStepActivity.class);
                // If the table was empty, the "user" extra is null and the next screen gets no
                // name.
                intent.putExtra("user", username);
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0); //取消动画
                getActivity().finish();//销毁当前页面
            }
        });
    }
}

package com.toivan.mt.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Toivan beauty SDK's camera screen (the SDK and its native engine are not to be
 * had here; its starter keeps the scrambled name the app calls): the screen opens, with no camera
 * preview to show.
 */
public class CameraActivity extends Activity {

    public static void dddeef(Activity activity) {
        activity.startActivity(new Intent(activity, CameraActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("美颜相机");
        setContentView(text);
    }
}

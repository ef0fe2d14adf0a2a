package com.example.moliao.rongyun.sendIntercept;

import android.app.Activity;

/**
 * The screen of a one-to-one voice or video call (Rong Cloud).
 */
public class MySingleCallActivity extends Activity {
}

/*
 * Picks audio or video from the intent's action, passes the intent, the type and the callee to
 * CallHelper.fetchAndStartCall, and closes without waiting for the server.
 */
package com.example.moliao.rongyun.sendIntercept;

import android.app.Activity;
import android.os.Bundle;

import com.example.moliao.call.CallHelper;

/**
 * Takes the call SDK's request to open its one-to-one call screen (actions
 * "io.rong.intent.action.voip.SINGLEAUDIO" and "...SINGLEVIDEO") and asks the server first: an
 * allowed call opens the app's call screen, a refused one shows the server's prompt (CallHelper).
 * It shows nothing and closes at once.
 */
public class CallInterceptActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // String.valueOf turns a null action into "null", so there is no NullPointerException; any
        // action not ending in SINGLEAUDIO, null included, counts as video.
        int type = String.valueOf(getIntent().getAction()).endsWith("SINGLEAUDIO") ? CallHelper.TYPE_AUDIO : CallHelper.TYPE_VIDEO;
        CallHelper.fetchAndStartCall(this, getIntent(), type, getIntent().getStringExtra("targetId"));
        // Finishes right after handing off, so this screen does not stay in the back stack; the
        // server's answer is dealt with in CallHelper.
        finish();
    }
}

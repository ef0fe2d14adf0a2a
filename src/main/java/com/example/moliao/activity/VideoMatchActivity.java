/*
 * Runs the video match screen. Tapping start, once a privacy consent stored in PrefsStore has been
 * given, sends a start request and switches the UI into matching mode. A 30 s CountDownTimer, the
 * back key, the return icon or a GET_VIDEO_MATCH or GET_VIDEO_MATCH_FAIL event each cancel an
 * active match by sending a stop request and restoring the start UI. Progress lives in the static
 * matchState, which setMatchState lets other code change, so its value outlives any one instance.
 * A user without session info is shown the login dialog and the screen closes at once.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.model.moliao.ResultEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import storage.PrefsStore;

import common.ActivityStack;

import ui.UiHelper;

import network.ApiClient;

import session.UserSession;

import analytics.Analytics;

import helper.RealNameHelper;

import com.example.moliao.dialog.LevelDialog;
import dialog.AgreementDialog;

public class VideoMatchActivity extends BaseAppCompatActivity {

    /**
     * Transitions: beginMatch moves to MATCHING, a successful start moves to MATCHED, stopMatching
     * moves to CANCELED, and a successful stop moves back to IDLE.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_MATCHING = 1;
    public static final int STATE_MATCHED = 2;
    public static final int STATE_CANCELED = 3;

    private TextView startMatchView;
    private ImageView returnImage;
    private ImageView manImage;
    private ImageView ufoImage;
    private ImageView backgroundImage;
    private ImageView helpImage;
    private ImageView avatarImage;
    private CountDownTimer matchTimer;
    /**
     * Records whether matchTimer was started and not yet cancelled, because CountDownTimer offers
     * no such query.
     */
    private boolean timerRunning = false;
    /**
     * Static and never reset in initView, so a new screen starts with whatever state the previous
     * instance left.
     */
    private static int matchState;
    private View matchingLayout;

    @Override
    public void onEvent(String event) {
        // Both events go through cancelMatchIfActive, so they do nothing when no match is in
        // progress.
        if (event.equals("GET_VIDEO_MATCH") || event.equals("GET_VIDEO_MATCH_FAIL")) {
            cancelMatchIfActive();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_match;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleBarColor(R.color.transparent_base);
        setTitleText(getString(R.string.aml_title_video_match));
        setStatusBar(false, R.color.base_violet_plus);
        // Returns before any view is looked up, so all view fields stay null on this path.
        if (UserSession.getUserInfo() == null) {
            UiHelper.showLoginDialog();
            finish();
            return;
        }
        helpImage = findViewById(R.id.imgHelp);
        startMatchView = findViewById(R.id.tvStartMatch);
        matchingLayout = findViewById(R.id.layoutMatching);
        returnImage = findViewById(R.id.imgReturn);
        manImage = findViewById(R.id.imgMan);
        avatarImage = findViewById(R.id.imgMan1);
        ufoImage = findViewById(R.id.gifUFO);
        backgroundImage = findViewById(R.id.gifImageView1);
        returnImage.setOnClickListener(this);
        helpImage.setOnClickListener(this);
        startMatchView.setOnClickListener(this);
        UiHelper.loadImage(getActivity(), backgroundImage, R.drawable.gif_video_match_back);
        UiHelper.loadImage(getActivity(), ufoImage, R.drawable.gif_video_match_ufo);
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        switch (v.getId()) {
            case R.id.tvStartMatch:
                // Without the stored consent a dialog appears. Agreeing saves true and clicks
                // start again, and that click now reaches beginMatch. The decline button has no
                // listener.
                if (PrefsStore.getInstance().getBoolean("SAVE_VIDEO_PRIVACY")) {
                    beginMatch();
                } else {
                    AgreementDialog dialog = new AgreementDialog(getActivity());
                    dialog.setOnAgreeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PrefsStore.getInstance().putBoolean("SAVE_VIDEO_PRIVACY", true);
                            findViewById(R.id.tvStartMatch).performClick();
                        }
                    }).setCancelButton(getString(R.string.aml_str_no_agree), null).show();
                }
                break;
            case R.id.imgReturn:
                handleBack();
                break;
            case R.id.imgHelp:
                LevelDialog levelDialog = new LevelDialog(getActivity(), R.layout.layout_video_match_help_dialog);
                levelDialog.show();
                break;
        }
    }

    /**
     * In IDLE or CANCELED the screen closes; otherwise the match is cancelled and the screen
     * stays. So the first back press during a match only cancels it, and a second press closes the
     * screen.
     */
    private void handleBack() {
        if (matchState == STATE_IDLE || matchState == STATE_CANCELED) {
            if (!isFinishing()) {
                finish();
            }
            return;
        }
        cancelMatchIfActive();
    }

    private void cancelMatchIfActive() {
        if (matchState == STATE_MATCHING || matchState == STATE_MATCHED) {
            stopMatching();
        }
    }

    private void stopMatching() {
        // The state and UI switch to canceled at once. Only a successful stop request moves the
        // state on to idle, and only while no new match has begun. If the request fails the state
        // stays canceled, which handleBack also treats as closable.
        matchState = STATE_CANCELED;
        returnImage.setImageResource(R.mipmap.icon_left_arrow);
        startMatchView.setVisibility(View.VISIBLE);
        avatarImage.setVisibility(View.VISIBLE);
        matchingLayout.setVisibility(View.GONE);
        ufoImage.setVisibility(View.GONE);
        // Resource id 0 clears the image that beginMatch loaded into manImage.
        manImage.setImageResource(0);
        ApiClient.request(ApiClient.getApi().stopMatch(), new ApiClient.ApiCallback<ResultEntity>(true) {
            @Override
            public void onSuccess(@NonNull ResultEntity resultEntity) {
                // If beginMatch ran again before this reply arrived, the state is no longer
                // CANCELED and is left alone.
                if (matchState == STATE_CANCELED) {
                    setMatchState(STATE_IDLE);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                super.onFailure(errMsg);
            }
        });
        // When reached from the timer's onFinish, this already clears timerRunning, so the
        // cancelTimer call that follows there does nothing.
        cancelTimer();
    }

    /**
     * The UI switches to matching before the request is sent, so the user sees matching mode at
     * once.
     */
    private void beginMatch() {
        matchState = STATE_MATCHING;
        returnImage.setImageResource(R.mipmap.icon_close_x1);
        startMatchView.setVisibility(View.GONE);
        matchingLayout.setVisibility(View.VISIBLE);
        avatarImage.setVisibility(View.GONE);
        ufoImage.setVisibility(View.VISIBLE);
        if (UserSession.getUserInfo() != null) {
            UiHelper.loadAvatar(getActivity(), manImage, UserSession.getUserInfo().getAvatarUrl());
        }

        ApiClient.request(ApiClient.getApi().startMatch(), new ApiClient.ApiCallback<ResultEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull ResultEntity resultEntity) {
                // A match canceled while the request was in flight stays canceled.
                if (matchState != STATE_MATCHING) return;
                setMatchState(STATE_MATCHED);
                startMatching();
            }

            @Override
            public void onFailure(int code, String errMsg) {
                super.onFailure(errMsg);
                cancelMatchIfActive();
                // 506 shows the real-name tip. Other failures open the real-auth dialog only when
                // the auth status is 2 and the user is not marked as a real person.
                if (code == 506) {
                    RealNameHelper.showTip(ActivityStack.top());
                } else {
                    if (UserSession.getAuthStatus() == 2 && !UserSession.getUserInfo().getIsRealPeople()) {
                        showRealAuthDialog();
                    }
                }
            }
        });
    }

    private void showRealAuthDialog() {
        // Uses the top activity from ActivityStack as its context, not this instance.
        LevelDialog levelDialog = new LevelDialog(ActivityStack.top(), R.layout.layout_smrz_tip_dialog);
        levelDialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RealAuthActivity.start(ActivityStack.top());
            }
        }).show();
    }

    private void startMatching() {
        startTimer();
    }

    private void cancelTimer() {
        if (matchTimer != null && timerRunning) {
            timerRunning = false;
            matchTimer.cancel();
        }
    }

    /**
     * Created once and reused. Ticks are ignored, and on finish an active match is cancelled.
     */
    private void startTimer() {
        if (matchTimer == null) {
            matchTimer = new CountDownTimer(30 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    cancelMatchIfActive();
                    cancelTimer();
                }
            };
        }
        resumeTimer();
    }

    /**
     * start() runs a CountDownTimer from its full duration, so each match gets a fresh 30 s.
     */
    private void resumeTimer() {
        if (matchTimer != null) {
            timerRunning = true;
            matchTimer.start();
        }
    }

    /**
     * Static, so other code can change the state without holding an instance; stopMatching's
     * callback also uses it.
     */
    public static void setMatchState(int state) {
        matchState = state;
    }

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, VideoMatchActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and follows the same rules as the return icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the timer is stopped here; matchState keeps its value for the next instance.
        cancelTimer();
        UiHelper.release(backgroundImage, ufoImage, avatarImage, manImage);
        Analytics.track("4");
    }

}

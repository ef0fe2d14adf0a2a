/*
 * Plays gift popups over an activity's whole window, either SVGA animations or plain images,
 * chosen by whether the path contains "svga". Queued requests go into a static FIFO list, and
 * playNext plays one at a time: each item's FinishCallback calls playNext again when the item
 * ends, until the list is empty, and the static showing flag stays true throughout. Immediate
 * requests skip the list and the flag. display loads an SVGA or image into a caller's own view,
 * and showAnimation moves a caller's view across an overlay; neither touches the queue.
 */
package com.example.moliao.gift;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.opensource.svgaplayer.SVGAImageView;
import com.vd.mediaz.R;

import androidx.annotation.NonNull;
import cache.CacheUtil;
import common.ActivityStack;
import ui.UiHelper;
import decoration.DisplayUtils;
import loading.LoadingHelper;
import logging.LogUtil;
import audio.ProgressHelper;
import com.opensource.svgaplayer.SvgaDrawable;
import com.opensource.svgaplayer.SvgaLoader;
import com.opensource.svgaplayer.SvgaVideoItem;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.LinkedList;

/**
 * 播放svga，以队列的形式，只能依次播放，
 * 不能叠加
 */
public class SvgaQueuePlayer {
    /**
     * push adds at the head and playNext takes from the tail with pollLast, so items leave in the
     * order they arrived.
     */
    private static final LinkedList<PopupItem> queue = new LinkedList<>();
    /**
     * True from the first playNext until it finds the queue empty; while it is true, enqueue drops
     * new non-immediate requests instead of adding them.
     */
    private static boolean showing = false;
    /**
     * A single lazily created instance owns the queue's reused svgaView; an immediate svga plays
     * in a view of its own. It is not synchronized, so it relies on being called from the UI thread.
     */
    private static SvgaQueuePlayer instance;
    /**
     * Created on the first SVGA play with the application context, full-screen and set to a single
     * loop, then reused and re-added to the decor view for every queued SVGA.
     */
    private SVGAImageView svgaView;

    public static SVGAImageView getSvgaView(SvgaQueuePlayer player) {
        return player.svgaView;
    }

    public static void show(Activity activity, String item) {
        enqueue(activity, item, PopupItem.TYPE_DEFAULT, false);
    }

    /**
     * Requests are ignored for an empty url, when the app is not in the foreground or when the
     * activity is finishing. Because of the showing check, the queue only gains an item when
     * nothing queued is playing, and playNext then starts it at once.
     */
    public static void enqueue(Activity activity, String url, int type, boolean immediately) {
        if (TextUtils.isEmpty(url)) return;
        if (!ActivityStack.isForeground()) return;
        if (activity.isFinishing()) return;
        if (immediately) {
            getInstance().playItem(new PopupItem(activity, url, type));
        } else {
            if (showing) return;
            queue.push(new PopupItem(activity, url, type));
            getInstance().playNext();
        }
    }

    /**
     * Resetting the flag lets the next enqueue play at once; a popup already on screen is not
     * stopped, and its finish callback then finds the queue empty.
     */
    public static void clearQueue() {
        queue.clear();
        showing = false;
    }

    /**
     * Immediate playback passes no FinishCallback, so the end of the item never calls playNext.
     * The substring test treats any path containing "svga" anywhere, not only as an extension, as
     * an animation.
     */
    private void playItem(PopupItem item) {
        if (item.path.contains("svga")) {
            // A view of its own: the queue's shared view may be attached and playing.
            new SvgaQueuePlayer().playSvga(item.activity, item.path, null);
        } else {
            getInstance().showImage(item, null);
        }
    }

    private static SvgaQueuePlayer getInstance() {
        if (instance == null) {
            instance = new SvgaQueuePlayer();
        }
        return instance;
    }

    /**
     * Returns null instead of throwing for a malformed string; each caller treats null as a failed
     * load.
     */
    private static URL toUrl(String url) {
        URL urlT = null;
        try {
            urlT = new URL(url);
        } catch (Exception e) {
            LogUtil.log("svgaUrlToUrl error!");
        }
        return urlT;
    }

    public static boolean isShowing() {
        return showing;
    }

    /**
     * The animation is attached to the activity's decor view so it covers the whole window. A
     * cached file is tried first. If opening it throws, loading falls through to the network.
     * Every exit path must remove svgaView and call finishCallback, or the queue stops advancing.
     */
    private void playSvga(Activity activity, String url, final FinishCallback finishCallback) {
        LogUtil.log("svgaUrl", url);
        if (activity.isFinishing()) {
            LogUtil.log("play activity.isFinishing()!");
            finishCallback.finish();
            return;
        }
        final ViewGroup container = (ViewGroup) activity.getWindow().getDecorView();
        if (svgaView == null) {
            svgaView = new SVGAImageView(activity.getApplicationContext());
            ViewGroup.LayoutParams cell = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            svgaView.setLayoutParams(cell);
            svgaView.setLoops(1);
        }
        // The view is attached before loading starts, so the load callbacks and the failure branch
        // below are responsible for removing it.
        container.addView(svgaView);
        SvgaLoader parser = new SvgaLoader(activity.getApplicationContext());
        String path = CacheUtil.getCachePath(url);
        LogUtil.log("svgaUrl", url, "path:" + path);
        // A cached copy is read from disk without the loading indicator; only the network path
        // below shows it, and UrlCallback hides it.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            try {
                // Returning here hands all further cleanup to FileCallback; only an exception
                // thrown by this call itself reaches the catch and falls back to the URL.
                parser.loadFromStream(new FileInputStream(new File(path)), "svga", new FileCallback(this, activity, container, finishCallback), true);
                return;
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }
        URL urlT = toUrl(url);
        if (urlT == null) {
            LogUtil.log("svgaUrlToUrl error!");
            container.removeView(svgaView);
            if (finishCallback != null) {
                finishCallback.finish();
            }
            return;
        }
        LogUtil.log("url.path:", urlT.getPath());
        LoadingHelper.show(activity);
        parser.loadFromUrl(urlT, new UrlCallback(this, activity, container, finishCallback));
    }

    /**
     * showing is set before the empty check, so it stays true for the whole chain and turns false
     * only once the queue runs dry. Null or empty entries are skipped by recursing.
     */
    private void playNext() {
        showing = true;
        if (queue.isEmpty()) {
            showing = false;
            return;
        }
        PopupItem item = queue.pollLast();
        if (item == null || TextUtils.isEmpty(item.path)) {
            playNext();
            return;
        }
        String url = item.path;
        LogUtil.log("svgaUrl", url);
        if (url.contains("svga")) {
            getInstance().playSvga(item.activity, url, new FinishCallback() {
                @Override
                public void finish() {
                    playNext();
                }
            });
        } else {
            getInstance().showImage(item, new FinishCallback() {
                @Override
                public void finish() {
                    playNext();
                }
            });
        }
    }

    /**
     * Unlike the queue, this uses the caller's view and leaves attaching and removing it to the
     * caller. Only urls containing ".svga" are treated as animations, and anything else goes to
     * UiHelper.loadImage. Load errors are ignored and leave the view as it was.
     */
    public static void display(Context context, final SVGAImageView svgaImageView, String url) {
        if (context == null || svgaImageView == null || url == null) return;
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        if (url.contains(".svga")) {
            SvgaLoader parser = new SvgaLoader(context.getApplicationContext());
            String path = CacheUtil.getCachePath(url);
            LogUtil.log("svgaUrl", url, "path:" + path);
            // When a cached file exists it is the only source tried: an exception while opening it
            // is logged and the url is not fetched.
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                try {
                    parser.loadFromStream(new FileInputStream(new File(path)), "svga", new SvgaLoader.SvgaLoadCallback() {
                        @Override
                        public void onSuccess(@NonNull SvgaVideoItem videoItem) {
                            SvgaDrawable svgaDrawable = new SvgaDrawable(videoItem);
                            svgaImageView.setImageDrawable(svgaDrawable);
                            svgaImageView.startAnimation();
                        }

                        @Override
                        public void onError() {
                        }
                    }, true);
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
            } else {
                URL urlT = toUrl(url);
                if (urlT == null) {
                    return;
                }
                parser.loadFromUrl(urlT, new SvgaLoader.SvgaLoadCallback() {
                    @Override
                    public void onSuccess(@NonNull SvgaVideoItem videoItem) {
                        SvgaDrawable svgaDrawable = new SvgaDrawable(videoItem);
                        svgaImageView.setImageDrawable(svgaDrawable);
                        svgaImageView.startAnimation();
                    }

                    @Override
                    public void onError() {
                    }
                });
            }
        } else {
            UiHelper.loadImage(context, svgaImageView, url);
        }
    }

    /**
     * Shows the image as a 150 dp square, centred in a full-window frame on the decor view, and
     * removes it 3000 ms later whatever the animation's length. The cached file is preferred over
     * the url when it exists.
     */
    private void showImage(final PopupItem item, final FinishCallback finishCallback) {
        final Activity activity = item.activity;
        final String url = item.path;
        if (activity.isFinishing()) {
            LogUtil.log("showImag activity.isFinishing()!");
            finishCallback.finish();
            return;
        }
        LogUtil.log("showImag1!");
        final ViewGroup container = (ViewGroup) activity.getWindow().getDecorView();

        final FrameLayout frame = new FrameLayout(activity);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final ImageView image = new ImageView(activity);
        FrameLayout.LayoutParams drawLp = new FrameLayout.LayoutParams(DisplayUtils.dp2px(activity, 150), DisplayUtils.dp2px(activity, 150));
        drawLp.gravity = Gravity.CENTER;
        image.setLayoutParams(drawLp);
        String path = CacheUtil.getCachePath(url);
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            UiHelper.loadImage(activity, image, path);
        } else {
            UiHelper.loadImage(activity, image, url);
        }

        frame.addView(image);
        container.addView(frame);

        // The loaded animation is cast to AnimationSet. Any exception while loading, casting or
        // starting it is swallowed, so the image still shows and the removal below still runs.
        // Types other than TYPE_DEFAULT and TYPE_BOTTOM get no animation.
        try {
            AnimationSet set = null;
            if (item.type == PopupItem.TYPE_DEFAULT) {
                set = (AnimationSet) AnimationUtils.loadAnimation(activity, R.anim.view_scale_center);
            } else if (item.type == PopupItem.TYPE_BOTTOM) {
                set = (AnimationSet) AnimationUtils.loadAnimation(activity, R.anim.view_bottom_in_scale_center_top_out);
                ProgressHelper.playResource("android.resource://" + activity.getPackageName() + "/2131755011", false, null);
            }
            LogUtil.log("time:" + set.getDuration());
            if (set != null) {
                image.startAnimation(set);
            }
        } catch (Exception e) {
        }
        // This delayed task is the one point that ends the item: it releases the image, removes
        // the frame and advances the queue when a callback was given.
        image.postDelayed(new Runnable() {
            @Override
            public void run() {
                UiHelper.release(image);
                container.removeView(frame);
                if (finishCallback != null) {
                    finishCallback.finish();
                }
                LogUtil.log("imgFinish!");
            }
        }, 3000);
    }

    /**
     * Moves the caller's view into a full-screen overlay at (offsetX, offsetY) with its current
     * measured size. Android requires the view to have no parent before addView, and an unmeasured
     * view gets 0x0. finishCallback is always called exactly once: at once on bad input, otherwise
     * when the delay ends.
     */
    public static void showAnimation(final Activity activity, final View view, int offsetX, int offsetY, int distX, int distY, int type, final FinishCallback finishCallback) {
        if (activity == null || activity.isFinishing() || view == null) {
            LogUtil.log("showImag activity.isFinishing()!");
            if (finishCallback != null) finishCallback.finish();
            return;
        }

        int width = view.getWidth();
        int height = view.getHeight();
        final ViewGroup container = (ViewGroup) activity.getWindow().getDecorView();
        final FrameLayout frame = new FrameLayout(activity);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams drawLp = new FrameLayout.LayoutParams(width, height);
        drawLp.leftMargin = offsetX;
        drawLp.topMargin = offsetY;
        view.setLayoutParams(drawLp);
        frame.addView(view);
        container.addView(frame);

        AnimationSet set = null;
        // Hold time for types with no animation; type 0 lowers it to 1500, when its last
        // animations end at 700 + 800 ms.
        long time = 2500;
        try {
            if (type == 0) {
                set = new AnimationSet(true);
                // Both scales pivot on the view's top-left corner: animation1 runs over the first
                // 700 ms, while animation2 and the translation both start at 700 ms and last 800
                // ms.
                ScaleAnimation animation1 = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                animation1.setDuration(700);
                animation1.setStartOffset(0);
                set.addAnimation(animation1);

                ScaleAnimation animation2 = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                animation2.setDuration(800);
                animation2.setStartOffset(700);
                set.addAnimation(animation2);

                // disX trims the horizontal travel by a tenth of the view width plus an eighth of
                // distX, and disY adds 10 dp to the drop. With width 100, offsetX 50 and distX
                // 400, disX = 10 + 50 = 60, so the view moves 400 - 50 - 60 = 290 px right. With
                // offsetY 200, distY 800 and 10 dp as 30 px, it moves 800 - 200 + 30 = 630 px
                // down.
                int disX = (int) (width * 0.1f) + distX / 8;
                int disY = distY - offsetY + DisplayUtils.dp2px(activity, 10);
                TranslateAnimation localTranslateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, distX - offsetX - disX, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                        disY);
                localTranslateAnimation.setDuration(800);
                localTranslateAnimation.setStartOffset(700);
                set.addAnimation(localTranslateAnimation);
                time = 1500;
                ProgressHelper.playResource("android.resource://" + activity.getPackageName() + "/2131755009", false, null);
            }

            LogUtil.log("time:" + set.getDuration());
            if (set != null) {
                view.startAnimation(set);
            }
        } catch (Exception e) {
        }

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.clearAnimation();
                UiHelper.release(view);
                container.removeView(frame);
                if (finishCallback != null) {
                    finishCallback.finish();
                }
                LogUtil.log("imgFinish!");
            }
        }, time);
    }


    /**
     * Called when a popup or showAnimation ends; playNext passes one that starts the next queued
     * item.
     */
    public interface FinishCallback {
        void finish();
    }

    /**
     * One pending popup: the activity whose decor view hosts it, the path or url tested for
     * "svga", and a TYPE_ value that picks the animation in showImage.
     */
    public static class PopupItem {
        public static final int TYPE_DEFAULT = 0;
        public static final int TYPE_BOTTOM = 1;
        public Activity activity;
        public String path;
        public int type = TYPE_DEFAULT;

        public PopupItem(Activity activity, String path, int type) {
            this.activity = activity;
            this.path = path;
            this.type = type;
        }
    }

}

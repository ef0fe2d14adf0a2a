/*
 * Exercises the media library's screens on Robolectric's camera, audio and media-player shadows:
 * album picker, image viewers, video players, camera, voice recorder and cached player. setUp
 * grants storage, camera and audio permissions, opens a bare host activity, and builds a
 * MediaPicker on it whose callback stores the chosen list in picked. Tests start screens through
 * the picker or the screens' own start methods, then pass finished results back to
 * picker.onActivityResult by hand. The album reads MediaStoreProvider, registered under the media
 * authority, whose rows each test fills. serve starts a local HTTP server for the network cases.
 * The helpers at the bottom make the files, touches and surface callbacks the shadows do not
 * produce on their own.
 */
package com.vd.mediaz;

import static com.example.moliao.Screens.click;
import static com.example.moliao.Screens.open;
import static com.example.moliao.Screens.text;
import static com.example.moliao.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager2.widget.ViewPager2;

import com.example.moliao.Screens;
import com.example.moliao.activity.HeartPageImageActivity;
import com.example.moliao.activity.PublicCacheVideoActivity;
import com.sun.net.httpserver.HttpServer;
import com.vd.baselibrary.base.RecyclerViewz;
import com.vd.mediaz.Cameraz.CameraView;
import com.vd.mediaz.activity.ChooseActivity;
import com.vd.mediaz.activity.PublicEditImageActivity;
import com.vd.mediaz.activity.PublicEditVideoActivity;
import com.vd.mediaz.activity.PublicImageActivity;
import com.vd.mediaz.activity.PublicPageImageActivity;
import com.vd.mediaz.activity.PublicRecordActivity;
import com.vd.mediaz.activity.PublicTakeActivity;
import com.vd.mediaz.activity.PublicTakeGLActivity;
import com.vd.mediaz.activity.PublicVideoActivity;
import com.vd.mediaz.bean.MediaBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import picker.MediaPicker;
import tools.CommonUtil;

/**
 * The jobs of the media screens, each started the way its callers start it, on the framework's
 * camera, microphone and player shadows; the device's media store is a provider of the test.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    private Application app;
    private Activity host;
    /**
     * Holds the last list the picker's callback delivered. Tests read it after feeding
     * onActivityResult.
     */
    private List<MediaBean> picked;
    private MediaPicker picker;
    /**
     * Only serve starts a server here, and tearDown stops it when one was started.
     */
    private HttpServer server;
    /**
     * Paths the local server was asked for. The list is synchronized because the server's handler
     * runs on a thread other than the test's.
     */
    private final List<String> served = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        // A plain Activity serves as the caller the picker and screens start from and return
        // results to.
        host = open(Activity.class, null);
        picker = new MediaPicker(host, list -> picked = list);
        // rows is static and would keep an earlier test's entries, so it is emptied before the
        // provider is registered.
        MediaStoreProvider.rows.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The fast-click guard's last click is of an earlier test's clock.
        ReflectionHelpers.setStaticField(CommonUtil.class, "lastClickTime", -500L);
    }

    @After
    public void tearDown() {
        Screens.close();
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void picksMediaInOrderWithinTheLimitsAndCompressesBigPictures() throws Exception {
        String a = png("a.png"), b = png("b.png"), c = png("c.png");
        // The rows come in the store's order: a 5-second video at 0, then images a, b and c. Image
        // b claims 3 MiB in the store though its file is an 8×8 PNG.
        MediaStoreProvider.rows.add(new Object[]{7, file("v.mp4", 10).getPath(), 10L, 5000L, "video"});
        MediaStoreProvider.rows.add(new Object[]{1, a, 100L, 0L, "images"});
        MediaStoreProvider.rows.add(new Object[]{2, b, 3L * 1024 * 1024, 0L, "images"});
        MediaStoreProvider.rows.add(new Object[]{3, c, 100L, 0L, "images"});
        picker.getOptions().setMaxCount(2);
        picker.openAlbum();
        ChooseActivity choose = open(ChooseActivity.class);
        assertEquals("选择图片视频", text(choose, R.id.nav_title));
        RecyclerView list = recycler(choose);
        // Selecting b and then a numbers them in order of selection, so a shows 2.
        select(list, 2);
        select(list, 1);
        assertEquals("2", itemText(list, 1));
        // Picking c would exceed the limit of 2.
        select(list, 3);
        assertEquals("选择图片不能大于2", ShadowToast.getTextOfLatestToast());
        // The video cannot join images that are already picked.
        select(list, 0);
        assertEquals("不能同时选择两种类型哦", ShadowToast.getTextOfLatestToast());
        // Deselecting b renumbers a from 2 to 1, and c then takes 2.
        select(list, 2);
        assertEquals("1", itemText(list, 1));
        select(list, 3);
        assertEquals("2", itemText(list, 3));
        // Dropping a leaves c as 1, and b, picked again, becomes 2. The result order is therefore
        // c, b.
        select(list, 1);
        select(list, 2);
        choose.findViewById(R.id.nav_right_text).performClick();
        waitFor(choose::isFinishing);
        // The result is not routed to the picker here. Request code 1001 and the finished screen's
        // result are passed to it by hand.
        picker.onActivityResult(host, 1001, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals(2, picked.size());
        assertEquals(c, picked.get(0).getCover());
        // b, reported as 3 MiB, comes back as a new file under a compress folder. c keeps its own
        // path.
        String compressed = picked.get(1).getCover();
        assertTrue(compressed, compressed.contains("/compress/") && new File(compressed).exists());
        // clearCache deletes that compressed copy.
        MediaPicker.clearCache();
        assertTrue(!new File(compressed).exists());
    }

    @Test
    public void pickerRules() throws Exception {
        // Two videos of 20 MiB each, lasting 90 s and 9 s. With media type 1 only these two are
        // listed, and the image row is left out.
        MediaStoreProvider.rows.add(new Object[]{8, file("long.mp4", 10).getPath(), 20L << 20, 90_000L, "video"});
        MediaStoreProvider.rows.add(new Object[]{9, file("short.mp4", 10).getPath(), 20L << 20, 9_000L, "video"});
        MediaStoreProvider.rows.add(new Object[]{1, png("a.png"), 100L, 0L, "images"});
        picker.getOptions().setMediaType(1);
        picker.openAlbum();
        ChooseActivity choose = open(ChooseActivity.class);
        RecyclerView list = recycler(choose);
        assertEquals(2, ((RecyclerViewz<?>) choose.findViewById(R.id.recyclerViewz)).getDataList().size());
        select(list, 0);
        assertEquals("暂不支持超过60秒的视频", ShadowToast.getTextOfLatestToast());
        select(list, 1);
        assertEquals("1", itemText(list, 1));
        choose.findViewById(R.id.nav_right_text).performClick();
        // The 9-second file holds ten zero bytes, so reading it fails. The screen stays open and
        // shows a toast.
        waitFor(() -> "读取视频失败了！换个选择试试？".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!choose.isFinishing());
        // Going back with a selection asks first, and the positive button finishes the screen.
        click(choose, R.id.nav_left_region);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定要放弃你的选择吗？", text(dialog.findViewById(R.id.tip_message)));
        dialog.findViewById(R.id.tip_positive).performClick();
        assertTrue(choose.isFinishing());

        // Opened with a null intent, the screen finishes at once and shows a data-error toast.
        Activity noBuilder = open(ChooseActivity.class, null);
        assertTrue(noBuilder.isFinishing());
        assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewsOneImageSwipesSeveralAndOpensTheHeart() throws Exception {
        String a = png("a.png");
        // The single-image viewer loads the picture from its file path into imgCover.
        PublicImageActivity.start(host, a, null);
        PublicImageActivity one = open(PublicImageActivity.class);
        ImageView image = one.findViewById(R.id.imgCover);
        waitFor(() -> image.getDrawable() != null);

        ArrayList<CharSequence> urls = new ArrayList<>(Arrays.asList(a, png("b.png"), png("c.png")));
        // Three pages, opened at index 1. The dot row marks the current page.
        PublicPageImageActivity.startWithUrls(host, urls, 1, null);
        PublicPageImageActivity pages = open(PublicPageImageActivity.class);
        ViewPager2 pager = pages.findViewById(R.id.viewPager2);
        ViewGroup points = pages.findViewById(R.id.pointLayout);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(points.getChildAt(1).isSelected() && !points.getChildAt(0).isSelected());
        pager.setCurrentItem(2);
        // The page change is handled on the main looper, so the looper is idled before the dots
        // are read.
        idle();
        assertTrue(points.getChildAt(2).isSelected() && !points.getChildAt(1).isSelected());
        ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(2).findViewById(R.id.imgCover).performClick();
        assertTrue(pages.isFinishing());

        // The heart viewer gets the same three paths, start index 0 and the strings 42 and 7. Its
        // heart button starts the community post screen with 7 as userStatusId.
        HeartPageImageActivity.start(host, urls, 0, "42", "7", null);
        HeartPageImageActivity heart = open(HeartPageImageActivity.class);
        assertEquals(3, ((ViewGroup) heart.findViewById(R.id.pointLayout)).getChildCount());
        click(heart, R.id.layoutHeart);
        Intent post = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.moliao.activity.CommunityDetailActivity", post.getComponent().getClassName());
        assertEquals("7", post.getStringExtra("userStatusId"));
    }

    @Test
    public void playsLocalAndNetworkVideosAndSavesFromThePlayer() throws Exception {
        String local = file("clip.mp4", 64).getPath();
        // A local file is opened for a result. The VideoView plays that path, and save returns
        // RESULT_OK with the file path as the data.
        PublicVideoActivity.launchForResult(host, local, "", "1");
        PublicVideoActivity player = open(PublicVideoActivity.class);
        VideoView video = player.findViewById(R.id.videoView);
        assertEquals(local, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        click(player, R.id.tvSave);
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertEquals(local, shadowOf(player).getResultIntent().getData().getPath());

        String base = serve();
        PublicVideoActivity.launch(host, base + "clip.mp4", base + "cover.png");
        player = open(PublicVideoActivity.class);
        video = player.findViewById(R.id.videoView);
        ImageView cover = player.findViewById(R.id.imgCover);
        assertEquals(base + "clip.mp4", shadowOf(video).getVideoPath());
        // The cover stays visible until the first frame, and its picture is fetched from the local
        // server.
        assertEquals(View.VISIBLE, cover.getVisibility());
        waitFor(() -> cover.getDrawable() != null);
        assertTrue(served.contains("/cover.png"));
        renderingStarts(video);
        // Once rendering starts the cover hides, and the latest dialog is no longer showing.
        assertEquals(View.GONE, cover.getVisibility());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // When playback completes, the player screen finishes.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void takesAPhotoAndAVideoAndShowsThePreview() throws Exception {
        // Camera 0 faces back and camera 1 faces front. The GL preview below opens 0 and switches
        // to 1.
        Camera.CameraInfo back = new Camera.CameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);

        picker.takePhoto();
        PublicTakeActivity take = open(PublicTakeActivity.class);
        // The camera view waits for its surface, so surfaceCreated calls the registered holder
        // callbacks directly.
        surfaceCreated(take);
        View button = take.findViewById(R.id.process);
        // A quick press and release takes a photo and starts the image editor.
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        Intent edit = shadowOf(app).getNextStartedActivity();
        PublicEditImageActivity image = open(PublicEditImageActivity.class, edit);
        image.findViewById(R.id.tvSave).performClick();
        Intent photo = shadowOf(image).getResultIntent();
        // The editor's result goes back to the take screen, which then finishes. The picker
        // receives it under 1002 and reports type 0 with a file on disk.
        shadowOf(take).receiveResult(edit, shadowOf(image).getResultCode(), photo);
        assertTrue(take.isFinishing());
        picker.onActivityResult(host, 1002, shadowOf(take).getResultCode(), shadowOf(take).getResultIntent());
        assertEquals(0, picked.get(0).getType());
        assertTrue(new File(picked.get(0).getCover()).exists());
        // A picture that fails to load still lets the held enter transition run.
        PublicEditImageActivity broken = open(PublicEditImageActivity.class,
                new Intent(app, PublicEditImageActivity.class).putExtra("url", new File(app.getFilesDir(), "gone.png").getPath()));
        // The framework's transition state is read by reflection. mIsEnterPostponed clearing shows
        // that the postponed enter transition was resumed.
        waitFor(() -> !ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(broken, "mActivityTransitionState"), "mIsEnterPostponed"));

        picker.recordVideo();
        take = open(PublicTakeActivity.class);
        surfaceCreated(take);
        button = take.findViewById(R.id.process);
        touch(button, MotionEvent.ACTION_DOWN);
        // Holding the button records video. Thread.sleep adds wall-clock time that idleFor on the
        // main looper does not pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Thread.sleep(350);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        touch(button, MotionEvent.ACTION_UP);
        edit = shadowOf(app).getNextStartedActivity();
        PublicEditVideoActivity videoEdit = open(PublicEditVideoActivity.class, edit);
        VideoView video = videoEdit.findViewById(R.id.videoView);
        // The editor refuses a clip shorter than 3 seconds: 2000 ms gives the too-short toast, and
        // 5000 ms passes.
        shadowOf(video).setDuration(2000);
        videoEdit.findViewById(R.id.tvSave).performClick();
        assertEquals("拍摄视频过短！至少3秒哦！", ShadowToast.getTextOfLatestToast());
        shadowOf(video).setDuration(5000);
        videoEdit.findViewById(R.id.tvSave).performClick();
        shadowOf(take).receiveResult(edit, shadowOf(videoEdit).getResultCode(), shadowOf(videoEdit).getResultIntent());
        // Under 1003 the picker reports type 1, with the video file on disk.
        picker.onActivityResult(host, 1003, shadowOf(take).getResultCode(), shadowOf(take).getResultIntent());
        assertEquals(1, picked.get(0).getType());
        assertTrue(new File(picked.get(0).getVideoPath()).exists());

        PublicTakeGLActivity.launch(host);
        PublicTakeGLActivity preview = open(PublicTakeGLActivity.class);
        surfaceCreated(preview);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // tvCheck reopens the camera with the other one, moving from id 0 to id 1.
        click(preview, R.id.tvCheck);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void recordsAVoiceClipOfUpTo30Seconds() throws Exception {
        PublicRecordActivity.start(host, 3);
        PublicRecordActivity record = open(PublicRecordActivity.class);
        View button = record.findViewById(R.id.process);
        // A press that a parent takes over ends in a cancel: no recording starts.
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_CANCEL);
        // Idling 400 ms after the cancel gives any pending hold time to act. The missing hold
        // toast shows that the press was dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(ShadowToast.showedToast("长按,录制"));
        touch(button, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Held past 400 ms, recording starts. The shadow microphone's reads return at once, so the
        // success toast comes while the button is still down.
        waitFor(() -> "录制成功！".equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(350);
        touch(button, MotionEvent.ACTION_UP);
        click(record, R.id.tvSave);
        assertEquals(1, shadowOf(record).getResultCode());
        File voice = new File(shadowOf(record).getResultIntent().getStringExtra("voicePath"));
        // A 30-second cap: a 44-byte WAV header plus 30 × 16000 samples × 2 bytes gives 960044
        // bytes.
        assertEquals(44 + 30 * 16000 * 2, voice.length());
        // The file starts with the RIFF tag of a WAV file.
        assertArrayEquals("RIFF".getBytes(), Arrays.copyOf(Files.readAllBytes(voice.toPath()), 4));

        // A recording still running when the screen pauses (a slow microphone) ends there.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Each read blocks 100 ms, so the clip is far from full when the pause comes.
                LockSupport.parkNanos(100_000_000L);
                return sizeInBytes;
            }
        });
        PublicRecordActivity.start(host, 3);
        PublicRecordActivity paused = open(PublicRecordActivity.class);
        touch(paused.findViewById(R.id.process), MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The earlier success toast is cleared, so only a toast raised by the pause can end the
        // wait.
        ShadowToast.reset();
        // The pause is delivered through the instrumentation, as the framework would deliver it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(paused);
        waitFor(() -> "录制成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void playsACachedVideoOverItsCover() throws Exception {
        String base = serve();
        PublicCacheVideoActivity.start(host, base + "clip.mp4", base + "cover.png");
        PublicCacheVideoActivity player = open(PublicCacheVideoActivity.class);
        VideoView video = player.findViewById(R.id.videoView);
        ImageView cover = player.findViewById(R.id.imgCover);
        waitFor(() -> shadowOf(video).getVideoPath() != null);
        File cached = new File(shadowOf(video).getVideoPath());
        // The player plays a local copy whose bytes equal the 2048 served bytes, not the URL.
        assertArrayEquals(VIDEO, Files.readAllBytes(cached.toPath()));
        assertEquals(View.VISIBLE, cover.getVisibility());
        renderingStarts(video);
        assertEquals(View.GONE, cover.getVisibility());

        // missing.mp4 gets a 404 from the local server, and the screen reports that playback
        // failed.
        PublicCacheVideoActivity.start(host, base + "missing.mp4", "");
        open(PublicCacheVideoActivity.class);
        waitFor(() -> "播放失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- the device and the network, as the test sets them

    private static final byte[] VIDEO = new byte[2048];

    /** The media store of the device: rows {id, path, size, duration, kind}. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so tests can fill it before the provider instance exists. Each row is {id, path,
         * size, duration, kind}.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The kind is matched against the query URI's path, so an image query sees only image
            // rows. Each row is cut or null-padded to the projection's length, which keeps columns
            // right only if the projection asks for them in row order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                if (uri.getPath().contains((String) row[4])) {
                    cursor.addRow(Arrays.copyOf(row, projection.length));
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A server of the test's own on 127.0.0.1: clip.mp4 and cover.png, nothing else. */
    private String serve() throws IOException {
        // The cover is a fresh PNG read into memory before the server starts.
        byte[] png = Files.readAllBytes(new File(png("cover.png")).toPath());
        // Port 0 lets the system pick a free port, which is read back for the returned base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            served.add(path);
            byte[] body = path.equals("/clip.mp4") ? VIDEO : path.equals("/cover.png") ? png : null;
            // Unknown paths get 404 with length -1, which tells HttpServer that no body follows.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // The base URL ends with a slash, so callers append file names directly.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private String png(String name) throws IOException {
        File file = new File(app.getFilesDir(), name);
        // A solid 8×8 picture written as PNG under the app's files dir. It replaces any earlier
        // file of the same name and returns its path.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private File file(String name, int size) throws IOException {
        File file = new File(app.getFilesDir(), name);
        // The file holds size zero bytes, never a playable video, which the failed video read
        // relies on.
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    // ---- the user

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action) {
        // The event time is now and the point is (10,10). Idling afterwards runs whatever the
        // view's handler posted.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        idle();
    }

    private static RecyclerView recycler(Activity screen) {
        // After 100 ms of looper time for the first load, the list is found by type among the
        // children of the RecyclerViewz's first child.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup refresh = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.recyclerViewz)).getChildAt(0);
        for (int i = 0; ; i++) {
            if (refresh.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) refresh.getChildAt(i);
            }
        }
    }

    private static void select(RecyclerView list, int position) {
        // Clicks the selection toggle of the laid-out row. The 100 ms idle lets toasts and
        // renumbering settle before the next check reads them.
        list.getLayoutManager().findViewByPosition(position).findViewById(R.id.layoutSelect).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String itemText(RecyclerView list, int position) {
        // Reads the row's selection number. The row must be laid out, since findViewByPosition
        // only finds rows on screen.
        return text(list.getLayoutManager().findViewByPosition(position).findViewById(R.id.tvSelect));
    }

    private static void surfaceCreated(Activity screen) {
        // The camera view's first child is its SurfaceView. The callbacks are copied before the
        // loop, so a callback that changes the list does not break the iteration.
        SurfaceView surface = (SurfaceView) ((CameraView) screen.findViewById(R.id.camera)).getChildAt(0);
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** The player's first frame is on screen. */
    private static void renderingStarts(VideoView video) {
        // VideoView keeps its info listener in the private field mOnInfoListener. Calling it with
        // the rendering-start code stands for the first frame, and idle runs what that posts.
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(video, "mOnInfoListener");
        info.onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        idle();
    }
}

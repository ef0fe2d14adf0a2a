package com.example.moliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.example.moliao.activity.ConversationActivity;
import com.opensource.svgaplayer.SVGAImageView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ddeeff.ShareDialog;
import ddeeff.SvgaQueuePlayer;
import moliao.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The jobs of calls, gift effects and sharing, through the classes as the app calls them, against
 * the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    private static final int GIFT_FLY = 2131755009;
    private static final int POPUP_IN = 2131755011;

    private Application app;
    private BackendServer server;
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new BackendServer(app.getString(R.string.aml_base_url));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        for (int sound : new int[]{GIFT_FLY, POPUP_IN}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound(sound)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        SvgaQueuePlayer.clearQueue();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void effectsPlayOneAtATimeWithTheirSoundsAndLaterOnesAreDropped() throws Exception {
        Activity screen = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        int views = decor.getChildCount();
        File gift = new File(app.getCacheDir(), "rocket.svga");
        Files.write(gift.toPath(), new byte[]{1, 2, 3});

        SvgaQueuePlayer.show(screen, gift.toURI().toString());
        SvgaQueuePlayer.enqueue(screen, "file:/medal.png", SvgaQueuePlayer.PopupItem.TYPE_BOTTOM, false);
        assertTrue(decor.getChildAt(views) instanceof SVGAImageView);
        waitFor(() -> !SvgaQueuePlayer.isShowing());
        assertEquals(views, decor.getChildCount());
        assertTrue(sounds.isEmpty());

        SvgaQueuePlayer.enqueue(screen, "file:/medal.png", SvgaQueuePlayer.PopupItem.TYPE_BOTTOM, false);
        assertEquals(views + 1, decor.getChildCount());
        assertPlays(POPUP_IN, "popup_in");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(views, decor.getChildCount());
        assertTrue(!SvgaQueuePlayer.isShowing());

        boolean[] landed = {false};
        SvgaQueuePlayer.showAnimation(screen, new View(screen), 0, 0, 100, 100, 0, () -> landed[0] = true);
        assertPlays(GIFT_FLY, "gift_fly");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(landed[0]);
        assertEquals(views, decor.getChildCount());
    }

    @Test
    public void shareALinkOrAPictureToWeChatMomentsQqAndQzone() throws Exception {
        Activity screen = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, "wx-open-1", "W", "");
        UMShareAPI.setAccount(SHARE_MEDIA.QQ, "qq-open-1", "Q", "");
        int[] targets = {R.id.layoutWX, R.id.layoutPYQ, R.id.layoutQQ, R.id.layoutZONE};
        int[] toasts = {R.string.aml_str_share_wx, R.string.aml_str_share_wx_pyq, R.string.aml_str_share_qq,
                R.string.aml_str_share_qq_zone};

        new ShareDialog(screen, "标题", "描述", "", "https://moliao.test/invite").show();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutWX).performClick();
        assertEquals(app.getString(R.string.aml_str_wx_no_install), ShadowToast.getTextOfLatestToast());
        int shared = UMShareAPI.shares().size();
        new ShareDialog(screen, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutQQ).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shared, UMShareAPI.shares().size());

        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wx);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int i = 0; i < targets.length; i++) {
            new ShareDialog(screen, "标题", "描述", "", "https://moliao.test/invite").show();
            ShadowDialog.getLatestDialog().findViewById(targets[i]).performClick();
            assertEquals(app.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            int link = shared + 2 * i + 1;
            waitFor(() -> UMShareAPI.shares().size() == link);
            assertEquals("https://moliao.test/invite", ((UMWeb) UMShareAPI.shares().get(link - 1)).toUrl());

            Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            new ShareDialog(screen, picture).show();
            ShadowDialog.getLatestDialog().findViewById(targets[i]).performClick();
            waitFor(() -> UMShareAPI.shares().size() == link + 1);
            assertEquals(picture, ((UMImage) UMShareAPI.shares().get(link)).asBitmap());
        }
    }

    private Uri sound(int id) {
        return Uri.parse("android.resource://" + app.getPackageName() + "/" + id);
    }

    /**
     * The last sound started is the raw resource of that number and name.
     */
    private void assertPlays(int id, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaPlayer player = sounds.get(sounds.size() - 1);
        assertEquals(DataSource.toDataSource(app, sound(id)), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(name, app.getResources().getResourceEntryName(id));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }
}

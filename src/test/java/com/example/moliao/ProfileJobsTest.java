/*
 * Drives the profile jobs (editing the profile, recording a voice, managing the album,
 * verification), posting and video matching through the app's real screens in Robolectric, each
 * test starting from a fresh login against a BackendServer whose state and request log the
 * assertions then read. Screens are opened with the static Screens helpers, and results between
 * screens are delivered by hand through receiveResult, because Robolectric does not route them.
 * Every test needs the setUp order (application, server, user, static resets) and the tearDown
 * order (screens closed before the server stops).
 */
package com.example.moliao;

import static com.example.moliao.Screens.click;
import static com.example.moliao.Screens.find;
import static com.example.moliao.Screens.login;
import static com.example.moliao.Screens.next;
import static com.example.moliao.Screens.open;
import static com.example.moliao.Screens.text;
import static com.example.moliao.Screens.texts;
import static com.example.moliao.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moliao.activity.AudioRecordActivity;
import com.example.moliao.activity.AuthOkActivity;
import com.example.moliao.activity.AuthenticationActivity;
import com.example.moliao.activity.EditBaseActivity;
import com.example.moliao.activity.EditSignActivity;
import com.example.moliao.activity.MyAddressActivity;
import com.example.moliao.activity.MyAlbumActivity;
import com.example.moliao.activity.RealAuthActivity;
import com.example.moliao.activity.RealPersonActivity;
import com.example.moliao.activity.ReleaseNewsActivity;
import com.example.moliao.activity.ShareAcceptActivity;
import com.example.moliao.activity.VideoMatchActivity;
import com.example.moliao.bean.AddressBean;
import com.vd.mediaz.activity.ChooseActivity;
import com.vd.mediaz.activity.PublicPageImageActivity;
import com.vd.mediaz.bean.MediaBean;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;

import moliao.BackendServer;
import network.ApiClient;

import picker.MediaPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tools.CommonUtil;

/**
 * The profile jobs (edit, voice, album, verification), posting and video matching, through the
 * screens as the app opens them after a login, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * The Robolectric application, used for strings, permissions, system services and file
     * directories.
     */
    private Application app;
    /**
     * Built fresh for each test and stopped in tearDown; tests read its profiles, posts, matching
     * set and request log to see what the app really sent.
     */
    private BackendServer server;
    /**
     * The one account every test logs in with; its fields (phone, nickname) are compared after the
     * screens have saved.
     */
    private BackendServer.User user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server is built on the same base URL string the app reads from its resources.
        server = new BackendServer(app.getString(R.string.aml_base_url));
        user = server.addUser("13800000001", "123456", "小莫");
        // Static values outlive a single test in the same JVM, so the click time kept by
        // CommonUtil is set back before each test.
        ReflectionHelpers.setStaticField(CommonUtil.class, "lastClickTime", -500L);
        // The static media list and text of the post screen would otherwise carry a previous
        // test's draft into this one.
        ReleaseNewsActivity.selectedMedia.clear();
        ReleaseNewsActivity.content = null;
    }

    @After
    public void tearDown() {
        // Screens are closed before the server stops, so no screen is left talking to a server
        // that is gone.
        Screens.close();
        server.stop();
    }

    @Test
    public void editsTheProfileWithinItsRulesAndSavesIt() throws Exception {
        // Location permission plus a last-known GPS fix lets the "nearby place" choice further on
        // list places around that point.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9088);
        fix.setLongitude(116.3975);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        EditBaseActivity.start(login(user));
        Activity edit = open(EditBaseActivity.class);
        // The edit screen fills its rows only after the profile has loaded, so the test waits for
        // the nickname row before tapping anything.
        waitFor(() -> "小莫".equals(value(edit, R.id.layoutNickName)));

        click(edit, R.id.layoutNickName);
        Intent started = next();
        Activity nick = open(started);
        ((TextView) nick.findViewById(R.id.etName)).setText("一二三四五六七八");
        click(nick, R.id.nav_right_text);
        assertEquals(app.getString(R.string.aml_tip_nick_name_max_length), ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
        ((TextView) nick.findViewById(R.id.etName)).setText("莫莫");
        // Only a finishing screen has a result to give; back() asserts that and hands it to the
        // edit screen.
        back(edit, started, nick, R.id.nav_right_text);
        assertEquals("莫莫", value(edit, R.id.layoutNickName));

        click(edit, R.id.layoutBirthDay);
        started = next();
        Activity birth = open(started);
        // A birthday seventeen years back is under eighteen, so saving is refused with the age
        // toast.
        pickBirthday(birth, LocalDate.now().minusYears(17));
        click(birth, R.id.nav_right_text);
        assertEquals(app.getString(R.string.aml_tip_no_18_old), ShadowToast.getTextOfLatestToast());
        // DatePicker months are zero-based; pickBirthday subtracts one, so June 1 is sent as month
        // 5.
        pickBirthday(birth, LocalDate.of(1995, 6, 1));
        assertEquals("双子座", text(birth, R.id.tvXingzuo));
        back(edit, started, birth, R.id.nav_right_text);
        assertEquals("1995-06-01", value(edit, R.id.layoutBirthDay));

        click(edit, R.id.layoutSign);
        started = next();
        Activity sign = open(started);
        ((TextView) sign.findViewById(R.id.etSign)).setText("爱旅行");
        // The counter shows characters typed over the limit: three characters of thirty gives
        // "3/30".
        assertEquals("3/30", text(sign, R.id.tvSize));
        back(edit, started, sign, R.id.nav_right_text);

        click(edit, R.id.layoutOccupation);
        started = next();
        Activity job = open(started);
        RecyclerView kinds = job.findViewById(R.id.recyclerView1);
        // The last item of the kind list opens EditSignActivity to type an occupation by hand,
        // rather than picking one from the list.
        kinds.getChildAt(kinds.getAdapter().getItemCount() - 1).performClick();
        Intent own = next();
        assertEquals(EditSignActivity.class.getName(), own.getComponent().getClassName());
        Activity typed = open(own);
        ((TextView) typed.findViewById(R.id.etSign)).setText("摄影师");
        back(job, own, typed, R.id.nav_right_text);
        // The typed occupation goes back through two hops: the typing screen answers the job
        // screen, and the job screen then answers the edit screen.
        shadowOf(edit).receiveResult(started, shadowOf(job).getResultCode(), shadowOf(job).getResultIntent());
        assertEquals("摄影师", value(edit, R.id.layoutOccupation));

        click(edit, R.id.layoutAddress);
        // The address row opens a menu with two ways in: a city list, then nearby places.
        menu(app.getString(R.string.aml_str_choose_city));
        started = next();
        Activity city = open(started);
        ((RecyclerView) city.findViewById(R.id.recyclerView1)).getChildAt(2).performClick();
        // Tapping a province fills the second list on the main looper, so it is idled before the
        // second list's item is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) city.findViewById(R.id.recyclerView2)).getChildAt(1).performClick();
        shadowOf(edit).receiveResult(started, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("深圳市", value(edit, R.id.layoutAddress));
        click(edit, R.id.layoutAddress);
        menu(app.getString(R.string.aml_str_place_near));
        started = next();
        Activity near = open(started);
        RecyclerView places = near.findViewById(R.id.recyclerView);
        // Places arrive from the server asynchronously; the list must hold the place near the fix
        // and leave out the other one.
        waitFor(() -> texts(near.getWindow().getDecorView(), true).contains("北京市 天安门广场"));
        assertFalse(texts(near.getWindow().getDecorView(), true).contains("北京市 王府井步行街"));
        places.getChildAt(0).performClick();
        shadowOf(edit).receiveResult(started, shadowOf(near).getResultCode(), shadowOf(near).getResultIntent());
        assertEquals("北京市", value(edit, R.id.layoutAddress));

        click(edit, R.id.layoutHeight);
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((NumberPicker) wheel.findViewById(R.id.npOption)).setValue(30);
        wheel.findViewById(R.id.tvSure).performClick();
        assertEquals("170cm", value(edit, R.id.layoutHeight));

        click(edit, R.id.layoutLoves);
        menu("运动");
        started = next();
        Activity tags;
        synchronized (server) {
            // Saved before the tags have come, the screen stays.
            tags = open(started);
            click(tags, R.id.nav_right_text);
            assertFalse(tags.isFinishing());
        }
        RecyclerView list = tags.findViewById(R.id.recyclerView);
        // Once the tags have come the list holds six items; tapping four of them goes past the
        // limit of three.
        waitFor(() -> list.getChildCount() == 6);
        for (int i = 0; i < 4; i++) {
            list.getChildAt(i).performClick();
        }
        assertEquals("最多只能选择3个选择", ShadowToast.getTextOfLatestToast());
        back(edit, started, tags, R.id.nav_right_text);
        // The fourth tap is refused, so the first three tags stay chosen, joined with "、", and are
        // saved as indices [0, 1, 2].
        assertEquals("跑步、游泳、篮球", value(edit, R.id.layoutLoves));

        // Leaving with unsaved changes asks first; the negative button keeps the screen open.
        click(edit, R.id.nav_left_region);
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_negative).performClick();
        assertFalse(edit.isFinishing());
        // Saving finishes the screen and, on the first complete profile, rewards the task with a
        // toast.
        click(edit, R.id.nav_right_text);
        waitFor(edit::isFinishing);
        assertEquals("完成任务「完善资料」，获得 10聊币", ShadowToast.getTextOfLatestToast());
        BackendServer.Profile saved = server.profileOf(user);
        assertEquals("莫莫", user.nickname);
        // Every row edited above must have reached the server, in one string so a failure shows
        // all fields at once.
        assertEquals("1995-06-01 爱旅行 北京市 170cm 摄影师 [0, 1, 2]", saved.birth + " " + saved.signature + " "
                + saved.region + " " + saved.height + " " + saved.occupation + " " + saved.loves);
    }

    @Test
    public void recordsAVoiceOfFiveSecondsToTwoMinutesListensRedoesAndUploads() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A recording plays as long as the sound its file holds (16 kHz, 16 bit: 32 bytes a ms).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                (int) ((new File((String) ReflectionHelpers.getField(source, "dataSource")).length() - 44) / 32), 0));
        EditBaseActivity.start(login(user));
        Activity edit = open(EditBaseActivity.class);
        waitFor(() -> "小莫".equals(value(edit, R.id.layoutNickName)));
        click(edit, R.id.layoutVoice);
        Activity voice = open(AudioRecordActivity.class);
        // The microphone gives sound as fast as it is read: the recording stops at its 2 minutes.
        click(voice, R.id.tvRecord);
        waitFor(() -> "试听中".equals(text(voice, R.id.tvRecord)));
        assertEquals("02:00", text(voice, R.id.tvTime));
        // Idling past the two-minute playback lets it run out, after which the record button must
        // read "暂停".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals("暂停", text(voice, R.id.tvRecord));
        // The redo button clears the recording and brings the record button back to its starting
        // text.
        click(voice, R.id.tvRest);
        assertEquals("点击开始录制", text(voice, R.id.tvRecord));

        // Sound as fast as it is spoken: stopped after about a second, it is too short to upload.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // Sleeping size/32 ms delivers sound in real time: 3200 bytes take 100 ms, so
                    // a stop after about a second leaves roughly 32000 bytes.
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    // An interrupted read gives back no bytes.
                    return 0;
                }
                return size;
            }
        });
        click(voice, R.id.tvRecord);
        waitFor(() -> "录制中".equals(text(voice, R.id.tvRecord)));
        click(voice, R.id.tvRecord);
        // Stopping under five seconds gives a toast, and uploading that recording is refused with
        // a second toast, so no voice is stored.
        waitFor(() -> ShadowToast.showedToast("录音长度必须大于5秒哦！"));
        click(voice, R.id.tvSure);
        assertEquals("上传录音长度必须大于5秒哦！", ShadowToast.getTextOfLatestToast());
        assertNull(server.profileOf(user).voice);
        // Clearing the source brings back the fast default microphone, so the next recording
        // reaches two minutes at once.
        ShadowAudioRecord.clearSource();

        // Redo and record again: the full two-minute recording uploads, the screen finishes and
        // the server keeps a .wav path.
        click(voice, R.id.tvRest);
        click(voice, R.id.tvRecord);
        waitFor(() -> "试听中".equals(text(voice, R.id.tvRecord)));
        click(voice, R.id.tvSure);
        waitFor(voice::isFinishing);
        assertTrue(ShadowToast.showedToast("上传录音成功，请静待审核通过！"));
        assertTrue(server.profileOf(user).voice.endsWith(".wav"));
        assertTrue(server.log().toString().contains("POST user/voice -> 200"));
    }

    @Test
    public void albumAddsPicturesUpToNinePreviewsAndDeletes() throws Exception {
        EditBaseActivity.start(login(user));
        Activity edit = open(EditBaseActivity.class);
        waitFor(() -> "小莫".equals(value(edit, R.id.layoutNickName)));
        click(edit, R.id.layoutAlbum);
        Activity album = open(MyAlbumActivity.class);
        // A new account's album is empty, shown by the no-data view, before any upload.
        waitFor(() -> album.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);

        click(album, R.id.tvUpdate);
        pick(album, picture("a.png"), picture("b.png"));
        RecyclerView grid = (RecyclerView) find(album.getWindow().getDecorView(), v -> v instanceof RecyclerView);
        // Upload is done when the server holds both pictures, the grid has one more item than
        // pictures and the first item's progress bar is gone.
        waitFor(() -> server.profileOf(user).album.size() == 2 && grid.getAdapter().getItemCount() == 3
                && grid.getChildCount() > 0 && grid.getChildAt(0).findViewById(R.id.proBar).getVisibility() == View.GONE);
        assertTrue(ShadowToast.showedToast("完成任务「上传相册」，获得 10聊币"));
        click(album, R.id.tvUpdate);
        Intent choose = shadowOf(album).getNextStartedActivityForResult().intent;
        // With two pictures held, the picker may offer at most seven more: nine less two.
        assertEquals(7, ((MediaPicker.MediaBuilder) choose.getSerializableExtra(ChooseActivity.EXTRA_MEDIA_BUILDER)).getMaxPictureCount());

        click(grid.getChildAt(1).findViewById(R.id.imgPortrait));
        Intent preview = next();
        assertEquals(PublicPageImageActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the URLs of the album's pictures, two here, not the grid's extra
        // item.
        assertEquals(2, preview.getCharSequenceArrayListExtra("urls").size());

        // Deleting asks first; confirming removes the picture on the server and its item in the
        // grid.
        grid.getChildAt(1).findViewById(R.id.imgDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_positive).performClick();
        waitFor(() -> server.profileOf(user).album.size() == 1 && grid.getAdapter().getItemCount() == 2);
    }

    @Test
    public void realPersonAndRealNameEndAtTheFaceChecksRefusalThenTheVerifiedDetails() throws Exception {
        RealAuthActivity.start(login(user));
        Activity centre = open(RealAuthActivity.class);
        // The centre has loaded its state once the real-person row shows its reward text.
        waitFor(() -> "完成真人认证可获得20聊币".equals(text(centre, R.id.tvRealPeopleDetail)));
        // The real-name check is refused before the real-person one: the way there is offered.
        click(centre, R.id.tvRealName);
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.aml_str_real_auth_first_tip), text(first.findViewById(R.id.tip_message)));
        first.findViewById(R.id.tip_positive).performClick();
        // No licence of the face SDK is valid here: the face check refuses, the failure is reported.
        Activity person = open(RealPersonActivity.class);
        click(person, R.id.tvRealPersonDone);
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_positive).performClick();
        // The refusal comes from the face check and is reported to the server before the toasts
        // and the failure dialog appear.
        waitFor(() -> server.log().toString().contains("face check failed for " + user.phone));
        assertTrue(ShadowToast.showedToast("人脸识别授权无效"));
        assertEquals(app.getString(R.string.aml_str_auth_fails), text(ShadowDialog.getLatestDialog().findViewById(R.id.tip_title)));
        assertFalse(server.profileOf(user).realPeople || person.isFinishing());
        // Nor does the server take a face result: the order number it handed out verifies no one.
        String order = ApiClient.getApi().getFaceId("").execute().body().getData().getOrderNo();
        assertEquals("人脸识别结果无效", ApiClient.getApi().submitFaceResult(1, order).execute().body().getMsg());
        assertFalse(server.profileOf(user).realPeople);

        // verify with null name and number marks only the real-person check as done, which opens
        // the real-name step.
        server.verify(user, null, null);
        RealAuthActivity.start(login(user));
        Activity again = open(RealAuthActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.tvRealPersonDone).getVisibility());
        click(again, R.id.tvRealName);
        Activity name = open(AuthenticationActivity.class);
        ((TextView) name.findViewById(R.id.etName)).setText("莫小莫");
        ((TextView) name.findViewById(R.id.etNumber)).setText("1101011990030712");
        click(name, R.id.tvNext);
        assertEquals("请输入真实身份证号！", ShadowToast.getTextOfLatestToast());
        ((TextView) name.findViewById(R.id.etNumber)).setText("11010119900307123X");
        click(name, R.id.tvNext);
        waitFor(() -> "人脸识别授权无效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(name.isFinishing());
        // A real-name request sent straight to the server with a fresh order number must leave the
        // real name unset.
        order = ApiClient.getApi().faceId("莫小莫", "11010119900307123X", "").execute().body().getData().getOrderNo();
        ApiClient.getApi().authRealName(1, order, "莫小莫", "11010119900307123X").execute();
        assertNull(server.profileOf(user).realname);

        // Verifying with a name and number completes both checks: the real-name button hides and
        // its "done" row leads to the verified details.
        server.verify(user, "莫小莫", "11010119900307123X");
        RealAuthActivity.start(login(user));
        Activity done = open(RealAuthActivity.class);
        assertEquals(View.GONE, done.findViewById(R.id.tvRealName).getVisibility());
        click(done, R.id.tvRealNameDone);
        // The "done" row goes through AuthenticationActivity on to AuthOkActivity, so both are
        // opened in that order.
        open(AuthenticationActivity.class);
        Activity ok = open(AuthOkActivity.class);
        assertEquals("莫小莫", text(ok, R.id.tvName));
        assertEquals("11010119900307123X", text(ok, R.id.tvNumber));
    }

    @Test
    public void publishesAPostWithPicturesAndAPlaceAndSharedMedia() throws Exception {
        Activity main = login(user);
        ReleaseNewsActivity.launch(main);
        menu(app.getString(R.string.aml_str_photo));
        Activity post = open(ReleaseNewsActivity.class);
        pick(post, picture("c.png"), picture("d.png"), picture("e.png"));
        RecyclerView grid = post.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        // Three pictures give four grid items; deleting one then leaves three.
        assertEquals(4, grid.getAdapter().getItemCount());
        click(grid.getChildAt(0));
        assertEquals(PublicPageImageActivity.class.getName(), next().getComponent().getClassName());
        // The position-2 item holds one of the three pictures, so deleting it leaves two pictures,
        // as the sent post's media count shows.
        grid.getChildAt(2).findViewById(R.id.imgDelete).performClick();
        assertEquals(3, grid.getAdapter().getItemCount());
        ((TextView) post.findViewById(R.id.etWord)).setText("今天天气真好");
        // The counter shows six characters typed of two hundred.
        assertEquals("6/200", text(post, R.id.tvCount));
        click(post, R.id.tvLocation);
        Intent place = next();
        assertEquals(MyAddressActivity.class.getName(), place.getComponent().getClassName());
        // The address screen's answer is given by hand with result code 5 and an AddressBean; the
        // post then shows the place's name.
        shadowOf(post).receiveResult(place, 5, new Intent().putExtra("addressBean",
                new AddressBean("北京市", "天安门广场", "东城区长安街", 116.3975f, 39.9087f)));
        assertEquals("天安门广场", text(post, R.id.tvLocation));
        click(post, R.id.tvRelease);
        waitFor(post::isFinishing);
        assertEquals(app.getString(R.string.aml_str_release_success), ShadowToast.getTextOfLatestToast());
        BackendServer.Post sent = server.posts.get(0);
        // The server keeps the text, type 1, two media and the place's longitude, joined in one
        // string.
        assertEquals("今天天气真好 1 2 116.3975", sent.content + " " + sent.type + " " + sent.media.size() + " " + sent.lon);

        // A picture shared from another app begins a new post.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri shared = Uri.parse("content://gallery/images/7");
        // The shared content URI is backed by three bytes, which the accept screen copies into a
        // file that becomes the new post's first media cover.
        shadowOf(app.getContentResolver()).registerInputStream(shared, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, shared);
        Activity accept = open(ShareAcceptActivity.class, send);
        assertEquals("魔聊", text(accept, R.id.nav_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_positive).performClick();
        assertTrue(accept.isFinishing());
        assertEquals(ReleaseNewsActivity.class.getName(), next().getComponent().getClassName());
        // The cover file has the three shared bytes, proving the content was copied, not only its
        // URI kept.
        assertEquals(3, new File(ReleaseNewsActivity.selectedMedia.get(0).getCover()).length());
        // A plain path into the app's own files is no shared media.
        File own = new File(app.getFilesDir(), "own.png");
        Files.write(own.toPath(), new byte[]{1, 2, 3});
        Activity refused = open(ShareAcceptActivity.class, new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse(own.getPath())));
        assertTrue(refused.isFinishing());
        assertEquals("格式暂不支持，请选择纯图片或纯视频", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoMatchAsksForTheChecksThenMatchesAndStops() throws Exception {
        VideoMatchActivity.start(login(user));
        Activity match = open(VideoMatchActivity.class);
        click(match, R.id.tvStartMatch);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogAgree));
        // Without the real-person check, starting is answered 403 and a dialog with a button
        // leading to the verification centre appears, while the state stays 0.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvButton) != null && matchState() == 0);
        assertTrue(server.log().toString().contains("POST match/start -> 403"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvButton).performClick();
        assertEquals(RealAuthActivity.class.getName(), next().getComponent().getClassName());

        server.verify(user, null, null);
        click(match, R.id.tvStartMatch);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tip_message) != null && matchState() == 0);
        // With only the real-person check done, the server answers 506 and the dialog asks for the
        // real-name step; the start button stays shown.
        assertTrue(server.log().toString().contains("POST match/start -> 506 请先完成实名认证"));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.aml_str_need_real_name), text(tip.findViewById(R.id.tip_message)));
        tip.findViewById(R.id.tip_positive).performClick();
        assertEquals(RealAuthActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(View.VISIBLE, match.findViewById(R.id.tvStartMatch).getVisibility());

        server.verify(user, "莫小莫", "11010119900307123X");
        click(match, R.id.tvStartMatch);
        // With both checks done, the user is put in the server's matching set and the matching
        // layout shows; leaving ends it on the server too.
        waitFor(() -> matchState() == VideoMatchActivity.STATE_MATCHED);
        assertTrue(server.matching.contains(user));
        assertEquals(View.VISIBLE, match.findViewById(R.id.layoutMatching).getVisibility());
        click(match, R.id.imgReturn);
        waitFor(() -> matchState() == VideoMatchActivity.STATE_IDLE);
        assertTrue(server.matching.isEmpty());
        assertEquals(View.VISIBLE, match.findViewById(R.id.tvStartMatch).getVisibility());
        // Matched, with no call within 30 s: the matching ends.
        click(match, R.id.tvStartMatch);
        waitFor(() -> matchState() == VideoMatchActivity.STATE_MATCHED);
        // Twenty-nine seconds in, the user is still matching; the thirtieth second ends it, on the
        // screen and on the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(server.matching.contains(user));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> matchState() == VideoMatchActivity.STATE_IDLE && server.matching.isEmpty());
    }

    /**
     * The match state is a private static of VideoMatchActivity and is read by reflection.
     */
    private static int matchState() {
        return ReflectionHelpers.getStaticField(VideoMatchActivity.class, "matchState");
    }

    /**
     * Taps the screen's button that hands its result back, and gives the result to the caller.
     */
    private static void back(Activity caller, Intent started, Activity screen, int button) {
        // Only a finishing screen has set its result, so the tap must have finished it.
        click(screen, button);
        assertTrue(screen.isFinishing());
        // Robolectric delivers no result to the caller on its own, so it is handed over by hand
        // with the started intent, the finished screen's result code and its intent.
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The album picker (ChooseActivity) the screen opened hands back these pictures. */
    private static void pick(Activity screen, File... pictures) {
        // The screen must already have started the picker for a result, or no intent is waiting
        // here.
        Intent choose = shadowOf(screen).getNextStartedActivityForResult().intent;
        ArrayList<MediaBean> picked = new ArrayList<>();
        for (File picture : pictures) {
            // Each picture becomes a MediaBean of its path with type 0.
            picked.add(new MediaBean(picture.getPath(), 0));
        }
        // The cast picks putExtra's Serializable overload, so the list arrives under the builder
        // key with result code 10101.
        shadowOf(screen).receiveResult(choose, 10101, new Intent().putExtra(ChooseActivity.EXTRA_MEDIA_BUILDER, (Serializable) picked));
    }

    private File picture(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // Only the four first bytes of the PNG signature are written: enough for a file with a
        // path and a size, not a viewable picture.
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        return file;
    }

    private static void pickBirthday(Activity screen, LocalDate day) {
        click(screen, R.id.tvBirth);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.dpBirth)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.findViewById(R.id.tvSure).performClick();
    }

    /** Taps the item of the menu on screen. */
    private static void menu(String item) {
        // The item is found by its text among the views of the latest dialog.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).performClick();
    }

    private static String value(Activity screen, int row) {
        // Each profile row is a layout holding its shown value in a tvValue child.
        return text(screen.findViewById(row).findViewById(R.id.tvValue));
    }
}

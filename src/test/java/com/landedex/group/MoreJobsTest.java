/*
 * Exercises the More tab's entries (messages, feedback, version check, about and the QR scanner),
 * plus the splash update prompt and MainActivity's message poll, against a local ShopServer.
 * fromMore opens MainActivity, selects the More tab, taps one entry and returns the intent it
 * started, which a test then builds into that screen. Tests steer the app by editing server state
 * directly, such as the offered version or the news list, and use TestSupport.idleUntil for
 * answers that arrive asynchronously. tearDown clears the camera image property the scanner test
 * sets and then stops the server.
 */
package com.landedex.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.landedex.group.fragment.factory.FragmentFactory;
import com.landedex.group.ui.GuideActivity;
import com.landedex.group.ui.MainActivity;
import com.landedex.group.ui.SplashActivity;
import com.landedex.group.ui.activity.AboutActivity;
import com.landedex.group.ui.activity.CheckVersionActivity;
import com.landedex.group.ui.activity.FeedbackActivity;
import com.landedex.group.ui.activity.MessageActivity;
import com.landedex.group.ui.activity.MessageDetailActivity;
import com.landedex.group.util.AppUtils;
import com.landedex.server.ShopServer;
import com.landedex.server.State;
import com.libs.zxing.CaptureActivity;
import com.libs.zxing.QrCodeEncoder;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import okhttp3.Dispatcher;

/** The More tab's jobs - messages, feedback, version check, about, scanner. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class MoreJobsTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Cleared so a test run later, such as noCameraImageShowsCameraProblemAndCloses, sees no
        // camera image; JUnit fixes no test order.
        System.clearProperty("zxing.camera.image");
        server.stop();
    }

    @Test
    public void messagesListAndDetailFromMoreTabAndNotification() {
        Intent open = fromMore(R.id.tv_more_message);
        NotificationManager manager = notifications();
        // Opening MainActivity starts the message poll, whose first answer posts one notification;
        // its content intent must lead to MessageActivity.
        TestSupport.idleUntil(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(MessageActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        MessageActivity list = TestSupport.build(MessageActivity.class, open);
        State.News newest = newest();
        // begin_time is in seconds and the formatter takes milliseconds, so 1 becomes 1000.
        String time = AppUtils.formatDateTime(newest.begin_time * 1000);
        TestSupport.idleUntil(() -> TestSupport.texts(list).contains(newest.title));
        assertTrue(TestSupport.texts(list).contains(newest.jianjie));
        assertTrue(TestSupport.texts(list).contains(time));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_mine_message);
        // One row per server message, none dropped or merged.
        assertEquals(server.state().news.size(), rows.getAdapter().getItemCount());

        // The detail must show newest's title, so the first row has to be the newest message.
        rows.getChildAt(0).findViewById(R.id.rl_mine_message).performClick();
        MessageDetailActivity detail = TestSupport.build(MessageDetailActivity.class, shadowOf(list).getNextStartedActivity());
        TestSupport.idleUntil(() -> TestSupport.texts(detail).contains(newest.title));
        assertTrue(TestSupport.texts(detail).contains(time));
        WebView web = (WebView) detail.findViewById(R.id.message_detail_web);
        // The detail body goes to the WebView through loadDataWithBaseURL; only containment is
        // checked, since the page wraps it.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(newest.detail));
    }

    @Test
    public void feedbackIsStoredWithUserNameAndPhone() {
        // Logs a user in so the stored feedback carries that name and phone.
        TestSupport.login("1", "xiaoming", "13800138000");
        FeedbackActivity page = TestSupport.build(FeedbackActivity.class, fromMore(R.id.tv_more_feedback));
        ((EditText) page.findViewById(R.id.edit_feedback)).setText("希望增加夜宵团购");
        // The counter shows typed length over a limit of 60; the text typed is 8 characters, hence
        // "8/60".
        assertTrue(TestSupport.texts(page).contains("8/60"));
        page.findViewById(R.id.btn_feedback).performClick();

        TestSupport.idleUntil(() -> "提交成功，感谢您的反馈！".equals(ShadowToast.getTextOfLatestToast()));
        // The newest feedback is the last entry; the user's name is expected in its title field.
        State.Feedback stored = server.state().feedback.get(server.state().feedback.size() - 1);
        assertEquals("xiaoming", stored.title);
        assertEquals("13800138000", stored.contact);
        assertEquals("希望增加夜宵团购", stored.content);
    }

    @Test
    public void checkVersionShowsNewerBuildAndDownloadsItForThePackageCheck() throws Exception {
        newerVersionWithStorage();
        CheckVersionActivity page = TestSupport.build(CheckVersionActivity.class, fromMore(R.id.tv_more_version));
        TestSupport.idleUntil(() -> TestSupport.texts(page).contains("发现最新版本：1.1.0"));
        assertTrue(TestSupport.texts(page).contains("更新描述：修复已知问题"));
        View update = page.findViewById(R.id.btn_updata);
        // The update button is visible only when the server offers a newer build;
        // sameVersionSaysUpToDate expects GONE.
        assertEquals(View.VISIBLE, update.getVisibility());

        update.performClick();
        TestSupport.idleUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // The server's package arrived in full; the app's own check (package name and signatures
        // equal to the installed app's) refuses it, as it carries no signature: no installer.
        assertTrue(manifestOf(new File(Environment.getExternalStorageDirectory(), "llyg.apk")).contains("versionCode=\"2\""));
        // No installer or other screen was started after the failed check.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void splashPromptsForNewerBuildThenInstallsDownload() throws Exception {
        newerVersionWithStorage();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The prompt appears once the version answer arrives.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.texts(prompt.getWindow().getDecorView()).contains("最新版本:1.1.0"));
        assertTrue(TestSupport.texts(prompt.getWindow().getDecorView()).contains("修复已知问题"));
        // While the prompt is open, the usual three-second splash wait must not move on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The installer is started for a result, so its outcome comes back to the splash.
        TestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        Intent install = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(manifestOf(new File(install.getData().getPath())).contains("versionCode=\"2\""));

        // Cancelling the install resumes the normal flow: the guide, as no "enter_guide" flag is
        // stored.
        shadowOf(splash).receiveResult(install, Activity.RESULT_CANCELED, null);
        assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashGoesOnWhenThereIsNoStorageForTheUpdate() {
        newerVersionWithStorage();
        // Storage is removed after the helper mounted it, so confirming the update cannot download
        // and the splash must go on to the guide.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsItsPage() {
        AboutActivity page = TestSupport.build(AboutActivity.class, fromMore(R.id.tv_more_about));
        List<String> shown = TestSupport.texts(page);
        assertTrue(shown.contains("关于我们"));
        assertTrue(shown.contains(page.getString(R.string.app_name)));
        assertTrue(shown.contains(page.getString(R.string.account_about_text)));
    }

    @Test
    public void scannerDecodesQrCodeFromTheCamera() throws Exception {
        // A 300 by 300 QR code is written to a temporary PNG whose path the test hands to the
        // scanner's camera through this system property.
        Bitmap code = new QrCodeEncoder().encodeAsBitmap("https://landedex.example/shop/1", 300, 300);
        File image = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("zxing.camera.image", image.getPath());
        CaptureActivity scan = TestSupport.build(CaptureActivity.class, fromMore(R.id.tv_more_scan));
        createSurface(scan);

        TestSupport.idleUntil(() -> ShadowLog.getLogsForTag("CaptureActivity").stream()
                .anyMatch(log -> log.msg.equals("result-->https://landedex.example/shop/1")));
        // A successful decode plays exactly one tone.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        Canvas canvas = new Canvas();
        scan.findViewById(R.id.viewfinder_view).draw(canvas);
        // Drawing the viewfinder records a bitmap loaded from the image file, which Robolectric's
        // canvas description names.
        assertTrue(shadowOf(canvas).getDescription().contains("Bitmap for file:" + image.getPath()));
        // The scanner stays open after a result.
        assertFalse(scan.isFinishing());
    }

    @Test
    public void messagePollNotifiesOnlyOnceAndOnlyForANewerMessage() {
        // The first poll notifies about the newest message; after cancelAll, a further poll with
        // nothing newer must post nothing.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        NotificationManager manager = notifications();
        TestSupport.idleUntil(() -> shadowOf(manager).size() == 1);
        manager.cancelAll();
        pollAgain();
        assertEquals(0, shadowOf(manager).size());

        State.News newer = new State.News();
        newer.id = 9;
        newer.title = "新店开业";
        newer.jianjie = "新店开业全场8折";
        // Sixty seconds past the current newest makes this message the newest.
        newer.begin_time = newest().begin_time + 60;
        server.state().news.add(newer);
        pollAgain();
        assertEquals(1, shadowOf(manager).size());
        assertEquals("新店开业", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());

        // once MainActivity is closed it polls no more
        manager.cancelAll();
        main.pause().stop().destroy();
        // Bumped again so the message would count as newer; only the stopped polling can then
        // explain no notification.
        newer.begin_time += 60;
        pollAgain();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void emptyFeedbackAsksForContentAndSendsNothing() {
        FeedbackActivity page = TestSupport.build(FeedbackActivity.class, null);
        page.findViewById(R.id.btn_feedback).performClick();
        // Empty input is refused on the device and nothing reaches the server.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state().feedback.isEmpty());
    }

    @Test
    public void sameVersionSaysUpToDate() {
        CheckVersionActivity page = TestSupport.build(CheckVersionActivity.class, null);
        // The server's default version must equal the app's, so no newer build is offered.
        TestSupport.idleUntil(() -> TestSupport.texts(page).contains("当前已是最新版本：1.0"));
        assertEquals(View.GONE, page.findViewById(R.id.btn_updata).getVisibility());
    }

    @Test
    public void noCameraImageShowsCameraProblemAndCloses() {
        CaptureActivity scan = TestSupport.build(CaptureActivity.class, null);
        createSurface(scan);
        // With no camera image property set, opening the camera fails: a toast, then the screen
        // finishes.
        assertEquals(scan.getString(R.string.camera_problem), ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
    }

    /** Opens MainActivity's More tab, taps the entry and returns the screen it starts. */
    private Intent fromMore(int entry) {
        // A fresh MainActivity on every call.
        MainActivity main = TestSupport.build(MainActivity.class, null);
        ((RadioButton) main.findViewById(R.id.rb_more)).setChecked(true);
        // The test takes the fragment at index 3 from FragmentFactory as the More page, the fourth
        // of the four tabs.
        FragmentFactory.getFragment(3).getView().findViewById(entry).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The server offers build 2 (the app is 1) as a new file; the device has its SD card in. */
    private void newerVersionWithStorage() {
        State.Version version = server.state().version;
        version.versionCode = 2;
        version.versionName = "1.1.0";
        version.description = "修复已知问题";
        // A path relative to the test server, served as a new file.
        version.downloadUrl = "/xiazai/app-1.1.0.apk";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private State.News newest() {
        // Picks the latest begin_time; on a tie the first in list order wins, and get throws if
        // there is no news.
        return server.state().news.stream().max((a, b) -> Long.compare(a.begin_time, b.begin_time)).get();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Lets MainActivity's 30 s message poll run once and its answer be handled. */
    private static void pollAgain() {
        // Thirty simulated seconds let the scheduled poll fire once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // The poll is handled only once OkHttp has no running or queued calls left.
        TestSupport.idleUntil(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
    }

    /** The system creating the scanner's preview surface. */
    private static void createSurface(CaptureActivity scan) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes holder callbacks cannot break
        // the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    private static String manifestOf(File apk) throws Exception {
        // The zip is closed after reading; a package with no manifest entry makes getEntry return
        // null and the read fail.
        try (ZipFile zip = new ZipFile(apk)) {
            return new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

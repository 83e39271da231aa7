/*
 * Tests the device tab that MainActivity shows at launch. It runs against a camera serving files
 * from a folder and an HTTP server that serves model lists, icons and help pages. The helpers
 * view(), status(), pages(), dots() and dot() read the tab's views from the activity held in main.
 * swipe() drags the carousel, connect() brings the camera link up and waits for the tab to show
 * it, and nextActivity() waits for and takes the next started intent. The tests cover the offline
 * carousel, caching of the model list, the camera's reported model, live view, the help guide, the
 * download notification, a link drop, and destruction.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.custom.kb.Carcam.R;
import com.lanbetro.tv.Carcam.AppTest;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.ui.guide.Connect_Guid_Activity;
import com.lanbetro.tv.Carcam.ui.video.IjkVideoActivity;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import standin.StandIn;

/** Issue 3: the device tab's jobs from the launcher, against the camera and server stand-ins. */
public class DeviceTabTest extends AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PreferencesUtil prefs;

    @Before
    public void prefs() {
        prefs = new PreferencesUtil(app);
    }

    /**
     * The caller's expected type fixes T, so no cast is needed; a wrong type only fails when the
     * caller uses the view.
     */
    private <T extends View> T view(int id) {
        return main.get().findViewById(id);
    }

    private String status() {
        return this.<TextView>view(R.id.isonline).getText().toString();
    }

    private int pages() {
        return this.<ViewPager>view(R.id.viewpager_device).getAdapter().getCount();
    }

    private int dots() {
        return this.<ViewGroup>view(R.id.tipsBox).getChildCount();
    }

    /**
     * A page-dot counts as selected when its background was inflated from R.drawable.cur_sel.
     */
    private boolean dot(int i) {
        View tip = this.<ViewGroup>view(R.id.tipsBox).getChildAt(i);
        return shadowOf(tip.getBackground()).getCreatedFromResId() == R.drawable.cur_sel;
    }

    /** A finger's swipe from right to left over the model carousel. */
    private void swipe() {
        // The finger runs from 90% to 10% of the width at mid-height. Four moves land every 10 ms
        // at 70%, 50%, 30% and 10%, and the lift follows at 50 ms.
        View pager = view(R.id.viewpager_device);
        float y = pager.getHeight() / 2f, from = pager.getWidth() * 0.9f, to = pager.getWidth() * 0.1f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 4; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, y, 0));
    }

    /**
     * The phone joins a network named like the camera before launch, and the camera serves the
     * files under stubs/files/camera. The tab is ready when it reads online and the carousel sits
     * on item 1.
     */
    private StandIn connect() throws Exception {
        wifi("CARCAM-MC3");
        launch();
        StandIn cam = camera(new File("stubs/files/camera"), "MC3");
        // got_sys_info came: the camera now reaches the app
        idleUntil(() -> status().equals(app.getString(R.string.online)) && TabRecordDevice.nCurItem == 1);
        return cam;
    }

    private Intent nextActivity() {
        // Peeks first so the wait does not consume the intent, then takes it.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static View content(Class<? extends Activity> cls, Intent intent) {
        // Builds and sets up the activity from the intent and returns its root content view, so
        // callers can check what it displays.
        return ((ViewGroup) Robolectric.buildActivity(cls, intent).setup().get().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void offlineCarouselSwipeAndWifiSettings() {
        // Offline, the carousel shows five pages with five dots and the first dot selected. One
        // swipe selects the second dot and sets nCurItem to 1.
        launch();
        assertEquals(View.VISIBLE, view(R.id.viewpager_device).getVisibility());
        assertEquals(5, pages());
        assertEquals(5, dots());
        assertTrue(dot(0));
        swipe();
        idleUntil(() -> dot(1) && !dot(0));
        assertEquals(1, TabRecordDevice.nCurItem);
        View help = view(R.id.help_parent);
        int[] at = new int[2];
        help.getLocationInWindow(at);
        // The help box must have height and its bottom must not pass the bottom of the window's
        // decor view, so it is fully on screen.
        assertTrue(help.getHeight() > 0 && at[1] + help.getHeight() <= main.get().getWindow().getDecorView().getHeight());
        assertEquals(app.getString(R.string.offline), status());
        // Tapping the offline status opens the system Wi-Fi settings.
        view(R.id.isonline).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void modelListIsCachedDownloadedAndRebuildsTheCarousel() throws Exception {
        File folder = tmp.newFolder(), config = new File(Constant.CarRecordContant.CONFIG_ICONPATH);
        String url = "http://127.0.0.1:" + server(folder).httpPort() + "/";
        Files.copy(new File("stubs/files/server/icons/mc3.png").toPath(), new File(folder, "mc3x.png").toPath());
        Files.writeString(new File(folder, "en.html").toPath(), "en");
        Files.writeString(new File(folder, "cn.html").toPath(), "cn");
        // Only the first entry's icon exists on the server; the other two point at no.png, which
        // the server lacks. The test expects a two-page carousel and dots to match.
        String list = "[{'name':'MC3 Pro','icon':'" + url + "mc3x.png','cnhelp':'" + url + "cn.html','enhelp':'" + url
                + "en.html'},{'name':'R50','icon':'" + url + "no.png'},{'name':'X9','icon':'" + url + "no.png'}]";
        Files.writeString(new File(folder, "hwlist.json").toPath(), list);
        wifi("HOME");
        launch();
        // With an English locale only the English help is downloaded into CONFIG_ICONPATH, and
        // cn.html is not fetched.
        idleUntil(() -> pages() == 2 && new File(config, "en.html").exists());
        assertEquals(list, prefs.getString("GetHwList", null));
        assertTrue(new File(config, "mc3x.png").exists());
        assertFalse(new File(config, "cn.html").exists());
        assertEquals(2, dots());
        // A broken list on the next launch must keep both the two pages and the cached list,
        // checked again after 1.5 s so a late reply cannot change them.
        Files.writeString(new File(folder, "hwlist.json").toPath(), "{not a list");
        launch();
        assertEquals(2, pages());
        long end = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(2, pages());
        assertEquals(list, prefs.getString("GetHwList", null));
    }

    @Test
    public void modelListArrivingAfterTheTabIsGoneIsStillCached() throws Exception {
        // A socket that accepts the model-list request but answers only after the activity has
        // been destroyed.
        try (java.net.ServerSocket late = new java.net.ServerSocket(0)) {
            prefs.setString("server_url", "http://127.0.0.1:" + late.getLocalPort());
            launch();
            try (java.net.Socket request = late.accept()) {
                main.pause().stop().destroy();
                request.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n[{'name':'MC3'}]".getBytes());
            }
            // The reply is still written to GetHwList even though the tab that asked for it is
            // gone.
            idleUntil(() -> "[{'name':'MC3'}]".equals(prefs.getString("GetHwList", null)));
        }
    }

    @Test
    public void cameraConnectsSavesItsIniAndShowsTheReportedModel() throws Exception {
        StandIn cam = connect();
        // The camera's settings are saved as prefs, for example resolution 1080P. The tab shows
        // the SSID and the model image.
        idleUntil(() -> prefs.getString("parking", null) != null);
        assertEquals("1080P", prefs.getString("resolution", null));
        assertEquals("CARCAM-MC3", this.<TextView>view(R.id.device_ssid).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.model_Image).getVisibility());
        // A later report of model R50 moves the carousel to item 4.
        cam.send("{\"msg\":\"got_sys_info_2\",\"model\":\"R50\",\"servermac\":\"m\",\"romversion\":\"1\"}");
        idleUntil(() -> TabRecordDevice.nCurItem == 4);
    }

    @Test
    public void liveViewOpensAtOnceOrAfterAskingDuringADownload() throws Exception {
        connect();
        // With no download running, tapping the online status opens IjkVideoActivity on the
        // camera's rtsp live URL.
        view(R.id.isonline).performClick();
        assertEquals("rtsp://127.0.0.1/live", shadowOf((android.widget.VideoView) content(IjkVideoActivity.class, nextActivity())).getVideoURIString());
        VideoInfo running = new VideoInfo("20261217_120000.mp4");
        running.isRunning = true;
        Constant.CarRecordContant.mVideoInfo.add(running);
        // While a download is running an ErrorDialog asks first. The first button just closes it,
        // and the second stops the download and then opens the video.
        view(R.id.isonline).performClick();
        ErrorDialog ask = (ErrorDialog) ShadowDialog.getLatestDialog();
        ask.getBtn_1().performClick();
        assertFalse(ask.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        view(R.id.isonline).performClick();
        ((ErrorDialog) ShadowDialog.getLatestDialog()).getBtn_2().performClick();
        assertFalse(running.isRunning);
        assertEquals(IjkVideoActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void helpOpensTheGuideOfTheModelShownWhenTheListHasAModelLeftOut() throws Exception {
        launch();
        // Before any model list arrives, help opens the guide showing its default connect_guide
        // text.
        view(R.id.help_parent).performClick();
        assertEquals(app.getString(R.string.connect_guide), ((TextView) content(Connect_Guid_Activity.class, nextActivity())).getText().toString());
        File folder = tmp.newFolder();
        String url = "http://127.0.0.1:" + server(folder).httpPort() + "/";
        Files.writeString(new File(folder, "mc6.html").toPath(), "MC6 Lite");
        Files.writeString(new File(folder, "r40.html").toPath(), "R40 Duo");
        // The list starts with ZX9, whose help is not served; the test expects a two-page
        // carousel. After one swipe, help opens the guide with currentIndex 1, which must load the
        // downloaded r40.html rather than the MC6 page.
        Files.writeString(new File(folder, "hwlist.json").toPath(), "[{'name':'ZX9','icon':'" + url + "zx9.png'},{'name':'MC6 Lite','icon':'"
                + url + "mc6.png','enhelp':'" + url + "mc6.html'},{'name':'R40 Duo','icon':'" + url + "r40.png','enhelp':'" + url + "r40.html'}]");
        File r40 = new File(Constant.CarRecordContant.CONFIG_ICONPATH, "r40.html");
        launch();
        idleUntil(() -> pages() == 2 && r40.exists());
        swipe();
        idleUntil(() -> TabRecordDevice.nCurItem == 1);
        view(R.id.help_parent).performClick();
        Intent guide = nextActivity();
        assertEquals(1, guide.getIntExtra("currentIndex", -1));
        assertEquals("file://" + r40.getPath(), shadowOf((android.webkit.WebView) content(Connect_Guid_Activity.class, guide)).getLastLoadedUrl());
    }

    @Test
    public void guideShowsTheHelpForThePhonesLanguage() throws Exception {
        File en = tmp.newFile("en.html"), cn = tmp.newFile("cn.html");
        // Fills mDeviceData from a one-entry list, then sets its local paths directly so no
        // download is needed.
        JsonUtils.parseHwList("[{'name':'MC3','cnhelp':'http://h/cn.html','enhelp':'http://h/en.html'}]");
        Constant.CarRecordContant.mDeviceData.get(0).set_icon_local("drawable://2131231202");
        Constant.CarRecordContant.mDeviceData.get(0).set_enhelp_local(en.getPath());
        Constant.CarRecordContant.mDeviceData.get(0).set_cnhelp_local(cn.getPath());
        assertEquals("file://" + en.getPath(), helpShown());
        // Switching the locale to zh-rCN makes the guide load the cn help file instead of the en
        // one.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        assertEquals("file://" + cn.getPath(), helpShown());
    }

    private static String helpShown() {
        return shadowOf((android.webkit.WebView) content(Connect_Guid_Activity.class, new Intent().putExtra("currentIndex", 0))).getLastLoadedUrl();
    }

    @Test
    public void downloadNotificationFollowsTheDownloadEvents() {
        launch();
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
        // Events alternate between starting and ending a download. The expected count 1 − i % 2
        // gives 1, 0, 1, 0: isRunning shows the notification, and AllDownComplete or isNotRunning
        // clears it.
        String[] events = {"isRunning", "AllDownComplete", "isRunning", "isNotRunning"};
        for (int i = 0; i < events.length; i++) {
            EventBus.getDefault().post(new BusEvent(events[i]));
            assertEquals(events[i], 1 - i % 2, nm.size());
        }
    }

    @Test
    public void linkDropClearsTheSessionAndGoesOffline() throws Exception {
        StandIn cam = connect();
        // The auth flag and a listed video are set up so the link drop can be seen to clear both.
        cam.send("{\"msg\":\"connect_auth_request\"}");
        idleUntil(() -> prefs.getBoolean("Identi_Code_Need", false));
        Constant.CarRecordContant.mVideoInfo.add(new VideoInfo("20261217_120000.mp4"));
        cam.close();
        idleUntil(() -> status().equals(app.getString(R.string.offline)));
        // After the drop the link flag and the auth flag are both false, the video list is emptied
        // and the status reads offline.
        assertFalse(Constant.CarRecordContant.bConnected || prefs.getBoolean("Identi_Code_Need", true));
        assertTrue(Constant.CarRecordContant.mVideoInfo.isEmpty());
    }

    @Test
    public void destroyedInTheBackgroundCleansUpAndEndsTheProcess() {
        launch();
        // Taken before destruction so its unregistering from EventBus can be checked afterwards.
        Object tab = main.get().getFragmentManager().getFragments().get(0);
        main.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(tab));
        assertNull(Constant.CarRecordContant.mVideoInfo);
        assertNull(Constant.CarRecordContant.CombineList);
        // Stopping works by intent actions, zzService before MeHomeService, and then the app's own
        // process is killed.
        assertEquals("zzService", shadowOf(app).getNextStoppedService().getAction());
        assertEquals("MeHomeService", shadowOf(app).getNextStoppedService().getAction());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

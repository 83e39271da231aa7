/*
 * Drives zzService end to end. start() brings up a camera that serves the temp root, launches the
 * app and waits for linkUp. Each test then pushes JSON lines through the camera or posts bus
 * events, and checks the effects on SharedPreferences, on downloaded and deleted files, on the
 * album and notes SQLite tables, and on an upload log. put() lays out the files the camera serves.
 * settle() idles for a fixed time so a test can assert that something did not happen. The tests
 * cover saving system info, auth blocking alarm downloads, alarm photo and video downloads, GPS
 * trips, firmware download and the machine-info upload.
 */
package com.lanbetro.tv.Carcam.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.telephony.TelephonyManager;

import com.lanbetro.tv.Carcam.AppTest;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.HardVersion;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.bean.ZServiceMessage;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.AlbumMatchingDataHelper;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandIn;

public class ZzServiceTest extends AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Paths are relative to the temp root the camera serves, so "alarm/p1.jpg" becomes the file
     * the camera offers from its alarm folder.
     */
    private File put(String path, String text) throws Exception {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
        return f;
    }

    /**
     * The camera is started before launch() so the app finds it when it starts. The wait for
     * linkUp keeps tests from sending lines before the app is ready for them.
     */
    private StandIn start(String model) throws Exception {
        StandIn cam = camera(tmp.getRoot(), model);
        launch();
        linkUp(model);
        return cam;
    }

    /** The link is up and the camera has told its model, so it takes what it is sent. */
    private static void linkUp(String model) {
        idleUntil(() -> Constant.CarRecordContant.bConnected && model.equals(TCPCommService.ProductModel));
    }

    private SharedPreferences sp(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Runs the main looper for a while, for what must not happen. */
    private static void settle() {
        // About 700 ms of wall-clock time. A check made after this only shows that nothing
        // happened within that window.
        long end = System.currentTimeMillis() + 700;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /**
     * Shared by the tests that need a known MC3 report: mac a1b2c3d4e5f6 and romversion 1020304.
     */
    private static final String SYS_INFO = "{\"msg\":\"got_sys_info\",\"model\":\"MC3\",\"servermac\":\"a1b2c3d4e5f6\",\"romversion\":\"1020304\"}";

    private static String alarmJpg(String name) {
        return "{\"msg\":\"alarm_jpg_update\",\"jpgfolder\":\"alarm\",\"filename\":\"" + name + "\"}";
    }

    @Test
    public void destroyedServiceNoLongerTakesEvents() {
        launch();
        zzService service = (zzService) services.stream().filter(s -> s instanceof zzService).findFirst().get();
        assertTrue(EventBus.getDefault().isRegistered(service));
        service.onDestroy();
        assertFalse(EventBus.getDefault().isRegistered(service));
    }

    @Test
    public void sysInfoIsSavedUnlessTheModelIsUnknow() throws Exception {
        // The camera reports MC1 at connect, so the md value MC3 awaited below can only come from
        // the SYS_INFO line.
        StandIn cam = start("MC1");
        cam.send(SYS_INFO);
        idleUntil(() -> "MC3".equals(sp("zzService").getString("md", null)));
        assertEquals("a1b2c3d4e5f6", sp("zzService").getString("mac", null));
        assertEquals("1020304", sp("zzService").getString("hv", null));
        // A report whose model is "unknow" must be ignored. After settle() the mac still holds the
        // earlier value rather than all zeros.
        cam.send("{\"msg\":\"got_sys_info_2\",\"model\":\"unknow\",\"servermac\":\"000000000000\",\"romversion\":\"9\"}");
        settle();
        assertEquals("a1b2c3d4e5f6", sp("zzService").getString("mac", null));
        // The got_sys_info_2 form is saved as well, as long as its model is a real one.
        cam.send("{\"msg\":\"got_sys_info_2\",\"model\":\"R50\",\"servermac\":\"a1b2c3d4e5f7\",\"romversion\":\"2\"}");
        idleUntil(() -> "R50".equals(sp("zzService").getString("md", null)));
    }

    @Test
    public void authRequestRefusesAlarmDownloadsUntilTheLinkDrops() throws Exception {
        put("alarm/p1.jpg", "photo");
        StandIn cam = start("MC3");
        PreferencesUtil pre = new PreferencesUtil(app);
        cam.send("{\"msg\":\"connect_auth_request\"}");
        // The auth request sets Identi_Code_Need. While it is set, the alarm photo sent next must
        // not be downloaded, even after settle().
        idleUntil(() -> pre.getBoolean("Identi_Code_Need", false));
        cam.send(alarmJpg("p1.jpg"));
        settle();
        File got = new File(Constant.z_constant.Image_New_sd_path, "p1.jpg");
        assertFalse(got.exists());
        cam.close();
        // Dropping the link clears the flag. Reconnecting with another model and sending the same
        // alarm then downloads the photo.
        idleUntil(() -> !pre.getBoolean("Identi_Code_Need", true));
        cam = camera(tmp.getRoot(), "MC6");
        linkUp("MC6");
        cam.send(alarmJpg("p1.jpg"));
        idleUntil(got::exists);
    }

    @Test
    public void alarmPhotoIsDownloadedDeletedOnTheCameraAndRecorded() throws Exception {
        File photo = put("alarm/p1.jpg", "photo");
        File outside = put("alarm/p2.jpg", "other");
        StandIn cam = start("MC3");
        // A file name that climbs out of the alarm folder goes first. It must neither pull p2.jpg
        // nor write p2.jpg under PATH_SYSTEM_ROOT.
        cam.send(alarmJpg("../p2.jpg"));
        cam.send(alarmJpg("p1.jpg"));
        File got = new File(Constant.z_constant.Image_New_sd_path, "p1.jpg");
        // Waits for both halves of the job: the copy arriving locally and the original gone from
        // the camera.
        idleUntil(() -> got.exists() && !photo.exists());
        assertEquals("photo", Files.readString(got.toPath()));
        // Checks that no partial .tmp file is left beside the finished download.
        assertFalse(new File(got.getPath() + ".tmp").exists());
        // The album table must hold a row for p1.jpg with downloaded = 1.
        try (Cursor c = new AlbumMatchingDataHelper(app).getReadableDatabase()
                .rawQuery("SELECT downloaded FROM album WHERE filename = ?", new String[]{"p1.jpg"})) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
        // Gives the earlier ../p2.jpg message time to act, if it were going to, before the two
        // checks after it.
        settle();
        assertTrue(outside.exists());
        assertFalse(new File(Constant.SDPath.PATH_SYSTEM_ROOT, "p2.jpg").exists());
    }

    @Test
    public void alarmVideosSentInABurstAndTheirThumbnailsAreDownloadedAndTheVideosDeleted() throws Exception {
        for (int i = 1; i <= 6; i++) {
            put("thumb/v" + i + ".jpg", "thumb" + i);
            put("mp4/v" + i + ".mp4", "video" + i);
        }
        StandIn cam = start("MC3");
        // Six separate messages are sent back to back, each naming one video and its thumbnail, so
        // none is lost to the burst.
        for (int i = 1; i <= 6; i++)
            cam.send("{\"msg\":\"alarm_video_update\",\"files\":[{\"filename\":\"v" + i + ".mp4\",\"mp4folder\":\"mp4\","
                    + "\"titlefolder\":\"thumb\",\"relatedImageName\":\"v" + i + ".jpg\"}]}");
        // An empty mp4 folder on the camera means all six videos were deleted there.
        idleUntil(() -> new File(tmp.getRoot(), "mp4").list().length == 0);
        for (int i = 1; i <= 6; i++) {
            File gotVideo = new File(Constant.z_constant.Mp4_New_Exception_path, "v" + i + ".mp4");
            // The thumbnail is stored under the video's base name with no extension, for example
            // v3 for v3.mp4.
            File gotThumb = new File(Constant.SDPath.PATH_VIDEO_THUMBNAILS_FOLDER, "v" + i);
            idleUntil(() -> gotVideo.exists() && gotThumb.exists());
            assertEquals("video" + i, Files.readString(gotVideo.toPath()));
            assertEquals("thumb" + i, Files.readString(gotThumb.toPath()));
        }
        // Thumbnails are only copied, so all six stay on the camera.
        assertEquals(6, new File(tmp.getRoot(), "thumb").list().length);
    }

    @Test
    public void parseVideoListSavesTheTripsOfTheVideosDays() throws Exception {
        // In each GPS file a "#" line starts a trip, and each point is a timestamp, latitude and
        // longitude. The first file holds two trips and the second holds one.
        put("gps/20261217.dat", "#\n20261217081500,31.2304,121.4737\n20261217083000,31.2400,121.4900\n"
                + "#\n20261217180000,31.2400,121.4900\n20261217183000,31.2304,121.4737\n");
        put("gps/20261218.dat", "#\n20261218081500,31.2304,121.4737\n20261218083000,31.2400,121.4900\n");
        start("MC3");
        // Only the first file's day has a video, and the second video's day has no GPS file. So
        // exactly two notes rows are expected, one per trip of that day.
        Constant.CarRecordContant.mVideoInfo.add(new VideoInfo("20261217081000.mp4"));
        Constant.CarRecordContant.mVideoInfo.add(new VideoInfo("20261219090000.mp4"));
        EventBus.getDefault().post(new BusEvent("ParseVideoList"));
        NotesDataHelper notes = new NotesDataHelper(app);
        idleUntil(() -> {
            try (Cursor c = notes.getReadableDatabase().rawQuery("SELECT dateRaw FROM notes", null)) {
                return c.getCount() == 2;
            }
        });
        PreferencesUtil pre = new PreferencesUtil(app);
        // Each trip is stored under its first point's timestamp as key, with its points joined by
        // "!".
        assertEquals("20261217180000,31.2400,121.4900!20261217183000,31.2304,121.4737", pre.getString("20261217180000", null));
        assertTrue(pre.getString("20261217081500", "").startsWith("20261217081500,"));
        // The second file's trip has no video that day, so nothing is stored under its key.
        assertNull(pre.getString("20261218081500", null));
    }

    @Test
    public void firmwareDownloadsOnlyOnWifi() throws Exception {
        StandIn server = server(tmp.getRoot());
        put("update.tar", "package");
        put("firmware.json", "{\"version\":\"1020305\",\"url\":\"http://127.0.0.1:" + server.httpPort() + "/update.tar\"}");
        start("MC3");
        File pkg = new File(app.getFilesDir(), "machine/update.tar");
        EventBus.getDefault().post(new HardVersion());
        // The download URL is recorded even while the phone is not on the camera's Wi-Fi, but
        // settle() then shows the package was not fetched.
        idleUntil(() -> sp("ServiceHardVersionSP").getString("download_url", null) != null);
        settle();
        assertFalse(pkg.exists());
        // Once the phone is joined to a network named like the camera, posting HardVersion again
        // downloads the package and sets newPackageDownloaded.
        wifi("CARCAM-MC3");
        EventBus.getDefault().post(new HardVersion());
        idleUntil(() -> sp("ServiceHardVersionSP").getBoolean("newPackageDownloaded", false));
        assertEquals("package", Files.readString(pkg.toPath()));
    }

    @Test
    public void machineInfoIsUploadedFormattedOnlyWithCameraInfo() throws Exception {
        server(tmp.getRoot());
        // The camera reports model "unknow", so posting ZServiceMessage must upload nothing.
        StandIn cam = start("unknow");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8613800138000");
        File uploads = new File(tmp.getRoot(), "uploads.txt");
        EventBus.getDefault().post(new ZServiceMessage());
        settle();
        assertFalse(uploads.exists());
        cam.send(SYS_INFO);
        idleUntil(() -> sp("zzService").getString("md", null) != null);
        EventBus.getDefault().post(new ZServiceMessage());
        idleUntil(() -> uploads.length() > 0);
        String line = Files.readString(uploads.toPath());
        // The upload must show the mac with a colon every two characters, the romversion 1020304
        // written as 1.0.2.0304, the model and the phone's line number.
        for (String s : new String[]{"a1:b2:c3:d4:e5:f6", "1.0.2.0304", "MC3", "+8613800138000"})
            assertTrue(line, line.contains(s));
    }
}

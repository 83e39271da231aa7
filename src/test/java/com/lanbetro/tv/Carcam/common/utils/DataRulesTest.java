/*
 * Checks the data rules of the app's parsers and stores under Robolectric: device list JSON,
 * firmware and alarm messages, GPS trips, phone numbers and the firmware request. Each test starts
 * from AppTest's reset state; the firmware test serves an empty temporary folder.
 */
package com.lanbetro.tv.Carcam.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.lanbetro.tv.Carcam.AppTest;
import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;
import com.lanbetro.tv.Carcam.framework.net.task.thread_getHV;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataRulesTest extends AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void modelListKeepsTheOldListUnlessItHoldsModels() {
        List<DeviceInfo> old = new ArrayList<>();
        Constant.CarRecordContant.mDeviceData = old;
        // Null, non-JSON text, an empty array, an entry without a name and an object instead of an
        // array all return false and must leave the old list object in place.
        for (String bad : new String[]{null, "<html>", "[]", "[{\"icon\":\"http://h/i/mc3.png\"}]", "{\"name\":\"MC3\"}"})
            assertFalse(bad, JsonUtils.parseHwList(bad));
        assertSame(old, Constant.CarRecordContant.mDeviceData);
        assertTrue(JsonUtils.parseHwList("[{\"name\":\"MC3\",\"objectName\":\"mc3\",\"icon\":\"http://h/icons/mc3.png\",\"enhelp\":\"http://h/help/mc3_en.html\"}]"));
        DeviceInfo d = Constant.CarRecordContant.mDeviceData.get(0);
        assertEquals("MC3", d.get_name());
        // Local paths are CONFIG_ICONPATH plus each URL's last path segment; an entry without
        // cnhelp gives null for both its URL and its local path.
        assertEquals(Constant.CarRecordContant.CONFIG_ICONPATH + "/mc3.png", d.get_icon_local());
        assertEquals(Constant.CarRecordContant.CONFIG_ICONPATH + "/mc3_en.html", d.get_enhelp_local());
        assertNull(d.get_cnhelp());
        assertNull(d.get_cnhelp_local());
    }

    @Test
    public void messagesThatDoNotParseGiveNull() {
        // A reply without url yields null and stores no download_url; a complete one returns the
        // version and stores the url in ServiceHardVersionSP.
        assertNull(JsonUtils.jsonProcessHardVersion(app, "{\"version\":\"1\"}"));
        assertNull(JsonUtils.jsonProcessHardVersion(app, "not json"));
        assertNull(app.getSharedPreferences("ServiceHardVersionSP", 0).getString("download_url", null));
        assertEquals("1020305", JsonUtils.jsonProcessHardVersion(app, "{\"version\":\"1020305\",\"url\":\"http://h/u.tar\"}"));
        assertEquals("http://h/u.tar", app.getSharedPreferences("ServiceHardVersionSP", 0).getString("download_url", null));
        assertNull(JsonUtils.parseAlermJsonUpdate("{\"msg\":"));
        for (String bad : new String[]{"[", "{\"msg\":\"alarm_video_update\"}", "{\"files\":[]}"})
            assertNull(bad, JsonUtils.parseNewFirmwareVideoJson(bad));
        // A gps list without "gpsdata" throws instead of returning a map.
        assertThrows(JSONException.class, () -> GpsUtils.parseGpsJson("{\"gpsfolder\":\"gps\"}"));
    }

    @Test
    public void tripsSkipBadPointsAndShortTracksAndAreSavedOnce() {
        PreferencesUtil pre = new PreferencesUtil(app);
        NotesDataHelper notes = new NotesDataHelper(app);
        // Of the five pieces only the first timed point and the last one are readable, giving two
        // points 300 s apart and about 9.531 km along latitude 31.
        String trip = "garbage!20261217081500,31.0,121.0!2026121708xx00,31.0,121.05!20261217082000,31.0,x!20261217082000,31.0,121.1";
        GpsUtils.newProcessYIduanLuCheng(pre, new StringBuilder(trip), notes);
        // The second save of the same trip must not add a row; the one-point and empty trips fall
        // under the two-point minimum.
        GpsUtils.newProcessYIduanLuCheng(pre, new StringBuilder(trip), notes);
        GpsUtils.newProcessYIduanLuCheng(pre, new StringBuilder("20261217090000,31.0,121.0!bad"), notes);
        GpsUtils.newProcessYIduanLuCheng(pre, new StringBuilder(), notes);
        try (Cursor c = notes.getReadableDatabase().rawQuery("SELECT * FROM notes", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("20261217081500", c.getString(0));
            assertEquals("2026-12-17 08:15", c.getString(1));
            assertEquals("0h 5min", c.getString(2));
            assertEquals(9.531, Double.parseDouble(c.getString(3)), 0.001);
            assertEquals("300", c.getString(4));
        }
        assertEquals(trip, pre.getString("20261217081500", null));
        assertNull(pre.getString("20261217090000", null));
        // Reading without time or distance still keeps exactly the two readable points.
        assertEquals(2, GpsUtils.GetGaoDeLatLngList(app, trip.getBytes(), false, false).googlelatLngs.size());
    }

    @Test
    public void onlyPhoneNumbersAreUploadedAsTheTelephone() {
        // A number with a leading plus is accepted; a too short one and one with letters are
        // rejected.
        assertTrue(SomeUtils.checkPhoneFormate("+8613800138000"));
        assertFalse(SomeUtils.checkPhoneFormate("12"));
        assertFalse(SomeUtils.checkPhoneFormate("555-CALL"));
    }

    @Test
    public void firmwareRequestFailsOnErrorStatusAndNoServer() throws Exception {
        server(tmp.getRoot());
        // The empty folder serves nothing, so the running server answers 404 and onFail receives
        // that response.
        assertEquals(404, fetch().getStatusLine().getStatusCode());
        standIns.get(0).close();
        // With the server closed no response exists, so onFail receives null.
        assertNull(fetch());
    }

    private static HttpResponse fetch() throws Exception {
        // onSuccess fails the future and onFail completes it, so get returns the failing response
        // or throws; with no call within 10 s it throws TimeoutException.
        CompletableFuture<HttpResponse> failed = new CompletableFuture<>();
        new thread_getHV(new INetCallBack() {
            public void onSuccess(HttpResponse r, int code) {
                failed.completeExceptionally(new AssertionError("success"));
            }

            public void onFail(HttpResponse r, int code) {
                assertEquals(2, code);
                failed.complete(r);
            }
        }).start();
        return failed.get(10, TimeUnit.SECONDS);
    }
}

/*
 * Checks the camera's line protocol as TCPCommService handles it, by starting a camera on a temp
 * folder, starting the service and watching for the BusEvents it posts. The test registers itself
 * on the default EventBus, so each event lands in the shared events list, and event() waits on
 * that list. One test follows a link from connect through system info, a malformed line, an alarm,
 * a drop and a reconnect. The other checks that a delete request made before any camera is up and
 * one made after the link is up both reach the caller's Handler.
 */
package com.lanbetro.tv.Carcam.framework.net.tcp;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lanbetro.tv.Carcam.AppTest;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandIn;

/** The camera line protocol as TCPCommService speaks it with the camera stand-in. */
public class CameraLinkTest extends AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Copy-on-write so delivery can append to the list while event() streams over it.
     */
    public final List<BusEvent> events = new CopyOnWriteArrayList<>();

    /**
     * greenrobot EventBus 2.x finds this subscriber by the method name onEvent once register(this)
     * is called, and passes it every BusEvent posted.
     */
    public void onEvent(BusEvent e) {
        events.add(e);
    }

    /**
     * Polls until some event carries exactly this text, then returns the earliest match, so an
     * older event with the same text wins over a newer one.
     */
    private BusEvent event(String text) {
        idleUntil(() -> events.stream().anyMatch(e -> e.getText().equals(text)));
        return events.stream().filter(e -> e.getText().equals(text)).findFirst().get();
    }

    @Test
    public void cameraLinesBecomeEventsAndTheLinkComesBack() throws Exception {
        EventBus.getDefault().register(this);
        StandIn cam = camera(tmp.newFolder(), "MC6");
        service(TCPCommService.class);
        event("wificonnected");
        assertEquals("a1b2c3d4e5f6", event("got_sys_info").getServermac());
        assertEquals("MC6", TCPCommService.ProductModel);
        String alarm = "{\"msg\":\"alarm_jpg_update\",\"jpgfolder\":\"alarm\",\"filename\":\"a.jpg\"}";
        // Sent before the alarm, so getting the alarm event shows that a line that is not JSON
        // does not stop the reading of the lines after it.
        cam.send("not json");
        cam.send(alarm);
        assertEquals(alarm, event("alarm_jpg_update").getJsonUpdate());
        cam.close();
        event("wifidisconnected");
        assertFalse(Constant.CarRecordContant.bConnected);
        // Without this, event("wificonnected") below would return at once with the first
        // connection's event instead of waiting for the reconnect.
        events.clear();
        camera(tmp.newFolder(), "MC6");
        event("wificonnected");
        assertTrue(Constant.CarRecordContant.bConnected);
    }

    @Test
    public void deleteAsksTheCameraAndTellsTheHandler() throws Exception {
        File folder = tmp.newFolder();
        File video = new File(folder, "alarm/20261217_120000.mp4");
        video.getParentFile().mkdirs();
        Files.writeString(video.toPath(), "mp4");
        List<Integer> told = new CopyOnWriteArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), m -> told.add(m.what));
        TCPService conn = new TCPService();
        service(TCPCommService.class);
        app.bindService(new Intent(app, TCPCommService.class), conn, 0);
        idleUntil(() -> conn.getmTCPCommService() != null);
        // No camera is up yet, so this first request is expected to report what 0. The second
        // request, made once bConnected is set, is expected to report 1 and remove the file, so
        // told ends as [0, 1].
        conn.getmTCPCommService().DeleteCarcamMediaFile(video.getName(), 0, handler);
        camera(folder, "MC3");
        idleUntil(() -> Constant.CarRecordContant.bConnected);
        conn.getmTCPCommService().DeleteCarcamMediaFile(video.getName(), 0, handler);
        idleUntil(() -> !video.exists() && told.size() == 2);
        assertEquals(List.of(0, 1), told);
    }
}

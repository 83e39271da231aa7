/*
 * Runs the app's full start once against local servers and records the result. It starts a vendor
 * server on port 8123, a camera serving the MC3 model and a Wi-Fi network named after it, then
 * launches the app and runs the main looper until the TCP link is connected with a known model and
 * the camera's system ini file exists. The tab's texts are printed and the decor view is drawn
 * into an ARGB bitmap saved as PNG.
 */
package com.lanbetro.tv.Carcam;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.custom.kb.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

import standin.StandIn;

/**
 * The app's start (README): the stand-ins on 127.0.0.1, the launcher under Robolectric, the
 * device tab printed and saved as target/app-start.png. Not part of `mvn -B test`.
 */
public class AppStart extends AppTest {
    @Test
    public void start() throws Exception {
        StandIn server = new StandIn(new File("stubs/files/server"), 8123);
        standIns.add(server);
        new PreferencesUtil(app).setString("server_url", "http://127.0.0.1:8123");
        camera(new File("stubs/files/camera"), "MC3");
        wifi("CARCAM-MC3");
        View screen = launch().getWindow().getDecorView();
        // AppTest's reset sets the model to "unknow", so any other value shows the camera
        // answered.
        idleUntil(() -> Constant.CarRecordContant.bConnected && !"unknow".equals(TCPCommService.ProductModel));
        idleUntil(() -> new File(Constant.SDPath.PATH_SYSTEM_INI).exists());
        System.out.println("device tab: " + text(screen, R.id.device_name) + " | " + text(screen, R.id.device_ssid)
                + " | " + text(screen, R.id.isonline) + " | model " + TCPCommService.ProductModel);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved as target/app-start.png");
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}

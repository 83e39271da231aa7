package com.lanbetro.tv.Carcam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.ui.MainActivity;
import com.lanbetro.tv.Carcam.ui.tab.TabRecordDevice;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.videolan.libvlc.VLCApplication;

import standin.StandIn;

/**
 * Base of the app's tests: the host's part of a start (services created and bound, Wi-Fi, the
 * stand-ins on 127.0.0.1) and the reset of what outlives a test in Robolectric's sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected final List<Service> services = new ArrayList<>();
    protected final List<StandIn> standIns = new ArrayList<>();
    protected ActivityController<MainActivity> main;

    @Before
    public void resetStatics() throws Exception {
        app = RuntimeEnvironment.getApplication();
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Constant.CarRecordContant.mVideoInfo = new ArrayList<>();
        Constant.CarRecordContant.mDeviceData = null;
        Constant.CarRecordContant.bConnected = false;
        Constant.CarRecordContant.VideoTotalTime = new ArrayList<>();
        Constant.CarRecordContant.VideoTimeRange = new ArrayList<>();
        Constant.CarRecordContant.CuteList = new ArrayList<>();
        Constant.CarRecordContant.CombineList = new ArrayList<>();
        TabRecordDevice.nCurItem = 0;
        TCPCommService.ProductModel = "unknow";
        wifi(null);
        // nothing listens on port 1: no test reaches the defaults' addresses
        new PreferencesUtil(app).setString("server_url", "http://127.0.0.1:1");
        VLCApplication.getInstrance().ip = "127.0.0.1:1";
    }

    @After
    public void stopAll() {
        for (Service s : services)
            s.onDestroy();
        for (StandIn s : standIns)
            s.close();
        FileUtils.delete(new File(Constant.SDPath.PATH_SYSTEM_ROOT));
    }

    /** The camera stand-in serving folder, pointed at by the camera_ip setting. */
    protected StandIn camera(File folder, String model) throws Exception {
        StandIn cam = new StandIn(folder, 0);
        standIns.add(cam);
        cam.camera(Constant.TCP_PORT, model, "a1b2c3d4e5f6", "1020304");
        String ip = "127.0.0.1:" + cam.httpPort();
        new PreferencesUtil(app).setString("camera_ip", ip);
        VLCApplication.getInstrance().ip = ip;
        return cam;
    }

    /** The vendor-server stand-in serving folder, pointed at by the server_url setting. */
    protected StandIn server(File folder) throws Exception {
        StandIn server = new StandIn(folder, 0);
        standIns.add(server);
        new PreferencesUtil(app).setString("server_url", "http://127.0.0.1:" + server.httpPort());
        return server;
    }

    /** Wi-Fi connected to ssid (plain text; Android adds the quotes), as a phone on the camera's network is; null: no network. */
    protected void wifi(String ssid) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(ssid == null ? NetworkInfo.DetailedState.DISCONNECTED
                : NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, ssid != null, ssid != null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(cm).setActiveNetworkInfo(ssid == null ? null : info);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        if (ssid != null)
            shadowOf(wifiInfo).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
    }

    /** Creates a service as the host does, and hands its binder to bindService. */
    protected <T extends Service> T service(Class<T> cls) {
        return bindable(cls).create().get();
    }

    /** A service that is not created yet, whose binder bindService hands on. */
    private <T extends Service> ServiceController<T> bindable(Class<T> cls) {
        ServiceController<T> s = Robolectric.buildService(cls);
        services.add(s.get());
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), s.get().onBind(intent));
        return s;
    }

    /** The app's start: the launcher, then the services that it starts and binds, created in Android's order. */
    protected MainActivity launch() {
        ServiceController<TCPCommService> link = bindable(TCPCommService.class);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                if (services.stream().noneMatch(made -> made.getClass() == cls))
                    service(cls).onStartCommand(started, 0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        link.create();
        return main.get();
    }

    /** Runs the main looper, moving its clock on, until cond holds; fails after 10 s. */
    protected static void idleUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

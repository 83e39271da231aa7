/*
 * onCreate starts one reader thread that calls readLink repeatedly. Each call opens a fresh socket
 * to the host part of VLCApplication's ip on TCP_PORT and passes each line to onLine until the
 * stream ends. The current socket is shared with DeleteCarcamMediaFile, which writes commands to
 * it, and with onDestroy, which closes it to end a blocked read. A connect sets Constant's
 * bConnected and posts "wificonnected".
 */
package com.lanbetro.tv.Carcam.framework.net.tcp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

/**
 * The link to the camera: one JSON object a line over TCP. Camera messages are posted as BusEvents
 * named by "msg"; while the service lives a dropped link is retried after a short pause.
 */
public class TCPCommService extends Service {
    private static final String TAG = "TCPCommService";
    /**
     * Stays "unknow" until a got_sys_info message carries a model.
     */
    public static String ProductModel = "unknow";
    /**
     * Static so callers can check it without a bound instance; true from onCreate to onDestroy.
     */
    private static volatile boolean running;
    private volatile boolean stopped;
    /**
     * Volatile because the reader thread replaces it while other threads read it.
     */
    private volatile Socket socket;
    private Thread reader;

    public class LocalBinder extends Binder {
        public TCPCommService getService() {
            return TCPCommService.this;
        }
    }

    public static boolean isTcpCommRunning() {
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        reader = new Thread() {
            public void run() {
                // A failed connect returns at once, so the one-second sleep sets the retry rate.
                // An interrupt during the sleep ends the loop.
                while (!stopped) {
                    readLink();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        reader.start();
    }

    private void readLink() {
        boolean up = false;
        try {
            Socket s = new Socket();
            // Published before connecting, so onDestroy's close can abort a connect or read in
            // progress.
            socket = s;
            // If onDestroy ran before the socket was published, its close hit the old socket.
            // Returning here lets finally close the new one.
            if (stopped)
                return;
            String host = VLCApplication.getInstrance().ip.split(":")[0];
            // Connecting waits at most 3000 ms. Reads have no timeout and block until data
            // arrives, the stream ends or the socket is closed.
            s.connect(new InetSocketAddress(host, Constant.TCP_PORT), 3000);
            up = true;
            Constant.CarRecordContant.bConnected = true;
            EventBus.getDefault().post(new BusEvent("wificonnected"));
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null)
                onLine(line);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            close();
            // Only a link that connected posts a drop, so repeated failed connects post nothing.
            if (up) {
                Constant.CarRecordContant.bConnected = false;
                EventBus.getDefault().post(new BusEvent("wifidisconnected"));
            }
        }
    }

    private void onLine(String line) {
        try {
            JSONObject o = new JSONObject(line);
            BusEvent event = new BusEvent(o.getString("msg"));
            // Absent keys stay null.
            event.setModel(o.optString("model", null));
            event.setServermac(o.optString("servermac", null));
            event.setRomversion(o.optString("romversion", null));
            // Carries the full line so receivers can read keys that are not copied, for example
            // through JsonUtils.
            event.setJsonUpdate(line);
            // startsWith also matches longer names that begin with got_sys_info.
            if (event.getText().startsWith("got_sys_info") && event.getModel() != null)
                ProductModel = event.getModel();
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            Log.e(TAG, "bad line: " + line);
        }
    }

    /** Asks the camera to delete a file; h, when given, gets what 1 when the request was sent, else 0. */
    public void DeleteCarcamMediaFile(String filename, int type, Handler h) {
        boolean sent = false;
        try {
            // Sent as one line, for example {"cmd":"delete","filename":"a.mp4","type":1}.
            JSONObject o = new JSONObject().put("cmd", "delete").put("filename", filename).put("type", type);
            // Throws when no socket exists yet or it is not connected; this is caught and reported
            // as 0.
            OutputStream out = socket.getOutputStream();
            // The lock keeps two commands' bytes from interleaving on the shared stream.
            synchronized (this) {
                out.write((o.toString() + "\n").getBytes("UTF-8"));
                out.flush();
            }
            // Sent means only written to the socket, not that the camera deleted the file.
            sent = true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        if (h != null)
            h.obtainMessage(sent ? 1 : 0).sendToTarget();
    }

    private void close() {
        try {
            socket.close();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        stopped = true;
        running = false;
        // The interrupt wakes the reader from its sleep, and close ends a blocked connect or read.
        reader.interrupt();
        close();
        super.onDestroy();
    }
}

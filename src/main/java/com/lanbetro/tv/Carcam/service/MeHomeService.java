/*
 * A started service that does no work of its own; its static helpers open an activity from any
 * context and show or cancel one ongoing notification. setNotiType and CancelNoti share NOTI_ID,
 * so a new notification replaces the one shown and cancel removes it.
 */
package com.lanbetro.tv.Carcam.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.custom.kb.Carcam.R;

import org.videolan.libvlc.VLCApplication;

/** Opens the app's screens from any context and shows the "downloading" notification. */
public class MeHomeService extends Service {
    private static final int NOTI_ID = 1;

    public static void startDefault(Context context, Class<?> cls) {
        // A context that is not an activity can start an activity only with
        // FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(new Intent(context, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void setNotiType() {
        Context context = VLCApplication.getAppContext();
        Notification noti = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.downloading))
                .setOngoing(true)
                .build();
        ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).notify(NOTI_ID, noti);
    }

    public static void CancelNoti(Context context) {
        ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).cancel(NOTI_ID);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed, the system does not restart this service.
        return START_NOT_STICKY;
    }
}

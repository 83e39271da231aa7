/*
 * Holds app-wide state: the static instance reached through getInstrance and getAppContext, the
 * camera address and screen width read at start, and a count of started activities. onCreate also
 * sets up Universal Image Loader and the app's storage folders, so both are ready before any
 * activity runs.
 */
package org.videolan.libvlc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.custom.kb.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's Application: the camera's address, the screen width and whether the app is in front.
 */
public class VLCApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set only in onCreate, so getInstrance returns null and getAppContext throws if called before
     * the Application is created.
     */
    private static VLCApplication instance;
    /**
     * Raised on each activity start and lowered on each stop; above zero means at least one
     * activity is started, which isAppCurrentTop reports.
     */
    private static int startedActivities;
    /** The camera's address, "host" or "host:port", that every camera URL is built from. */
    public String ip;
    public int WIDTH;

    public static VLCApplication getInstrance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static boolean isAppCurrentTop() {
        return startedActivities > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        startedActivities = 0;
        // The saved camera_ip setting wins over the built-in default address.
        ip = new PreferencesUtil(this).getString("camera_ip", getString(R.string.default_camera_ip));
        WIDTH = getResources().getDisplayMetrics().widthPixels;
        registerActivityLifecycleCallbacks(this);
        // ImageLoader must be initialised before the first displayImage call, such as the device
        // carousel's.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        String[] folders = {Constant.CarRecordContant.CONFIG_ICONPATH, Constant.SDPath.PATH_VIDEO_THUMBNAILS_FOLDER,
                Constant.SDPath.IMAGE_PDF_SD_PATH, Constant.z_constant.Image_New_sd_path, Constant.z_constant.Mp4_New_Exception_path};
        for (String folder : folders)
            FileUtils.makeDir(folder);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

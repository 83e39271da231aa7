/*
 * Gathers the camera port, storage paths and shared mutable lists and flags as statics, so any
 * class reads and writes them without passing references. Every path hangs off PATH_SYSTEM_ROOT, a
 * Carcam folder on external storage computed once at class load, and nothing here creates the
 * folders.
 */
package com.lanbetro.tv.Carcam.common.constants;

import android.os.Environment;

import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class Constant {
    /** The camera's TCP port for its line protocol; the host is VLCApplication.ip's. */
    public static final int TCP_PORT = 18888;

    public static class CarRecordContant {
        public static List<VideoInfo> mVideoInfo = new ArrayList<VideoInfo>();
        /**
         * Null until JsonUtils.parseHwList parses a non-empty model list, then replaced whole.
         */
        public static List<DeviceInfo> mDeviceData;
        /**
         * TCPCommService sets this true on connect and false when a connected link ends.
         */
        public static boolean bConnected = false;
        public static List<String> VideoTotalTime = new ArrayList<String>();
        public static List<String> VideoTimeRange = new ArrayList<String>();
        public static List<String> CuteList = new ArrayList<String>();
        public static List<String> CombineList = new ArrayList<String>();
        /**
         * Built from the sibling class SDPath. It has no trailing slash, so JsonUtils adds one
         * before a file name.
         */
        public static final String CONFIG_ICONPATH = SDPath.PATH_SYSTEM_ROOT + "config";
    }

    public static class SDPath {
        public static final String PATH_SYSTEM_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Carcam/";
        public static final String PATH_SYSTEM_INI = PATH_SYSTEM_ROOT + "system.ini";
        public static final String PATH_VIDEO_THUMBNAILS_FOLDER = PATH_SYSTEM_ROOT + "thumbnails";
        public static final String IMAGE_PDF_SD_PATH = PATH_SYSTEM_ROOT + "pdf/";
        public static final String IMAGE_PDF_IMG_SD_PATH = PATH_SYSTEM_ROOT + "pdfimg/";
    }

    public static class z_constant {
        public static final String Image_New_sd_path = SDPath.PATH_SYSTEM_ROOT + "image";
        public static final String Mp4_New_Exception_path = SDPath.PATH_SYSTEM_ROOT + "video";
    }
}

package com.lanbetro.tv.Carcam.common.bean;

/**
 * A video on the camera; isRunning while it is being downloaded.
 */
public class VideoInfo {
    private String fileShortName;
    public boolean isRunning;

    public VideoInfo(String fileShortName) {
        this.fileShortName = fileShortName;
    }

    public String getFileShortName() {
        return fileShortName;
    }
}

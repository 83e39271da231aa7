/*
 * Holds one entry of a "files" array, built by JsonUtils.parseNewFirmwareVideoJson. It cannot be
 * changed, and any of its four values is null when its key was missing or JSON null.
 */
package com.lanbetro.tv.Carcam.framework.presenter.model;

/** One file of the camera's alarm_video_update message. */
public class NewFirmwareMp4json {
    private final String filename, mp4folder, titlefolder, relatedImageName;

    public NewFirmwareMp4json(String filename, String mp4folder, String titlefolder, String relatedImageName) {
        this.filename = filename;
        this.mp4folder = mp4folder;
        this.titlefolder = titlefolder;
        this.relatedImageName = relatedImageName;
    }

    public String getFilename() {
        return filename;
    }

    public String getMp4folder() {
        return mp4folder;
    }

    public String getTitlefolder() {
        return titlefolder;
    }

    public String getRelatedImageName() {
        return relatedImageName;
    }
}

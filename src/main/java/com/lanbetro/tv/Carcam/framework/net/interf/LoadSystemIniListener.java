package com.lanbetro.tv.Carcam.framework.net.interf;

/**
 * Told whether the camera's system.ini reached local storage.
 */
public interface LoadSystemIniListener {
    void downloadSuccess();

    void downloadFail();
}

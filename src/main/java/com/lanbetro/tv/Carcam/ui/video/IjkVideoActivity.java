/*
 * Plays the camera's live RTSP stream full screen, built from the host part of the camera address.
 */
package com.lanbetro.tv.Carcam.ui.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import org.videolan.libvlc.VLCApplication;

/** The camera's live view, played by the framework's VideoView. */
public class IjkVideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        setContentView(video);
        // split(":")[0] drops the port, so "host:8080" and "host" give the same stream URL.
        video.setVideoURI(Uri.parse("rtsp://" + VLCApplication.getInstrance().ip.split(":")[0] + "/live"));
        video.start();
    }
}

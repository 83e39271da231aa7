/*
 * Keeps the TCPCommService from a bound connection. getmTCPCommService returns null before binding
 * completes and after the service disconnects.
 */
package com.lanbetro.tv.Carcam.framework.net.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;

/** The binding to TCPCommService. */
public class TCPService implements ServiceConnection {
    private TCPCommService mTCPCommService;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds because TCPCommService's onBind returns a LocalBinder.
        mTCPCommService = ((TCPCommService.LocalBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mTCPCommService = null;
    }

    public TCPCommService getmTCPCommService() {
        return mTCPCommService;
    }
}

/*
 * Starts TCPCommService, then builds MainActivity and checks its first screen: TabRecordDevice
 * fills the content, the status text reads offline, and the app starts zzService before
 * MeHomeService.
 */
package com.lanbetro.tv.Carcam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.custom.kb.Carcam.R;
import com.lanbetro.tv.Carcam.AppTest;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.service.MeHomeService;
import com.lanbetro.tv.Carcam.service.zzService;
import com.lanbetro.tv.Carcam.ui.tab.TabRecordDevice;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends AppTest {
    @Test
    public void launcherShowsTheDeviceTabAndStartsTheServices() {
        service(TCPCommService.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof TabRecordDevice);
        assertEquals(activity.getString(R.string.offline), ((TextView) activity.findViewById(R.id.isonline)).getText().toString());
        // Each call to getNextStartedService takes the next service in the order the app started
        // them, so first and second check that order.
        Intent first = shadowOf(app).getNextStartedService();
        Intent second = shadowOf(app).getNextStartedService();
        assertEquals(zzService.class.getName(), first.getComponent().getClassName());
        assertEquals(MeHomeService.class.getName(), second.getComponent().getClassName());
    }
}

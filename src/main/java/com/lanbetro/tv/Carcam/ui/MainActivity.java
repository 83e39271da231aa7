/*
 * Builds the launcher screen and starts both background services each time the activity is
 * created.
 */
package com.lanbetro.tv.Carcam.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanbetro.tv.Carcam.service.MeHomeService;
import com.lanbetro.tv.Carcam.service.zzService;
import com.lanbetro.tv.Carcam.ui.tab.TabRecordDevice;

/**
 * The launcher: shows the device tab and starts the background services.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the tab itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(android.R.id.content, new TabRecordDevice()).commit();
        startService(new Intent(this, zzService.class));
        startService(new Intent(this, MeHomeService.class));
    }
}

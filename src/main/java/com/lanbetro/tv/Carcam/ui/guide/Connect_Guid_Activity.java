/*
 * Picks the help file for the device at the given carousel position and shows it in a WebView from
 * local storage, falling back to a built-in guide text. The position indexes a list filtered by
 * the same icon rule as the carousel, so both count the same devices.
 */
package com.lanbetro.tv.Carcam.ui.guide;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.custom.kb.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The connection guide: the selected model's downloaded help file, else a plain guide text. */
public class Connect_Guid_Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the first device is used; a negative or too large index leads to the
        // plain guide text.
        int index = getIntent().getIntExtra("currentIndex", 0);
        // the carousel's pages: the entries that have a built-in or a downloaded icon
        List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
        if (Constant.CarRecordContant.mDeviceData != null)
            for (DeviceInfo d : Constant.CarRecordContant.mDeviceData)
                if (d.get_icon_local() != null && (d.get_icon_local().startsWith("drawable://") || new File(d.get_icon_local()).exists()))
                    devices.add(d);
        String help = null;
        if (index >= 0 && index < devices.size()) {
            // Only an English UI language picks the enhelp file; every other language gets the
            // cnhelp file.
            boolean en = getResources().getConfiguration().locale.getLanguage().equals(Locale.ENGLISH.getLanguage());
            help = en ? devices.get(index).get_enhelp_local() : devices.get(index).get_cnhelp_local();
        }
        if (help != null && new File(help).exists()) {
            WebView web = new WebView(this);
            setContentView(web);
            web.loadUrl(Uri.fromFile(new File(help)).toString());
        } else {
            TextView text = new TextView(this);
            text.setText(R.string.connect_guide);
            setContentView(text);
        }
    }
}

/*
 * Builds one ViewPager page per DeviceInfo in code: a vertical layout with the icon over the free
 * height and the name below. Universal Image Loader loads each icon from a built-in drawable URI
 * or a local file URI. The list is held by reference, so changes show after notifyDataSetChanged.
 */
package com.lanbetro.tv.Carcam.ui.tab.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.kb.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** The device carousel: a page per device with its icon and its name. */
public class PagerAdapter extends android.support.v4.view.PagerAdapter {
    private final Context context;
    private final List<DeviceInfo> devices;

    public PagerAdapter(Context context, List<DeviceInfo> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DeviceInfo device = devices.get(position);
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        // Height 0 with weight 1 gives the icon all the height left after the name's text line.
        page.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TextView name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        name.setText(device.get_name());
        page.addView(name);
        String uri = device.get_icon_local();
        if (!uri.startsWith("drawable://"))
            uri = "file://" + uri;
        ImageLoader.getInstance().displayImage(uri, icon, ImageOptionUtils.getf1OptionNoLoadandOril(R.drawable.mc1));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and rebuild every page on each data change
        // instead of keeping the old views.
        return POSITION_NONE;
    }
}

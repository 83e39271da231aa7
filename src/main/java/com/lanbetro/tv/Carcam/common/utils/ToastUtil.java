/*
 * Shows a string resource as a short toast; Toast needs a thread with a Looper.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void getShortToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}

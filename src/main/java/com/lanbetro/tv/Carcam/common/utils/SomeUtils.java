/*
 * Small, unrelated helpers: a phone-number shape check, a media-scan broadcast, a single-file
 * delete and a Chinese-language test.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class SomeUtils {

    /** Whether the text looks like a phone number: an optional "+" and 5 to 15 digits. */
    public static boolean checkPhoneFormate(String phone) {
        // matches needs the whole string to fit: "+8613800" passes, "138-0000" fails on the dash,
        // and null gives false.
        return phone != null && phone.matches("\\+?[0-9]{5,15}");
    }

    public static void scanFileToGallery(String path, Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * Compares only the language, so zh-CN and zh-TW both count.
     */
    public static boolean isZh(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }
}

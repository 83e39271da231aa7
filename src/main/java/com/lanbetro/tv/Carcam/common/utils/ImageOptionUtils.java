package com.lanbetro.tv.Carcam.common.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptionUtils {
    /** Shows the drawable for an empty URI and on failure; no loading image. */
    public static DisplayImageOptions getf1OptionNoLoadandOril(int resId) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .build();
    }
}

package com.lanbetro.tv.Carcam.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lanbetro.tv.Carcam.common.constants.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /** Draws the view and saves it as IMAGE_PDF_IMG_SD_PATH + name + ".png"; a view not laid out saves nothing. */
    public static void CaptureImage(View view, String name) {
        new File(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH).mkdirs();
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        saveBitmapToSDCard(bitmap, Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + name + ".png");
    }

    /** The map with time (top left) and sw (top right) over it and bottom under it; a missing capture is left out. */
    public static Bitmap mergeBitmap(Bitmap map, Bitmap bottom, Bitmap time, Bitmap sw) {
        int width = Math.max(map.getWidth(), bottom == null ? 0 : bottom.getWidth());
        Bitmap result = Bitmap.createBitmap(width, map.getHeight() + (bottom == null ? 0 : bottom.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(map, 0, 0, null);
        if (time != null) {
            canvas.drawBitmap(time, 0, 0, null);
        }
        if (sw != null) {
            canvas.drawBitmap(sw, width - sw.getWidth(), 0, null);
        }
        if (bottom != null) {
            canvas.drawBitmap(bottom, 0, map.getHeight(), null);
        }
        return result;
    }

    public static boolean saveBitmapToSDCard(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}

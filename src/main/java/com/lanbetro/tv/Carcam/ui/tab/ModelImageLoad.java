/*
 * Picks a product picture for an ImageView from the connected device's model string and shows it
 * through Universal Image Loader. The one static method tests the model against model-name string
 * resources in a fixed order. It falls back to the mc1 drawable when none of them match.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.content.Context;
import android.widget.ImageView;

import com.custom.kb.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ModelImageLoad {
    public static void loadMedelImage(Context context, ImageView imageView) {
        // The model is trimmed and upper-cased, but the resource strings are compared as they are,
        // so a resource written in lower case could never match.
        String model = TCPCommService.ProductModel.trim().toUpperCase();


        // The checks use contains and stop at the first hit, so order matters: a model string
        // holding both the MC3 and MC6 texts gets mc3.
        if (model.contains(context.getResources().getString(R.string.MC1)) || model.contains(context.getResources().getString(R.string.MC2))){
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.mc1, imageView, ImageOptionUtils.getf1OptionNoLoadandOril(R.drawable.mc1));
        } else if(model.contains(context.getResources().getString(R.string.MC3))){
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.mc3, imageView, ImageOptionUtils.getf1OptionNoLoadandOril(R.drawable.mc3));
        }else if (model.contains(context.getResources().getString(R.string.MC6))){
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.mc6, imageView, ImageOptionUtils.getf1OptionNoLoadandOril(R.drawable.mc6));
        }else if(model.contains(context.getResources().getString(R.string.R40))){
            // R40 reuses the mc6 picture.
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.mc6, imageView, ImageOptionUtils.getf1OptionNoLoadandOril(R.drawable.mc6));
        }else if (model.contains(context.getResources().getString(R.string.R50))){
            // R50 reuses mc1, the same picture as the fallback below.
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.mc1, imageView, ImageOptionUtils.getf1OptionNoLoadandOril(R.drawable.mc1));
        }else{
            // Any model that matched none of the checks above shows mc1.
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.mc1, imageView, ImageOptionUtils.getf1OptionNoLoadandOril(R.drawable.mc1));
        }

    }
}

/*
 * Shows a title-less dialog with a transparent background and two rows for one trip entry: share
 * and delete. The host must first pass in a position, a raw data string and a delete callback
 * through the setters, because the click handlers read those fields. Sharing runs only when there
 * is a network connection and the user is logged in. Deleting hands the position and raw string
 * back to the callback and then closes the dialog.
 */
package com.lanbetro.tv.Carcam.ui.share.dialogfragment;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.custom.kb.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.ui.tab.adapter.LvGspAdapter;

import java.io.File;

public class youji_share_delete extends DialogFragment {
    private final String TAG = "youji_share_delete";


    /**
     * Index of the entry in the host's list; it is only forwarded to the callback on delete.
     */
    private int position;


    /**
     * Raw string for the entry; it is the delete payload and also the base name of the PNG that
     * gets shared.
     */
    private String dataRaw;

    public void setDataRaw(String raw) {
        this.dataRaw = raw;
    }


    public void setPosition(int position) {
        this.position = position;
    }


    /**
     * Supplied by the list adapter and called directly by the delete row, so it must be set before
     * that row is tapped.
     */
    private LvGspAdapter.DeleteYoujiCallBack deleteYoujiCallBack;

    public void setDeleteYoujiCallBack(LvGspAdapter.DeleteYoujiCallBack deleteYoujiCallBack) {
        this.deleteYoujiCallBack = deleteYoujiCallBack;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Android requires the title to be removed before the dialog's content is set, so this
        // call comes first in view creation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Clears the default dialog background so only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color
                .TRANSPARENT));
        View view = inflater.inflate(R.layout.youji_share_delete, null);

        RelativeLayout shareRow = (RelativeLayout) view.findViewById(R.id.share);

        shareRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked before the login state, so a user with no connection sees
                // only the internet error, even when logged out.
                if (!NetUtil.hasNetEx(getActivity())) {
                    ToastUtil.getShortToast(getActivity(), R.string.error_internet);

                } else {
                    PreferencesUtil preferencesUtil = new PreferencesUtil(getActivity());
                    if (!preferencesUtil.ifUserIsLogined()) {
                        ToastUtil.getShortToast(getActivity(), R.string.noLogin);
                    } else {
                        MakeMapScreenShot();


                    }


                }


            }
        });
        RelativeLayout deleteRow = (RelativeLayout) view.findViewById(R.id.delete);
        deleteRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog deletes nothing itself; the callback owns removing the entry, and the
                // dialog closes right after.
                deleteYoujiCallBack.deleteYouji(position, dataRaw);
                dismiss();
            }
        });


        return view;
    }


    /**
     * Captures the hosting activity's window, which shows the trip, and shares that PNG.
     */
    private void MakeMapScreenShot() {
        // The capture is taken from the activity's decor view, not from this dialog, and is keyed
        // by dataRaw.
        BitmapUtil.CaptureImage(getActivity().getWindow().getDecorView(), dataRaw);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        // The shared URI is IMAGE_PDF_IMG_SD_PATH + dataRaw + ".png", so for dataRaw "abc" it is
        // that directory plus abc.png; this relies on the capture above writing under the same
        // name.
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + dataRaw + ".png")));
        startActivity(Intent.createChooser(send, getString(R.string.share)));
        // Dismissing after the chooser starts keeps the dialog from still being open when the user
        // comes back.
        dismiss();
    }


}

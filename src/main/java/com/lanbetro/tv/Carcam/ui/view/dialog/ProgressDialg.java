/*
 * A titled progress dialog that neither the back key nor an outside tap can close, so the caller
 * must dismiss it. The title is stored at construction and applied when onCreate inflates the
 * layout; setTitle also updates it later.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.custom.kb.Carcam.R;

public class ProgressDialg extends Dialog {
    private TextView titleTv;
    private Context context;
    private View view;

    private String title;

    public ProgressDialg(Context context, String title) {
        super(context, R.style.TranDialog);
        this.context = context;
        this.title = title;
    }

    public void setTitle(String title) {
        this.title = title;
        // Before creation titleTv is null, so the title is only stored for getView to apply. A
        // null title is stored but leaves the shown text unchanged.
        if (titleTv!=null&&title!=null){
            titleTv.setText(title);
        }
    }

    private View getView() {
        view = View.inflate(context, R.layout.dialog_progress, null);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        titleTv = (TextView) view.findViewById(android.support.v4.R.id.title);
        titleTv.setText(title);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getView());
    }
}

/*
 * Renders each trip into the dialog, captures it and, after the last one, writes all trips to a
 * PDF with PdfUtils. A worker thread watches a copy of the trip list; while go is true, it posts
 * the head trip to the UI thread and closes go. That step fills the views and starts a background
 * thread that reads the trip's stored track. The result returns through the handler, which shows
 * the values, waits 500 ms, captures, drops the head and reopens go. When the copy is empty, the
 * handler writes the PDF off the UI thread, deletes the temporary images and closes the dialog.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.kb.Carcam.R;
import com.daimajia.swipe.SwipeLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.kyleduo.switchbutton.SwitchButton;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.PdfUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;
import com.lanbetro.tv.Carcam.ui.trace.GpsBeanSave;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

public class ExportDialog extends Dialog {
    TextView tv_duration, kiloMeter, gpsTime, tv_avg, titleTv;
    SwipeLayout swipeLayout;
    SwitchButton switch_type;
    ImageView isSelImg;
    /**
     * Hidden in the Chinese locale, where swipeLayout is captured instead; in other locales its
     * snapshot is the base image of each trip.
     */
    MapView googlemap;
    LinearLayout delLy, bottomLy, switchLy;
    /**
     * Work queue copied from dbGpsList. Its head is the trip being captured, and it is removed
     * once that trip's capture is done.
     */
    LinkedList<NewNotesNodatabase> linkedList;//队列截取
    private View view;
    private Context context;
    /**
     * Set per trip on the UI thread just before the background track thread starts. That thread
     * and showDistanceAndSpeed read them again, and they are rewritten only when the next trip is
     * posted.
     */
    private boolean NeedCalculateTimeConsume = true;
    private boolean NeedCalculateDistance = true;
    /**
     * Passed whole to PdfUtils.savePdf once every trip has been captured.
     */
    private List<NewNotesNodatabase> dbGpsList;
    /**
     * Holds per-trip values keyed by the raw date: the stored track under the bare key and the pdf
     * type under the key plus "pdfType".
     */
    private PreferencesUtil pre;
    /**
     * Read only when the PDF is written, so setPdfType takes effect as long as it is called before
     * the queue drains.
     */
    private int pdfType;//生成pdf时使用的类型
    public ExportDialog(Context context) {
        super(context, R.style.Full_TranDialog);
        this.context = context;
        pre = new PreferencesUtil(context);
    }

    public ExportDialog(Context context, List<NewNotesNodatabase> dbGpsList) {
        super(context, R.style.Full_TranDialog);
        this.context = context;
        this.dbGpsList = dbGpsList;
        // A copy, so removing captured trips from it leaves dbGpsList intact.
        linkedList = new LinkedList<NewNotesNodatabase>(dbGpsList);
        pre = new PreferencesUtil(context);

    }

    public void setPdfType(int pdfType) {
        this.pdfType = pdfType;
    }

    private View getView() {
        view = View.inflate(context, R.layout.export_dialog, null);
        // The back key closes the dialog but a tap outside does not. Closing it stops the worker
        // only if setOnDismissListener has been called.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        tv_duration = (TextView) view.findViewById(R.id.tv_spend);
        kiloMeter = (TextView) view.findViewById(R.id.tv_kilometers);
        tv_avg = (TextView) view.findViewById(R.id.tv_avg);
        switch_type = (SwitchButton) view.findViewById(R.id.switch_type);

        switchLy = (LinearLayout) view.findViewById(R.id.switchLy);
        gpsTime = (TextView) view.findViewById(R.id.gpsTime);
        isSelImg = (ImageView) view.findViewById(R.id.isSelImg);
        googlemap = (MapView) view.findViewById(R.id.map_en);
        titleTv = (TextView) view.findViewById(android.support.v4.R.id.title);
        titleTv.setText(context.getResources().getString(R.string.build_pdf));
        delLy = (LinearLayout) view.findViewById(R.id.delLy);
        swipeLayout = (SwipeLayout) view.findViewById(R.id.swip);
        bottomLy = (LinearLayout) view.findViewById(R.id.bottomLy);

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getView());

        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();

        // The width comes from the application's WIDTH value; the height wraps the content, and
        // the window is centred.
        wl.width = VLCApplication.getInstrance().WIDTH;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);

        window.setAttributes(wl);

        // initData needs the views that getView inflated above.
        initData();

    }

    public void initData() {

        // A MapView must be given the host's lifecycle calls. Here it gets onCreate, then onResume
        // for each trip, and onPause and onDestroy in handler case 3.
        googlemap.onCreate(null);


        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // In the Chinese locale, trips are captured from swipeLayout with the map hidden;
        // otherwise the Google map is shown and snapshotted.
        if (SomeUtils.isZh(context)) {
            googlemap.setVisibility(View.GONE);
        } else {
            googlemap.setVisibility(View.VISIBLE);
        }

        // The gate opens before the worker starts, so its first pass posts the head trip.
        go = true;
        // The worker starts 2000 ms after creation. A Thread can be started only once, so initData
        // must run only once per dialog.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                captureThread.start();
            }
        }, 2000);


    }

    /**
     * Shared by the worker, the UI thread and the dismiss listener, hence volatile. While trips
     * remain, run false makes the worker return on its next pass; go true lets it post the head
     * trip.
     */
    public volatile boolean run = true;
    public volatile boolean go = false;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog. Its cases
     * touch views, so the dialog must be built on the UI thread. Case 1 finishes a Chinese-locale
     * trip, 4 a map trip, 2 writes the PDF and 3 tears down.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // After a 500 ms delay the filled view is captured, the head is dropped and go
                    // is reopened. msg.obj holds the values worked out from the track.
                    final NewNotesNodatabase gaodeBean = linkedList.getFirst();
                    final GpsBeanSave obj = (GpsBeanSave) msg.obj;
                    showDistanceAndSpeed(gaodeBean, obj.distance, obj.timeConsumeSeconds);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (gaodeBean != null)
                                getCaptureImageGaode(gaodeBean);
                            linkedList.removeFirst();
                            go = true;
                        }
                    }, 500);
                    break;
                case 2:
                    // The PDF is written on a new thread. The temporary image folder is deleted
                    // after that, and then case 3 is sent back to the handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null && dbGpsList != null) {
                                PdfUtils.savePdf(context, dbGpsList, pdfType);
                            }
                            FileUtils.delete(new File(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH));
                            handler.sendEmptyMessage(3);
                        }
                    }).start();
                    break;
                case 3:
                    // Ends the MapView lifecycle begun in initData. dismiss is skipped if the
                    // dialog was already closed.
                    googlemap.onPause();
                    googlemap.onDestroy();
                    if (ExportDialog.this.isShowing()) {
                        ExportDialog.this.dismiss();
                    }
                    Toast.makeText(context, R.string.findpwd_tv_4, Toast.LENGTH_SHORT).show();
                    // The second toast names IMAGE_PDF_SD_PATH as the folder the PDF was saved to.
                    Toast.makeText(context, context.getString(R.string.save_to) + Constant.SDPath.IMAGE_PDF_SD_PATH, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    // Unlike case 1, the head is not removed here; getCaptureImageGoogle removes
                    // it and reopens go when its snapshot callback finishes.
                    final NewNotesNodatabase googleBean = linkedList.getFirst();
                    final GoogleMap googleMap = (GoogleMap) msg.obj;
                    // The track points, distance and seconds come in the Bundle, because msg.obj
                    // carries the GoogleMap.
                    List<LatLng> latLngs = (List<LatLng>) msg.getData().getSerializable("googlemap");
                    GpsUtils.GoDrawLineAndMarkerGoogle(false, false, context, latLngs, googleMap);
                    showDistanceAndSpeed(googleBean, msg.getData().getDouble("distance"), msg.getData().getLong("time"));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (googleBean != null)
                                getCaptureImageGoogle(googleMap, googleBean);

                        }
                    }, 500);
                    break;
            }
        }
    };

    // 创建一个线程
    Thread captureThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (true) {
                if (linkedList.size() > 0) {
                    if (go == true) {
                        if (linkedList.peekFirst() != null) {
                            Log.d("dlg", "开始循环截图");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the UI thread and reads the head again. A null head
                                    // clears both flags, so the worker returns on its next pass.
                                    final NewNotesNodatabase bean = linkedList.getFirst();
                                    if (bean == null) {
                                        go = false;
                                        run = false;
                                        return;
                                    }
                                    // Set before setChecked below, so the switch drawables follow
                                    // the checked state given to each trip.
                                    switch_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isOpen) {
                                            if (isOpen) {
                                                switch_type.setBackDrawableRes(R.drawable.red_corner_style);
                                                switch_type.setThumbDrawableRes(R.drawable.switch_left);
                                            } else {
                                                switch_type.setBackDrawableRes(R.drawable.black_corner_style);
                                                switch_type.setThumbDrawableRes(R.drawable.switch_right);
                                            }
                                        }
                                    });
                                    // A stored 1 under the raw date plus "pdfType" checks the
                                    // switch. The default of 0, or any other value, leaves it
                                    // unchecked.
                                    if (pre.getInt(bean.getDateRaw() + "pdfType", 0) == 1) {
                                        switch_type.setChecked(true);
                                    } else {
                                        switch_type.setChecked(false);
                                    }

                                    tv_duration.setText(bean.getSpend());


                                    // Any missing value is worked out later by GetGaoDeLatLngList
                                    // and shown by showDistanceAndSpeed.
                                    // A stored time of "0" counts as missing.
                                    if (bean.getDistance() == null) {
                                        NeedCalculateDistance = true;
                                    } else {
                                        NeedCalculateDistance = false;
                                    }
                                    if (bean.getTimeConsumeSeconds() == null || bean.getTimeConsumeSeconds().equalsIgnoreCase("0")) {
                                        NeedCalculateTimeConsume = true;
                                    } else {
                                        NeedCalculateTimeConsume = false;
                                    }

                                    // Distance and average speed are shown here when both are
                                    // stored. The distance gets one decimal, for example 3.46
                                    // shows as "3.5".
                                    if (!NeedCalculateTimeConsume && !NeedCalculateDistance) {

                                        DecimalFormat df = new DecimalFormat("0.0");// 格式化小数
                                        float distance = Float.parseFloat(bean.getDistance());

                                        kiloMeter.setText(df.format(distance));
                                        tv_avg.setText(GpsUtils.getSpeed(context, false, bean.getTimeConsumeSeconds(), bean.getDistance()));
                                    }

                                    // In the Chinese locale, the date is shown as stored and the
                                    // track is read off the UI thread; message 1 brings the result
                                    // back.
                                    if (SomeUtils.isZh(context)) {
                                        googlemap.setVisibility(View.GONE);
                                        gpsTime.setText(bean.getDate());
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The track is the preferences string stored under
                                                // the trip's raw date, passed as bytes with the two
                                                // flags that say which values to work out.
                                                GpsBeanSave gobj = GpsUtils.GetGaoDeLatLngList(context, pre.getString(bean.getDateRaw(), null).getBytes(), NeedCalculateTimeConsume, NeedCalculateDistance);
                                                Message msg = new Message();
                                                msg.what = 1;
                                                msg.obj = gobj;
                                                handler.sendMessage(msg);
                                            }
                                        }).start();
                                    } else {
                                        Log.d("dlg", "截取的是google");
                                        // In other locales, the date is formatted by
                                        // DateUtil.toEnglishDateEx, and the map view is resumed
                                        // before its GoogleMap is requested.
                                        gpsTime.setText(DateUtil.toEnglishDateEx(bean.getDate()));
                                        googlemap.onResume();
                                        googlemap.getMapAsync(new OnMapReadyCallback() {
                                            @Override
                                            public void onMapReady(final GoogleMap googleMap) {
                                                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                                                    @Override
                                                    public void onMapClick(LatLng latLng) {
                                                    }
                                                });
                                                Log.d("dlg", "googl数据为null");
                                                // The GoogleMap goes along in msg.obj, so the
                                                // handler draws on the same map that is later
                                                // snapshotted.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        GpsBeanSave gbean = GpsUtils.GetGaoDeLatLngList(context, pre.getString(bean.getDateRaw(), null).getBytes(), NeedCalculateTimeConsume, NeedCalculateDistance);
                                                        //发消息
                                                        Message msg = new Message();
                                                        msg.what = 4;
                                                        msg.obj = googleMap;
                                                        Bundle b = new Bundle();
                                                        // The point list is cast to Serializable for the
                                                        // Bundle, so googlelatLngs must be a serializable
                                                        // list.
                                                        b.putSerializable("googlemap", (Serializable) gbean.googlelatLngs);
                                                        b.putDouble("distance", gbean.distance);
                                                        b.putLong("time", gbean.timeConsumeSeconds);
                                                        msg.setData(b);
                                                        handler.sendMessage(msg);
                                                    }
                                                }).start();


                                            }
                                        });

                                    }
                                }
                            });
                            // Closed right after posting so the next pass does not post the same
                            // head again; it reopens only after that head has been captured and
                            // removed.
                            go = false;
                        }
                    }
                    // While trips remain, run false ends the worker here without reaching the PDF
                    // step.
                    if (run == false) {
                        return;
                    }
                } else {

                    // The queue empties only when the last capture removes its head, so message 2
                    // starts the PDF after all trips are done.
                    run = false;
                    go = false;
                    handler.sendEmptyMessage(2);
                    return;
                }
            }
        }
    });

    /***
     * 截取地图的图1
     */

    public void getCaptureImageGoogle(GoogleMap googleMap, final NewNotesNodatabase bean) {
        Log.d("dlg", "google地图截图-------");
        BitmapUtil.CaptureImage(bottomLy, "bottom");
        BitmapUtil.CaptureImage(gpsTime, "time");
        BitmapUtil.CaptureImage(switch_type, "switch_type");
        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            Bitmap bitmap;

            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                bitmap = snapshot;
                try {
                    Log.d("dlg", "截取地图");
                    // The bare snapshot is also kept as MyMapScreen1.png, overwritten for each
                    // trip.
                    FileOutputStream out = new FileOutputStream(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + "MyMapScreen" + 1 + ".png");
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.close();
                    // The three captures are decoded back from IMAGE_PDF_IMG_SD_PATH, so
                    // BitmapUtil.CaptureImage must have written them there under those names.
                    bitmap = BitmapUtil.mergeBitmap(bitmap,
                            BitmapFactory.decodeFile(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + "bottom" + ".png"),
                            BitmapFactory.decodeFile(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + "time" + ".png"),
                            BitmapFactory.decodeFile(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + "switch_type" + ".png"));
                    BitmapUtil.saveBitmapToSDCard(bitmap, Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + bean.getDateRaw() + ".png");
                } catch (Exception e) {
                    Log.d("dlg", "错误了");
                    e.printStackTrace();
                } finally {
                    // A failed capture leaves this trip without an image; the export goes on.
                    linkedList.removeFirst();
                    go = true;
                }
            }
        });
    }


    /**
     * Captures the whole swipeLayout under the trip's raw date; handler case 1 then drops the head
     * and reopens go.
     */
    public void getCaptureImageGaode(NewNotesNodatabase bean) {
        BitmapUtil.CaptureImage(swipeLayout, bean.getDateRaw());
    }

    /**
     * Once a dismiss listener is set, dismissing the dialog stops the worker.
     */
    @Override
    public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
        // Wraps the caller's listener so the flags are cleared before it runs. Passing null
        // installs only the stopping behaviour.
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                go = false;
                run = false;
                Log.d("dlg", "结束了");
                if (listener != null)
                    listener.onDismiss(dialog);
            }
        });
    }

    /**
     * Shows the distance and average speed that the worker left to the track, taking what is not
     * stored from the values worked out from it.
     */
    private void showDistanceAndSpeed(NewNotesNodatabase bean, double distance, long seconds) {
        // When both values were stored, the text was already set from them, so nothing changes.
        // Example: a stored distance of "12.0" and a stored time of "0" mark only the time as
        // missing. With 900 worked-out seconds, km is "12.0", time is "900", and the distance
        // shows as "12.0".
        if (!NeedCalculateTimeConsume && !NeedCalculateDistance)
            return;
        String km = NeedCalculateDistance ? String.valueOf(distance) : bean.getDistance();
        String time = NeedCalculateTimeConsume ? String.valueOf(seconds) : bean.getTimeConsumeSeconds();
        kiloMeter.setText(new DecimalFormat("0.0").format(Float.parseFloat(km)));
        tv_avg.setText(GpsUtils.getSpeed(context, false, time, km));
    }


}

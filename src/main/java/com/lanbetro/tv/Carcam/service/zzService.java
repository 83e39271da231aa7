/*
 * Runs in the background, bound to nothing, and reacts to EventBus events by talking to the device
 * whose address is VLCApplication.getInstrance().ip. A "ParseVideoList" event first fetches the
 * device's GPS file list, then streams each matching .dat file and splits its lines into route
 * segments for GpsUtils. Alarm events queue thumbnail, mp4 and jpg downloads that land as ".tmp"
 * files and are renamed once complete. Other events store the device's model, MAC and version in
 * preferences, and these are later uploaded together with the phone number. The firmware check
 * reports back through the INetCallBack methods and can then download a package into app storage.
 */
package com.lanbetro.tv.Carcam.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.HardVersion;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.bean.ZServiceMessage;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PhoneInfo;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.task.thread_getHV;
import com.lanbetro.tv.Carcam.framework.net.task.thread_upload_machine_info;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewFirmwareMp4json;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.AlbumMatchingDataHelper;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.videolan.libvlc.VLCApplication;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Registered with EventBus in onCreate, so each public onEventAsync overload is called by EventBus
 * on a background thread. Those calls can overlap, which is why the GPS flow is guarded by the
 * static flag below.
 */
public class zzService extends Service implements INetCallBack
{
    /**
     * Also used as the SharedPreferences file name that holds the "md", "mac" and "hv" keys,
     * written by the sys-info events and read by the ZServiceMessage handler.
     */
    private final String TAG = "zzService";
    /**
     * Preferences file for the firmware flow: "download_url" is read from it, and
     * "newPackageDownloaded" and "hardVersion" are written to it by xutilsCallback.
     */
    private final String spName = "ServiceHardVersionSP";
    /**
     * Created in onCreate. It stores the "Identi_Code_Need" flag, which blocks alarm downloads
     * while true, and it is passed to GpsUtils when a segment is saved.
     */
    private PreferencesUtil preferencesUtil;
    /**
     * Serves as the ServiceConnection for TCPCommService. The alarm download handlers call
     * getmTCPCommService() on it, so they rely on the binding made in onCreate having connected.
     */
    protected TCPService tcpService;
    /**
     * Last firmware version string parsed from the server reply. xutilsCallback stores it once the
     * package download succeeds.
     */
    private String hardVersion;
    /**
     * Separate queues for jpg alarms (downloadQueue) and video alarms (downloadQueueVideo). Each
     * alarm event drains its whole queue, so one event may start downloads that a concurrent event
     * queued.
     */
    private BlockingQueue<ImageDownloadBean> downloadQueue, downloadQueueVideo;
    /**
     * Fixed target of the firmware download, "<filesDir>/machine/update.tar", so each new download
     * overwrites the previous package.
     */
    private String localMachineHardWarePackageUri;
    private xutilsCallback xCallBack;
    private RealTimeXutlsDownloadListener rlDownloadListener;
    private AlbumMatchingDataHelper amdh;
    /**
     * Static and volatile so every thread sees one flag. It is set under the class lock when a
     * ParseVideoList cycle starts, and cleared only when the GPS file streaming ends, when it
     * fails, or when the list fetch fails.
     */
    private static volatile boolean limitDoubleBusEvent;
    /**
     * Builder for the route segment being collected. It is replaced at the start of each GPS file
     * and after each "#" separator line.
     */
    private StringBuilder pathTemp;
    private NotesDataHelper notesDB;
    /**
     * Pioneer holds the current GPS line and Follower the previous one. Both are static, so the
     * previous-line state carries over between files and between ParseVideoList cycles.
     */
    private static String Pioneer;
    private static String Follower;

    @Override
    public IBinder onBind(Intent intent)
    {
		// Returns null, so clients can only start the service and never bind to it; all work
		// arrives through EventBus events.
		return null;
    }
    @Override
    public void onCreate()
    {
		Log.e(TAG, "zzService----onCreate");
        tcpService = new TCPService();
        // Binds through the application context with BIND_AUTO_CREATE, so TCPCommService is
        // created if needed; onDestroy unbinds with the same tcpService.
        getApplicationContext().bindService(new Intent(this, TCPCommService.class), tcpService, BIND_AUTO_CREATE);
        preferencesUtil = new PreferencesUtil(zzService.this);
        downloadQueue = new LinkedBlockingQueue<ImageDownloadBean>();
        downloadQueueVideo =new LinkedBlockingQueue<ImageDownloadBean>();
        amdh = new AlbumMatchingDataHelper(zzService.this);
        // Built once here, so the firmware package path stays fixed for the service's lifetime.
        localMachineHardWarePackageUri = getFilesDir().getAbsolutePath() + "/machine/update.tar";
        EventBus.getDefault().register(this);
        xCallBack = new xutilsCallback();
        rlDownloadListener = new RealTimeXutlsDownloadListener();
        // Resets the static flag on each creation, so a cycle left unfinished by an earlier
        // instance does not block new ParseVideoList events.
        limitDoubleBusEvent = false;
        notesDB = new NotesDataHelper(zzService.this.getApplicationContext());
        super.onCreate();
    }
    @Override
    public void onStart( Intent intent, int startId )
    {
		Log.e(TAG, "zzService----onStart");
        super.onStart( intent, startId );
    }
    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
		Log.e(TAG, "zzService----onStartCommand");
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // unless new start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
		Log.e(TAG, "zzService----onDestroy");
        super.onDestroy();
        // Unregisters so EventBus holds no reference to the destroyed service and stops calling
        // its onEventAsync methods.
        EventBus.getDefault().unregister(this);
        if(tcpService !=null)
        {
            getApplicationContext().unbindService(tcpService);
        }
    }

    /**
     * Starts the firmware version query on its own thread with this service as the callback; the
     * reply arrives in onSuccess with requestCode 2.
     */
    public void onEventAsync(HardVersion hv)
    {
        Log.e(TAG, "开始检查服务器最新固件版本信息");
        new thread_getHV(zzService.this).start();
    }


    /**
     * Second stage of ParseVideoList: result holds the .dat names both present locally and listed
     * by the device. Each name is fetched from "/gps/<name>" and every line is emitted to the
     * subscriber below, which assembles segments.
     */
    private void updateGPSThroughNet(final Set<String> result)
    {
        // Runs only while the ParseVideoList cycle is still marked active. If the flag is false,
        // nothing is fetched and nothing clears it here.
        if(limitDoubleBusEvent)
        {
            // There is no observeOn, so onNext runs synchronously on the io thread inside call().
            // The pathTemp writes in onNext therefore happen in line order, between the reset and
            // the final save for each file.
            Observable.create(
                    new Observable.OnSubscribe<String>()
                    {
                        @Override
                        public void call(Subscriber<? super String> subscriber)
                        {
                            URL url;
                            String path = "http://" + VLCApplication.getInstrance().ip + "/gps/";
                            HttpURLConnection conn;
                            // Files are processed one after another; an exception on one file is
                            // logged and the loop moves on to the next name.
                            for(String s:result)
                            {
                                // Fresh builder per file, so a segment never spans two files.
                                // After the read loop, the tail after the last "#" is handed to
                                // GpsUtils as the file's final segment.
                                pathTemp = new StringBuilder();
                                try
                                {
                                    url = new URL(path + s);
                                    conn = (HttpURLConnection) url.openConnection();
                                    conn.setConnectTimeout(2000);
                                    conn.setReadTimeout(5000);
                                    // Only a 200 response is read; for any other code the
                                    // connection is closed and no segment is saved for that file.
                                    if (conn.getResponseCode() == 200)
                                    {
                                        InputStream is = conn.getInputStream();
                                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                                        String linen = null;
                                        while ((linen = reader.readLine()) != null)
                                        {
                                            subscriber.onNext(linen);
                                        }
                                        reader.close();
                                        //这时把一段保存下来
                                        GpsUtils.newProcessYIduanLuCheng(preferencesUtil,pathTemp,notesDB);
                                    }
                                    conn.disconnect();
                                }
                                catch (Exception e)
                                {
                                    Log.e(TAG,e.toString());
                                }
                            }
                            subscriber.onCompleted();
                        }
                    }
            ).subscribeOn(Schedulers.io()).subscribe(new Subscriber<String>()
            {

                @Override
                public void onCompleted()
                {
                    Log.e(TAG,"gps文件流读取完毕");
                    // End of the cycle: clearing the flag lets the next ParseVideoList event start
                    // a new list fetch.
                    limitDoubleBusEvent = false;
                }

                @Override
                public void onError(Throwable e)
                {
                    limitDoubleBusEvent = false;
                }

                @Override
                public void onNext(String line)
                {
                    // Segment rule: "#" separates segments, and point lines inside a segment are
                    // joined with "!". For example, the lines "#", "a", "b", "#" produce the
                    // segment "a!b".
                    Pioneer = line;
                    if(null != Pioneer)
                    {
                        // Nothing happens for a "#" when there is no previous line; this only
                        // occurs before the first line ever seen, because Follower is static.
                        if (Pioneer.equalsIgnoreCase("#") && (Follower == null))
                        {
                            //abandon
                        }
                        // A "#" after any previous line closes the current segment. Two "#" lines
                        // in a row hand GpsUtils an empty builder.
                        if (Pioneer.equalsIgnoreCase("#") && (Follower != null))
                        {
                            //一段结束，本段打包保存
                            GpsUtils.newProcessYIduanLuCheng(preferencesUtil,pathTemp,notesDB);
                            pathTemp = new StringBuilder();
                        }
                        // A point line is kept only when a previous line exists. The very first
                        // non-"#" line ever seen is therefore dropped, but it still becomes
                        // Follower.
                        if ((!Pioneer.equalsIgnoreCase("#")) && (Follower != null))
                        {
                            // The first point after a "#" starts the segment without a separator;
                            // later points get a "!" prefix.
                            if (Follower.equalsIgnoreCase("#"))
                            {
                                pathTemp.append(Pioneer);
                            } else
                            {
                                pathTemp.append("!" + Pioneer);
                            }
                        }
                        Follower = Pioneer;
                    }
                }
            });
        }
    }

    /**
     * Dispatches on busEvent.getText(), compared case-insensitively. The if blocks are
     * independent, but each text matches at most one of them.
     */
    public void onEventAsync(final BusEvent busEvent)
    {
        if(busEvent.getText().equalsIgnoreCase("ParseVideoList"))
        {
            // Check-and-set under the class lock, so only one of several concurrent ParseVideoList
            // events passes. The rest return immediately while a cycle is running.
            synchronized (zzService.class)
            {
                if(limitDoubleBusEvent)
                {
                    Log.e(TAG,"上一个ParseVideoList还没有处理完，不处理新的ParseVideoList busEvent");
                    return;
                }
                limitDoubleBusEvent = true;
            }
            List<VideoInfo> mVideoInfo  = Constant.CarRecordContant.mVideoInfo;
            Set<String> set = new HashSet<String>();
            for(VideoInfo vi:mVideoInfo)
            {
                // Maps each recorded video to its GPS file from the first 8 characters of its
                // short name. For example, "ABCDEFGH_x.mp4" becomes "ABCDEFGH.dat", and videos
                // sharing that prefix collapse to one entry in the set.
                String temp = vi.getFileShortName().substring(0,8)+".dat";
                set.add(temp);
            }
            Log.e(TAG,"记录仪视频刷新列表 : "+set.size()+"个数据");
            // Copied into a final set so the callbacks below can narrow it in place with
            // retainAll.
            final Set<String> result = new HashSet<String>();
            result.addAll(set);
            // Fetches the device's GPS list on an io thread, and onCompleted hands the filtered
            // names to updateGPSThroughNet. If no list is delivered before onCompleted, result
            // keeps every local name.
            Observable.create(new Observable.OnSubscribe<String>()
            {

                @Override
                public void call(final Subscriber<? super String> subscriber)
                {
                    // A new KJHttp client per event, with its cache cleared, so the list comes
                    // from the device and not from an earlier response.
                    KJHttp client = new KJHttp();
                    // 先清除残留缓存
                    client.cleanCache();
                    // 开始http请求
                    client.get("http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=gpsdatalist",new HttpCallBack(){

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            subscriber.onNext(t);
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                            Log.e(TAG,"gps列表获取失败 : "+strMsg);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            Log.e(TAG,"gps列表获取结束");
                            // The stream completes from onFinish and not from onSuccess, so the
                            // second stage starts after the request ends.
                            subscriber.onCompleted();
                        }
                    });

                }
            }).subscribeOn(Schedulers.io()).subscribe(new Subscriber<String>()
            {
                @Override
                public void onCompleted()
                {
                    Log.e(TAG,"onCompleted");
                   // Runs on the callback's thread; the flag is still set, so updateGPSThroughNet
                   // goes ahead.
                   updateGPSThroughNet(result);
                }

                @Override
                public void onError(Throwable e)
                {
                    // A failed list stage clears the flag itself, because updateGPSThroughNet will
                    // not run to clear it.
                    limitDoubleBusEvent = false;
                    Log.e(TAG,"onError");
                }

                @Override
                public void onNext(String s)
                {
                    //exclude data
                    Log.e(TAG,"gps json : "+s);
                    try
                    {
                        HashMap<String,Object> hm = GpsUtils.parseGpsJson(s);
                        HashSet<String> gpsFileList = (HashSet<String>) hm.get("gpsdata");
                        // Keeps only the local names that the device also lists. For example,
                        // local {A.dat, B.dat} and device {B.dat, C.dat} leave {B.dat}.
                        result.retainAll(gpsFileList);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });

        }
        // Stores the reported model, MAC and version under "md", "mac" and "hv" in the TAG
        // preferences. The ZServiceMessage handler reads them back for the upload.
        if(busEvent.getText().equalsIgnoreCase("got_sys_info"))
        {
            Log.e(TAG,"----将信息保存 : ");
            SharedPreferences sharedPreferences = getSharedPreferences(TAG,MODE_PRIVATE);
            Log.e(TAG,busEvent.getModel());
            Log.e(TAG,busEvent.getServermac());
            Log.e(TAG,busEvent.getRomversion());
            // A model of "unknow" in any case skips the write, so earlier stored values survive an
            // incomplete report.
            if(!busEvent.getModel().equalsIgnoreCase("unknow"))
            {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("md", busEvent.getModel());
                editor.putString("mac", busEvent.getServermac());
                editor.putString("hv", busEvent.getRomversion());
                editor.commit();
            }
        }
        // Marks the phone as needing verification. Both alarm handlers refuse to download while
        // this flag is true, and nothing in this service sets it back to false.
        if(busEvent.getText().equalsIgnoreCase("connect_auth_request"))
        {
            Log.e(TAG,"记录仪通知app需要对其进行验证");
            PreferencesUtil preferencesUtil = new PreferencesUtil(zzService.this);
            preferencesUtil.setBoolean("Identi_Code_Need",true);
        }
        // Same storage as "got_sys_info", writing the same three keys.
        if(busEvent.getText().equalsIgnoreCase("got_sys_info_2"))
        {
            Log.e(TAG,"got_sys_info_2 ----将信息保存");
            SharedPreferences sharedPreferences = getSharedPreferences(TAG,MODE_PRIVATE);
            Log.e(TAG,busEvent.getModel());
            Log.e(TAG,busEvent.getServermac());
            Log.e(TAG,busEvent.getRomversion());
            if(!busEvent.getModel().equalsIgnoreCase("unknow"))
            {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("md", busEvent.getModel());
                editor.putString("mac", busEvent.getServermac());
                editor.putString("hv", busEvent.getRomversion());
                editor.commit();
            }
        }
        // Downloads the thumbnail and the mp4 named in the alarm JSON. Only the first parsed entry
        // is used.
        if(busEvent.getText().equalsIgnoreCase("alarm_video_update"))
        {
            if(preferencesUtil.getBoolean("Identi_Code_Need",false))
            {
                Log.e(TAG,"没有验证过手机，发过来的图片，不去下载");
                return;
            }
            // A null list means parsing failed; the handler returns before anything is queued.
            List<NewFirmwareMp4json> jfuList = JsonUtils.parseNewFirmwareVideoJson(busEvent.getJsonUpdate());
            if(jfuList == null)
            {
                Log.e(TAG,"解析map出错了，请检查");
                return;
            }
            String filename = jfuList.get(0).getFilename();
            final String mp4url;
            final String titleUrl;
            // A missing folder gives an empty URL instead of a null string, and the bean is still
            // queued with it.
            if(jfuList.get(0).getMp4folder()==null)
            {
                mp4url = "";
            }
            else
                mp4url =  "http://"+ VLCApplication.getInstrance().ip+"/"+jfuList.get(0).getMp4folder()+"/"+(filename==null?"":filename);

            if(jfuList.get(0).getTitlefolder()==null)
                titleUrl = "";
            else
                //title是thumb
                titleUrl = "http://"+ VLCApplication.getInstrance().ip+"/"+jfuList.get(0).getTitlefolder()+"/"+(jfuList.get(0).getRelatedImageName()==null?"":jfuList.get(0).getRelatedImageName());
            // Local thumbnail path: the thumbnails folder plus the mp4 name as returned by
            // StringUtil.getNameWithoutMP4.
            String path = Constant.SDPath.PATH_VIDEO_THUMBNAILS_FOLDER + "/" + StringUtil.getNameWithoutMP4(jfuList.get(0).getFilename());
            // Both targets must resolve inside their folders. A name such as "../x.mp4" resolves
            // outside and stops the whole event before anything is queued.
            if(!isInsideFolder(Constant.SDPath.PATH_VIDEO_THUMBNAILS_FOLDER, path)
                    || !isInsideFolder(Constant.z_constant.Mp4_New_Exception_path, Constant.z_constant.Mp4_New_Exception_path + "/" + filename))
            {
                Log.e(TAG,"记录仪发过来的文件名不合法 : "+filename);
                return;
            }
            Log.e(TAG,"记录仪发过来的缩略图 ："+jfuList.get(0).getTitlefolder());
            Log.e(TAG,"记录仪发过来的缩略图 ："+jfuList.get(0).getRelatedImageName());
            Log.e(TAG,"----------------------------------------------");
            Log.e(TAG,"记录仪发过来的 ："+mp4url);
            Log.e(TAG,"记录仪发过来的 ："+titleUrl);

            final ImageDownloadBean idb = new ImageDownloadBean(jfuList.get(0).getRelatedImageName(),titleUrl,path);
            final ImageDownloadBean idb2 = new ImageDownloadBean(filename,mp4url, Constant.z_constant.Mp4_New_Exception_path + "/" + filename);
            // Type 2 marks the mp4; the thumbnail bean keeps the default type 1.
            idb2.type = 2;
            if(downloadQueueVideo.offer(idb))
            {
                Log.e(TAG,"添加下载队列成功 : "+ downloadQueueVideo.size());
            }
            else
            {
                Log.e(TAG,"添加下载队列失败");
            }
            if(downloadQueueVideo.offer(idb2))
            {
                Log.e(TAG,"添加下载队列成功 : "+ downloadQueueVideo.size());
            }
            else
            {
                Log.e(TAG,"添加下载队列失败");
            }
                    // There is no subscribeOn, so call() runs on this EventBus thread. It only
                    // starts the downloads; completion arrives later through the xUtils callbacks,
                    // which emit the ".tmp" path.
                    Observable.create(
                            new Observable.OnSubscribe<Object>()
                            {
                                @Override
                                public void call(Subscriber<? super Object> subscriber)
                                {
                                    Log.e(TAG,"创建了一个obser");
                                    try
                                    {
                                        HttpUtils httpUtils = new HttpUtils();
                                        ImageDownloadBean idb;
                                        // Drains the queue until poll returns null, including any
                                        // items queued by other events.
                                        while((idb = downloadQueueVideo.poll())!=null)
                                        {
                                            // Both branches download to "<target>.tmp" and emit
                                            // that path on success; type only selects which log
                                            // and branch run.
                                            if(idb.type == 1)
                                            {
                                                final String path1 = idb.getImageFilePath() + ".tmp";
                                                httpUtils.download(idb.getDownloadUrl(), path1, new RequestCallBack<File>()
                                                {
                                                    @Override
                                                    public void onSuccess(ResponseInfo<File> responseInfo)
                                                    {
                                                        subscriber.onNext(path1);
                                                    }

                                                    @Override
                                                    public void onFailure(HttpException e, String s)
                                                    {
                                                        Log.e(TAG, "图片下载失败 : " + e.toString());
                                                    }
                                                });
                                            }
                                            else if(idb.type == 2)
                                            {
                                                final String path2 = idb.getImageFilePath() + ".tmp";
                                                httpUtils.download(idb.getDownloadUrl(), path2, new RequestCallBack<File>()
                                                {
                                                    @Override
                                                    public void onSuccess(ResponseInfo<File> responseInfo)
                                                    {
                                                        subscriber.onNext(path2);
                                                    }

                                                    @Override
                                                    public void onFailure(HttpException e, String s)
                                                    {
                                                        Log.e(TAG, "图片下载失败 : " + e.toString());
                                                    }
                                                });
                                            }
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        Log.e(TAG,e.toString());
                                    }
                                    Log.e(TAG,"while循环结束");
                                }
                            }
                    ).subscribe(new Subscriber<Object>()
                    {
                        @Override
                        public void onCompleted()
                        {
                            Log.e(TAG,"图片下载完成");
                        }

                        @Override
                        public void onError(Throwable e)
                        {

                        }

                        @Override
                        public void onNext(Object o)
                        {
                            Log.e(TAG,"图片下载成功 : "+o.toString());
                            final String orign = o.toString();
                            // Recovers the final name by cutting at the first ".tmp". For example,
                            // ".../clip.mp4.tmp" becomes ".../clip.mp4", so the path is expected
                            // to contain ".tmp" only as the suffix.
                            Integer end = orign.indexOf(".tmp");
                            String path = orign.substring(0, end);
                            // Only the mp4 path lies under Mp4_New_Exception_path, so only the
                            // video is deleted on the device; the thumbnail is just renamed.
                            if(o.toString().contains(Constant.z_constant.Mp4_New_Exception_path))
                            {
                                // Asks the device to delete its copy by bare file name once the
                                // local download has finished.
                                tcpService.getmTCPCommService().DeleteCarcamMediaFile(new File(path).getName(), 0, null);
                            }
                            //更改文件名称.tmp
                            FileUtils.renameToNewFile(orign, path);
                            // Posted after the rename, so listeners refreshing on this event see
                            // the file under its final name.
                            EventBus.getDefault().post(new BusEvent("download_alert_success_refresh"));
                        }
                    });
        }
        // Downloads one alarm jpg. Its folder and name come from a map parsed from the event JSON.
        if(busEvent.getText().equalsIgnoreCase("alarm_jpg_update"))
        {
            if(preferencesUtil.getBoolean("Identi_Code_Need",false))
            {
                Log.e(TAG,"没有验证过手机，发过来的图片，不去下载");
                return;
            }

            // The map must hold "jpgfolder" and "filename". A null map stops the event, and a null
            // value becomes an empty URL segment.
            Map<String,String> map = JsonUtils.parseAlermJsonUpdate(busEvent.getJsonUpdate());

            if(map == null)
            {
                Log.e(TAG,"解析map出错了，请检查");
                return;
            }
            Log.e(TAG,"记录仪发过来的 ："+map.get("jpgfolder"));
            Log.e(TAG,"记录仪发过来的 ："+map.get("filename"));
            final String filename = map.get("filename");
            final String url =  "http://"+ VLCApplication.getInstrance().ip+"/"+(map.get("jpgfolder")==null?"":map.get("jpgfolder"))+"/"+(map.get("filename")==null?"":map.get("filename"));
            final String path = Constant.z_constant.Image_New_sd_path+"/"+map.get("filename");
            // Rejects file names that resolve outside Image_New_sd_path before anything is queued.
            if(!isInsideFolder(Constant.z_constant.Image_New_sd_path, path))
            {
                Log.e(TAG,"记录仪发过来的文件名不合法 : "+filename);
                return;
            }

            Log.e(TAG,url);
            final ImageDownloadBean idb = new ImageDownloadBean(filename,url,path);
            if(downloadQueue.offer(idb))
            {
                Log.e(TAG,"添加下载队列成功 : "+downloadQueue.size());
            }
            else
            {
                Log.e(TAG,"添加下载队列失败");
            }
                    // Same pattern as the video branch: the queue is drained on this thread and
                    // each success emits "<target>.tmp" to onNext.
                    Observable.create(
                            new Observable.OnSubscribe<Object>()
                            {
                                @Override
                                public void call(Subscriber<? super Object> subscriber)
                                {
                                    Log.e(TAG,"创建了一个obser");
                                    try
                                    {
                                        HttpUtils httpUtils = new HttpUtils();
                                        ImageDownloadBean idb;
                                        while((idb = downloadQueue.poll())!=null)
                                        {
                                            // Downloading under a ".tmp" name keeps an unfinished
                                            // file from appearing under the final name.
                                            final String path = idb.getImageFilePath() + ".tmp";
                                            httpUtils.download(idb.getDownloadUrl(), path, new RequestCallBack<File>()
                                            {
                                                @Override
                                                public void onSuccess(ResponseInfo<File> responseInfo)
                                                {
                                                    subscriber.onNext(path);
                                                }
                                                @Override
                                                public void onFailure(HttpException e, String s)
                                                {
                                                    Log.e(TAG,"图片下载失败 : "+e.toString());
                                                }
                                            });
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        Log.e(TAG,e.toString());
                                    }
                                    Log.e(TAG,"while循环结束");
                                }
                            }
                    ).subscribe(new Subscriber<Object>()
                    {
                        @Override
                        public void onCompleted()
                        {
                            Log.e(TAG,"图片下载完成");
                        }

                        @Override
                        public void onError(Throwable e)
                        {

                        }

                        @Override
                        public void onNext(Object o)
                        {
                            Log.e(TAG,"图片下载成功 : "+o.toString());
                            String orign = o.toString();
                            // Cuts at the first ".tmp" to get the final path, for example
                            // ".../a.jpg.tmp" becomes ".../a.jpg".
                            Integer end = orign.indexOf(".tmp");
                            String path = orign.substring(0,end);
                            String fileName = new File(path).getName();
                            // Every downloaded jpg is deleted on the device by name and then
                            // recorded as downloaded in a new AlbumMatchingDataHelper.
                            tcpService.getmTCPCommService().DeleteCarcamMediaFile(fileName, 0, null);
                            new AlbumMatchingDataHelper(zzService.this).recordImageDownloaded(fileName);
                            //更改文件名称.tmp
                            FileUtils.renameToNewFile(orign,path);
                            EventBus.getDefault().post(new BusEvent("download_img_success_refresh"));

                        }
                    });
        }
    }

    /**
     * Uploads the stored device info together with the phone number on a separate thread; the
     * result arrives in onSuccess or onFail with requestCode 1.
     */
    public void onEventAsync(ZServiceMessage msgObj)
    {
        Log.e(TAG,"发送记录仪消息");
        SharedPreferences sharedPreferences = getSharedPreferences(TAG,MODE_PRIVATE);
        PhoneInfo phoneInfo = new PhoneInfo(zzService.this.getApplicationContext());
        String telephone = phoneInfo.getNativePhoneNumber();
        String machine_id = sharedPreferences.getString("mac", null);
        String hardVersion = sharedPreferences.getString("hv", null);
        String machine_type = sharedPreferences.getString("md", null);
        // Turns the stored MAC into colon form and the version into dotted form before checking
        // them. A null value in "mac" or "md", or an "hv" that converts to empty, aborts the
        // upload.
        machine_id = TransformMac(machine_id);
        String sys_version = changeHVcodeReadable(hardVersion);
        if((machine_id==null)||(sys_version.isEmpty())||(machine_type==null))
        {
            Log.e(TAG,"记录仪信息不全！无法上传服务器");
            Log.e(TAG,machine_id+" : "+sys_version+" : "+machine_type+" : "+telephone);
            return;
        }
        // A missing phone number, or one rejected by SomeUtils.checkPhoneFormate, is sent as "0"
        // so the upload still goes ahead.
        if(telephone == null)
        {
            Log.e(TAG,"unknow telephone");
            telephone = "0";
        }
        else
        {
            //判一下手机号的合法性，如果不对就置为0；
            if(!SomeUtils.checkPhoneFormate(telephone))
            {
                telephone = "0";
            }
        }
        Log.e(TAG,"开始上传记录仪信息");
        Log.e(TAG,machine_id+" : "+sys_version+" : "+machine_type+" : "+telephone);
        new thread_upload_machine_info(telephone,machine_id,sys_version,machine_type,zzService.this).start();
    }

    /**
     * True only when filePath, after resolving ".." and symbolic links, lies under folder. The
     * trailing separator stops "/a/bc" from matching folder "/a/b". Any IOException during
     * resolution counts as outside.
     */
    private boolean isInsideFolder(String folder, String filePath)
    {
        try
        {
            String base = new File(folder).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Returns "" for null or exactly "UnKnow" (case-sensitive); the caller treats "" as missing.
     */
    private String changeHVcodeReadable(String hvcode)
    {
        //xxxxxx
        //x.x.x.xxx
        if(hvcode==null)
        {
            return "";
        }
        else
        {
            if(hvcode.equals("UnKnow"))
            {
                return "";
            }
            else
            {
                StringBuilder sb = new StringBuilder(hvcode);
                sb.insert(1,".");
                sb.insert(3,".");
                sb.insert(5,".");
                return sb.toString();
            }
        }
    }

    //aabbccddeeff
    //aa:bb:cc:dd:ee:ff
    private String TransformMac(String machine_id)
    {
        // Null passes through, so the caller's null check still catches a missing MAC.
        if (machine_id == null)
        {
            return null;
        } else
        {
            char[] cs = machine_id.toCharArray();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < cs.length; i++)
            {
                sb.append(cs[i]);
                // A colon follows each character at an odd index except index 11. Twelve
                // characters therefore give six pairs with no trailing colon, and other lengths
                // follow the same rule.
                if (i % 2 == 0)
                {
                }
                else
                {
                    if (i == 11)
                    {
                    } else
                    {
                        sb.append(":");
                    }
                }
            }
            return sb.toString();
        }
    }

    /**
     * INetCallBack result for the background threads. requestCode 1 only logs the upload reply
     * body; requestCode 2 passes the reply on to the firmware handling.
     */
    @Override
    public void onSuccess( HttpResponse response ,int requestCode )
    {
        if(requestCode == 1)
        {
            Log.e(TAG, "上传记录仪信息成功");
            HttpEntity reponseEntity = response.getEntity();
            try
            {
                Log.e(TAG, (EntityUtils.toString(reponseEntity)));
            }
            catch(ParseException e )
            {
                e.printStackTrace();
            }
            catch(IOException e )
            {
                e.printStackTrace();
            }
        }

        else if(requestCode == 2)
        {
            // The reply body is read into a string and parsed; read or parse exceptions are only
            // printed.
            Log.d(TAG, "获取最新记录仪固件版本-----网络交互成功");
            HttpEntity reponseEntity = response.getEntity();
            try
            {
                String res = EntityUtils.toString(reponseEntity);
                jsonProcessHardVersion(res);
            }
            catch(ParseException e )
            {
                e.printStackTrace();
            }
            catch(IOException e )
            {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onFail( HttpResponse response ,int requestCode )
    {
        if(requestCode == 1)
        {
            Log.e(TAG, "上传记录仪信息失败");
        }

        else if(requestCode == 2)
        {
            Log.d(TAG, "获取固件最新版本失败");
        }
    }

    /**
     * JsonUtils turns the reply into a version string, or null when there is nothing to use. A
     * non-null value is kept in hardVersion and then triggers the package download.
     */
    private void jsonProcessHardVersion( String hardVersionJson )
    {
        checkUpdateDownloaed();
        String hardVSstring = JsonUtils.jsonProcessHardVersion(zzService.this,hardVersionJson);
        if( hardVSstring !=null)
        {
            hardVersion = hardVSstring;
            if(checkIfNeedDownload())
                downloadHVpackage();
        }
    }

    private void checkUpdateDownloaed()
    {
        SharedPreferences sharedPreferences = getSharedPreferences(spName, MODE_PRIVATE);
        boolean downloaded = sharedPreferences.getBoolean("newPackageDownloaded",false);
    }
    /**
     * Downloads only on Wi-Fi, and only when a "download_url" exists in the ServiceHardVersionSP
     * preferences. Otherwise it returns without starting.
     */
    private void downloadHVpackage()
    {
        if(!NetUtil.isWifi(zzService.this))
        {
            Log.e(TAG,"非wifi状态,取消下载");
            return;
        }
        Log.e(TAG,"开始下载");
        SharedPreferences sharedPreferences = getSharedPreferences(spName,MODE_PRIVATE);
        String url = sharedPreferences.getString("download_url",null);
        if(url == null)
            return;
        HttpUtils httpUtils = new HttpUtils();
        File file = new File(localMachineHardWarePackageUri);
        String path = file.getAbsolutePath();
        // The download goes to the fixed update.tar path and reports to xCallBack, which keeps the
        // "newPackageDownloaded" flag in step with it.
        httpUtils.download(url,path,xCallBack);
    }
    /**
     * Keeps "newPackageDownloaded" honest: it is cleared when a download starts and set, with the
     * version, only on success. A failed or interrupted download leaves it false.
     */
    class xutilsCallback extends RequestCallBack<File>
    {
        @Override
        public void onStart()
        {
            super.onStart();
            Log.e(TAG,"开始下载固件");
            SharedPreferences sharedPreferences = getSharedPreferences(spName,MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("newPackageDownloaded",false);
            editor.commit();
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo)
        {
            Log.e(TAG,"下载固件成功");
            SharedPreferences sharedPreferences = getSharedPreferences(spName,MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("newPackageDownloaded",true);
            // Stores the version matching the saved package, or "" if no version had been parsed.
            editor.putString("hardVersion",hardVersion!=null?hardVersion:"");
            editor.commit();
        }

        @Override
        public void onFailure(HttpException error, String msg)
        {
            Log.e(TAG,"下载固件失败");
        }
    }

    private boolean checkIfNeedDownload()
    {
        return true;
    }
    /**
     * Callback for one image download. setFileName and setImageFilePath must be called before it
     * is used, because both handlers read those fields.
     */
    class RealTimeXutlsDownloadListener extends RequestCallBack<File>
    {
        private String fileName,imageFilePath;
        public void setFileName(String fileName)
        {
            this.fileName = fileName;
        }

        public void setImageFilePath(String imageFilePath)
        {
            this.imageFilePath = imageFilePath;
        }

        /**
         * On success the image is added to the album data, marked as downloaded and scanned into
         * the gallery, in that order.
         */
        @Override
        public void onSuccess(ResponseInfo<File> responseInfo)
        {
            Log.e(TAG , "下载成功 : ");
            amdh.insertOneImage(imageFilePath, fileName);
            amdh.recordImageDownloaded(fileName);
            SomeUtils.scanFileToGallery(imageFilePath,getApplicationContext());
        }

        /**
         * Deletes whatever partial file exists at imageFilePath.
         */
        @Override
        public void onFailure(HttpException error, String msg)
        {
            Log.e(TAG , "下载失败 : ");
            SomeUtils.deleteFile(imageFilePath);
        }
    }

    /**
     * One queued download: imageFilePath is the final local target, and the queue handlers
     * download to that path with ".tmp" appended.
     */
    class ImageDownloadBean
    {
        /**
         * type is not a constructor argument, so every bean starts as 1 and the video handler sets
         * 2 for the mp4.
         */
        public ImageDownloadBean(String filename,String downloadUrl,String imageFilePath)
        {
            this.filename = filename;
            this.downloadUrl = downloadUrl;
            this.imageFilePath = imageFilePath;
        }
        //1: thumbnail image, 2: mp4
        private int type = 1;
        public void setFilename(String filename)
        {
            this.filename = filename;
        }

        public void setDownloadUrl(String downloadUrl)
        {
            this.downloadUrl = downloadUrl;
        }

        public void setImageFilePath(String imageFilePath)
        {
            this.imageFilePath = imageFilePath;
        }
        /**
         * Display name only; the download handlers use just downloadUrl and imageFilePath.
         */
        private String filename;
        private String downloadUrl;
        private String imageFilePath;
        public String getFilename()
        {
            return filename;
        }

        public String getDownloadUrl()
        {
            return downloadUrl;
        }

        public String getImageFilePath()
        {
            return imageFilePath;
        }
    }
}

/*
 * Shows recorder models in a swipeable pager on a fragment tab, and switches between an offline
 * picker and a connected view as Wi-Fi and device state change. initData binds the TCP service and
 * builds the model list from built-in entries or from a hardware list cached in preferences. It
 * then fills the pager and its dots and requests a fresh list, whose icons and help files download
 * on background threads. Event-bus messages drive the rest: Wi-Fi and list changes rerun
 * initNetView, system-info events select the page matching TCPCommService.ProductModel, and each
 * finished download rebuilds the pager. Taps on the pager or the status label open the video
 * activity when connected, but ask first if any entry in the shared video list is still marked
 * running.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PointF;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.kb.Carcam.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.base.KJFragment;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.net.interf.LoadSystemIniListener;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.service.MeHomeService;
import com.lanbetro.tv.Carcam.ui.guide.Connect_Guid_Activity;
import com.lanbetro.tv.Carcam.ui.tab.adapter.PagerAdapter;
import com.lanbetro.tv.Carcam.ui.video.IjkVideoActivity;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;
import com.lanbetro.tv.Carcam.ui.view.layout.PercentLinearLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ini4j.InvalidFileFormatException;
import org.ini4j.Wini;
import org.videolan.libvlc.VLCApplication;

/**
 * Fragment tab that also handles clicks on its own status label and help area.
 */
public class TabRecordDevice extends KJFragment implements View.OnClickListener {
    @BindView(id = R.id.center_icon)
    private ImageView center_icon;
    @BindView(id = R.id.model_Image)
    private ImageView model_Image;
    @BindView(id = R.id.device_name)
    private TextView tvdevice_name;
    @BindView(id = R.id.help_parent)
    private RelativeLayout help_parent;
    @BindView(id = R.id.bottom_bg)
    private ImageView modelImg;
    @BindView(id = R.id.mainBgRl)
    private PercentLinearLayout mainBgRl;
    @BindView(id = R.id.tipsBox)
    private LinearLayout tipsBox;
    @BindView(id = R.id.isonline)
    private TextView isonline;
    @BindView(id = R.id.device_ssid)
    private TextView tvdevice_ssid;
    @BindView(id = R.id.img_logo)
    private ImageView img_logo;
    @BindView(id = R.id.viewpager_device)
    private ViewPager viewPager;
    /**
     * One dot view per entry of images, rebuilt by initPoint whenever the list is replaced; dot
     * indices must stay aligned with pager positions.
     */
    private ImageView[] tips;
    /**
     * Entries the pager shows, which every page index points into; rebuilt from
     * Constant.CarRecordContant.mDeviceData when a cached or downloaded list is available.
     */
    private List<DeviceInfo> images;
    /**
     * Page whose dot is highlighted; onPageSelected uses the old value to clear that dot before
     * storing the new one.
     */
    private int currentPage = 0;
    static final String TAG = "TabRecordDevice";
	private TCPService mTCPService;
	/**
	 * Static copy of the selected page. setModelInfo uses it to index images and the help click
	 * passes it as currentIndex, and being static it outlives this fragment instance.
	 */
	public static int nCurItem; 
	PreferencesUtil util;
	/**
	 * Status label texts, read once in initData and shown through setOnlineText.
	 */
	private String online,offline;
    private View v = null;
    /**
     * Press position and latest position of a touch; their equality at release is how the pager's
     * touch listener tells a tap from a swipe.
     */
    private PointF downP = new PointF();
    private PointF curP = new PointF();
    /**
     * Raised just before a system-info event picks the device page; cleared by setModelInfo and
     * onDestroy.
     */
    private boolean bconnect_set = false;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here (false), because the fragment framework attaches the
        // returned view itself.
        v = inflater.inflate(R.layout.tab_record_device, container, false);
        return v;
    }

    @Override
    protected void initData() {
        super.initData();
        util=new PreferencesUtil(getContext());
        // strTem is declared further down with an empty default and is overwritten here.
        strTem=getResources().getString(R.string.device_mc);
		mTCPService = new TCPService();
		// Binding goes through the application context with BIND_AUTO_CREATE, so the service is
		// created if needed; onDestroy unbinds with the same context and the same connection
		// object.
		getActivity().getApplicationContext().bindService(new Intent(getActivity(), TCPCommService.class), mTCPService, Context.BIND_AUTO_CREATE);
		Resources resources = getResources();
		online   = resources.getString(R.string.online);
		offline   = resources.getString(R.string.offline);
        bSelect = false;
        // Registers onEventMainThread for bus messages; onDestroy unregisters, pairing each
        // registration with one unregister.
        EventBus.getDefault().register(this);
       
        isonline.setOnClickListener(this);
        help_parent.setOnClickListener(this);

        // 初始化展示的ICON数据
        images = new ArrayList<DeviceInfo>();
        // planets_arry must hold at least five items for indices 0 to 4; each becomes the name of
        // one built-in entry.
        String train = resources.getStringArray(R.array.planets_arry)[0];
        String car = resources.getStringArray(R.array.planets_arry)[1];
        String ship = resources.getStringArray(R.array.planets_arry)[2];
    	String bus = resources.getStringArray(R.array.planets_arry)[3];
    	String plane = resources.getStringArray(R.array.planets_arry)[4];
    	// Built-in entries: the fourth reuses the mc6 icon and the fifth the mc1 icon, so icons
    	// repeat while object names differ.
    	DeviceInfo deviceInfo_1 = new DeviceInfo();
    	deviceInfo_1.setObjectName(resources.getString(R.string.MC1aMC2));
    	deviceInfo_1.set_icon_local("drawable://" + R.drawable.mc1);
    	deviceInfo_1.set_name(train);
        images.add(deviceInfo_1);
        
		DeviceInfo deviceInfo_2 = new DeviceInfo();
		deviceInfo_2.setObjectName(resources.getString(R.string.MC3));
		deviceInfo_2.set_icon_local	("drawable://" + R.drawable.mc3);
		deviceInfo_2.set_name(car);
		images.add(deviceInfo_2);  	
    	       
    	DeviceInfo deviceInfo_3 = new DeviceInfo();
    	deviceInfo_3.setObjectName(resources.getString(R.string.MC6));
    	deviceInfo_3.set_icon_local	("drawable://" + R.drawable.mc6);
		deviceInfo_3.set_name(ship);
		images.add(deviceInfo_3);  
		
    	DeviceInfo deviceInfo_4 = new DeviceInfo();
    	deviceInfo_4.setObjectName(resources.getString(R.string.R40));
    	deviceInfo_4.set_icon_local	("drawable://" + R.drawable.mc6);
		deviceInfo_4.set_name(bus);
		images.add(deviceInfo_4);  
		
    	DeviceInfo deviceInfo_5 = new DeviceInfo();
    	deviceInfo_5.setObjectName(resources.getString(R.string.R50));
    	deviceInfo_5.set_icon_local	("drawable://" + R.drawable.mc1);
		deviceInfo_5.set_name(plane);
		images.add(deviceInfo_5);  
		
		PreferencesUtil prefUtil = new PreferencesUtil(getActivity());
		String sReslut ="";
		// A null default means no list has been cached yet; getDevice stores the raw JSON under
		// this key only after it parses.
		sReslut=prefUtil.getString("GetHwList",null);
		// use the cached device list, falling back to built-in icons when no downloaded one exists
		if(sReslut!=null)
		{
			// The loop reads Constant.CarRecordContant.mDeviceData after a successful parse; the
			// built-in entries are dropped only in that case.
			if(JsonUtils.parseHwList(sReslut))
			{
				images.clear();
				for(DeviceInfo device:Constant.CarRecordContant.mDeviceData){
					// A downloaded icon file on disk is used as is; otherwise the lowercased name
					// picks a bundled drawable, tested in order mc1, mc2, mc3, mc6, r40, r50. A
					// name "mc2c" gets the mc1 drawable, and a name matching none of them is left
					// out of the pager.
					File file=new File(device.get_icon_local());
					if(file.exists())
						images.add(device);
					else{
						String name=device.get_name().toLowerCase();
						if(name.contains("mc1")){
					    	device.set_icon_local("drawable://" + R.drawable.mc1);
							images.add(device);
						}else if(name.contains("mc2")){
							device.set_icon_local	("drawable://" + R.drawable.mc1);
							images.add(device);
						}else if(name.contains("mc3")){
							device.set_icon_local	("drawable://" + R.drawable.mc3);
							images.add(device);
						}else if(name.contains("mc6")){
							device.set_icon_local	("drawable://" + R.drawable.mc6);
							images.add(device);
						}else if(name.contains("r40")){
							device.set_icon_local	("drawable://" + R.drawable.mc6);
							images.add(device);
						}else if(name.contains("r50")){
							device.set_icon_local	("drawable://" + R.drawable.mc1);
							images.add(device);
						}
					}
				}
			}
		}
        // 初始化导航点
        initPoint();

        // 填充ViewPager的数据适配器
        PagerAdapter adapter = new PagerAdapter(getActivity(), images);
        // Pager and dots are both built from images at this point, so their counts match.
        viewPager.setAdapter(adapter);

        // Asynchronous; a valid response later leads to DownDevicePicFinish events that rebuild
        // the pager.
        getDevice();

        // GetDeviceList is posted only when NetUtil.hasNet reports a connection.
        if (NetUtil.hasNet(getActivity()))
			EventBus.getDefault().post(new BusEvent("GetDeviceList"));
		
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int i)
            {
                // Any exception, such as an index outside tips, is caught and ignored, and the
                // remaining steps of this callback are skipped.
                try {
                    tips[currentPage].setBackgroundResource(R.drawable.not_cur_sel);
                    currentPage = i;
                    tips[i].setBackgroundResource(R.drawable.cur_sel);
                    nCurItem=i;
                    // Runs after nCurItem is updated because setModelInfo reads images at that
                    // index.
                    setModelInfo();

                } catch (Exception e) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });
		
		viewPager.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View view, MotionEvent event) 
			{
				// The current position is recorded for every event, so at ACTION_UP it holds the
				// release point.
				curP.x = event.getX();
				curP.y = event.getY();   			
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{	
					downP.x = event.getX();
	            	downP.y = event.getY();
				}			
				// Press and release must match exactly as floats, so even a one-pixel move counts
				// as a swipe and is left to the pager.
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{	
					// a release without movement counts as a tap
					if(downP.x == curP.x && downP.y == curP.y) 
	                {               	
						// Consuming the release keeps the pager from handling it.
						itemclick();   
	                	return true;
	                }
				}
				// While disconnected, returning false lets the pager handle the gesture and swipe;
				// while connected, other events are consumed.
				return Constant.CarRecordContant.bConnected;
			}		
		});
		
	     // Sets the initial connected or offline layout now that the pager and dots exist.
	     this.onLoadItem();
    }
    /**
     * Requests the hardware list. A response that fails parseHwList is dropped without touching
     * the cache. A valid one is cached under GetHwList for the next initData, and its files are
     * then downloaded. Failures are ignored.
     */
    private void getDevice(){
          ApiUtils.GetHwList(new RequestCallBack<String>() {

              @Override
              public void onSuccess(ResponseInfo<String> responseInfo) {
                  String result = responseInfo.result;
                  if (!JsonUtils.parseHwList(result)) {
                      return;
                  }
                  Log.e("zwh", "型号请求成功：" + result);
                  // The application context stays usable even if this fragment is detached by the
                  // time the response arrives.
                  PreferencesUtil preferencesUtil = new PreferencesUtil(VLCApplication.getAppContext());
                  preferencesUtil.setString("GetHwList", result);
                  DownLoadDevicePic();
              }

              @Override
              public void onFailure(HttpException e, String s) {

              }
          });
      }
    /**
     * For each entry in mDeviceData, downloads the help file for the device language and the icon;
     * a pair is skipped when either its URL or its local path is null. A null list is replaced
     * with an empty one, so the loop does nothing. With two complete entries, four downloads
     * start.
     */
    public void DownLoadDevicePic() 
	{
		String strEnHelp=null, strCnHelp=null,strIcon=null,strEn_local=null, strCn_local=null,strIcon_local=null;
		if (Constant.CarRecordContant.mDeviceData == null)
		{
			Constant.CarRecordContant.mDeviceData = new ArrayList<DeviceInfo>();
			Constant.CarRecordContant.mDeviceData.clear();
		}
		
		String strItem = "";
		String strItemLocal = null;
		Configuration config = VLCApplication.getAppContext().getResources().getConfiguration();

		for (int i = 0; i < Constant.CarRecordContant.mDeviceData.size(); i++) 
		{		
			strCnHelp = Constant.CarRecordContant.mDeviceData.get(i).get_cnhelp();
			strCn_local = Constant.CarRecordContant.mDeviceData.get(i).get_cnhelp_local();
			
			strIcon = Constant.CarRecordContant.mDeviceData.get(i).get_icon();
			strIcon_local = Constant.CarRecordContant.mDeviceData.get(i).get_icon_local();
			
			// English help for any English locale; every other language gets the Chinese help.
			if (config.locale.getLanguage().equals(Locale.ENGLISH.getLanguage()))
			{	
				strEnHelp = Constant.CarRecordContant.mDeviceData.get(i).get_enhelp();
				strEn_local = Constant.CarRecordContant.mDeviceData.get(i).get_enhelp_local();
				strItem = strEnHelp;
				strItemLocal = strEn_local;
			} else
			{
				strItem = strCnHelp;
				strItemLocal = strCn_local;
			}
			
			if(strItem != null && strItemLocal != null)
				DownFile(strItem, strItemLocal);
			
			if(strIcon!= null && strIcon_local != null)
				DownFile(strIcon, strIcon_local);
		}
	}
    
    /**
     * Ensures the icon directory exists, then downloads strUrl to strFileName on a new thread.
     * Each successful file posts DownDevicePicFinish, so n successful downloads cause n pager
     * rebuilds; failures are ignored.
     */
    public void DownFile(final String strUrl,  final String strFileName)
    {	
    	if(strUrl == null)
    		return;
    	
    	try 
    	{		
    		// The directory is made before the thread starts; an exception here is printed and no
    		// download begins.
    		FileUtils.makeDir(Constant.CarRecordContant.CONFIG_ICONPATH);
    		
    		new Thread()
    		{
    			public void run() 
    			{
    				// Each call uses its own thread and its own HttpUtils instance.
    				HttpUtils httpUtils = new HttpUtils();
    				httpUtils.download(strUrl, strFileName,new RequestCallBack<File>() 
    				{

    					@Override
    					public void onSuccess(ResponseInfo<File> fileInfo) 
    					{
    	            		// Posted from the download callback; onEventMainThread receives it on
    	            		// the main thread, where the pager may be changed.
    	            		EventBus.getDefault().post(new BusEvent("DownDevicePicFinish"));
    						
    					}

    					@Override
    					public void onFailure(HttpException exception, String strmsg) 
    					{

    					}
    					
    				});
    			}
    		}.start();
    		
		} 
    	catch (Exception e)
    	{	
			e.printStackTrace();
		}
    }

    //初始化小点
    private void initPoint() {
        // Adds dots to tipsBox without clearing it, so any caller that rebuilds the list must call
        // tipsBox.removeAllViews first, as the DownDevicePicFinish handler does.
        tips = new ImageView[images.size()];
        for (int i = 0; i < tips.length; i++) {
            tips[i] = new ImageView(getActivity());
            // The highlight follows currentPage, which the rebuild handler resets to 0 when it
            // points past the new list.
            tips[i].setBackgroundResource(i == currentPage ? R.drawable.cur_sel : R.drawable.not_cur_sel);
            tipsBox.addView(tips[i]);
        }

    }

	private String strTem="";
    /**
     * While no system-info match is pending and no device is connected, reads the name of the
     * entry at nCurItem, so nCurItem must be a valid index into images. In every case it then
     * clears bconnect_set.
     */
    void setModelInfo() {
        if (!bconnect_set && !Constant.CarRecordContant.bConnected) {
            {
                String strName=images.get(nCurItem).getObjectName();
                getResources().getString(R.string.device_mc);
                if(!strName.equals("unknow"))
				{
				}
            } 
        }
        bconnect_set = false;
    }
    /**
     * 获取当前网络SSID
     *
     * @return 当前的SSID
     */
    private String getSSID() {
        WifiInfo wifiInfo = NetUtil.checkWifiSsd(getActivity());
        if (wifiInfo == null) {
            return null;
        }
        // Returned as the platform reports it; initNetView passes it through StringUtil.formatSSID
        // before display.
        String ssid = wifiInfo.getSSID();
        return ssid;
    }

    /**
     * Acts only when connected, an SSID is known and Wi-Fi is connected, and returns silently
     * otherwise. It starts the TCP service, then either waits 500 ms on the calling thread and
     * opens the video activity, or calls NoticeLive when a download is running.
     */
    void itemclick() {
    	if(Constant.CarRecordContant.bConnected)
		{
    		if(getSSID() == null) 
        	{
        		return;
        	}
		
			if(!NetUtil.checkWifiIsConnect(getActivity()))
			{
				return;
			}
		
			Log.e(TAG, "TCPCommService isTcpCommRunning: " + TCPCommService.isTcpCommRunning());
			Log.e(TAG, "start TCPCommService");
		    // Starting the service, on top of the binding made in initData, keeps it running
		    // independently of that binding.
		    getActivity().getApplicationContext().startService(new Intent().setClass(getActivity().getApplicationContext(), TCPCommService.class));
        	
        	if(!Downning())
        	{
        		try {
        			Thread.sleep(500);
        		} catch (InterruptedException e) {
        			e.printStackTrace();
        		}
        		
                MeHomeService.startDefault(getActivity(), IjkVideoActivity.class);
        	}
        	else
        	{
        		NoticeLive();
        	}
        	
		}
	}

	/**
	 * resId is a color resource read as a ColorStateList and bgResId is a background drawable;
	 * both callers pass white text.
	 */
	private void setOnlineText(String msg,int resId,int bgResId)
	{
        Resources res=getActivity().getResources();
    	isonline.setText(msg);
		ColorStateList colorStateList = res.getColorStateList(resId);
		isonline.setTextColor(colorStateList);
	    isonline.setBackgroundResource(bgResId);
	}
    /**
     * 查看网络，设置显示不同的View。
     */
    void initNetView(){
        // Every exception is caught at the end and ignored, so the view updates made before the
        // failure stay in place.
        try {

            // Connected layout: hides the pager and shows the model image, but returns before
            // changing any view when no Wi-Fi info is available.
            if (Constant.CarRecordContant.bConnected ) {
                String ssid = getSSID();
                if (ssid == null) {
                    return;
                }
                
                model_Image.setVisibility(View.VISIBLE);
                ModelImageLoad.loadMedelImage(getContext(),model_Image);
                viewPager.setVisibility(View.GONE);
                center_icon.setVisibility(View.GONE);
                setOnlineText(online, R.color.white, R.drawable.bg_state);
                mainBgRl.setBackgroundColor(getResources().getColor(R.color.white));
                modelImg.setVisibility(View.GONE);
                tvdevice_ssid.setText(StringUtil.formatSSID(ssid));
                // With Wi-Fi connected, the TCP service is started and the page is chosen from
                // TCPCommService.ProductModel; without Wi-Fi, the picker text is shown instead.
                if (NetUtil.checkWifiIsConnect(getActivity())){
            		Log.e(TAG, "TCPCommService isTcpCommRunning: " + TCPCommService.isTcpCommRunning());
	    			Log.e(TAG, "start TCPCommService");
			        getActivity().getApplicationContext().startService(new Intent().setClass(getActivity().getApplicationContext(), TCPCommService.class));
			        
	                String strOut = getResources().getString(R.string.device_mc);
	                
			        Log.e(TAG, "----TCPCommService.ProductModel: " + TCPCommService.ProductModel);   
	    			
			        // While the model is unknown, the page is chosen from names alone: the first
			        // name containing a slash stops the scan, and otherwise the last name
			        // containing the MC2 string wins. With names x, y and p/q where only y
			        // contains that string, index 1 is set first, then index 2 ends the scan.
			        if(TCPCommService.ProductModel.equals("unknow"))
	    			{
			        	int nCur =0;
	    				for (DeviceInfo device:images)
	    				{
	    					String name=device.getObjectName().toLowerCase();
	    					Log.d("zwh",  "循环我的型号 " + name  );
	    					if(name.contains("/")){
	    						viewPager.setCurrentItem(nCur);
		    					currentPage = nCur;
		    	    			nCurItem = nCur;
		    	    			break;
	    					}
	    					else if(name.contains(getString(R.string.MC2).toLowerCase())){
	    						viewPager.setCurrentItem(nCur);
		    					currentPage = nCur;
		    	    			nCurItem = nCur;
	    					}
	    					nCur++;
	    				}
	    				// If no name matched, nCurItem keeps its previous value.
	    				viewPager.getAdapter().notifyDataSetChanged();
	    				// Requires nCurItem to be a valid index into images.
	    				String strGet =images.get(nCurItem).getObjectName();
	    				strOut = getResources().getString(R.string.device_mc);
	    			}
	    			else
	    			{
	        			// A known model is matched against the entry names by forSetCurrentDevice.
	        			forSetCurrentDevice();
	    			}
                }else {
                    tvdevice_ssid.setText(getResources().getString(R.string.sel_device));
                    viewPager.setClickable(true);
                    setModelInfo();
                }
                // Runs after both Wi-Fi branches: the pager is made non-clickable and the dots and
                // help are hidden, which follows and overrides the setClickable(true) in the
                // branch above.
                if (viewPager != null )
                    viewPager.setClickable(false);
                if (tipsBox != null)
                    tipsBox.setVisibility(View.INVISIBLE);
                if (help_parent != null)
                    help_parent.setVisibility(View.INVISIBLE);
            } else {
                // Offline layout: shows the pager, dots and help area on the orange background so
                // the user can browse models.
                viewPager.setVisibility(View.VISIBLE);
                model_Image.setVisibility(View.GONE);
                center_icon.setVisibility(View.VISIBLE);

                setOnlineText(offline, R.color.white, R.drawable.bg_statec);
                tvdevice_ssid.setText(getResources().getString(R.string.sel_device));
                viewPager.setClickable(true);
                if (tipsBox != null)
                    tipsBox.setVisibility(View.VISIBLE);
                if (help_parent != null) {
                    help_parent.setVisibility(View.VISIBLE);
                    mainBgRl.setBackgroundColor(getResources().getColor(R.color.lightOrange));

                }
                setModelInfo();
            }
        } catch (Exception e) {

        }
    }
	
	/**
	 * Scans images in order and selects the first entry that matches TCPCommService.ProductModel,
	 * then refreshes the adapter. Names with a slash are split into two family names, matched
	 * first by equality and then by containment in the model. Other names are tried by equality,
	 * then by containing the model, then (if longer than three characters) by their first three
	 * characters in either direction.
	 */
	private void forSetCurrentDevice() {
		Log.e(TAG, "forSetCurrentDevice : ProductModel : " + TCPCommService.ProductModel);

        int pos=0;
        for(DeviceInfo device:images) {
            String strName = device.getObjectName().toLowerCase();

            Log.e(TAG, strName);
            if (strName.contains("/")) {
                String[] family = strName.split("/");
                // Example: model MC2C against entry mc1/mc2 gives family mc1 and mc2. Neither
                // equals mc2c, but mc2c contains mc2, so the entry is selected by the next test.
                if (TCPCommService.ProductModel.toLowerCase().equals(family[0].toLowerCase()) || TCPCommService.ProductModel.toLowerCase().equals(family[1].toLowerCase())) {
                    viewPager.setCurrentItem(pos);
                    currentPage = pos;
                    nCurItem = pos;
                    break;
                }else  if (TCPCommService.ProductModel.toLowerCase().contains(family[0].toLowerCase()) || TCPCommService.ProductModel.toLowerCase().contains(family[1].toLowerCase())) {
                    viewPager.setCurrentItem(pos);
                    currentPage = pos;
                    nCurItem = pos;
                    break;
                }

            } else {
                Log.e(TAG, "寻找匹配" + strName + "---------------" + TCPCommService.ProductModel);
                if (strName.equals(TCPCommService.ProductModel.toLowerCase())) {
                    viewPager.setCurrentItem(pos);
                    nCurItem = pos;
                    currentPage = pos;
                    break;
                } else if(strName.contains(TCPCommService.ProductModel.toLowerCase())) {
                    viewPager.setCurrentItem(pos);
                    nCurItem = pos;
                    currentPage = pos;
                    break;
                }else{
                    //增加对MC2/MC2C/MC2cee的识别
                    if (strName.length()>3){
                        // Example: entry mc6x and model MC6-pro. Equality and containment fail,
                        // shortName is mc6, and mc6-pro contains it, so the entry is selected.
                        String shortName=strName.substring(0,3);
                        Log.e(TAG, "新名字：" + shortName);
                        if(TCPCommService.ProductModel.toLowerCase().contains(shortName)) {
                            viewPager.setCurrentItem(pos);
                            nCurItem = pos;
                            currentPage = pos;
                            break;
                        }else if(shortName.toLowerCase().contains(TCPCommService.ProductModel)) {
                            viewPager.setCurrentItem(pos);
                            nCurItem = pos;
                            currentPage = pos;
                            break;
                        }
                        else{
                            // When no prefix matches, selects the first entry containing mc2. The
                            // break ends only this inner loop, so the outer scan continues and a
                            // later entry can still override the choice.
                            for(int i=0;i<images.size();i++) {
                                String name=images.get(i).getObjectName().toLowerCase();
                                if(name.toLowerCase().contains("mc2")){
                                    viewPager.setCurrentItem(i);
                                    nCurItem = i;
                                    currentPage = i;
                                    break;
                                }
                            }
                        }

                    }
                }
            }
            pos++;
        }
		
		// refresh the pages so updated icons show
	    viewPager.getAdapter().notifyDataSetChanged();
	}
	
	/**
	 * Dispatches on the event text, compared without regard to case; most Wi-Fi and list messages
	 * end in onLoadItem, which redraws through initNetView.
	 */
	public void onEventMainThread(BusEvent busEvent) {
		Log.e(TAG, "----" + busEvent.getText());
		
		if (busEvent.getText().equalsIgnoreCase("wificonnected")) 
		{

			// Closes dialog if it is showing before the connected layout is drawn.
			if(this.dialog != null && this.dialog.isShowing())    	 
            	this.dialog.dismiss();
			
//            获取系统特性文件，机型配置中的key，机型名称
            ApiUtils.GoDownloadSystemIni(new LoadSystemIniListener() {
                @Override
                public void downloadSuccess() {
                	// Copies each key listed in machine_ini_fields from the funcset section of the
                	// downloaded system ini into preferences under the same key. A missing file
                	// leaves preferences untouched, and a file that fails to parse stores nothing.
                	PreferencesUtil preferencesUtil = new PreferencesUtil(getActivity());
                    String config = Constant.SDPath.PATH_SYSTEM_INI;
                    File configFile = new File(config);
                    if (!configFile.exists())
                        return;
                    try {
                        Wini wini = new Wini(configFile);//拿到config
                        String[] iniFields = getResources().getStringArray(R.array.machine_ini_fields);
                        String val;
                        for (int i = 0; i < iniFields.length; i++) {
                            val = wini.get("funcset", iniFields[i]);
                            Log.e(TAG, iniFields[i] + " : " + val);
                            preferencesUtil.setString(iniFields[i], val);
                        }
                    } catch (InvalidFileFormatException e) {
                        Log.e(TAG, e.toString());
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        Log.e(TAG, e.toString());
                        e.printStackTrace();
                    } catch (IOException e) {
                        Log.e(TAG, e.toString());
                        e.printStackTrace();
                    }

                }

                @Override
                public void downloadFail() {
                    
                }
            });
            // Redraws right away, without waiting for the ini download.
            onLoadItem();
            
			// bSelect is cleared first, so this connection event opens the video activity only
			// once.
			if(bSelect)
			{
				bSelect = false;
				
				if(!Downning())
				{
	                MeHomeService.startDefault(getActivity(), IjkVideoActivity.class);
				}
        		else
        		{
        			NoticeLive();
        		}
			}	
		}else if (busEvent.getText().equalsIgnoreCase("wifidisconnected"))
		{
			// On disconnect, the identification flag is reset and the shared video list is emptied
			// before the offline layout is drawn.
			PreferencesUtil preferencesUtil = new PreferencesUtil(getActivity());
			preferencesUtil.setBoolean("Identi_Code_Need", false);
            Constant.CarRecordContant.mVideoInfo.clear();
            
            onLoadItem();

         
		}
		else if(busEvent.getText().equalsIgnoreCase("AllDownComplete"))
		{
			MeHomeService.CancelNoti(getActivity());
		}
		else if(busEvent.getText().equalsIgnoreCase("isRunning")) {  //正在运行中
			
			MeHomeService.setNotiType();
		}
		else if(busEvent.getText().equalsIgnoreCase("isNotRunning")) { //未正般运行
			MeHomeService.CancelNoti(getActivity());
		}
		else if (busEvent.getText().equalsIgnoreCase("DeviceListChange"))
		{
		   	onLoadItem();
		}
		else if (busEvent.getText().equalsIgnoreCase("wifistatechange"))
		{
		   	onLoadItem();
		}
		else if(busEvent.getText().equalsIgnoreCase("Message_SharedPerence_Devices_Update"))
		{
			onLoadItem();
		}
		else if(busEvent.getText().equalsIgnoreCase("got_sys_info") || busEvent.getText().equalsIgnoreCase("got_sys_info_2"))
		 {
			 // A null or blank model is ignored. Otherwise bconnect_set is raised before matching,
			 // and tvdevice_name being present is the only thing that gates the match.
			 String model = busEvent.getModel();
			 if(model==null || model.trim().equalsIgnoreCase("")){
				 return;
			 }
			 if(tvdevice_name != null){			 
				 if(model.equals("unknow")==false)
				 {
				 }
				 bconnect_set=true;
				 forSetCurrentDevice();
			 }
			 else
			 {
				 Log.d("zwh", "tvdevice_nam为null");
			 }
		 } 
		else if(busEvent.getText().equalsIgnoreCase("DownDevicePicFinish"))
		{   			
			// Rebuilds the pager from mDeviceData using the same icon fallback as initData.
			if(Constant.CarRecordContant.mDeviceData==null){
				return;
			}
			// Read before the list is cleared, so the page can be restored on the new adapter.
			currentPage = viewPager.getCurrentItem();
			images.clear();
			for(DeviceInfo device:Constant.CarRecordContant.mDeviceData){
				File file=new File(device.get_icon_local());
				if(file.exists())
					images.add(device);
				else{
					String name=device.get_name().toLowerCase();
					if(name.contains("mc1")){
				    	device.set_icon_local("drawable://" + R.drawable.mc1);
						images.add(device);
					}else if(name.contains("mc2")){
						device.set_icon_local	("drawable://" + R.drawable.mc1);
						images.add(device);
					}else if(name.contains("mc3")){
						device.set_icon_local	("drawable://" + R.drawable.mc3);
						images.add(device);
					}else if(name.contains("mc6")){
						device.set_icon_local	("drawable://" + R.drawable.mc6);
						images.add(device);
					}else if(name.contains("r40")){
						device.set_icon_local	("drawable://" + R.drawable.mc6);
						images.add(device);
					}else if(name.contains("r50")){
						device.set_icon_local	("drawable://" + R.drawable.mc1);
						images.add(device);
					}
				}
			}
			// A page past the new list's end starts the new list at its first page.
			if(images.size() <= currentPage)
				currentPage = nCurItem = 0;
			// Old dots are removed before initPoint adds one per new entry.
			tipsBox.removeAllViews();
			// With no activity the adapter cannot be built, so the rebuild stops after the dots
			// are cleared.
			if(getActivity() == null)
				return;
	        // 初始化导航点
	        initPoint();
	        // 填充ViewPager的数据适配器
	        PagerAdapter adapter = new PagerAdapter(getActivity(), images);
	        viewPager.setAdapter(adapter);
			
			// Matches the reset above; restores the saved page on the fresh adapter.
			if(images.size() > currentPage)
			{
				viewPager.setCurrentItem(currentPage);
			}
		}
	}

    /**
     * Stops two services by action name within this package, then kills the app's own process, so
     * no code after this call runs.
     */
    void KillMySelful() {
        VLCApplication.getAppContext().stopService(new Intent("zzService").setPackage(VLCApplication.getAppContext().getPackageName()));
        VLCApplication.getAppContext().stopService(new Intent("MeHomeService").setPackage(VLCApplication.getAppContext().getPackageName()));
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Only when no download is running: empties and nulls the shared video, time and list
     * collections, then ends the process. Any exception is swallowed, so a failure while clearing
     * skips the process kill.
     */
    void Clean() {
        try {
			
        	if(!Downning())
        	{
        		if (Constant.CarRecordContant.mVideoInfo != null) {
        			Constant.CarRecordContant.mVideoInfo.clear();
        			Constant.CarRecordContant.mVideoInfo = null;
        		}
        		if (Constant.CarRecordContant.VideoTotalTime != null) {
        			Constant.CarRecordContant.VideoTotalTime.clear();
        			Constant.CarRecordContant.VideoTotalTime = null;
        		}
        		if (Constant.CarRecordContant.VideoTimeRange != null) {
        			Constant.CarRecordContant.VideoTimeRange.clear();
        			Constant.CarRecordContant.VideoTimeRange = null;
        		}
        		if (Constant.CarRecordContant.CuteList != null) {
        			Constant.CarRecordContant.CuteList.clear();
        			Constant.CarRecordContant.CuteList = null;
        		}
        		if (Constant.CarRecordContant.CombineList != null) {
        			Constant.CarRecordContant.CombineList.clear();
        			Constant.CarRecordContant.CombineList = null;
        		}
        		KillMySelful();		
        	}

        } catch (Exception e) {//抛出异常，设置为null之后，会出错

        }
    }

    /**
     * When true, the next wificonnected event opens the video activity; onPause and initData clear
     * it.
     */
    private boolean bSelect = false;
    private AlertDialog dialog;
    @Override
    public void onPause() {
       bSelect = false;
       super.onPause();
    }

    /**
     * Unregisters from the bus and unbinds the connection used in initData. When the app is not in
     * the foreground, it also cancels the notification and calls Clean, which can end the process.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        bconnect_set =false;
        EventBus.getDefault().unregister(this);
        getActivity().getApplicationContext().unbindService(mTCPService);
        if(!VLCApplication.isAppCurrentTop())
        {
        	MeHomeService.CancelNoti(getActivity());
        	Clean();
        }  
    }

  	/**
  	 * Returns true when any entry in the shared video list has isRunning set. A null list is first
  	 * replaced with an empty one, so afterwards mVideoInfo is non-null and an empty list yields
  	 * false.
  	 */
  	public boolean Downning()
  	{  		
  		if (Constant.CarRecordContant.mVideoInfo == null) 
  		{
  			Constant.CarRecordContant.mVideoInfo = new ArrayList<>();
  			Constant.CarRecordContant.mVideoInfo.clear();
  		}
  		
  		boolean bFlag = false;
  		for(int i=0;i<Constant.CarRecordContant.mVideoInfo.size();i++)
  		{
  			if(Constant.CarRecordContant.mVideoInfo.get(i).isRunning)
  			{
  				bFlag = true;
  				break;
  			}
  		}
  		
  		return bFlag;
  	}

    /**
     * Common redraw entry point used by initData and the event handlers.
     */
    private void onLoadItem() {
        initNetView();
    }

    /**
     * Asks before opening live video while downloads run. Cancel only dismisses the dialog; OK
     * marks every video entry as not running, cancels the notification and opens the video
     * activity.
     */
    private void NoticeLive()
    {
		final ErrorDialog errorDialog = new ErrorDialog(getActivity(), getString(R.string.notice_down_live), 1);
		errorDialog.show();
		errorDialog.getBtn_1().setText(getString(R.string.Cancel));
		errorDialog.getBtn_2().setText( getString(R.string.ok));
		errorDialog.getBtn_2().setTextColor(getActivity().getResources().getColor(R.color.frameActivityBlack));
		
		errorDialog.setBtn1Listener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorDialog.dismiss();
			}

		});
		errorDialog.setBtn2Listener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Constant.CarRecordContant.mVideoInfo == null)
					return;
				
				for (int i = 0; i < Constant.CarRecordContant.mVideoInfo.size(); i++) 
	    		{
					Constant.CarRecordContant.mVideoInfo.get(i).isRunning = false;								
	    		}
				
				MeHomeService.CancelNoti(getActivity());
                MeHomeService.startDefault(getActivity(), IjkVideoActivity.class);
			}
		});
    }

    /**
     * The status label opens video when connected, with the same download check and 500 ms wait as
     * itemclick, and opens the system Wi-Fi settings when not. The help area opens the guide
     * activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.isonline:
                if (Constant.CarRecordContant.bConnected) {
                	if(!Downning())
                	{                	
                		try 
                		{									
        					Thread.sleep(500);
        				}
                		catch (InterruptedException e) 
        				{
        					e.printStackTrace();
        				}
                		
                		Log.d("zwh", "下标是几"+viewPager.getCurrentItem());
                    	MeHomeService.startDefault(getActivity(), IjkVideoActivity.class);
                	}
					else
					{
						NoticeLive();
					}
				} else {
                    startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                }
                break;
            case R.id.help_parent:
                // The guide activity is started from a background thread, with the selected page
                // from nCurItem; any exception, including one from a null activity after detach,
                // is swallowed.
                new Thread() {
                	
                	public void run() {
                    	try {
                            System.gc();
                            Intent intent2 = new Intent(getActivity(), Connect_Guid_Activity.class);
                            intent2.putExtra("currentIndex",nCurItem);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            getActivity().startActivity(intent2);
					
                        } catch (Exception e) {
                        }
                    };
                }.start();
              break;
        }

    }
}

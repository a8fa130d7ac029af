/*
 * Runs peer-to-peer file sharing over a Wi-Fi hotspot. A sender opens a hotspot whose SSID starts
 * with WIFI_HOT_SPOT_SSID_PREFIX. A receiver either scans for that prefix or joins a given SSID.
 * Once the link is up, ShareWrapperHandler calls start(), which builds the local Neighbor, starts
 * a CustomHandlerThread hosting a ShareHandler and sends the online broadcast, then calls initSend
 * or initReceive. Public transfer methods post commands to ShareHandler, and events posted to
 * getHandler() become listener callbacks. setLocalUser must run before the delayed init message
 * fires, and stop() hands the final teardown to an OSTimer.
 */
package com.selrovan.anyshare;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selrovan.anyshare.AnyShareCommon.CustomHandlerThread;
import com.selrovan.anyshare.AnyShareCommon.OSTimer;
import com.selrovan.anyshare.AnyShareCommon.Timeout;
import com.selrovan.anyshare.AnyShareListener.NeighborListener;
import com.selrovan.anyshare.AnyShareListener.ReceiveFileListener;
import com.selrovan.anyshare.AnyShareListener.SendFileListener;
import com.selrovan.anyshare.AnyShareListener.WifiApStateChangeListener;
import com.selrovan.anyshare.AnyShareListener.WifiApStateListener;
import com.selrovan.anyshare.AnyShareListener.WifiBroadCastListener;
import com.selrovan.anyshare.AnyShareModel.BaseShareItem;
import com.selrovan.anyshare.AnyShareModel.Neighbor;
import com.selrovan.anyshare.AnyShareModel.ParamIPMsg;
import com.selrovan.anyshare.AnyShareModel.ParamTCPNotify;
import com.selrovan.anyshare.AnyShareModel.ReceiveFiles;
import com.selrovan.anyshare.AnyShareModel.SendFiles;
import com.selrovan.anyshare.AnyShareModel.ShareItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class ShareManager {
	public static final String DATA_DIR = "data";
	public static final String OBB_DIR = "obb";
	public static final String OBB_PARENT_DIR = "Android";
	private static final String DEFAULT_FILE_SAVE_FOLDER_NAME = "AnyShare";
	/**
	 * Built once at class load from the external storage root, giving <root>/AnyShare; saveDir
	 * starts with this value.
	 */
	private static final String DEFAULT_FILE_SAVE_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + DEFAULT_FILE_SAVE_FOLDER_NAME;
	/**
	 * Static, so setReceiveDir changes the receive folder for every caller, and later
	 * getSubReceiveDir results build on it.
	 */
	private static String saveDir = DEFAULT_FILE_SAVE_DIR;
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile ShareManager instance = null;
	private ShareWrapper shareWrapper;
	private ShareHandler shareHandler;
	private ShareWrapperHandler mShareWrapperHandler;
	private ShareManagerHandler mShareManagerHandler;
	/**
	 * Ends with '/', which getObbDataItems relies on: stripping this prefix from an obb folder
	 * path leaves a relative path such as obb/<package>.
	 */
	public String androidFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + OBB_PARENT_DIR + "/";
	
	/**
	 * Created in start() and quit inside the timeout that stop() schedules; it hosts the
	 * ShareHandler that runs the share protocol.
	 */
	private CustomHandlerThread handlerThread;

	private Context mContext;
	private Neighbor selfNeighborInfo;
	private NeighborListener neighborListener;
	private WifiApStateListener wifiApStateListener;
	private SendFileListener sendFileCallback;
	private ReceiveFileListener receiveFileCallback;
	private String localName;
	private int localIcon;
	/**
	 * Only ever set to true, by autoTransportObb; sendFile reads it on each call.
	 */
	private boolean isAutoTransObb;
	
    /**
     * Never null: the constructor sets it and setAnyShareException ignores null.
     */
    private AnyShareException mAnyShareException;

	private ShareManager(Context context){
		this.mContext = context;
        this.mAnyShareException = new AnyShareException();
		// Handler() binds to the calling thread's Looper, so the first getInstance call must come
		// from a thread that has one; listener callbacks are delivered on that thread.
		mShareManagerHandler = new ShareManagerHandler(this);
	}
	
	public static ShareManager getInstance(Context context){
		if(instance == null){
			synchronized (ShareManager.class){
				if(instance == null){
					if(ShareConstant.isAnyShareOutLog()){
						Log.d("AnyShare", "ShareManager getInstance");
					}
					// Keeps the application context so the singleton does not hold an Activity;
					// later calls ignore their context argument.
					instance = new ShareManager(context.getApplicationContext());
				}
			}
		}
		return instance;
	}
	
	private void start(String deviceName, int icon){
		// The local IP is read now, after the Wi-Fi link is up; if the lookup throws, ip stays
		// unset and only the stack trace is printed.
		selfNeighborInfo = getSelfNeighbor(deviceName, icon);
		handlerThread = new CustomHandlerThread("ShareThread",ShareHandler.class);
		handlerThread.start();
		handlerThread.isReady();
		// The cast holds because the thread was built with ShareHandler.class.
		shareHandler = (ShareHandler)handlerThread.getLooperHandler();
		
		shareHandler.init(this);
		// The online broadcast is sent only after init has given ShareHandler this manager.
		shareHandler.sendOnLineBroadcast();
	}
	
	private Neighbor getSelfNeighbor(String deviceName, int icon){
		Neighbor neighbor = new Neighbor();
		neighbor.icon = icon;
		neighbor.alias = deviceName;
		try {
			neighbor.ip = ShareWrapper.getLocalIpAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return neighbor;
	}
	
	public void setOnNeighborListener(NeighborListener neighborListener){
		this.neighborListener = neighborListener;
	}
	
	public void setWifiApStateListener(WifiApStateListener wifiApStateListener){
		this.wifiApStateListener = wifiApStateListener;
	}
	
	public void setOnSendFileListener(SendFileListener sendFileCallback){
		this.sendFileCallback =  sendFileCallback;
	}
	
	public void setOnReceiveFileListener(ReceiveFileListener receiveFileCallback){
		this.receiveFileCallback =  receiveFileCallback;
	}
	
	/**
	 * Steps run in this order: stop the Wi-Fi broadcasts, announce offline, and drop any pending
	 * delayed init so start() cannot run after stop. The rest of the teardown is then scheduled.
	 */
	public void stop(){
		if(shareWrapper != null){
			shareWrapper.unRegisterAllBroadCast();
		}

		if(shareHandler != null){
			shareHandler.sendOffLineBroadcast();
		}

		if(mShareWrapperHandler != null){
			mShareWrapperHandler.removeMessages(MSG_INIT_SEND_ANY_SHARE);
			mShareWrapperHandler.removeMessages(MSG_INIT_RECEIVE_ANY_SHARE);
		}

		// Releases ShareHandler and quits its thread, forgets the current Wi-Fi network and closes
		// the hotspot if it is on. It then clears the fields so the start methods build fresh
		// ones.
		Timeout timeout = new Timeout() {
            @Override
            public void onTimeOut() {
            	if(handlerThread != null){
            		if (ShareConstant.isAnyShareOutLog()) {
            			Log.d("AnyShare", "handlerThread release");
       				}
            		
            		((ShareHandler) handlerThread.getLooperHandler()).release();
    				handlerThread.quit();
    				handlerThread = null;
            	}

            	if(shareWrapper != null){
            		shareWrapper.removeCurrentWifi();
            		if(shareWrapper.isWifiApEnabled()){
                    	shareWrapper.closeAccessPoint();
                    }
            		shareWrapper = null;
            	}
            	
            	shareHandler = null;
            }
        };
        // The teardown is passed to OSTimer with shareHandler and 600 rather than run inline, so
        // the fields are cleared only inside onTimeOut.
        OSTimer osTimer = new OSTimer(shareHandler, timeout, 600);
        osTimer.start();
	}
	
	/**
	 * Only stored here; start() reads them when the delayed init message fires, so values set
	 * after that apply at the next start.
	 */
	public void setLocalUser(String deviceName, int iconId){
		this.localName = deviceName;
		this.localIcon = iconId;
	}
	
	/**
	 * 一定要在sendFile 之前调用，否则是没效果的
	 */
	public void autoTransportObb(){
		this.isAutoTransObb = true;
	}
	
	/**
	 * Posts RECEIVE_FILE_ACK to the receive side; it is skipped before start() or after stop() has
	 * cleared shareHandler.
	 */
	public void ackReceive(){
		if(shareHandler != null){
			shareHandler.send2Handler(ShareConstant.Command.RECEIVE_FILE_ACK, ShareConstant.CommandType.MANAGER, ShareConstant.CommandRecipient.FILE_RECEIVE, null);
		}
	}
	
	private void initReceive(){
		if(shareHandler != null){
			shareHandler.initReceive();
		}
	}
	
	private void initSend(){
		if(shareHandler != null){
			shareHandler.initSend();
		}
	}
	
	/**
	 * Builds one SendFiles for a single neighbor. With auto obb on, each APP item's obb files go
	 * before it: for input [apkA] where obb/<pkgA> holds o1 and o2, the array becomes [o1, o2,
	 * apkA]. Only the caller's items get mDeviceName, and the request is dropped if shareHandler
	 * is null.
	 */
	public void sendFile(Neighbor neighbor, List<ShareItem> shareItemList){
		List<ShareItem> itemList = new ArrayList<ShareItem>();
		ArrayList<ShareItem> obbShareItems = null;
		for(ShareItem shareItem : shareItemList){
			//如果有配置了自动传输obb
			if(this.isAutoTransObb && shareItem.mShareFileType == ShareConstant.TYPE.APP){
				// This call also sets the apk item's mObbDataSize; a null result, meaning there is
				// no obb folder, adds nothing.
				obbShareItems = getAddObbData(shareItem.mAppPackageName, shareItem);
				if(obbShareItems != null){
					if(obbShareItems.size() > 0){
						itemList.addAll(obbShareItems);
					}
				}
			}
			shareItem.mDeviceName = neighbor.alias;
			itemList.add(shareItem);
		}
		ShareItem[] shareitems = itemList.toArray(new ShareItem[itemList.size()]);
		Neighbor[] neighbors=new Neighbor[1];
		neighbors[0]=neighbor;
		SendFiles sendFiles=new SendFiles(neighbors, shareitems);
		if(shareHandler != null){
			shareHandler.send2Handler(ShareConstant.Command.SEND_FILE_REQ, ShareConstant.CommandType.MANAGER, ShareConstant.CommandRecipient.FILE_SEND, sendFiles);
		}
	}
	
	public void cancelReceive(){
		if(shareHandler != null){
			shareHandler.send2Handler(ShareConstant.Command.RECEIVE_ABORT_SELF, ShareConstant.CommandType.MANAGER, ShareConstant.CommandRecipient.FILE_RECEIVE, null);
		}
	}
 
	/**
	 * Each neighbor is matched by ip against the neighbor manager's map. Only known peers get
	 * SEND_ABORT_SELF, and the stored Neighbor is sent, not the argument.
	 */
	public void cancelSend(LinkedList<Neighbor> neighbors){
		for(Neighbor neighbor : neighbors){
			Neighbor peerNeighbor = null;
			if(shareHandler != null){
				peerNeighbor = shareHandler.getNeighborManager().getNeighbors().get(neighbor.ip);
			}
			if(peerNeighbor != null){
				shareHandler.send2Handler(ShareConstant.Command.SEND_ABORT_SELF, ShareConstant.CommandType.MANAGER, ShareConstant.CommandRecipient.FILE_SEND, peerNeighbor);
			}
		}
	}
	
	public Neighbor getSelfNeighborInfo() {
		return selfNeighborInfo;
	}

	public Handler getHandler(){
		return mShareManagerHandler;
	}
	
	public static String getSubReceiveDir(int type)
	{
		// type indexes ShareConstant.typeStr; the result is saveDir, a separator, then
		// typeStr[type].
		return saveDir +File.separator+ ShareConstant.typeStr[type];
	}
	
	public static void setReceiveDir(String dir)
	{
		saveDir = dir;
	}
	
	public static String getReceiveDir()
	{
		return saveDir;
	}
	
	/**
	 * 通过startWifiAp() 打开wifi热点，
	 * 用户手动打开wifi热点的时候调用 {@link #startSendClientForManualOpenAp()}
	 */
	public void startSendClient(){

		// The wrapper and its handler are created once and reused by every start method;
		// mShareWrapperHandler binds to the calling thread's Looper.
		if(shareWrapper == null){
			shareWrapper = ShareWrapper.getInstance(mContext);
		}
		
		if(mShareWrapperHandler == null){
			mShareWrapperHandler = new ShareWrapperHandler(this);
		}
		
		// Replaces any earlier AP listener. On ENABLED it stops listening, reports the SSID and
		// schedules the send init 2000 ms later. On FAILED it reports false with an empty SSID,
		// and other states are ignored.
		shareWrapper.setWifiApStateChangeListener(new WifiApStateChangeListener() {
			@Override
			public void onWifiApStateChanged(int state) {
				if(ShareWrapper.WIFI_AP_STATE_ENABLED == state){
					//关闭广播
					if(shareWrapper != null){
						shareWrapper.unRegisterWifiAPChangedBroadCast();
					}
					
					if(wifiApStateListener != null){
						wifiApStateListener.wifiApOpen(true, shareWrapper == null ? "" : shareWrapper.getWifiApSSID());
					}
					
					//启动服务
					mShareWrapperHandler.sendMessageDelayed(mShareWrapperHandler.obtainMessage(MSG_INIT_SEND_ANY_SHARE), 2000);
					
				}else if(ShareWrapper.WIFI_AP_STATE_FAILED == state){
					//关闭广播
					if(shareWrapper != null){
						shareWrapper.unRegisterWifiAPChangedBroadCast();
					}
					
					if(wifiApStateListener != null){
						//wifiapssid 给默认设置为""
						wifiApStateListener.wifiApOpen(false, "");
					}
				}
			}
		});
		// The SSID is prefix-model-n with n in 0..999, for example PREFIX-MODEL-417; receivers
		// find it only by startsWith on the prefix.
		shareWrapper.createWifiApSSID(ShareConstant.WIFI_HOT_SPOT_SSID_PREFIX + "-" + Build.MODEL + "-"
				+ (new Random().nextInt(1000)));
		// The outcome arrives asynchronously through the listener above.
		shareWrapper.startWifiAp();
	}
	
	/**
	 * 在用户手动打开手机wifi热点时候调用
	 */
	public void startSendClientForManualOpenAp(){
		
		if(shareWrapper == null){
			shareWrapper = ShareWrapper.getInstance(mContext);
		}
		
		if(mShareWrapperHandler == null){
			mShareWrapperHandler = new ShareWrapperHandler(this);
		}
		
		// Same listener as in startSendClient: ENABLED triggers the send init after 2000 ms, and
		// FAILED reports false.
		shareWrapper.setWifiApStateChangeListener(new WifiApStateChangeListener() {
			@Override
			public void onWifiApStateChanged(int state) {
				if(ShareWrapper.WIFI_AP_STATE_ENABLED == state){
					//关闭广播
					if(shareWrapper != null){
						shareWrapper.unRegisterWifiAPChangedBroadCast();
					}
					
					if(wifiApStateListener != null){
						wifiApStateListener.wifiApOpen(true, shareWrapper == null ? "" : shareWrapper.getWifiApSSID());
					}
					
					//启动服务
					mShareWrapperHandler.sendMessageDelayed(mShareWrapperHandler.obtainMessage(MSG_INIT_SEND_ANY_SHARE), 2000);
					
				}else if(ShareWrapper.WIFI_AP_STATE_FAILED == state){
					//关闭广播
					if(shareWrapper != null){
						shareWrapper.unRegisterWifiAPChangedBroadCast();
					}
					
					if(wifiApStateListener != null){
						//wifiapssid 给默认设置为""
						wifiApStateListener.wifiApOpen(false, "");
					}
				}
			}
		});
		shareWrapper.createWifiApSSID(ShareConstant.WIFI_HOT_SPOT_SSID_PREFIX + "-" + Build.MODEL + "-"
				+ (new Random().nextInt(1000)));
		// This line is the only difference from startSendClient: setWifiAp instead of startWifiAp,
		// for a hotspot the user opened.
		shareWrapper.setWifiAp();
		
	}

	/**
	 * 也可以由外部调用
	 */
	public ArrayList<ShareItem> getAddObbData(String packageName, ShareItem shareItem){
		// Returns null when Android/obb is missing or is not a directory. Otherwise it returns a
		// list that may be empty; only a folder named exactly packageName is searched,
		// recursively.
		ArrayList<ShareItem> items = new ArrayList<ShareItem>();
		File adr = new File(androidFolderPath + OBB_DIR + "/");
		File[] file = adr.listFiles();

		if (!adr.exists())
			return null;
		if (!adr.isDirectory())
			return null;

		// Reset before counting so getObbDataItems sums from zero.
		shareItem.mObbDataSize = 0;
		for (File f : file) {
			if (f.getName().equals(packageName)) {
				if (f.isDirectory()) {// 判断是否为文件夹
					// An empty package folder yields an empty list, and mObbDataSize stays 0.
					if (f.listFiles().length > 0) {
						getObbDataItems(f.listFiles(), shareItem, items);
					}
					break;
				}
			}
		}
		// On success mObbDataSize counts obb plus apk, e.g. 300 + 50 = 350; with no obb files it
		// is left at 0.
		if(shareItem.mObbDataSize > 0){
			shareItem.mObbDataSize += shareItem.mShareFileSize;
		}
		return items;
	}
	
	/**
	 * Depth-first walk: each plain file becomes an OBB send item bound to the apk by its unique
	 * id, and each subfolder is walked in turn.
	 */
	private void getObbDataItems(File[] files, ShareItem shareItem, List<ShareItem> items){
		for (File f : files) {
			if (f.isDirectory()) {// 判断是否为文件夹
				getObbDataItems(f.listFiles(), shareItem, items);
			} else {
				ShareItem obbDataItem = new ShareItem();
				obbDataItem.mShareFileName = f.getName();
				obbDataItem.mShareFileSize = f.length();
				obbDataItem.mShareFilePath = f.getPath();
				obbDataItem.mShareOperationType = BaseShareItem.ShareOperationType.SEND;
				obbDataItem.mShareFileType = ShareConstant.TYPE.OBB;
				obbDataItem.mObbDataBindApk = shareItem.getUniqueId();
				// mObbDataPath is the parent folder relative to androidFolderPath: a parent of
				// <root>/Android/obb/com.a gives obb/com.a. A parent outside that prefix leaves it
				// unset.
				if(f.getParentFile().getPath().startsWith(androidFolderPath)){
					obbDataItem.mObbDataPath = f.getParentFile().getPath().substring(androidFolderPath.length());
				}
				// Adds to the value that getAddObbData reset to 0, so repeated calls for one item
				// count each obb file once.
				shareItem.mObbDataSize += f.length();
				items.add(obbDataItem);
			}
		}
	}
	
	/**
	 * Joins a known hotspot: the SSID travels as msg.obj in MSG_CONNECT_WIFI_AP, sent 1500 ms
	 * later.
	 */
	public void startReceiveClient(final String designatedSSID){
		
		if(shareWrapper == null){
			shareWrapper = ShareWrapper.getInstance(mContext);
		}
		
		if(mShareWrapperHandler == null){
			mShareWrapperHandler = new ShareWrapperHandler(this);
		}
		
		// On connect it stops listening and schedules the receive init 1500 ms later. On failure
		// it only logs and does not retry, and scan and state events are ignored.
		shareWrapper.setWifiBroadCastListener(new WifiBroadCastListener() {
			@Override
			public boolean onWifiConnectivityStateChanged(boolean isConnected, WifiInfo connectionInfo) {
				// 关闭广播
				shareWrapper.unRegisterWifiStateBroadCast();
				shareWrapper.unRegisterWifiConnectBroadCast();
				
				if(isConnected){
					if (ShareConstant.isAnyShareOutLog()) {
						Log.d("AnyShare", "designation ssid connect success : " + connectionInfo.getSSID());
					}
					
					// 连接成功, 并且启动服务
					mShareWrapperHandler.sendMessageDelayed(mShareManagerHandler.obtainMessage(MSG_INIT_RECEIVE_ANY_SHARE), 1500);
					
				}else{
					if (ShareConstant.isAnyShareOutLog()) {
						Log.d("AnyShare", "designation ssid connect failed : " + connectionInfo.getSSID());
					}
				}
				return false;
			}

			@Override
			public void onWifiStateChanged() { }

			@Override
			public void onWifiScanResult(List<ScanResult> scanResults) { }
		});
		
		//1.5 秒后尝试连接指定的设备
		mShareWrapperHandler.sendMessageDelayed(mShareManagerHandler.obtainMessage(MSG_CONNECT_WIFI_AP, designatedSSID), 1500);
		
	}
	
	/**
	 * 由外部调用
	 */
	public void startReceiveClient(){

		if(shareWrapper == null){
			shareWrapper = ShareWrapper.getInstance(mContext);
		}
		
		if(mShareWrapperHandler == null){
			mShareWrapperHandler = new ShareWrapperHandler(this);
		}
		
		// Scan loop: the first scan runs 1500 ms after start, and it connects to the first result
		// whose SSID has the hotspot prefix. It rescans every 1500 ms until a match is found, and
		// again after a failed connect.
		shareWrapper.setWifiBroadCastListener(new WifiBroadCastListener() {
			
			@Override
			public boolean onWifiConnectivityStateChanged(boolean isConnected, WifiInfo connectionInfo) {
				// 关闭广播
				shareWrapper.unRegisterWifiStateBroadCast();
				shareWrapper.unRegisterWifiConnectBroadCast();

				if(isConnected){
					if (ShareConstant.isAnyShareOutLog()) {
						Log.d("AnyShare", "connect success : " + connectionInfo.getSSID());
					}
					// 连接成功, 并且启动服务
					mShareWrapperHandler.sendMessageDelayed(mShareManagerHandler.obtainMessage(MSG_INIT_RECEIVE_ANY_SHARE), 1500);
					
				}else{
					if (ShareConstant.isAnyShareOutLog()) {
						Log.d("AnyShare", "connect failed : " + connectionInfo.getSSID());
					}
					
					// A failed connect restarts the scan loop.
					mShareWrapperHandler.sendMessageDelayed(mShareManagerHandler.obtainMessage(MSG_TRY_SCAN_AP_WIFI), 1500);
				}
				return false;
			}

			@Override
			public void onWifiStateChanged() { 
				if (ShareConstant.isAnyShareOutLog()) {
					Log.d("AnyShare", "wifi state changed");
				}
				// A Wi-Fi state change triggers a rescan at once, with no delay.
				mShareWrapperHandler.sendMessage(mShareManagerHandler.obtainMessage(MSG_TRY_SCAN_AP_WIFI));
			}

			@Override
			public void onWifiScanResult(List<ScanResult> scanResults) {
				boolean isFindApWifi = false;
				if(scanResults != null){
					int size = scanResults.size();
					for(int i = 0 ; i < size ; i ++){
						// The first match wins; later prefixed hotspots are not tried.
						if(scanResults.get(i).SSID.startsWith(ShareConstant.WIFI_HOT_SPOT_SSID_PREFIX)){
							isFindApWifi = true;
							if (ShareConstant.isAnyShareOutLog()) {
								Log.d("AnyShare", "prepare connect ："
										+ scanResults.get(i).SSID);
							}
							if(shareWrapper != null){
								shareWrapper.connectWifiAp(scanResults.get(i).SSID);
							}
							break;
						}
					}
				}
				
				// Scanning goes on until a match; on a match the scan broadcast is dropped so a
				// later result cannot start another connect.
				if(!isFindApWifi){
					//1.5 秒后尝试再次扫描附近的wifi
					mShareWrapperHandler.sendMessageDelayed(mShareManagerHandler.obtainMessage(MSG_TRY_SCAN_AP_WIFI), 1500);
				}else{
					if(shareWrapper != null){
						shareWrapper.unRegisterWifiScanBroadCast();
					}
				}
			}
		});
		
		// Registered before the first scan is queued so its results reach onWifiScanResult.
		shareWrapper.registerWifiScanBroadCast();
		
		//1.5 秒后尝试扫描附近的wifi
		mShareWrapperHandler.sendMessageDelayed(mShareManagerHandler.obtainMessage(MSG_TRY_SCAN_AP_WIFI), 1500);
	}

	public AnyShareException getAnyShareException() {
		return mAnyShareException;
	}

	public void setAnyShareException(AnyShareException mAnyShareException) {
		// Null is ignored, keeping the earlier exception object.
		if (mAnyShareException != null) {
			this.mAnyShareException = mAnyShareException;
		}
	}

	//尝试扫描附近的wifi
    private static final int MSG_TRY_SCAN_AP_WIFI = 22;
    
    //初始化发送者的服务
    private static final int MSG_INIT_SEND_ANY_SHARE = 24;
    /**
     * These ids are read only by ShareWrapperHandler. Messages obtained from mShareManagerHandler
     * also end up there, because sendMessageDelayed retargets a message to the handler it is sent
     * through.
     */
    private static final int MSG_INIT_RECEIVE_ANY_SHARE = 25;
    private static final int MSG_CONNECT_WIFI_AP = 32;
    
	/**
	 * Runs the Wi-Fi setup steps on the thread that created it. It holds the manager weakly, so
	 * queued delayed messages do not keep the manager alive and are dropped once it is collected.
	 */
	static class ShareWrapperHandler extends Handler{
		
		private WeakReference<ShareManager> weakReference;
		
		public ShareWrapperHandler(ShareManager shareManager){
			weakReference = new WeakReference<ShareManager>(shareManager);
		}
		
		@Override
		public void handleMessage(Message msg) {
			
			ShareManager manager = weakReference.get();
			if(manager == null){
				return;
			}
			
			switch (msg.what) {
			case MSG_TRY_SCAN_AP_WIFI:
				if(manager.shareWrapper != null){
					if(ShareConstant.isAnyShareOutLog()){
						Log.d("AnyShare", "scan wifi hotspot ...");
					}
					manager.shareWrapper.scanWifiHotspot();
				}
				break;
			case MSG_CONNECT_WIFI_AP:
				if(manager.shareWrapper != null){
					manager.shareWrapper.connectWifiAp((String) msg.obj);
				}
				break;
			// Send side: start the share thread, then run initSend on it.
			case MSG_INIT_SEND_ANY_SHARE:
				manager.start(manager.localName, manager.localIcon);
				manager.initSend();
				break;
			case MSG_INIT_RECEIVE_ANY_SHARE:
				try {
					
					// Polls every 1500 ms, with no limit, until the new link has a local IP,
					// because start() stores that IP in selfNeighborInfo.
					if(ShareWrapper.getLocalIpAddress() == null){
						//等待1.5秒再次获取ip是否等于null
						manager.mShareWrapperHandler.sendMessageDelayed(manager.mShareManagerHandler.obtainMessage(MSG_INIT_RECEIVE_ANY_SHARE), 1500);
						return;
					}
					
					manager.start(manager.localName, manager.localIcon);
					manager.initReceive();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	/**
	 * Turns events posted to getHandler() into listener callbacks on the thread that created the
	 * manager; an event with no listener set is dropped.
	 */
	static class ShareManagerHandler extends Handler {
		
		private WeakReference<ShareManager> weakReference;

		public ShareManagerHandler(ShareManager shareManager) {
			weakReference = new WeakReference<ShareManager>(shareManager);
		}

		@Override
		public void handleMessage(Message msg) {
			ShareManager shareManager = weakReference.get();
			if(shareManager == null){
				return;
			}
			
			switch (msg.what) {
			case ShareConstant.CommandNeighbor.ADD_NEIGHBOR:
				if (shareManager.neighborListener != null) {
					shareManager.neighborListener.onNeighborFound((Neighbor) msg.obj);
				}
				break;
			case ShareConstant.CommandNeighbor.REMOVE_NEIGHBOR:
				if (shareManager.neighborListener != null) {
					shareManager.neighborListener.onNeighborRemoved((Neighbor) msg.obj);
				}
				break;
			case ShareConstant.Command.SEND_FILE_START:
				if (shareManager.sendFileCallback != null) {
					shareManager.sendFileCallback.BeforeSending();
				}
				break;
			case ShareConstant.Command.SEND_PERCENTS:
				ParamTCPNotify paramTCPNotify = (ParamTCPNotify) msg.obj;
				ShareItem sendingItem = (ShareItem) paramTCPNotify.obj;
				if (shareManager.sendFileCallback != null) {
					shareManager.sendFileCallback.OnSending(sendingItem, paramTCPNotify.neighbor);
				}
				break;
			case ShareConstant.Command.SEND_OVER:
				if (shareManager.sendFileCallback != null) {
					shareManager.sendFileCallback.AfterSending((Neighbor) msg.obj);
				}
				break;
			case ShareConstant.Command.SEND_FILE_REQ:
				if (shareManager.receiveFileCallback != null) {
					ReceiveFiles receiveFiles = (ReceiveFiles) msg.obj;
					// The peer and its file list from the incoming request go to QueryReceiving.
					shareManager.receiveFileCallback.QueryReceiving(receiveFiles.neighbor, receiveFiles.files);
				}
				break;
			case ShareConstant.Command.RECEIVE_PERCENT:
				if (shareManager.receiveFileCallback != null) {
					ShareItem receivingItem = (ShareItem) msg.obj;
					shareManager.receiveFileCallback.OnReceiving(receivingItem);
				}
				break;
			case ShareConstant.Command.RECEIVE_OVER:
				if (shareManager.receiveFileCallback != null) {
					shareManager.receiveFileCallback.AfterReceiving();
				}
				break;
			case ShareConstant.Command.RECEIVE_ABORT_SELF:
				if (shareManager.sendFileCallback != null) {
					// Passes msg.what, always RECEIVE_ABORT_SELF here, as the abort code.
					shareManager.sendFileCallback.AbortSending(msg.what, (Neighbor) msg.obj);
				}
				break;
			case ShareConstant.Command.SEND_ABORT_SELF:
				if (shareManager.receiveFileCallback != null) {
					// A null ParamIPMsg is skipped; otherwise the peer's sender alias is reported
					// with the SEND_ABORT_SELF code.
					ParamIPMsg ipMsg= (ParamIPMsg) msg.obj;
					if (ipMsg != null) {
						shareManager.receiveFileCallback.AbortReceiving(ShareConstant.Command.SEND_ABORT_SELF, ipMsg.peerMSG.senderAlias);
					}
				}
				break;
			default:
				break;
			}
		}
	}
}

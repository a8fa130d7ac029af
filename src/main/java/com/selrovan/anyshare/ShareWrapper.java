/*
 * Wraps the Android WifiManager to switch between ordinary Wi-Fi and a device-hosted open hotspot,
 * and to join another device's open hotspot. Hidden WifiManager members (AP state constants,
 * getWifiApState, isWifiApEnabled, setWifiApEnabled, getWifiApConfiguration,
 * setWifiApConfiguration) are reached by reflection, and each call catches exceptions and returns
 * a fallback value. Starting a hotspot registers the AP-state receiver, turns Wi-Fi off, builds an
 * open configuration from the SSID stored by createWifiApSSID, and enables it through either an
 * HTC path or a generic path, so the SSID must be stored first. Broadcast receivers are built
 * lazily around the listeners given to the two setters, so listeners must be set before
 * registering, and the unRegister methods release them. One shared instance holds the WifiManager,
 * a full-mode WifiLock and these receivers.
 */
package com.selrovan.anyshare;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.selrovan.anyshare.AnyShareListener.WifiApStateChangeListener;
import com.selrovan.anyshare.AnyShareListener.WifiBroadCastListener;
import com.selrovan.anyshare.AnyShareReceiver.WifiApStateChangedBroadCast;
import com.selrovan.anyshare.AnyShareReceiver.WifiConnectivityStateChangedBroadCast;
import com.selrovan.anyshare.AnyShareReceiver.WifiScanResultBroadCast;
import com.selrovan.anyshare.AnyShareReceiver.WifiStateChangedBroadCast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class ShareWrapper {
	public static final String DEFAULT_SSID = "";
	/**
	 * Volatile so that the double-checked locking in getInstance never hands out a partly built
	 * instance to another thread.
	 */
	private static volatile ShareWrapper instance;
	
	/**
	 * Written by reflection in the static block; a field keeps its default of 0 or null if its
	 * lookup fails, and getWifiApState uses the failed value as its fallback.
	 */
	private static int mWifiApStateEnabled;
	private static int mWifiApStateFailed;
	private static String mWifiApStateChangedAction;
	private static String mExtraWifiApState ;
	
	/**
	 * Public copies of the reflected values; they are 0 or null when the lookup failed, and
	 * registerWifiApChangedBroadCast checks the action for emptiness before using it.
	 */
	public static final int WIFI_AP_STATE_ENABLED;
	public static final int WIFI_AP_STATE_FAILED;
	public static final String WIFI_AP_STATE_CHANGED_ACTION;
	public static final String EXTRA_WIFI_AP_STATE;
	
	//--监听类
	private WifiApStateChangedBroadCast wifiApStateChangedReceiver;
	private WifiStateChangedBroadCast wifiStateReceiver;
	private WifiConnectivityStateChangedBroadCast wifiConnectReceiver;
	private WifiScanResultBroadCast wifiScanReceiver;
	
	
	private WifiBroadCastListener mOnWifiStateChangelistener;
	private WifiApStateChangeListener mOnApStateChangeListener;
	
	//--WiFi管理类
	protected WifiManager mWifiManager;
	protected WifiManager.WifiLock mWifiLock;
	protected Context mContext;
	
	private String mWifiApSSID;
	
	static {
		// The four lookups run in order, so if one throws, the later ones are skipped and keep
		// their defaults.
		try {
			// The field is static, so the object passed to getInt is ignored.
			mWifiApStateEnabled = WifiManager.class.getField("WIFI_AP_STATE_ENABLED").getInt(WifiManager.class);
			mWifiApStateFailed = WifiManager.class.getField("WIFI_AP_STATE_FAILED").getInt(WifiManager.class);
			mWifiApStateChangedAction = (String)WifiManager.class.getField("WIFI_AP_STATE_CHANGED_ACTION").get(WifiManager.class);
			mExtraWifiApState = (String)WifiManager.class.getField("EXTRA_WIFI_AP_STATE").get(WifiManager.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Assigned outside the try so that each blank final gets exactly one definite assignment,
		// as the compiler requires.
		WIFI_AP_STATE_ENABLED = mWifiApStateEnabled;
		WIFI_AP_STATE_FAILED = mWifiApStateFailed;
		WIFI_AP_STATE_CHANGED_ACTION = mWifiApStateChangedAction;
		EXTRA_WIFI_AP_STATE = mExtraWifiApState;
	}

	private ShareWrapper(Context context) {
		this.mContext = context;

		mWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		// The lock is only created here; it is held only between acquireWifiLock and
		// releaseWifiLock.
		mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, ShareConstant.WIFI_HOT_SPOT_SSID_PREFIX);
	}
	
	/**
	 * The context is used only on the first call; later calls return the same instance whatever
	 * context they pass.
	 */
	public static ShareWrapper getInstance(Context context) {
		if (null == instance) {
			synchronized (ShareWrapper.class) {
				if (null == instance) {
					instance = new ShareWrapper(context);
				}
			}
		}
		
		return instance;
	}

	/**
	 * 获得WIFI热点创建的状态
	 */
	public int getWifiApState() {
		// Returns the platform AP state, or mWifiApStateFailed when the hidden method cannot be
		// found or invoked.
		int state;
		
		try {
			Method wifiApState = mWifiManager.getClass().getMethod("getWifiApState");
			state = (Integer)wifiApState.invoke(mWifiManager);
		} catch (Exception e) {
			e.printStackTrace();
			
			state = mWifiApStateFailed;
		}
		
		return state;
	}
	
	/**
	 * When Wi-Fi is off, no scan is started in this call; instead the state receiver is registered
	 * so the listener hears when Wi-Fi comes up.
	 */
	public void scanWifiHotspot() {
	    if(!wifiIsOpen()){
	    	registerWifiStateBroadcast();
            openWifi();//异步restart wifi
        } else {
        	mWifiManager.startScan();
        }
    }

	/**
	 * 获得WiFi热点创建的状态是否成功
	 */
	public boolean isWifiApEnabled() {
		// Any reflection failure yields false, so callers treat an unsupported device the same as
		// an AP that is off.
		boolean enabled;
		
		try {
			Method isWifiApEnabled = mWifiManager.getClass().getMethod("isWifiApEnabled");
			enabled = (Boolean)isWifiApEnabled.invoke(mWifiManager);
		} catch (Exception e) {
			e.printStackTrace();
			
			enabled = false;
		}
		
		return enabled;
	}

	public void createWifiApSSID(String ssid) {
		// String.valueOf turns a null argument into the four-letter text "null", so the stored
		// SSID is never a null reference.
		mWifiApSSID = String.valueOf(ssid);
	}
	
	public String getWifiApSSID() {
		return mWifiApSSID;
	}
	
	/**
	 * The lock is released first; when the generic check reports the AP off, the same reflective
	 * disable is still issued through enableHtcHotspot with the current AP configuration, and
	 * Wi-Fi is reopened only on request.
	 */
	public void stopWifiAp(boolean shouldStartWifi) {
		releaseWifiLock();

		if (isWifiApEnabled()) {
			WifiConfiguration wifiConfig = getWifiApConfiguration();
			
			setWifiApEnabled(wifiConfig, false);
		} else {
			enableHtcHotspot(getWifiApConfiguration(), false);
		}

		if (shouldStartWifi) {
			openWifi();
		}
	}
	
	/**
	 * Equivalent to stopWifiAp(true): stop the AP, then turn Wi-Fi back on if it is off.
	 */
	public void closeAccessPoint(){
		stopWifiAp();
		openWifi();
    }
	
	public static String getLocalIpAddress() throws UnknownHostException{
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface nif = en.nextElement();
				for (Enumeration<InetAddress> inetAddress = nif.getInetAddresses(); inetAddress.hasMoreElements();) {
					InetAddress ip = inetAddress.nextElement();
					if (!ip.isLoopbackAddress() && ip.getAddress().length == 4 && ip.getHostAddress().startsWith("192.168")) {
						return ip.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 关闭wifi<br>
	 * <b>注意：</b>使用该方法必须添加权限CHANGE_WIFI_STATE、ACCESS_WIFI_STATE
	 */
	public void closeWifi(){
    	// Only ENABLED or ENABLING leads to a disable request; DISABLED, DISABLING and UNKNOWN
    	// states are left alone.
    	int stateNow = mWifiManager.getWifiState();
    	if(stateNow == WifiManager.WIFI_STATE_ENABLED 
    			|| stateNow == WifiManager.WIFI_STATE_ENABLING) {
    		mWifiManager.setWifiEnabled(false);
    	}
	}
	
	/**
	 * 开启wifi<br>
	 * <b>注意：</b>使用该方法必须添加权限CHANGE_WIFI_STATE、ACCESS_WIFI_STATE
	 */
    public void openWifi(){
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }
    
    protected void loadWifiConfigurationFromProfile(WifiConfiguration ap) {
        
        // Runs only for a non-null configuration missing its SSID or BSSID, and fills them from
        // the hidden mWifiApProfile object; null profile values never overwrite the existing
        // fields.
        if (ap != null && (TextUtils.isEmpty(ap.SSID) || TextUtils.isEmpty(ap.BSSID))) {
        	try {
        		Field profileField = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
    			profileField.setAccessible(true);
    			Object profile = profileField.get(ap);
    			profileField.setAccessible(false);
        		
    			if (profile != null) {
    				Field ssidField;
        			Object fieldValue;
        			
        			// If the BSSID lookup below throws, the SSID copied here stays in place, since
        			// the catch only logs.
        			ssidField = profile.getClass().getDeclaredField("SSID");
        			ssidField.setAccessible(true);
        			fieldValue = ssidField.get(profile);
        			if(fieldValue != null){
        				ap.SSID = (String) fieldValue;
        			}
        			ssidField.setAccessible(false);
        			
        			Field bssidField = profile.getClass().getDeclaredField("BSSID");
        			bssidField.setAccessible(true);
        			fieldValue = bssidField.get(profile);
        			if(fieldValue != null){
        				ap.BSSID = (String) fieldValue;
        			}
        			bssidField.setAccessible(false);
    			}
        		
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    }
    
    /**
	 * 判断当前WIFI的状态
	 * 
	 * @return true：WIFI打开
	 */
	public boolean wifiIsOpen() {
		// Re-fetches the manager if it was cleared, so this check does not depend on the
		// constructor's fetch having succeeded.
		if(mWifiManager == null){
			mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		}
		return mWifiManager.isWifiEnabled();
	}
	
	/**
	 * 根据设置好的SSID创建WIFI热点函数
	 * 
	 * @return true：创建成功
	 */
	public boolean startWifiAp() {
		// The receiver is registered before any state change so that AP broadcasts caused by the
		// following steps reach the listener.
		registerWifiApChangedBroadCast();
		
		closeWifi();
       
        // The HTC path disables any running AP and then builds and enables its own open
        // configuration; no WifiLock is acquired on this path.
        if (isHTC()) {
        	
        	WifiConfiguration wifiConfig = getWifiApConfiguration();
            enableHtcHotspot(wifiConfig, false);
            
        	return setHtcHotspot();
        } else {
        	// A running AP is stopped before the new configuration is applied.
        	if (isWifiApEnabled()) {
        		WifiConfiguration wifiConfig = getWifiApConfiguration();
        		setWifiApEnabled(wifiConfig, false);
        	}
        	
        	acquireWifiLock();
        	
	        WifiConfiguration newWifiConfig = new WifiConfiguration();
	        newWifiConfig.SSID = getWifiApSSID();
	        // The BSSID field is set to the prefix constant and is mirrored into the hidden
	        // profile by setWifiConfig.
	        newWifiConfig.BSSID = ShareConstant.WIFI_HOT_SPOT_SSID_PREFIX;
	        
	        setWifiConfig(newWifiConfig);
	        
	        // Returns the result of the reflective setWifiApEnabled call, which is false when
	        // lookup or invocation fails.
	        return setWifiApEnabled(newWifiConfig, true);
        }
	}
	
	/**
	 * Does the same preparation as startWifiAp, including acquiring the lock and building the
	 * configuration, but never enables the AP; on HTC devices it only disables it.
	 */
	public void setWifiAp() {
		registerWifiApChangedBroadCast();
		closeWifi();
       
        if (isHTC()) {
        	
        	WifiConfiguration wifiConfig = getWifiApConfiguration();
            enableHtcHotspot(wifiConfig, false);
        } else {
        	if (isWifiApEnabled()) {
        		WifiConfiguration wifiConfig = getWifiApConfiguration();
        		setWifiApEnabled(wifiConfig, false);
        	}
        	
        	acquireWifiLock();
        	
	        WifiConfiguration newWifiConfig = new WifiConfiguration();
	        newWifiConfig.SSID = getWifiApSSID();
	        newWifiConfig.BSSID = ShareConstant.WIFI_HOT_SPOT_SSID_PREFIX;
	        
	        setWifiConfig(newWifiConfig);;
        }
	}
	
	protected void acquireWifiLock() {

		// WifiLock is reference-counted by default, so the isHeld guard keeps repeated calls from
		// stacking acquisitions that would each need a release.
		if(!mWifiLock.isHeld()) {
			mWifiLock.acquire();
		}
	}
	
	protected void releaseWifiLock() {
		// Paired with the guard in acquireWifiLock, so calling this when the lock is not held does
		// nothing.
		if(mWifiLock.isHeld()) {
			mWifiLock.release();
		}
	}
	
	//是否htc的设备
	public static boolean isHTC() {
		// Matches only the exact substrings "htc" and "HTC" in the model name; "HTC One" matches,
		// while a mixed-case "Htc" would not.
		if (Build.MODEL.contains("htc") || Build.MODEL.contains("HTC")) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean setHtcHotspot() {
		
		// Builds an open network (no WEP key, key management NONE) with the stored SSID, writes it
		// into the hidden profile, and enables it only if that write reports success.
		WifiConfiguration wifiConfig = new WifiConfiguration();
		wifiConfig.SSID = getWifiApSSID();
		
		wifiConfig.wepKeys[0] = null;
		wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		wifiConfig.wepTxKeyIndex = 0;
		
		if (setHTCSSID(wifiConfig)) {
			return enableHtcHotspot(wifiConfig, true);
		}
		
		return false;
	}
	
	/**
	 * Makes the same reflective setWifiApEnabled call as setWifiApEnabled but never turns Wi-Fi
	 * off first; the lookup and the invocation fail separately, and either failure yields false.
	 */
	private boolean enableHtcHotspot(WifiConfiguration wifiConfig, boolean enabled) {
		
		Method m = null;
		boolean isSuccessful = false;
		
		try {

			m = mWifiManager.getClass().getMethod("setWifiApEnabled", new Class[] { WifiConfiguration.class, boolean.class });
			
		} catch(NoSuchMethodException e) {

			e.printStackTrace();
		}
		
		if (m != null) {
			try {
				isSuccessful = ((Boolean)m.invoke(mWifiManager, new Object[] { wifiConfig, enabled })).booleanValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return isSuccessful;
	}
	
	/**
	 * Copies SSID and BSSID into the hidden profile and sets dhcpEnable to 1 and secureType to
	 * "open"; it returns true both when all writes succeed and when the profile is null, and
	 * returns false with nothing logged if any step throws, leaving earlier writes in place.
	 */
	public boolean setHTCSSID(WifiConfiguration apConfig) {
		boolean isSuccessful = false;
		
		try {
			Field profileField = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
			profileField.setAccessible(true);
			Object profile = profileField.get(apConfig);
			profileField.setAccessible(false);
			
			if (profile != null) {

				Field ssidField = profile.getClass().getDeclaredField("SSID");
				ssidField.setAccessible(true);
				ssidField.set(profile, apConfig.SSID);
				ssidField.setAccessible(false);

				Field bssidField = profile.getClass().getDeclaredField("BSSID");
				bssidField.setAccessible(true);
				bssidField.set(profile, apConfig.BSSID);
				bssidField.setAccessible(false);
				
				Field dhcpField = profile.getClass().getDeclaredField("dhcpEnable");
				dhcpField.setAccessible(true);
				dhcpField.set(profile, 1);
				dhcpField.setAccessible(false);
				
				Field secureTypeField = profile.getClass().getDeclaredField("secureType");
				secureTypeField.setAccessible(true);
				secureTypeField.set(profile, "open");
				secureTypeField.setAccessible(false);
			}
			
			isSuccessful = true;
		} catch (Exception e) {
			
		}
			
		return isSuccessful;
	}

	/**
	 * Reflective switch for the AP; the result is false when the method is missing, the invocation
	 * throws, or the platform returns false.
	 */
	private boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
		boolean isSuccessful = false;
		
		try {
			// disable wifi before call setWifiApEnabled()
			if (enabled) {
				mWifiManager.setWifiEnabled(false);
			}
	
			Method m = mWifiManager.getClass().getMethod("setWifiApEnabled", new Class[] { WifiConfiguration.class, boolean.class });
			isSuccessful = ((Boolean)m.invoke(mWifiManager, new Object[] { wifiConfig, enabled })).booleanValue();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isSuccessful;
	}
	
	/**
	 * Makes the configuration an open network with an empty quoted WEP key, then mirrors SSID,
	 * BSSID and DHCP into the hidden profile.
	 */
	protected void setWifiConfig(WifiConfiguration wifiConfiguration) {
		
		wifiConfiguration.wepKeys[0] = "\"\"";
		wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		wifiConfiguration.wepTxKeyIndex = 0;

		setWifiConfigurationProfileWithoutKey(wifiConfiguration);
	}
	
	/**
	 * Same profile writes as setHTCSSID except secureType, and failures are logged rather than
	 * only reported through a return value.
	 */
	private void setWifiConfigurationProfileWithoutKey(WifiConfiguration wifiConfiguration) {
		
		
		if (wifiConfiguration != null) {
			try {
				Field profileField = WifiConfiguration.class.getDeclaredField("mWifiApProfile");

				profileField.setAccessible(true);
				Object profile = profileField.get(wifiConfiguration);
				profileField.setAccessible(false);
				
				if (profile != null) {
	
					Field ssidField = profile.getClass().getDeclaredField("SSID");
					ssidField.setAccessible(true);
					ssidField.set(profile, wifiConfiguration.SSID);
					ssidField.setAccessible(false);
	
					Field bssidField = profile.getClass().getDeclaredField("BSSID");
					bssidField.setAccessible(true);
					bssidField.set(profile, wifiConfiguration.BSSID);
					bssidField.setAccessible(false);
					
					Field dhcpField = profile.getClass().getDeclaredField("dhcpEnable");
					dhcpField.setAccessible(true);
					dhcpField.set(profile, 1);
					dhcpField.setAccessible(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * Same as stopWifiAp(false): release the lock and disable the AP, but leave Wi-Fi off.
	 */
	public void stopWifiAp() {
		releaseWifiLock();
		if (isWifiApEnabled()) {
			WifiConfiguration wifiConfig = getWifiApConfiguration();
			
			setWifiApEnabled(wifiConfig, false);
		} else {
			WifiConfiguration wifiConfig = getWifiApConfiguration();
	        enableHtcHotspot(wifiConfig, false);
		}
	}
	
	/**
	 * Returns null on any reflection failure, and callers pass that null straight into the disable
	 * calls.
	 */
	private WifiConfiguration getWifiApConfiguration() {
		try {
			Method getWifiApConfiguration;
			getWifiApConfiguration = mWifiManager.getClass().getMethod("getWifiApConfiguration");
			return  (WifiConfiguration)getWifiApConfiguration.invoke(mWifiManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Reflective setter for the stored AP configuration; false on any failure.
	 */
	private boolean setWifiApConfiguration(WifiConfiguration cfg) {
		boolean isSuccessful;
		
		try {
			Method setWifiApConfiguration;
			setWifiApConfiguration = mWifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
			isSuccessful = (Boolean)setWifiApConfiguration.invoke(mWifiManager, cfg);
		} catch (Exception e) {
			e.printStackTrace();
			
			isSuccessful = false;
		}
		
		return isSuccessful;
	}

	/**
	 * 设置Wifi状态变化的Listener回调
	 * 
	 * @param listener
	 */
	public void setWifiBroadCastListener(WifiBroadCastListener listener) {
		this.mOnWifiStateChangelistener = listener;
	}

	/**
	 * 设置Ap热点变化Listener回调
	 * 
	 * @param listener
	 */
	public void setWifiApStateChangeListener(WifiApStateChangeListener listener) {
		this.mOnApStateChangeListener = listener;
	}

	/**
	 * 注册热点变化监听的广播
	 */
	private void registerWifiApChangedBroadCast() {
		// If the AP action could not be read, no AP receiver is registered at all.
		if (!TextUtils.isEmpty(WIFI_AP_STATE_CHANGED_ACTION)) {
			IntentFilter filter = new IntentFilter();
			
			// The receiver is created once and reused, and only when a listener is already set, so
			// setWifiApStateChangeListener must be called before this.
			if (null == wifiApStateChangedReceiver && null != mOnApStateChangeListener) {
				wifiApStateChangedReceiver = new WifiApStateChangedBroadCast(mOnApStateChangeListener);
			}
			
			filter.addAction(WIFI_AP_STATE_CHANGED_ACTION);
			
			mContext.registerReceiver(wifiApStateChangedReceiver, filter);
		}
	}

	/**
	 * 注册Wifi扫描结果变化广播
	 */
	public void registerWifiScanBroadCast() {
		IntentFilter filter = new IntentFilter();
		
		// Built once around the current Wi-Fi listener and reused, so setWifiBroadCastListener
		// must come first.
		if (null == wifiScanReceiver && null != mOnWifiStateChangelistener) {
			wifiScanReceiver = new WifiScanResultBroadCast(mOnWifiStateChangelistener);
		}
		
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		
		mContext.registerReceiver(wifiScanReceiver, filter);
	}

	private void registerWifiStateBroadcast() {
		IntentFilter filter = new IntentFilter();
		
		// Same lazy creation as the scan receiver, wrapping the same Wi-Fi listener.
		if (null == wifiStateReceiver && null != mOnWifiStateChangelistener) {
			wifiStateReceiver = new WifiStateChangedBroadCast(mOnWifiStateChangelistener);
		}
		
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mContext.registerReceiver(wifiStateReceiver, filter);
	}

	private void registerWifiConnectedBroadCast() {
		// This receiver also gets the context, unlike the other Wi-Fi receivers.
		if(null == wifiConnectReceiver && null != mOnWifiStateChangelistener) {
			wifiConnectReceiver = new WifiConnectivityStateChangedBroadCast(mContext, mOnWifiStateChangelistener);
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mContext.registerReceiver(wifiConnectReceiver, filter);
	}
	
	public void unRegisterWifiAPChangedBroadCast() {
		// Exceptions from unregistering, such as a receiver that was never registered, are logged,
		// and the field is cleared so the next registration wraps the listener that is current
		// then.
		if (null != wifiApStateChangedReceiver) {
			try {
				mContext.unregisterReceiver(wifiApStateChangedReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}

			wifiApStateChangedReceiver = null;
		}
	}
	

	public void unRegisterWifiScanBroadCast() {
		if (null != wifiScanReceiver) {
			try {
				mContext.unregisterReceiver(wifiScanReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			wifiScanReceiver = null;
		}
	}

	public void unRegisterWifiStateBroadCast() {
		if(null != wifiStateReceiver) {
			try {
				mContext.unregisterReceiver(wifiStateReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			wifiStateReceiver = null;
		}
	}
	
	public void unRegisterWifiConnectBroadCast() {
		if (null != wifiConnectReceiver) {
			try {
				mContext.unregisterReceiver(wifiConnectReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			wifiConnectReceiver = null;
		}
	}
	
	/**
	 * Each call checks its own receiver for null, so this is harmless when some receivers were
	 * never created.
	 */
	public void unRegisterAllBroadCast() {
		unRegisterWifiAPChangedBroadCast();
		unRegisterWifiScanBroadCast();
		unRegisterWifiStateBroadCast();
		unRegisterWifiConnectBroadCast();
	}
	
	/**
	 * 连接WIFI热点
	 * 
	 * @param SSID
	 */
	public void connectWifiAp(final String SSID) {
		// Removes saved networks with this SSID on the calling thread, then builds, adds and
		// enables the open configuration on a new thread; only failure is reported here, as
		// onWifiConnectivityStateChanged(false, null), while other changes reach the listener
		// through the connectivity receiver registered just before.
		removeSpecificWifi(SSID);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				WifiConfiguration wifiConfig = createWifiNoPassInfo(SSID);
				
				registerWifiConnectedBroadCast();
				boolean isSucceeded = connectHotSpot(wifiConfig);
				
				if (ShareConstant.isAnyShareOutLog()) {
					Log.d("AnyShare", "connect wifi ap isSucceeded:" + isSucceeded);
				}
				
				if (!isSucceeded) {
					mOnWifiStateChangelistener.onWifiConnectivityStateChanged(false, null);
				}
			}
		}).start();
	}
	
	private void removeSpecificWifi(String SSID) {
		// Saved configurations hold SSIDs in double quotes, so an SSID such as Foo is compared as
		// "Foo" with its quotes, ignoring case.
		SSID = "\"" + SSID + "\"";
		List<WifiConfiguration> configList = mWifiManager.getConfiguredNetworks();
		
		if (configList == null) {
			return;
		}
		
		Iterator<WifiConfiguration> it = configList.iterator();
		WifiConfiguration config;
		while (it.hasNext()) {
			config = it.next();
			if (config.SSID != null && config.SSID.equalsIgnoreCase(SSID)) {
				mWifiManager.disableNetwork(config.networkId);
				mWifiManager.removeNetwork(config.networkId);
			}
		}
		// Persists the removals made in the loop.
		mWifiManager.saveConfiguration();
	}
	
	public void removeCurrentWifi() {
		List<WifiConfiguration> configList = mWifiManager.getConfiguredNetworks();
		if (configList == null) {
			return;
		}
		
		Iterator<WifiConfiguration> it = configList.iterator();
		WifiConfiguration config;
		while (it.hasNext()) {
			config = it.next();
			// Removes every saved network whose SSID contains the prefix, whether or not it is the
			// one currently connected.
			if (config.SSID != null && config.SSID.contains(ShareConstant.WIFI_HOT_SPOT_SSID_PREFIX)) {
				mWifiManager.disableNetwork(config.networkId);
				mWifiManager.removeNetwork(config.networkId);

				if (ShareConstant.isAnyShareOutLog()) {
					Log.d("AnyShare", "remove wifi->" + config.SSID + " -netId:" + config.networkId);
				}
			}
		}
		mWifiManager.saveConfiguration();
	}
	
	private boolean connectHotSpot(WifiConfiguration wifiConfig) {
		// addNetwork returns -1 on failure; enableNetwork with true also disables the other saved
		// networks so this one is chosen.
		int wifiId = mWifiManager.addNetwork(wifiConfig);
		
		if (ShareConstant.isAnyShareOutLog()) {
			Log.d("AnyShare", "connectHotSpot->" + wifiId);
		}
		
		if (wifiId >= 0) {
        	return mWifiManager.enableNetwork(wifiId, true);
        }else {
			return false;
		}
	}
	
	private WifiConfiguration createWifiNoPassInfo(String SSID) {
		WifiConfiguration config = new WifiConfiguration();
		// The bit sets are cleared before key management is set to NONE, giving an open network
		// with a quoted SSID, an empty WEP key and priority 0.
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		config.SSID = "\"" + SSID + "\"";
		config.priority = 0;
		
		config.wepKeys[0] = "\"\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		config.wepTxKeyIndex = 0;
		
		config.status = WifiConfiguration.Status.ENABLED;
		
		return config;
	}
}

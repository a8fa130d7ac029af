/*
 * Sets up a hotspot-based invite. It opens a Wi-Fi access point with a randomised SSID, waits for
 * it to come up, finds a 192.168.x.x IPv4 address, then starts an embedded HTTP server for the
 * given APK. startZeroTraffic registers an access-point state listener and starts the hotspot;
 * once the enabled state arrives, delayed messages to ShareWrapperHandler drive the address lookup
 * with a bounded retry count. Results return through ZeroTrafficListener: informServerInfo on
 * success, serverStartFailed on any failure and serverResponse when the server reports a response.
 * stopZeroTraffic cancels pending lookups, closes the access point, unregisters broadcasts and
 * stops the server.
 */
package com.selrovan.anyshare;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selrovan.anyshare.AnyShareListener.WifiApStateChangeListener;
import com.selrovan.anyshare.AnyShareWebService.NanoHTTPServer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Random;

public class InviteManager {

    public static final String TAG = "InviteManager";
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile InviteManager instance;
    private NanoHTTPServer mNanoHTTPServer;
    private ZeroTrafficListener mZeroTrafficListener;
    private String apkFilePath;
    private String apkName;
    private ShareWrapper shareWrapper;
    private String ssidPrefix;
    private ShareWrapperHandler mShareWrapperHandler;
    /**
     * Message code of the address lookup; stopZeroTraffic removes queued messages by this code.
     */
    private static final int MSG_INIT_INVITE_MANAGER = 24;
    /**
     * Retry budget in arg1: a lookup with arg1 5 that fails schedules 4, and so on down to 0. That
     * gives at most 6 lookups, the first 2000 ms after the hotspot is enabled and the last about 7
     * s after it.
     */
    private static final int GET_LOCAL_IP_RETRY_TIME = 5;
    /**
     * A setting: when set, the invite server is announced at this address instead of the
     * hotspot's (a run on one machine points it at loopback).
     */
    public static InetAddress localAddressOverride;
    /**
     * Handler's no-argument constructor binds to the looper of the constructing thread, so the
     * first getInstance call must come from a thread that has one.
     */
    private InviteManager(Context context) {
        shareWrapper=ShareWrapper.getInstance(context);
        mShareWrapperHandler =new ShareWrapperHandler(this);
    }
    /**
     * Only the first caller's context reaches ShareWrapper; later calls get the same instance
     * whatever context they pass.
     */
    public static InviteManager getInstance(Context context){
        if(instance==null){
            synchronized (InviteManager.class){
                if(instance==null){
                	instance = new InviteManager(context);
                }
            }
        }
        return instance;
    }
    /**
     * zts must be non-null, since both failure branches call it without a check; the path and name
     * are kept for the server built after the lookup.
     */
    public void startZeroTraffic(final String filesDir,final String apkFileName,final ZeroTrafficListener zts) {
        this.apkFilePath=filesDir;
        this.apkName=apkFileName;
        this.mZeroTrafficListener=zts;
        shareWrapper.setWifiApStateChangeListener(new WifiApStateChangeListener() {
            @Override
            public void onWifiApStateChanged(int state) {
                // The broadcast is unregistered on the first enabled or failed state, so later
                // hotspot changes do not start setup again.
                if(state== ShareWrapper.WIFI_AP_STATE_ENABLED){
                    shareWrapper.unRegisterWifiAPChangedBroadCast();
                    if (ShareConstant.isAnyShareOutLog()) {
                        Log.d("AnyShare", "wifi ap open");
                    }
                    Message msg=Message.obtain(mShareWrapperHandler, MSG_INIT_INVITE_MANAGER,GET_LOCAL_IP_RETRY_TIME,0);
                    mShareWrapperHandler.sendMessageDelayed(msg, 2000);
                }else if(ShareWrapper.WIFI_AP_STATE_FAILED==state){
                    shareWrapper.unRegisterWifiAPChangedBroadCast();
                    // Teardown runs before serverStartFailed, so the listener is told only after
                    // the hotspot and server are shut.
                    stopZeroTraffic();
                    mZeroTrafficListener.serverStartFailed();
                }
            }
        });
        // Random number from 0 to 999, for example "427". The full SSID becomes
        // "427-SELROVAN-<model>", but only the prefix is passed to informServerInfo.
        ssidPrefix=(new Random().nextInt(1000) + "");
        String ssid= ssidPrefix+"-"+ShareConstant.WIFI_HOT_SPOT_SSID_PREFIX+"-"+Build.MODEL;
        shareWrapper.createWifiApSSID(ssid);
        shareWrapper.startWifiAp();
        
    }
    public void stopZeroTraffic() {
        if (ShareConstant.isAnyShareOutLog()) {
            Log.d("AnyShare", "inviteManager close");
        }
        // Removing queued lookups first stops a pending retry from starting a server after
        // shutdown.
        cancelRetryGetLocalIpAddress();
        if (shareWrapper != null) {
            shareWrapper.closeAccessPoint();
            shareWrapper.unRegisterAllBroadCast();
        }
        if(mNanoHTTPServer!=null){
            mNanoHTTPServer.stop();
        }
    }

    private void cancelRetryGetLocalIpAddress(){
        if(mShareWrapperHandler!=null) {
            mShareWrapperHandler.removeMessages(MSG_INIT_INVITE_MANAGER);
        }
    }
    /**
     * Static and holding only a WeakReference, so queued messages do not keep the manager alive;
     * once it is collected, messages are dropped.
     */
    static class ShareWrapperHandler extends Handler {
        private WeakReference<InviteManager> weakReference;
        public ShareWrapperHandler(InviteManager inviteManager){
        	weakReference = new WeakReference<InviteManager>(inviteManager);
        }
        @Override
        public void handleMessage(Message msg) {
        	InviteManager inviteManager= weakReference.get();
            if (inviteManager == null) {
                return;
            }
            switch (msg.what) {
                case MSG_INIT_INVITE_MANAGER:
                	// The listener is only set by startZeroTraffic, so a lookup arriving before
                	// that is ignored.
                	if(inviteManager.mZeroTrafficListener!=null){
                        //获取ip
                        if(InviteManager.getLocalIpAddress()!=null){
                            String serverAddress=InviteManager.getLocalIpAddress().getHostAddress()+":"+ShareConstant.WEB_SERVER_PORT;
                            inviteManager.mNanoHTTPServer=new NanoHTTPServer(inviteManager.apkFilePath,inviteManager.apkName);
                            try {
                                if (ShareConstant.isAnyShareOutLog()){
                                    Log.d("AnyShare","startService");
                                }
                                inviteManager.mNanoHTTPServer.setOnHttpServerResponseListener(new NanoHTTPServer.OnHttpServerResponseListener() {
                                    @Override
                                    public void onHttpServerResponse() {
                                        inviteManager.mZeroTrafficListener.serverResponse();
                                    }
                                });
                                inviteManager.mNanoHTTPServer.start();
                                // Reached only when start returned without an IOException, so a
                                // reported address always has a started server behind it.
                                inviteManager.mZeroTrafficListener.informServerInfo(inviteManager.ssidPrefix,serverAddress);
                            } catch (IOException e) {
                                inviteManager.stopZeroTraffic();

                                inviteManager.mZeroTrafficListener.serverStartFailed();
                                e.printStackTrace();
                            }

                        }else{
                            // --msg.arg1 lowers the count before it is copied into the next
                            // message, so a message with arg1 1 schedules one with 0, whose
                            // failure ends the retries.
                            if(msg.arg1>0){
                                if (ShareConstant.isAnyShareOutLog()) {
                                    Log.d("AnyShare", "retry  get localIpAddress");
                                }
                                Message msg1=Message.obtain(inviteManager. mShareWrapperHandler,
                                        MSG_INIT_INVITE_MANAGER,--msg.arg1,0);
                                inviteManager.mShareWrapperHandler.sendMessageDelayed(msg1, 1000);
                            }else{
                                if (ShareConstant.isAnyShareOutLog()) {
                                    Log.d("AnyShare", "get localIpAddress failed");
                                }
                                inviteManager.stopZeroTraffic();
                                inviteManager.mZeroTrafficListener.serverStartFailed();
                            }
                        }
                    }
                    break;
            }
        }
    }
    /**
     * Returns the override when set. Otherwise it returns the first non-loopback IPv4 address that
     * starts with "192.168", scanning interfaces and addresses in enumeration order. It returns
     * null when none matches or the interface list cannot be read.
     */
    public static InetAddress getLocalIpAddress() {
    	if (localAddressOverride != null) {
    		return localAddressOverride;
    	}
    	InetAddress inetAddress = null;
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress candidate = enumIpAddr.nextElement();
                        if (!candidate.isLoopbackAddress() && (candidate instanceof Inet4Address)) {
                            // Addresses such as 10.x.x.x or 172.16.x.x are skipped here, so a
                            // hotspot on another range ends in a failed lookup.
                            if(candidate.getHostAddress().startsWith("192.168")){
                            	inetAddress = candidate;
                            	return inetAddress;
                            }
                        }
                    }
                }

            } catch (SocketException ex) {
            	ex.printStackTrace();
            }

        return inetAddress;
    }

    /**
     * serverStartFailed can come either from the hotspot state callback or from the lookup
     * handler, and is sent only after stopZeroTraffic has run.
     */
    public interface ZeroTrafficListener{
        void informServerInfo(String ssid,String serverAddress);
        void serverResponse();
        void serverStartFailed();
    }
}

/*
 * Handles all UDP traffic on ShareConstant.PORT. The constructor binds one socket that is used
 * both to send and to receive. run() blocks on receive, decodes each datagram with
 * ShareConstant.FORMAT, drops packets whose source equals the current local address, and forwards
 * the parsed ParamIPMsg with the command number and recipient the message carries. Outgoing
 * messages are built from the device's own neighbour info by sendMsg2Peer and sent by sendUdpData
 * under the object lock. release() sets isStopped and closes the socket, so a receive that is
 * blocked at that moment fails and the loop ends through its error path.
 */
package com.selrovan.anyshare;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.selrovan.anyshare.AnyShareModel.Message;
import com.selrovan.anyshare.AnyShareModel.Neighbor;
import com.selrovan.anyshare.AnyShareModel.ParamIPMsg;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * Thread that owns the single UDP socket on port 10000. It sends GBK-encoded protocol messages to
 * one peer or to the subnet broadcast address, and forwards each received datagram to ShareHandler
 * with source tag COMMUNICATE.
 */
public class UdpManager extends Thread {
    /**
     * Used when no local 192.168 address is found, or when the local interface reports no
     * broadcast address.
     */
    public static final String DEFAULT_BROADCAST_ADDRESS = "192.168.43.255";
    /**
     * A datagram longer than this is cut to 8192 bytes by DatagramPacket.
     */
    public static final int BUFFER_LENGTH = 1024 * 8;
    /**
     * A setting: when set, discovery broadcasts go to this address instead of the subnet's (a run
     * on one machine points it at loopback).
     */
    public static String broadcastOverride;

    private ShareManager shareManager;
    /**
     * Backs receivePacket, so each datagram is decoded from it before the next receive overwrites
     * it.
     */
    private byte[] buffer = new byte[BUFFER_LENGTH];
    private ShareHandler shareHandler;
    private DatagramSocket udpSocket;

    private DatagramPacket receivePacket;
    private DatagramPacket sendPacket;
    private boolean isStopped;
    /**
     * Refreshed before every send and compared with each packet's source to drop this device's own
     * broadcasts.
     */
    private InetAddress localAddress;

    public UdpManager(ShareManager shareManager, ShareHandler shareHandler) {
        this.shareHandler = shareHandler;
        this.shareManager = shareManager;
        setPriority(Thread.MAX_PRIORITY);
        initUdpSocket();
    }

    private void initUdpSocket() {
        try {
            // Created unbound so that address reuse can be enabled before binding; Java ignores it
            // if set afterwards.
            udpSocket = new DatagramSocket(null);
            udpSocket.setReuseAddress(true);
            udpSocket.bind(new InetSocketAddress(ShareConstant.PORT));
        } catch (SocketException e) {
            e.printStackTrace();
            // After a failed bind, isStopped is true and receivePacket stays null, so run()
            // returns at once.
            isStopped = true;
            if (udpSocket != null) {
                udpSocket.close();
            }
            shareManager.getAnyShareException().onUdpManagerInitFailure(e);
            return;
        }
        receivePacket = new DatagramPacket(buffer, buffer.length);
        localAddress = getLocalAddress();
        isStopped = false;
    }

    /**
     * The target is broadcastOverride if set, else the broadcast address of the current local
     * interface, else the default. A failure is reported with whatever address had been chosen,
     * possibly null.
     */
    public void sendBroadcastMsg(int commandNum, int recipient) {
        InetAddress broadCastAddress = null;
        try {
            localAddress = getLocalAddress();
            broadCastAddress = broadcastOverride != null ? InetAddress.getByName(broadcastOverride) : getBroadcastAddress(localAddress);
            sendMsg2Peer(broadCastAddress, commandNum, recipient, null);
            if (ShareConstant.isAnyShareOutLog()) {
                Log.d("AnyShare", "send broadcast" + " -cmd: " + commandNum + " -recipient: " + recipient);
            }
        } catch (Exception e) {
            shareManager.getAnyShareException().onBroadcastMSGFailure(e, commandNum, recipient, broadCastAddress);
            e.printStackTrace();
        }
    }

    public void sendMsg2Peer(InetAddress sendTo, int commandNum, int recipient, String addition) {
        Message selfMsg = getSelfMsg(commandNum);
        // A null or empty addition becomes the literal text "null", so the field is never empty in
        // the protocol string.
        if (TextUtils.isEmpty(addition)) {
            addition = "null";
        }
        selfMsg.addition = addition;
        selfMsg.recipient = recipient;
        // The current interface address replaces the senderIp from the self neighbour info when
        // one is found; otherwise that value stays.
        localAddress = getLocalAddress();
        if (localAddress != null) {
            selfMsg.senderIp = localAddress.getHostAddress();
        }
        sendUdpData(selfMsg.toProtocolString(), sendTo);
        if (ShareConstant.isAnyShareOutLog()) {
            Log.d("AnyShare", "-send udp message to: " + sendTo + " -protocol: " + selfMsg.toProtocolString());
        }
    }

    /**
     * Synchronized because several threads can send at once and all of them write the shared
     * sendPacket field.
     */
    private synchronized void sendUdpData(String content, InetAddress sendTo) {
        byte[] sendBuffer;
        try {
            sendBuffer = content.getBytes(ShareConstant.FORMAT);
            sendPacket = new DatagramPacket(sendBuffer, sendBuffer.length, sendTo, ShareConstant.PORT);
            // After release the socket is null and the send is skipped without an error.
            if (udpSocket != null) {
                udpSocket.send(sendPacket);
            }
        } catch (IOException e) {
            shareManager.getAnyShareException().onSendUdpDataFailure(e, content, sendTo);
            e.printStackTrace();
        }
    }

    private Message getSelfMsg(int commandNum) {
        Message selfMsg = new Message();
        selfMsg.commandNum = commandNum;
        Neighbor self = shareManager.getSelfNeighborInfo();
        if (self != null) {
            selfMsg.senderAlias = self.alias;
            selfMsg.senderIp = self.ip;
            selfMsg.portraitIcon = self.icon;
        }
        return selfMsg;
    }

    @Override
    public void run() {
        while (!isStopped) {
            // Local copies, as release() on another thread may null the fields at any point.
            DatagramSocket udpSocket = this.udpSocket;
            DatagramPacket receivePacket = this.receivePacket;
            if (udpSocket == null || receivePacket == null) {
                continue;
            }
            try {
                // Blocks until a datagram arrives; the packet's length is then set to the number
                // of bytes received.
                udpSocket.receive(receivePacket);
            } catch (IOException e) {
                // Also reached when release closes the socket from another thread, so a normal
                // stop is reported to onReceiveUdpFailure as well.
                e.printStackTrace();
                shareManager.getAnyShareException().onReceiveUdpFailure(e);
                isStopped = true;
                break;
            }
            if (receivePacket == null || receivePacket.getLength() == 0)
                continue;
            String strReceive = null;
            try {
                // Only the received length is decoded; bytes left from earlier, longer datagrams
                // are ignored.
                strReceive = new String(buffer, 0, receivePacket.getLength(), ShareConstant.FORMAT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                continue;
            }

            InetAddress ipAddress = null;
            if (receivePacket != null) {
                ipAddress = receivePacket.getAddress();
            }
            if (ipAddress == null) {
                isStopped = true;
                break;
            }
            // Broadcasts return to the sender, so packets from the device's own current address
            // are skipped.
            if (isLocalAddress(ipAddress)) {
                if (ShareConstant.isAnyShareOutLog()) {
                    Log.d("AnyShare", "-filter self broadCast: " + ipAddress.getHostAddress());
                }
                continue;
            }
            // Checked again because release may have run while this packet was being decoded.
            if(isStopped) {
                break;
            }
            ParamIPMsg paramIPMsg = new ParamIPMsg(strReceive, ipAddress, receivePacket.getPort());
            // The command number and recipient come from the parsed message. The source tag COMMUNICATE is
            // how ReceiveManager recognises UDP messages.
            shareHandler.send2Handler(paramIPMsg.peerMSG.commandNum, ShareConstant.CommandType.COMMUNICATE, paramIPMsg.peerMSG.recipient, paramIPMsg);
            if (ShareConstant.isAnyShareOutLog()) {
                Log.d("AnyShare", "-receive udp from: " + ipAddress.getHostAddress() + " -strReceive:" + strReceive);
            }
        }
        // Runs on every exit from the loop; calling release twice is harmless because it nulls the
        // socket after closing it.
        release();
    }

    /**
     * isStopped is set first so the loop does not try another receive once the socket is gone.
     */
    public synchronized void release() {
        isStopped = true;
        if (udpSocket != null) {
            udpSocket.close();
            udpSocket = null;
        }
        if (receivePacket != null) {
            receivePacket = null;
        }
        if (ShareConstant.isAnyShareOutLog()) {
            Log.d("AnyShare", "- udp socket release");
        }
    }

    private boolean isLocalAddress(InetAddress ipAddress) {
        return localAddress != null && localAddress.equals(ipAddress);
    }

    private InetAddress getLocalAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address && inetAddress.getHostAddress().startsWith("192.168")) {
                        if (ShareConstant.isAnyShareOutLog()) {
                            Log.d("AnyShare", "- get local ip address: " + inetAddress);
                        }
                        return inetAddress;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private InetAddress getBroadcastAddress(InetAddress hostAddress) throws UnknownHostException {
        if (hostAddress == null) {
            return InetAddress.getByName(DEFAULT_BROADCAST_ADDRESS);
        }
        NetworkInterface networkInterface = null;
        try {
            networkInterface = NetworkInterface.getByInetAddress(hostAddress);
            for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                InetAddress broadAddress = interfaceAddress.getBroadcast();
                if (broadAddress != null) {
                    if (ShareConstant.isAnyShareOutLog()) {
                        Log.d("AnyShare", "- get broadcast ip address: " + broadAddress);
                    }
                    return broadAddress;
                }
            }
            if (ShareConstant.isAnyShareOutLog()) {
                Log.d("AnyShare", "- getBroadcastAddress null and return default broadcastAddress");
            }
            return InetAddress.getByName(DEFAULT_BROADCAST_ADDRESS);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
}

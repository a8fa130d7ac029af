/*
 * Peer device seen on the network, whose identity is its IP string alone.
 */
package com.selrovan.anyshare.AnyShareModel;

import java.net.InetAddress;

public class Neighbor {
    public String alias;
    public String ip;
    public int icon;
    public InetAddress inetAddress;

    @Override
    public boolean equals(Object object) {
        // A neighbor whose ip is null is never equal to anything, including itself.
        if (object == null) {
            return false;
        } else if (object instanceof Neighbor) {
            Neighbor neighbor = (Neighbor) object;
            if (neighbor.ip != null) {
                return neighbor.ip.equals(ip);
            }
        }
        return false;
    }
}

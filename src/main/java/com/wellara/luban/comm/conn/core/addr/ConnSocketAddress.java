/*
 * Host and port pair with value equality, so equal addresses match in hash-based collections.
 */
package com.wellara.luban.comm.conn.core.addr;

import android.text.TextUtils;

/**
 * A server address; toString() gives "ip:port", the form IpManager stores.
 */
public class ConnSocketAddress {
    public final String ip;
    public final int port;

    public ConnSocketAddress(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public static boolean isValidAddress(ConnSocketAddress address) {
        // Needs a non-empty ip and a port from 1 to 65535. For example, ("host", 0) is rejected.
        // The ip text itself is not checked as an address.
        return address != null && !TextUtils.isEmpty(address.ip) && address.port > 0 && address.port <= 65535;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConnSocketAddress)) return false;
        ConnSocketAddress that = (ConnSocketAddress) o;
        return port == that.port && TextUtils.equals(ip, that.ip);
    }

    @Override
    public int hashCode() {
        // A null ip counts as 0 here, which matches equals, where TextUtils.equals treats two null
        // ips as equal.
        return 31 * (ip == null ? 0 : ip.hashCode()) + port;
    }

    @Override
    public String toString() {
        return ip + ":" + port;
    }
}

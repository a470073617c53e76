/*
 * Finds a local IPv4 address by walking the network interfaces.
 */
package main.opalyer.rbrs.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceUtils {
    /**
     * The device's IPv4 address, sent as the client's address; 127.0.0.1 when it has none.
     */
    public static String getdeviceId() {
        try {
            // The first non-loopback IPv4 address in enumeration order wins, so with several
            // interfaces the order decides. IPv6 addresses are skipped.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a SocketException while listing interfaces, falls through to
            // the loopback default.
            e.printStackTrace();
        }
        return "127.0.0.1";
    }
}

/*
 * Stand-in for the class of the same name in the old MoPub SDK (used by the com.pririlix Opera
 * adapters). No registry serves that old SDK and the MoPub ad host cannot be had here, so this is
 * a plain stand-in written from those callers.
 */
package com.mopub.common.util;

import android.content.Context;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

/**
 * Device facts for ad requests.
 */
public class DeviceUtils {

    /** Address families. */
    public enum IP {
        IPv4, IPv6
    }

    private DeviceUtils() {
    }

    /** SHA-1 (hex) of the device's ANDROID_ID, so the id itself is not sent. */
    public static String getHashedUdid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((id != null ? id : "").getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            return null;
        }
    }

    /** The first address of the family on a network interface other than loopback, or null. */
    public static String getIpAddress(IP ip) throws SocketException {
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                if (address.isLoopbackAddress()) {
                    continue;
                }
                if (ip == IP.IPv4 ? address instanceof Inet4Address : address instanceof Inet6Address) {
                    return address.getHostAddress();
                }
            }
        }
        return null;
    }
}

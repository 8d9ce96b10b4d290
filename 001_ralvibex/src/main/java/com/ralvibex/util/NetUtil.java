package com.ralvibex.util;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;

import org.jetbrains.annotations.NotNull;

public final class NetUtil {
    private static final Log log = LogFactory.getLog(NetUtil.class);

    private NetUtil() {
    }

    /**
     * True for 0 up to, but not including, 65535.
     */
    public static boolean isValidPortNumber(int port) {
        return port >= 0 && port < 65535;
    }

    /**
     * The address of this host, or the loopback address when the host name does not resolve.
     */
    @NotNull
    public static String getIPAddress() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            log.warn("Unable to resolve the local host name, using the loopback address: %s", e.getMessage());
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }

    /**
     * Empties the JVM's cache of host name lookups, so the next lookup asks the name service
     * again. This needs {@code --add-opens java.base/java.net=ALL-UNNAMED}; without it the cache
     * stays and a debug message says so.
     */
    public static void clearDnsCache() {
        try {
            Field cache = InetAddress.class.getDeclaredField("cache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException | RuntimeException e) {
            log.debug("Unable to clear the DNS cache: %s", e);
        }
    }
}

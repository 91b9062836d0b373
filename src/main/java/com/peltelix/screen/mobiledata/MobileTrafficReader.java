package com.peltelix.screen.mobiledata;

import android.net.TrafficStats;

/**
 * Reads the device's mobile-network traffic counters (bytes since boot, over all mobile
 * interfaces) from TrafficStats.
 */
public class MobileTrafficReader {

    /** Bytes received over mobile networks since boot, or 0 when the device does not count them. */
    public long getRxBytes() {
        long bytes = TrafficStats.getMobileRxBytes();
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes;
    }
}

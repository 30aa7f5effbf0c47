/*
 * Builds the map of device values that a tracking record carries: the last known position, the
 * Wi-Fi MAC, values read through DeviceInfoCollector, and the OS release. The position is cached
 * in a static field that every caller shares. getParams therefore reuses the first position found
 * until a call to getLocation with refresh set finds a newer one.
 */
package cn.com.galvizo.mobile.tracking.api;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.tordevel.monitor.DeviceInfoCollector;

import java.util.HashMap;
import java.util.Map;

/**
 * The device values a tracking record carries, read through the monitor's DeviceInfoCollector
 * where it already holds them.
 */
class DeviceInfo {

    /**
     * Cached "lat,lon" text. It stays null until some provider returns a location, and a refresh
     * that finds nothing keeps the old value.
     */
    private static String location_;

    /**
     * Last known position as "lat,lon", or null; refresh reads it again from the LocationManager.
     */
    public static synchronized String getLocation(Context context, boolean refresh) {
        // Providers are queried again whenever nothing is cached yet, so each call keeps polling
        // them until one answers.
        if (location_ == null || refresh) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            try {
                // Only enabled providers are asked, and the fix with the newest time wins; for
                // example, a fix with time 5000 beats one with time 3000.
                for (String provider : lm.getProviders(true)) {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime()))
                        best = l;
                }
            } catch (SecurityException e) {
                // no location permission: no position
            }
            // With no fix at all, the cached text is left as it was, so the method can still
            // return null.
            if (best != null)
                location_ = best.getLatitude() + "," + best.getLongitude();
        }
        return location_;
    }

    /** The values ConnectionQueue.recordEvents writes into each record. */
    public static Map<String, String> getParams(Context context) {
        DeviceInfoCollector collector = DeviceInfoCollector.getInstance(context);
        Map<String, String> params = new HashMap<String, String>();
        // With false, the cached position is used when present, and the providers are queried only
        // when nothing is cached.
        params.put("location", getLocation(context, false));
        // This value may be null when there is no Wi-Fi service or no connection info; HashMap
        // accepts null values.
        params.put("mac", getMac(context));
        params.put("openudid", collector.getOpenUdid());
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("device", collector.getDeviceModel());
        // The network type becomes "1" only when the collector reports exactly "1", and "0" for
        // anything else, including null.
        params.put("wifi", "1".equals(collector.getNetworkType()) ? "1" : "0");
        params.put("key", collector.getPackageName());
        params.put("name", collector.getAppLabel());
        return params;
    }

    /**
     * Reads the MAC from the current Wi-Fi connection info through the application context, and
     * returns null when the service or the info is missing.
     */
    private static String getMac(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }
}

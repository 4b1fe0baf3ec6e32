/*
 * Keeps one snapshot of the device (OS release, model, display size) taken by init; get returns
 * null before init. A separately set DeviceMonitor answers the network question.
 */
package com.norrira.library.core;

import android.content.Context;
import android.os.Build;

import com.norrira.library.util.Utils;

public class DeviceInfo {
    private static DeviceInfo instance;
    private static DeviceMonitor monitor;

    private final String osName;
    private final String model;
    private final Utils.Size displaySize;

    private DeviceInfo(Context context) {
        osName = "Android " + Build.VERSION.RELEASE;
        model = Build.MODEL;
        displaySize = Utils.getDisplaySize(context);
    }

    public static void init(Context context) {
        instance = new DeviceInfo(context);
    }

    public static DeviceInfo get() {
        return instance;
    }

    public static void setMonitor(DeviceMonitor deviceMonitor) {
        monitor = deviceMonitor;
    }

    /** True unless the monitor saw the network go away. */
    public static boolean isNetworkConnected() {
        // With no monitor set, the network is taken as connected, so requests are tried rather
        // than refused.
        return monitor == null || monitor.isConnected();
    }

    public String getOsName() {
        return osName;
    }

    public String getModel() {
        return model;
    }

    public Utils.Size getDisplaySize() {
        return displaySize;
    }
}

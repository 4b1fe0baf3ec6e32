package com.prinetix.www.advertise;

/**
 * Ids of the GDT banner (app id and banner position), chosen by the app's package name.
 */
public class Constants {

    public static final String APP_PACKAGE = "com.prinetix.www";
    private static final String APP_ID = "YOUR_GDT_APP_ID";
    private static final String BANNER_ID = "YOUR_GDT_BANNER_POS_ID";

    public static String getAppid(String packageName) {
        // Only this app's own package gets the id; any other name, or null, gets an empty string.
        return APP_PACKAGE.equals(packageName) ? APP_ID : "";
    }

    public static String getBannerId(String packageName) {
        return APP_PACKAGE.equals(packageName) ? BANNER_ID : "";
    }
}

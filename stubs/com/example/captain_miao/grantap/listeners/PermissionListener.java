/*
 * Stand-in for grantap's com.example.captain_miao.grantap.listeners.PermissionListener (not served by any registry
 * here).
 */
package com.example.captain_miao.grantap.listeners;

public interface PermissionListener {
    void permissionGranted();

    void permissionDenied();
}

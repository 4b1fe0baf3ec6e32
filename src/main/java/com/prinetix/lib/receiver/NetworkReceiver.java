/*
 * Shows a short toast with the network-unavailable string whenever a broadcast arrives and
 * NetWorkUtils reports no connection; when connected, the broadcast is ignored.
 */
package com.prinetix.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prinetix.lib.R;
import com.prinetix.lib.utils.NetWorkUtils;
import com.prinetix.lib.utils.ToastUtils;

/**
 * 网络变化广播：断网时提示
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetWorkUtils.isConnected(context)) {
            ToastUtils.showShortToast(context, R.string.network_unavailable);
        }
    }
}

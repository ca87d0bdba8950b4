/*
 * Reports whether the connectivity service's active network is connected, logging the answer
 * before returning it.
 */
package com.gallavik.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gallavik.Xlab;

public class NetCheckUtil {
    private static final String TAG = "NetCheckUtil.";

    /**
     * Whether the active network is connected. A null context uses the application context.
     */
    public static boolean checkNet(Context context) {
        if (context == null) {
            context = Xlab.getContext();
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null info, meaning no active network, counts as offline, as does a network that exists
        // but is not connected.
        boolean isNet = info != null && info.isConnected();
        LogUtils.d(TAG + "checkNet=" + isNet);
        return isNet;
    }
}

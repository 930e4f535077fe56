/*
 * Gives each activity its own network listener, which shows a toast when the connection drops. The
 * listener is kept in a map keyed by that activity, so unRegistNetWork can unregister the same
 * object later.
 */
package com.jalbedor.utils;

import android.app.Activity;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jalbedor.R;

import java.util.HashMap;
import java.util.Map;

/**
 * One network-status listener per screen; it tells the user when the network drops.
 */
public class ServiceUtils {
    /**
     * Each activity stays referenced here until unRegistNetWork removes its entry.
     */
    private static final Map<Activity, NetworkUtils.OnNetworkStatusChangedListener> listeners = new HashMap<>();

    public static void registNetWork(Activity activity) {
        NetworkUtils.OnNetworkStatusChangedListener listener = new NetworkUtils.OnNetworkStatusChangedListener() {
            @Override
            public void onDisconnected() {
                // Only a lost connection is reported; onConnected does nothing.
                ToastUtils.showShort(R.string.network_lost);
            }

            @Override
            public void onConnected(NetworkUtils.NetworkType networkType) {
            }
        };
        listeners.put(activity, listener);
        NetworkUtils.registerNetworkStatusChangedListener(listener);
    }

    public static void unRegistNetWork(Activity activity) {
        NetworkUtils.unregisterNetworkStatusChangedListener(listeners.remove(activity));
    }
}

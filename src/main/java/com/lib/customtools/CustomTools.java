/*
 * Reports whether the device has an active, connected network, and logs the answer verbosely under
 * the caller's tag.
 */
package com.lib.customtools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lib.logger.Logger;

public class CustomTools {

    public static boolean haveNetworkConnection(Context context, String tag) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        boolean connected = network != null && network.isConnected();
        Logger.v(tag, "Network connection: " + connected, false);
        return connected;
    }
}

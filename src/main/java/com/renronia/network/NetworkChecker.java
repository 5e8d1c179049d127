/*
 * Reports whether Android's ConnectivityManager has an active network for the given Context.
 */
package com.renronia.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    private Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both mean offline.
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null) {
                // The Wi-Fi and mobile checks return the same value as the fall-through below, so
                // only the presence of an active network decides the result.
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    return true;
                else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                    return true;
                // any other active network type also counts as online
                return true;
            } else
                return false;
        }
        return false;
    }
}

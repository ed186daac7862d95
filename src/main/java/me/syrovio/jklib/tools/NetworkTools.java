package me.syrovio.jklib.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tools for checking network and internet
 */
public class NetworkTools {
    /**
     * Checks if a network connection is available
     *
     * @param cont The context in order to use connectivity manager
     *             to check the active network.
     * @return boolean if the internet can be used
     */
    public static boolean isNetworkAvailable(Context cont) {
        ConnectivityManager conManager =
                (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, hence the null check
        // before isConnected.
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }
}

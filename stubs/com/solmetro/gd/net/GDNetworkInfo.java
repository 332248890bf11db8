// Stands in for the container SDK's internal network information of the container (read from Android's ConnectivityManager).
package com.solmetro.gd.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solmetro.gd.GDAndroid;

public class GDNetworkInfo {

    private NetworkInfo active() {
        Context context = GDAndroid.getInstance().getContext();
        ConnectivityManager manager = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public boolean isConnected() {
        NetworkInfo info = active();
        return info != null && info.isConnected();
    }

    public boolean isAvailable() {
        NetworkInfo info = active();
        return info != null && info.isAvailable();
    }

    public int getType() {
        NetworkInfo info = active();
        return info != null ? info.getType() : -1;
    }

    public String getTypeName() {
        NetworkInfo info = active();
        return info != null ? info.getTypeName() : "NONE";
    }
}

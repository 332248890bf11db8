// Stands in for the container SDK's ICC service side: requests and replies stay in this process.
package com.solmetro.gd.icc;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.solmetro.gd.GDAndroid;

public class GDService {

    static GDServiceListener serviceListener;

    public static void setServiceListener(GDServiceListener listener) throws GDServiceException {
        serviceListener = listener;
    }

    /** The reply goes to the client listener of this process. */
    public static void replyTo(String application, Object params, GDICCForegroundOptions option,
                               String[] attachments, String requestId) throws GDServiceException {
        GDServiceClientListener client = GDServiceClient.clientListener;
        if (client == null) {
            throw new GDServiceException("no client listener for " + application);
        }
        String self = ownAddress();
        post(() -> {
            client.onReceiveMessage(self, params, attachments, requestId);
            if (serviceListener != null) serviceListener.onMessageSent(application, requestId, attachments);
        });
    }

    public static void bringToFront(String application) throws GDServiceException {
        Context context = GDAndroid.getInstance().getContext();
        Intent intent = context == null ? null : context.getPackageManager().getLaunchIntentForPackage(application);
        if (intent == null) {
            throw new GDServiceException("application not found: " + application);
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    static String ownAddress() {
        Context context = GDAndroid.getInstance().getContext();
        return context != null ? context.getPackageName() : "";
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

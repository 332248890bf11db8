/*
 * Grades the device's connection into a NetworkQuality level that carries a label, a colour, an
 * icon and a ping threshold, and reports it asynchronously through NetworkQualityCallback on the
 * main thread. getNetworkQuality picks a path by API level. From Android Q it reads
 * NetworkCapabilities on a TaskExecutor task, grading Wi-Fi as excellent and cellular or Ethernet
 * links by their average bandwidth. Below Q it grades the legacy network type and subtype on a new
 * thread and, if asked, follows with a second report from a ping. Callbacks are held weakly, so a
 * callback no longer referenced elsewhere receives nothing.
 */
package com.dravenex.secureline.core.pt.voice.libraries.linphone;

import static com.dravenex.secureline.core.pt.voice.libraries.linphone.ConnectivityUtil.NetworkQuality.AVERAGE_3;
import static com.dravenex.secureline.core.pt.voice.libraries.linphone.ConnectivityUtil.NetworkQuality.AVERAGE_4;
import static com.dravenex.secureline.core.pt.voice.libraries.linphone.ConnectivityUtil.NetworkQuality.EXCELLENT;
import static com.dravenex.secureline.core.pt.voice.libraries.linphone.ConnectivityUtil.NetworkQuality.NO_CONNECTION;
import static com.dravenex.secureline.core.pt.voice.libraries.linphone.ConnectivityUtil.NetworkQuality.PURE_1;
import static com.dravenex.secureline.core.pt.voice.libraries.linphone.ConnectivityUtil.NetworkQuality.PURE_2;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;

import app.tests.vcard.TaskExecutor;
import app.contacts.model2.LogSection;
import app.log.Logger;

import com.dravenex.sl2_bb.CTAppExtension;
import com.dravenex.sl2_bb.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConnectivityUtil {

    private static final String THIS_FILE = ConnectivityUtil.class.getSimpleName();

    /** Host pinged to grade the connection; the "voice.ping.host" setting can choose another. */
    private static final String PING_HOST = System.getProperty("voice.ping.host", "8.8.8.8");

    /**
     * Levels are declared from worst to best, and findByPing depends on that order, because it
     * returns the first level whose threshold a ping exceeds.
     */
    public enum NetworkQuality {
        NO_CONNECTION(R.string.qualityNetworkNoConnection, R.color.qualityNetworkPoor, R.drawable.ic_network_quality_no_connection, 5000),
        PURE_1(R.string.qualityNetworkPoor, R.color.qualityNetworkPoor, R.drawable.ic_network_quality_pure_1, 450),
        PURE_2(R.string.qualityNetworkPoor, R.color.qualityNetworkPoor, R.drawable.ic_network_quality_pure_2, 350),
        AVERAGE_3(R.string.qualityNetworkAverage, R.color.qualityNetworkAverage, R.drawable.ic_network_quality_average_3, 250),
        AVERAGE_4(R.string.qualityNetworkAverage, R.color.qualityNetworkAverage, R.drawable.ic_network_quality_average_4, 100),
        EXCELLENT(R.string.qualityNetworkExcellent, R.color.qualityNetworkExcellent, R.drawable.ic_network_quality_excellent, 0);

        @StringRes
        private int qualityDescription;

        @ColorRes
        private int qualityColor;

        /**
         * Ping threshold in milliseconds; a measured time must be strictly greater than it for
         * findByPing to pick this level.
         */
        private int minPing;

        @DrawableRes
        private int icon;

        NetworkQuality(@StringRes int qualityDescription, @ColorRes int qualityColor, @DrawableRes int icon, int minPing) {
            this.qualityColor = qualityColor;
            this.qualityDescription = qualityDescription;
            this.minPing = minPing;
            this.icon = icon;
        }

        @DrawableRes
        public int getIcon() {
            return icon;
        }

        public int getMinPing() {
            return minPing;
        }

        @ColorRes
        public int getQualityColor() {
            return this.qualityColor;
        }

        @StringRes
        public int getQualityDescription() {
            return qualityDescription;
        }

        /**
         * Returns the first level, in declaration order, whose minPing the ping exceeds. For
         * example 6000 ms gives NO_CONNECTION; 400 ms fails 5000 and 450 but passes 350, giving
         * PURE_2; 30 ms passes only the 0 threshold, giving EXCELLENT. A ping no greater than 0
         * matches no level and falls back to NO_CONNECTION.
         */
        public static NetworkQuality findByPing(long ping) {
            for (NetworkQuality networkQuality : NetworkQuality.values()) {
                if (ping > networkQuality.minPing) {
                    return networkQuality;
                }
            }
            return NO_CONNECTION;
        }
    }


    /**
     * Grades the active network by its legacy type and subtype. A null context, no active network,
     * or a network that is not yet connected each give NO_CONNECTION.
     */
    private static NetworkQuality getConnectionPower(@Nullable Context context) {
        NetworkInfo info = getNetworkInfo(context);

        if (info == null) {
            return NO_CONNECTION;
        }
        if (info.isConnected()) {
            return getConnectionPower(info.getType(), info.getSubtype());
        }
        return NO_CONNECTION;
    }

    @Nullable
    private static NetworkInfo getNetworkInfo(@Nullable Context context) {
        NetworkInfo info = null;
        if (context != null) {
            info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        }
        return info;
    }

    /**
     * The context and usePing are used only below Q; the Q path takes the application context from
     * CTAppExtension and never pings.
     */
    public static void getNetworkQuality(Context context, boolean usePing, @NonNull NetworkQualityCallback networkQualityCallback) {
        if (Build.VERSION.SDK_INT >= VERSION_CODES.Q) {
            getNetworkQualityApi29(networkQualityCallback);
        } else {
            getNetworkQualityApi23(context, usePing, networkQualityCallback);
        }
    }

    @TargetApi(VERSION_CODES.M)
    private static void getNetworkQualityApi23(Context context, boolean usePing, @NonNull NetworkQualityCallback networkQualityCallback) {
        final WeakReference<Context> weakContext = new WeakReference<>(context);
        final WeakReference<NetworkQualityCallback> weakPingCallback = new WeakReference<>(networkQualityCallback);

        if (context == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The context is read back from its weak reference here; if it has been collected,
                // getConnectionPower receives null and the grade is NO_CONNECTION, which is
                // reported as not reachable.
                final NetworkQuality networkQualityBasedOnConnectionType = ConnectivityUtil.getConnectionPower(weakContext.get());

                // Posting to the main looper puts each callback on the UI thread, while the
                // grading and the ping stay on this background thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NetworkQualityCallback networkQualityCallback = weakPingCallback.get();
                        if (networkQualityCallback != null) {
                            if (networkQualityBasedOnConnectionType != NO_CONNECTION) {
                                networkQualityCallback.onAvailable(networkQualityBasedOnConnectionType);
                            } else {
                                networkQualityCallback.onNotReachable();
                            }
                        }
                    }
                });

                // The ping blocks this background thread for four echo requests, which is why it
                // runs only after the first result has been posted.
                if (networkQualityBasedOnConnectionType != NO_CONNECTION && usePing) {
                    final NetworkQuality networkQualityBasedOnPing = ConnectivityUtil.pingToServer();
                    if (networkQualityBasedOnPing != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                NetworkQualityCallback networkQualityCallback = weakPingCallback.get();
                                if (networkQualityCallback != null) {
                                    if (networkQualityBasedOnPing != NO_CONNECTION) {
                                        networkQualityCallback.onAvailable(networkQualityBasedOnPing);
                                    } else {
                                        networkQualityCallback.onNotReachable();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }).start();
    }

    @TargetApi(VERSION_CODES.Q)
    private static void getNetworkQualityApi29(final @NonNull NetworkQualityCallback networkQualityCallback) {
        final WeakReference<NetworkQualityCallback> weakPingCallback = new WeakReference<>(networkQualityCallback);
        TaskExecutor.getInstance().execute(() -> {
            NetworkQuality result = NO_CONNECTION;
            ConnectivityManager connectivityManager = null;
            StringBuilder log = new StringBuilder();
            boolean isThereRequiredNetworkTransport = false;
            connectivityManager = ((ConnectivityManager) CTAppExtension.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE));
            // Returning here ends the task without posting anything, so the caller gets neither
            // onAvailable nor onNotReachable.
            if (connectivityManager == null) {
                Logger.warn(THIS_FILE, "ConnectivityManager is NULL");
                return;
            }
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (capabilities != null) {
                // Only cellular, Wi-Fi and Ethernet count as usable transports. VPN, Bluetooth and
                // LoWPAN are only written to the log, so a network offering nothing but those is
                // reported as not reachable.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    isThereRequiredNetworkTransport = true;
                    log.append("--").append("transport=TRANSPORT_CELLULAR");
                }
                boolean isTransportWifi = false;
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    isTransportWifi = true;
                    isThereRequiredNetworkTransport = true;
                    log.append("--").append("transport=TRANSPORT_WIFI");
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    isThereRequiredNetworkTransport = true;
                    log.append("--").append("transport=TRANSPORT_ETHERNET");
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    log.append("--").append("transport=TRANSPORT_VPN");
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    log.append("--").append("transport=TRANSPORT_BLUETOOTH");
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)) {
                    log.append("--").append("transport=TRANSPORT_LOWPAN");
                }

                if (isThereRequiredNetworkTransport) {
                    int signalStrength = capabilities.getSignalStrength();
                    int linkDownBandwidthKbps = capabilities.getLinkDownstreamBandwidthKbps();
                    int linkUpBandwidthKbps = capabilities.getLinkUpstreamBandwidthKbps();

                    log.append("--").append("strength=" + signalStrength);
                    log.append("--").append("upBandwidth=" + linkUpBandwidthKbps);
                    log.append("--").append("downBandwidth=" + linkDownBandwidthKbps);

                    // Wi-Fi takes precedence over bandwidth: a network reporting both Wi-Fi and
                    // cellular is EXCELLENT without its bandwidth figures being examined.
                    if (isTransportWifi) {
                        result = EXCELLENT;
                    } else {
                        result = mapBandwidthToQuality(linkUpBandwidthKbps, linkDownBandwidthKbps);
                    }
                } else {
                    Logger.debug(THIS_FILE, "No Network(no required transport)");
                }
                Logger.debug(THIS_FILE, "NetworkInfo=" + log.toString());
            } else {
                Logger.debug(THIS_FILE, "No Network(capabilities obj is null)");
            }
            // Copied into an effectively final local so the lambda posted to the main thread can
            // capture it.
            NetworkQuality finalResult = result;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                NetworkQualityCallback networkQualityCallbackFromWeak = weakPingCallback.get();
                if (networkQualityCallbackFromWeak != null) {
                    if (finalResult != NO_CONNECTION) {
                        networkQualityCallbackFromWeak.onAvailable(finalResult);
                    } else {
                        networkQualityCallbackFromWeak.onNotReachable();
                    }
                }
            });
        }, true);

    }

    /**
     * onAvailable receives any level except NO_CONNECTION, and onNotReachable is called instead
     * when the grade is NO_CONNECTION. Both are invoked on the main thread.
     */
    public interface NetworkQualityCallback {
        void onAvailable(NetworkQuality networkQuality);
        void onNotReachable();
    }

    /**
     * True only for a connected active network of the legacy Wi-Fi type; a null context or no
     * active network gives false.
     */
    public static boolean isWifiActive(@Nullable Context context) {
        NetworkInfo info = getNetworkInfo(context);

        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Averages the two link estimates with integer division and grades the result by thresholds in
     * kbps. For example, up 2000 and down 6000 average 4000, which is above 3000, so AVERAGE_4; up
     * 80 and down 40 average 60, giving PURE_2; an average of 50 or below is PURE_1.
     */
    private static NetworkQuality mapBandwidthToQuality(int upBandwidthKbps, int downBandwidthKbps) {
        int averageBandwidthKbps = (upBandwidthKbps + downBandwidthKbps) / 2;

        if (averageBandwidthKbps > 10000) return EXCELLENT;
        if (averageBandwidthKbps > 3000) return AVERAGE_4;
        if (averageBandwidthKbps > 100) return AVERAGE_3;
        if (averageBandwidthKbps > 50) return PURE_2;
        return PURE_1;
    }

    @WorkerThread
    private static String ping(String host, int count) {
        String pingOutput = "";
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("/system/bin/ping -c " + count + " " + host);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            try {
                char[] buf = new char[4096];
                StringBuffer output = new StringBuffer();
                int read;
                while ((read = reader.read(buf)) > 0) {
                    output.append(buf, 0, read);
                }
                pingOutput = output.toString();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            Logger.logError(THIS_FILE, LogSection.Network, e.getMessage());
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return pingOutput;
    }

    @WorkerThread
    @Nullable
    private static NetworkQuality pingToServer() {
        // Pulls each "time=<n> ms" fragment out of the output of four pings, then the number
        // inside it; "time=23.4 ms" gives 23.4, which is rounded to 23.
        Pattern responsePattern = Pattern.compile("time=[0-9.]+[ ]?ms");
        Pattern responseTimePattern = Pattern.compile("[0-9.]+");
        Matcher timeMatcher = responsePattern.matcher(ping(PING_HOST, 4));

        List<String> pings = new ArrayList<>();
        while (timeMatcher.find()) {
            pings.add(timeMatcher.group());
        }

        List<Long> responses = new ArrayList<>();
        long result = -1;
        int numberResponses = 0;

        Matcher responseTimeMatcher;
        String responseTime;
        for (String ping : pings) {
            responseTimeMatcher = responseTimePattern.matcher(ping);
            if (responseTimeMatcher.find()) {
                responseTime = responseTimeMatcher.group(0);
                Logger.logDebug(THIS_FILE, LogSection.Network, "ping: " + responseTime);
                responses.add(Math.round(Double.valueOf(responseTime)));
                numberResponses++;
            }
        }

        // The responses are sorted ascending and the first, smallest one is graded. When no time
        // was matched, result stays -1 and null is returned, which the caller treats as no ping
        // result.
        if (numberResponses != 0) {
            Collections.sort(responses);
            result = responses.get(0);
            Logger.logDebug(THIS_FILE, LogSection.Network, "pingResult average: " + result);
        }

        if (result == -1) {
            return null;
        }

        return NetworkQuality.findByPing(result);
    }

    /**
     * Maps legacy network types to fixed grades. Mobile subtypes range from PURE_1 for CDMA and
     * iDEN to EXCELLENT for HSPAP and LTE, and Wi-Fi is always EXCELLENT. Any other network type,
     * or a mobile subtype not listed, is NO_CONNECTION, which callers report as not reachable.
     */
    @SuppressWarnings("deprecation")
    private static NetworkQuality getConnectionPower(int networkType,
                                                     int networkSubType) {

        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
                switch (networkSubType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return PURE_2;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return PURE_1;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return PURE_2;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return AVERAGE_3;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return AVERAGE_3;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return AVERAGE_4;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return AVERAGE_4;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return PURE_2;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return AVERAGE_4;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return AVERAGE_3;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return EXCELLENT;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return AVERAGE_4;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return PURE_1;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return EXCELLENT;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return AVERAGE_3;
                    default:
                        return NO_CONNECTION;
                }
            case ConnectivityManager.TYPE_WIFI:
                return EXCELLENT;
            default:
                return NO_CONNECTION;
        }
    }
}

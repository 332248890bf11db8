package com.solmetro.launcher.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDAppServer;
import com.solmetro.gd.GDServiceDetail;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceClientListener;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.icc.GDServiceListener;
import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.R;
import com.solmetro.launcher.controller.LaunchItem;
import com.solmetro.launcher.controller.LauncherController;
import com.solmetro.launcher.controller.SectionItem;
import com.solmetro.launcher.webapps.model.UrlWebApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Helpers for Good Dynamics service discovery and ICC launches.
 */

public class GdServiceUtils {

    /**
     * Find the GD launch service provider of an application.
     *
     * @param packageName packageName of the application in question to find service provider for.
     */
    public static GDServiceProvider getLaunchProvider(String packageName) {
        return findProvider(packageName, LAUNCH_SERVICE, LAUNCH_SERVICE_VERSION);
    }

    /**
     * Find a GDServiceProvider instance which provides a particular service
     *
     * @param packageName packageName of the application which should provide the service
     * @param service     identifier of the desired service
     * @param version     version of the desired service
     * @return GDServiceProvider which provides the desired service
     */
    public static GDServiceProvider findProvider(final String packageName, String service, String version) {
        GDServiceProvider result = null;

        Vector<GDServiceProvider> providers = null;
        try {
            providers = GDAndroid.getInstance().getServiceProvidersFor(service, version, GDServiceType.GD_SERVICE_TYPE_APPLICATION);
        } catch(GDNotAuthorizedError e) {
            Log.e("GDUtil", "WHY DID THIS HAPPEN?!!!", e);
        }

        if (providers != null) {
            for (GDServiceProvider provider : providers) {
                if (getBaseAddress(provider).equals(packageName)) {
                    result = provider;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Searches through list of providers until direct matching service provider found.
     *
     * @return service provider or null if no suitable provider found
     */
    @Nullable
    private static GDServiceProvider selectOpenUrlProvider(@Nullable List<GDServiceProvider> providerList) {
        if (providerList == null) {
            return null;
        }

        for (GDServiceProvider provider : providerList) {
            String packageName = getBaseAddress(provider);
            if (isGoodAppPackage(packageName)) {
                return provider;
            }
        }

        return null;
    }

    /**
     * Targets the launch item's own package.
     */
    public static void launchWebAppSection(Activity activity, LaunchItem launchItem) {
        launchSection(activity, launchItem.getPackageName(), launchItem.getType(), launchItem.getTitle());
    }

    private static void showWebAppNotInstalled(Activity activity, String type) {
        Toast.makeText(activity, R.string.web_app_bba_not_installed, Toast.LENGTH_SHORT).show();
        Logger.logWarning(UrlWebApp.class, "Failed to launch web app " + type + ": " + "there are no open-url service providers.");
    }

    /**
     * Launch web app for specified url using Good App.
     *
     * @param activity  ULC where result is expected
     * @param goodAppId Id of GoodAccess used for web app launch
     * @param launchItem    Web app that is being launched
     */
    public static void launchWebAppWithUrl(Activity activity, String goodAppId, LaunchItem launchItem) {
        launchSection(activity, goodAppId, launchItem.getType(), launchItem.getTitle());
    }

    /**
     * There are three delivery paths: the same package through the hosting app's service listener,
     * the same package through an activity result, or another package through ICC. The activity
     * finishes on each path except a missing provider or a GDServiceException, which shows a
     * toast.
     */
    private static void launchSection(Activity activity, String packageName, String type, String title) {
        try {
            String sectionName = type;

            Map<String, String> params = new HashMap<String, String>();
            params.put("callerDisplayName", LauncherController.getAppLabel());
            params.put("location", String.valueOf(sectionName));

            Logger.logInfo(SectionItem.class, "LAUNCHER_LIB", "launchGoodAppSection for " + packageName + " called -> section =" + sectionName);

            // A launch into the calling app itself skips ICC and hands the message straight to the
            // in-process listener.
            if (activity.getPackageName().equals(packageName)) {
                Logger.logDebug(SectionItem.class, "Perform action within calling applicaiton");
                HostingApp hostingApp = HostingApp.getInstance();
                GDServiceListener listener = hostingApp.getServiceListener();
                if (listener != null) {
                    Logger.logDebug(SectionItem.class, "Using GDServiceListener directrly.");
                    listener.onReceiveMessage(activity.getPackageName(), LAUNCH_SERVICE, LAUNCH_SERVICE_VERSION, LAUNCH_ACTION, params, null, null);
                } else {
                    Logger.logVerbose(SectionItem.class, "Service listener not set. Using Intent to deliver action");
                    // Without a listener, the caller receives result code 200 with the section in
                    // the "action" extra.
                    Intent intent = activity.getIntent();
                    intent.putExtra("action", sectionName);
                    activity.setResult(200, intent);
                }
            } else {
                GDServiceProvider provider = GdServiceUtils.getLaunchProvider(packageName);
                if (provider != null) {
                    Logger.logVerbose(SectionItem.class, "Using ICC mechanism to deliver action");
                    GdServiceUtils.sendLaunchMessage(packageName, params, provider, HostingApp.getInstance().getClientServiceListener());
                } else {
                    Logger.logWarning(SectionItem.class, "Failed to get service provider for " + packageName);
                    // Returning here skips finish(), so the activity stays open.
                    return;
                }
            }
            activity.finish();
        } catch (GDServiceException e) {
            String message = "Failed to launch " + (packageName) + " with command " + type;
            Logger.logError(SectionItem.class, "LAUNCHER_LIB", message);
            Toast.makeText(activity, activity.getString(R.string.launchpad_failed_to_launch) + title + ".", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openUrlInBrowser(String url, Activity activity) {
        // Inside one of the Good app packages, the URL goes straight to the hosting app's
        // listener; with no listener, nothing happens. Unlike openUrlFromController, this method
        // never finishes the activity.
        if (isGoodAppPackage(activity.getPackageName())) {
            GDServiceListener listener = HostingApp.getInstance().getServiceListener();
            if (listener != null) {
                Logger.logDebug(UrlWebApp.class, "Using GDServiceListener directly.");
                listener.onReceiveMessage(activity.getPackageName(), OPEN_SERVICE, OPEN_SERVICE_VERSION, OPEN_ACTION, url, null, null);
            }
        } else {
            List<GDServiceProvider> providerList = GDAndroid.getInstance().getServiceProvidersFor(OPEN_SERVICE, OPEN_SERVICE_VERSION,
                    GDServiceType.GD_SERVICE_TYPE_APPLICATION);

            GDServiceProvider provider = selectOpenUrlProvider(providerList);
            if (provider == null) {
                Toast.makeText(activity, R.string.web_app_bba_not_installed, Toast.LENGTH_SHORT).show();
            } else {
                try {

                    // Set again before each send so the reply is routed to the hosting app's
                    // client listener.
                    GDServiceClient.setServiceClientListener(HostingApp.getInstance().getClientServiceListener());
                    GDServiceClient.sendTo(provider.getAddress(), OPEN_SERVICE, OPEN_SERVICE_VERSION,
                            OPEN_ACTION, url, null, GDICCForegroundOptions.PreferPeerInForeground);

                } catch (GDServiceException e) {
                    final String message = "Failed to launch Access through ICC";
                    Logger.logError(UrlWebApp.class, "LAUNCHER_LIB", message);
                    Toast.makeText(activity, activity.getString(R.string.launchpad_failed_to_launch) + url + ".", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public static void openUrlFromController(String webAppUrl, Activity activity, LaunchItem launchItem) {
        // Same as openUrlInBrowser, with two differences. The in-process path passes the item's
        // package as the source. The ICC path finishes the activity whether or not the send
        // succeeds.
        if (isGoodAppPackage(activity.getPackageName())) {
            GDServiceListener listener = HostingApp.getInstance().getServiceListener();
            if (listener != null) {
                Logger.logDebug(UrlWebApp.class, "Using GDServiceListener directrly.");
                listener.onReceiveMessage(launchItem.getPackageName(), OPEN_SERVICE, OPEN_SERVICE_VERSION, OPEN_ACTION, webAppUrl, null, null);
            }
        } else {
            final List<GDServiceProvider> providers = GDAndroid.getInstance().getServiceProvidersFor(OPEN_SERVICE, OPEN_SERVICE_VERSION, GDServiceType.GD_SERVICE_TYPE_APPLICATION);

            final GDServiceProvider provider = selectOpenUrlProvider(providers);
            if (provider == null) {
                // With no provider, the user gets a toast and the activity still finishes.
                showWebAppNotInstalled(activity, launchItem.getTitle());
                activity.finish();
                return;
            } else {
                try {

                    GDServiceClient.setServiceClientListener(HostingApp.getInstance().getClientServiceListener());
                    GDServiceClient.sendTo(provider.getAddress(), OPEN_SERVICE, OPEN_SERVICE_VERSION,
                            OPEN_ACTION, webAppUrl, null, GDICCForegroundOptions.PreferPeerInForeground);

                } catch (GDServiceException e) {
                    final String startPackage = activity.getPackageName();
                    final String serviceType = launchItem.getType();
                    final String message = "Failed to launch " + startPackage + " with command " + serviceType;
                    Logger.logError(UrlWebApp.class, "LAUNCHER_LIB", message);
                    Toast.makeText(activity, activity.getString(R.string.launchpad_failed_to_launch) + launchItem.getTitle() + ".", Toast.LENGTH_SHORT).show();
                }
            }
            activity.finish();
        }
    }

    /**
     * Send GD launch message to specified GDServiceProvider with specified ClientServiceListener.
     *
     * @param packageName         packageName of the application which should provide the service
     * @param action              launch action extras
     * @param provider            service provider to send message to
     * @param serviceListener     service listener to handle result message
     * @throws GDServiceException if service message cannot be sent
     */
    public static void sendLaunchMessage(String packageName, Object action, GDServiceProvider provider, GDServiceClientListener serviceListener)
            throws GDServiceException {

        String target = provider.getAddress();

        // Must precede sendTo so the reply reaches this listener. A later call replaces it.
        GDServiceClient.setServiceClientListener(serviceListener);
        GDServiceClient.sendTo(target, LAUNCH_SERVICE, LAUNCH_SERVICE_VERSION, LAUNCH_ACTION, action, null,
                GDICCForegroundOptions.PreferPeerInForeground);
    }

    /**
     * Check specified GDServiceProvider if it has launch service.
     *
     * @param provider Provider to check
     * @return true if the provider offers the launch application service, false otherwise.
     */
    protected static boolean hasLaunchService(GDServiceProvider provider) {
        boolean ret = false;
        Vector<GDServiceDetail> serviceDetails = provider.getServices();
        if (serviceDetails != null) {
            for (GDServiceDetail detail : serviceDetails) {
                if (GDServiceType.GD_SERVICE_TYPE_APPLICATION == detail.getServiceType()) {
                    if (GdServiceUtils.LAUNCH_SERVICE.equals(detail.getIdentifier())) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Extract the base address (i.e. packageName) from a GDServiceProvider
     * <p/>
     * A provider address may carry an extra part, "${GD_APP_PACKAGE}.ICCRECEIVINGACTIVITY".
     * Use this util method to extract the base package name.
     *
     * @param provider the service provider to get the base address for
     * @return returns the base address (i.e. the packageName for the service provider).
     */
    public static String getBaseAddress(GDServiceProvider provider) {
        final String address = provider.getAddress();
        if (address == null) {
            return null;
        }
        final int lastDot = address.lastIndexOf(".");
        if (lastDot > 0) {
            final String baseAddress = address.substring(lastDot + 1);
            if ("ICCRECEIVINGACTIVITY".equalsIgnoreCase(baseAddress)) {
                return address.substring(0, lastDot);
            }
        }
        return address;
    }

    /**
     * Get a list of all server clusters for all GDServiceProviders that are capable of providing a particular service
     *
     * @param service the service identifier
     * @return all server clusters found for all service providers providing the service
     */
    public static List<GDAppServer> getServerClusters(String service) {

        // A null version accepts any version. Providers without a cluster are skipped, and the
        // rest are concatenated in provider order.
        List<GDServiceProvider> providers = GDAndroid.getInstance().getServiceProvidersFor(service, null, GDServiceType.GD_SERVICE_TYPE_SERVER);
        List<GDAppServer> servers = new ArrayList<GDAppServer>();
        for (GDServiceProvider provider : providers) {
            Vector<GDAppServer> result = provider.getServerCluster();
            if (null != result) {
                servers.addAll(result);
            }
        }
        return servers;
    }

    /**
     * Check if launch service is available for packageName.
     *
     * @param packageName for checking
     * @return true if good launch service is available, false otherwise
     */
    public static boolean isLaunchServiceAvailable(String packageName) {
        // True only when a provider is found for the package and it lists the launch service.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        GDServiceProvider launchProvider = getLaunchProvider(packageName);
        if (launchProvider == null) {
            return false;
        }
        return hasLaunchService(launchProvider);
    }

    public static boolean isGoodAppPackage(String packageName) {
        return "com.solmetro.goodaccess.enterprise".equals(packageName) || "com.solmetro.gdgma".equals(packageName);
    }

    /**
     * Check if there exist threatdetection-service available by threatdetection address
     * @param baseAddress packageName application
     * @return boolean value
     */
    public static boolean hasThreatDetectionService(String baseAddress) {
        boolean found = false;

        // Matches on the provider identifier, not its address. The loop does not stop at the first
        // match, which does not change the result.
        List<GDServiceProvider> providers = GDAndroid.getInstance().getServiceProvidersFor(THREATDETECTION,
                THREATDETECTION_VERSION, GDServiceType.GD_SERVICE_TYPE_APPLICATION);

        for (GDServiceProvider provider : providers) {
            if (provider.getIdentifier().equals(baseAddress)) {
                found = true;
            }
        }

        return found;
    }

    // Good Dynamics service identifiers
    private static final String LAUNCH_SERVICE = "com.solmetro.gdservice.launch";
    private static final String LAUNCH_SERVICE_VERSION = "1.0.0.0";
    private static final String LAUNCH_ACTION = "launch";
    private static final String OPEN_SERVICE = "com.solmetro.gdservice.open-url.http";
    private static final String OPEN_SERVICE_VERSION = "1.0.0.0";
    private static final String OPEN_ACTION = "open";
    private static final String THREATDETECTION= "com.garrobex.dynamics.service.threatdetection";
    private static final String THREATDETECTION_VERSION = "1.0.0.0";
}
